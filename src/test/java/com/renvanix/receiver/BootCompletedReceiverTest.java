/*
 * Checks that a boot-completed broadcast starts StartJPushService, and that running that service
 * stores a non-empty channelId preference.
 */
package com.renvanix.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.renvanix.service.StartJPushService;
import com.renvanix.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {
    @Test
    public void bootRestartsThePushWhichAssignsAChannelId() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper lets the receiver run and record the service start.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(StartJPushService.class.getName(), service.getComponent().getClassName());
        // Robolectric records started services but does not run them. The service is built from
        // the recorded intent and given a start command, and the looper idles again for its work.
        Robolectric.buildService(StartJPushService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("", PreferenceUtils.getPrefString(app, "channelId", ""));
    }
}
