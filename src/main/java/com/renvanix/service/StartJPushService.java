/*
 * A one-shot started service: binding is refused, and if the api_key meta-data is missing,
 * getMetaValue passes null to startWork.
 */
package com.renvanix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.android.pushservice.PushManager;
import com.renvanix.utils.Utils;

/**
 * Started after boot: starts the push service again, as MainActivity does, then stops.
 */
public class StartJPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 以apikey的方式登录
        PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this, "api_key"));
        stopSelf();
        // The system will not recreate the service if it is killed, and it has already stopped
        // itself above.
        return START_NOT_STICKY;
    }
}
