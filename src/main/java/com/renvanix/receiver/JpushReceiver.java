/*
 * Reacts to JPush notification-received broadcasts by choosing a path from the stored "isCYS"
 * preference. If DeviceUtils reports MainActivity as not running, it first opens the matching
 * launcher activity and handles the push after a delay; otherwise it handles the push at once. For
 * the "true" role, the push extra is saved as a CYSDialogData row in the app database; for any
 * other value, it opens JiedanDialog with that extra. Both paths then clear the notification.
 */
package com.renvanix.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.renvanix.activity.MainActivity;
import com.renvanix.activity.MyApplication;
import com.renvanix.dialog.JiedanDialog;
import com.renvanix.entity.CYSDialogData;
import com.renvanix.utils.DeviceUtils;
import com.renvanix.utils.PreferenceUtils;

public class JpushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Log.w("yunliHttp", intent.getAction());
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			// Defaults to "" when unset, so any value other than exactly "true", including a
			// missing one, takes the non-CYS path.
			String isCYS = PreferenceUtils.getPrefString(MyApplication.context, "isCYS", "");

			if (DeviceUtils.isNotRunning(MyApplication.context, MainActivity.class.getName())) {
				Intent launchIntent = new Intent("android.intent.action.MAIN");
				launchIntent.addCategory("android.intent.category.LAUNCHER");
				// A receiver's Context is not an Activity, so starting an activity from it needs a
				// new task.
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// The component picks which main activity opens, matching the role whose handler
				// runs after the delay.
				if ("true".equals(isCYS)) {
					ComponentName cn = new ComponentName("com.dallelin.yunli",
							"com.renvanix.activity.CYSMainActivity");
					launchIntent.setComponent(cn);
				} else {
					ComponentName cn = new ComponentName("com.dallelin.yunli",
							"com.renvanix.activity.MainActivity");
					launchIntent.setComponent(cn);
				}

				context.startActivity(launchIntent);

				// The Handler uses the receiver's main-thread looper, so the message is handled
				// there 10000 ms later, by role as below.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Log.w("yunliHttp", "after 5 sec, start JiedanDialog");
						if ("true".equals(isCYS)) {
							cysDirectReceive(context, intent);
						} else {
							directReceive(context, intent);
						}
					}
				}, 10000);


			} else {
				Log.w("yunliHttp", "isRunning directReceive");
				if ("true".equals(isCYS)) {
					cysDirectReceive(context, intent);
				} else {
					directReceive(context, intent);
				}
			}
		}
	}

	/**
	 * Shows JiedanDialog with the push's EXTRA_EXTRA as "extraMessage" of the "message" bundle,
	 * then clears the notification.
	 */
	private void directReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			LogUtils.d("收到了消息。消息内容是："
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			Intent i = new Intent(context, JiedanDialog.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle message = new Bundle();
			message.putString("extraMessage", bundle.getString(JPushInterface.EXTRA_EXTRA));
			i.putExtra("message", message);
			context.startActivity(i);
		}
		JPushInterface.clearNotificationById(context,
				bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
	}

	/**
	 * Stores the push for later display instead of opening a dialog, stamping it with the receive
	 * time in epoch milliseconds.
	 */
	private void cysDirectReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			LogUtils.d("收到了消息。消息内容是："
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE));

			CYSDialogData cysDialogData = new CYSDialogData();
			cysDialogData.setMessage(bundle
					.getString(JPushInterface.EXTRA_EXTRA));
			cysDialogData.setReceiveTime(System.currentTimeMillis());
			try {
				// A failed save is only logged; the notification below is still cleared, so that
				// push is then lost.
				MyApplication.getDb().save(cysDialogData);
			} catch (DbException e) {
				LogUtils.d("save db：" + e);
			}
		}
		// Runs whatever the action is; if the id extra is absent, Bundle.getInt yields 0.
		JPushInterface.clearNotificationById(context,
				bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
	}
}
