/*
 * Starts StartJPushService when the device finishes booting; every received action is logged
 * before the check.
 */
package com.renvanix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renvanix.service.StartJPushService;

public class BootCompletedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.w("yunliHttp",intent.getAction());
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			Log.w("yunliHttp", "检测到开机启动，去启动服务");
			// An explicit intent names the service class directly, so only that service in this
			// app receives it.
			Intent serviceIntent = new Intent(context, StartJPushService.class);
			context.startService(serviceIntent);
		}
	}
}
