/*
 * Same pattern as BaseActivity but built on AppCompatActivity and tracked in MyApplication's
 * separate CYS activity list. Its loading dialog can be cancelled by the user, and closing clears
 * it even when already hidden. It has no analytics calls and no no-data helper.
 */
package com.renvanix.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.lidroid.xutils.DbUtils;
import com.renvanix.activity.MyApplication;
import com.renvanix.view.TitleBar;

public abstract class CYSBaseActivity extends AppCompatActivity  {

    public CYSBaseActivity context;

    public DbUtils getDb() {
        return MyApplication.getDb();
    }

    private ProgressDialog loadingDialog;

    public TitleBar titlebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        context = this;
        // Registered in getCYSActivitys, not getActivitys, and removed from the same list in
        // onDestroy.
        MyApplication.getCYSActivitys().add(this);
    }

    public void showLoadingDialog() {
        showLoadingDialog("加载中…");
    }
    /**
     * time is in seconds; only the dialog captured here is closed when the delay ends.
     */
    public void showLoadingDialogNSecLong(int time) {
        showLoadingDialog("加载中…");
        final ProgressDialog shown = loadingDialog;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Closes only the dialog shown here, while it is still the current one.
                if (loadingDialog == shown) {
                    closeLoadDialog();
                }
            }
        },time*1000);
    }

    public void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog.show(this, "", msg);
            // Cancelling with back only hides the dialog; the field still holds it, so the next
            // show reuses it.
            loadingDialog.setCancelable(true);
        } else
            loadingDialog.show();
    }

    public void closeLoadDialog() {
        // Unlike BaseActivity this does not check isShowing, so a dialog cancelled by the user is
        // still cleared here.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog=null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeLoadDialog();
        // 移除Activity
        MyApplication.getCYSActivitys().remove(this);
    }

}
