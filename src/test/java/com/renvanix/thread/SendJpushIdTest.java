/*
 * Checks that once the push service starts and assigns a channel id, a driver's login sends that
 * id to the backend as staffPushId and saves it locally as jpushId.
 */
package com.renvanix.thread;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.baidu.android.pushservice.PushManager;
import com.renvanix.AppTest;
import com.renvanix.activity.MyApplication;
import com.renvanix.utils.PreferenceUtils;

import org.junit.Test;

public class SendJpushIdTest extends AppTest {
    @Test
    public void loginRegistersTheChannelIdThePushStartAssigned() throws Exception {
        final Context app = MyApplication.context;
        PushManager.startWork(app, 0, "local-push-key");
        shadowOf(Looper.getMainLooper()).idle();
        // The id is read once, before login, and the wait also fails if it is empty.
        final String channelId = PreferenceUtils.getPrefString(app, "channelId", "");
        login(DRIVER, false);
        waitFor(() -> !channelId.isEmpty() && channelId.equals(backend.find("users", "phone", DRIVER).get("staffPushId"))
                && channelId.equals(PreferenceUtils.getPrefString(app, "jpushId", "")));
    }
}
