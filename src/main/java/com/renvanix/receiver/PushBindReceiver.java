/*
 * Each broadcast overwrites the "channelId" preference with the intent's channel extra. If the
 * extra is missing, null is written, which in SharedPreferences removes the key.
 */
package com.renvanix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.renvanix.utils.PreferenceUtils;

/**
 * Stores the channel id the push service assigned at PushManager.startWork; SendJpushId uploads it.
 */
public class PushBindReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PreferenceUtils.setPrefString(context, "channelId", intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID));
	}
}
