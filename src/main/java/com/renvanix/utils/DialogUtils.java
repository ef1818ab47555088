/*
 * Builds AlertDialogs and shows them at once: a one-button notice, an OK/cancel confirmation, and
 * a date-and-time picker. A null button listener is replaced by one that only dismisses. Each
 * method returns the dialog that builder.show() has already displayed.
 */
package com.renvanix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.renvanix.dialog.DateAndTime;
import com.dallelin.yunli.R;

/**
 * 弹出框的各种方式封装
 * 
 */
public class DialogUtils {

	public static AlertDialog getDefaultDialog(Activity activity, String title,
			String message, DialogInterface.OnClickListener listener) {
		// A null activity yields null instead of a dialog, so callers of this method must handle a
		// null result.
		if (activity == null) {
			return null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		if (listener == null) {
			listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		}
		builder.setPositiveButton("确定", listener);
		return builder.show();
	}

	public static AlertDialog getConfirmDialog(Activity activity, String title,
			String message, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		// Unlike getDefaultDialog, this method does not check activity for null before building.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		if (okListener == null) {
			okListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		}
		// Each button has its own listener, so a caller may supply only one of them and the other
		// falls back to dismiss.
		if (cancelListener == null) {
			cancelListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		}
		builder.setPositiveButton("确定", okListener);
		builder.setNegativeButton("取消", cancelListener);
		return builder.show();
	}

	/**
	 * Wraps a DateAndTime view in a dialog; on the query button, the value from dt.getDayAndTime()
	 * is passed to onClickListener.getDateTime. There is only this one button; dt is final so the
	 * anonymous listener can read it.
	 */
	public static AlertDialog showDateAndTimeDialog(Context context,
			final DateAndTime.OnTimeGetter onClickListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final DateAndTime dt = new DateAndTime(context);
		builder.setView(dt);
		builder.setPositiveButton(R.string.query, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				onClickListener.getDateTime(dt.getDayAndTime());
			}
		});
		return builder.show();
	}

}
