/*
 * The activity is held both for the dialog and for starting the view intent, so checkUpdate must
 * be called while that activity is still showing.
 */
package com.renvanix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.android.utils.StringUtils;

import java.util.Map;

/**
 * 版本更新：服务器 androidVersion 大于本应用的 versionCode 时提示，确定后由系统打开 androidUrl 下载
 */
public class UpdateManager {

    private Activity mContext;

    public UpdateManager(Activity context) {
        this.mContext = context;
    }

    public void checkUpdate(Map<String, Object> versionInfo) {
        // Missing entries in the map become "" through Utils.getString before conversion.
        int serverVersion = StringUtils.toInt(Utils.getString(versionInfo.get(Common.androidVersion)));
        // The comparison is strict, so equal versions show nothing. If the lookup of this app's
        // own package fails, the local code is 0, and any positive server version prompts.
        if (serverVersion > getVersionCode()) {
            showNoticeDialog(Utils.getString(versionInfo.get(Common.androidUrl)),
                    Utils.getString(versionInfo.get(Common.androidDecription)));
        }
    }

    private int getVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private void showNoticeDialog(final String url, String description) {
        new AlertDialog.Builder(mContext)
                .setTitle("发现新版本")
                .setMessage(description)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download is left entirely to whichever app handles the view intent;
                        // nothing here tracks it.
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
