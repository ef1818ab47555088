/*
 * Static holders for two shared ProgressDialogs, a plain one and one with a message, each paired
 * with a public show counter. Every show increments its counter and every close decrements it, and
 * the dialog is dismissed and its reference cleared only once the count falls to zero or below, so
 * nested show/close pairs keep a single dialog on screen. Exceptions from show and dismiss are
 * swallowed.
 */
package com.android.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Dialog {

    /**
     * Example: after two showProgeress calls this is 2; the first closeProgeress leaves 1 and
     * keeps the dialog up, and the second reaches 0 and dismisses it.
     */
    public static int isShowProgressDialog = 0;//显示Progress次数

    public static int isShowProgressMsgDialog = 0;//显示MsgProgress 次数

    /**
     * 等待对话框
     */
    private static ProgressDialog progressDialog;
    private static ProgressDialog progressMsgDialog;

    /**
     * Creates progressDialog from ctx on first use and reuses it afterwards.
     */
    public static void showProgeress(Context ctx) {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(ctx);
            }
            // If show throws, the exception is swallowed before the increment, so a failed show
            // adds nothing to the count.
            progressDialog.show();
            isShowProgressDialog++;
        } catch (Exception e) {
        }

    }

    public static ProgressDialog getMsgProgress() {
        return progressMsgDialog;
    }

    private static ProgressDialog getMsgProgress(Context context, String mMessage) {
        progressMsgDialog = new ProgressDialog(context);
        progressMsgDialog.setTitle(null);
        progressMsgDialog.setMessage(mMessage);
        progressMsgDialog.setIndeterminate(true);
        progressMsgDialog.setCancelable(true);
        progressMsgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // The dialog is cancelable, so a back press lands here; the count drops to zero
                // but progressMsgDialog stays set, so the next show reshows this same instance.
                isShowProgressMsgDialog = 0;
            }
        });
        progressMsgDialog.show();
        return progressMsgDialog;
    }

    public static void showMsgProgeress(Context ctx, String mMessage) {
        try {
            if (progressMsgDialog == null) {
                getMsgProgress(ctx, mMessage);
            } else {
                // On this path mMessage is not applied and the earlier message stays;
                // setMsgProgeress changes it.
                progressMsgDialog.show();
            }
            isShowProgressMsgDialog++;
        } catch (Exception e) {
        }
    }

    public static void setMsgProgeress(String mMessage) {
        // Throws NullPointerException when no message dialog currently exists, for example after
        // it has been closed.
        progressMsgDialog.setMessage(mMessage);
    }

    public static void closeMsgProgeress() {
        isShowProgressMsgDialog--;
        if (isShowProgressMsgDialog <= 0) {
            if (progressMsgDialog != null) {
                try {
                    progressMsgDialog.dismiss();
                } catch (Exception e) {
                }
                // Clearing the reference makes the next show build a fresh dialog from the
                // caller's Context.
                progressMsgDialog = null;
            }
            // Clamped back to zero so that an extra close cannot leave a negative count for later
            // shows.
            isShowProgressMsgDialog = 0;
        }
    }

    public static void closeProgeress() {
        isShowProgressDialog--;
        if (isShowProgressDialog <= 0) {
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                progressDialog = null;
            }
            isShowProgressDialog = 0;
        }
    }
}
