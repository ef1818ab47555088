/*
 * Base activity for the app's older screens: each instance sets `context` to itself and adds
 * itself to MyApplication's activity list in onCreate, then closes its loading dialog and removes
 * itself in onDestroy. One ProgressDialog is kept per activity and reused by the show and close
 * methods. Resume and pause are reported to MobclickAgent. setNoDataView switches a shared
 * empty-result layout on or off.
 */
package com.renvanix.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.renvanix.activity.MyApplication;
import com.renvanix.view.TitleBar;
import com.umeng.analytics.MobclickAgent;
import com.dallelin.yunli.R;

public abstract class BaseActivity extends FragmentActivity {

    public final static String TAG = "yunli";

    public BaseActivity context;

    public DbUtils getDb() {
        return MyApplication.getDb();
    }

    private ProgressDialog loadingDialog;

    public TitleBar titlebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        // Subclasses can use `context` only after super.onCreate has run; before that it is null.
        context = this;
        MyApplication.getActivitys().add(this);
    }

    public void showLoadingDialog() {
        showLoadingDialog("加载中…");
    }
    /**
     * The delay is in seconds, so time 3 posts the close 3000 ms later. Capturing the instance
     * matters because closeLoadDialog nulls the field and the next show creates a new dialog,
     * which this timer must leave open.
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
        // The first call creates the dialog with msg. Later calls only reshow the existing
        // instance, so msg is ignored and the first message stays.
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog.show(this, "", msg);
        } else
            loadingDialog.show();
    }

    public void closeLoadDialog() {
        // A dialog that exists but is hidden is neither dismissed nor cleared, so the next
        // showLoadingDialog reshows that same instance.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog=null;
        }
    }

    /**
     * 设置是否显示无结果视图
     * @param id
     * @param des
     */
    public void setNoDataView(boolean flag, int id, int des) {
        // The layout must contain R.id.layout_nodata with children imageView and textView. id is a
        // drawable resource and des a string resource. With flag false only visibility changes and
        // the resources are not read.
        View view = findViewById(R.id.layout_nodata);
        if (!flag) {
            view.setVisibility(View.GONE);
            return;
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        TextView textView = (TextView) view.findViewById(R.id.textView);
        imageView.setBackgroundResource(id);
        textView.setText(des);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity's window.
        closeLoadDialog();
        // 移除Activity
        MyApplication.getActivitys().remove(this);
    }

}
