// Stand-in for the push service's PushManager: startWork assigns this install a channel id and broadcasts it to the app as ACTION_BIND.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {

    public static final String ACTION_BIND = "com.baidu.android.pushservice.action.BIND";
    public static final String EXTRA_CHANNEL_ID = "channelId";

    private static String channelId;

    public static synchronized void startWork(Context context, int loginType, String apiKey) {
        if (channelId == null) {
            channelId = Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
        }
        Intent intent = new Intent(ACTION_BIND);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        context.sendBroadcast(intent);
    }

    /**
     * Does nothing in this stub, unlike the push service, where it stops push for the app; a later
     * startWork here sends the same channel id.
     */
    public static void stopWork(Context context) {
    }
}
