/*
 * Tests the push receiver while the app is closed. A notification broadcast aimed at the app's
 * package carries EXTRA, and the receiver opens the home for the current role. It then handles the
 * message, as an offer dialog for a driver or as a stored record for a carrier.
 */
package com.renvanix.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lidroid.xutils.db.sqlite.Selector;
import com.renvanix.AppTest;
import com.renvanix.activity.CYSMainActivity;
import com.renvanix.activity.MainActivity;
import com.renvanix.activity.MyApplication;
import com.renvanix.dialog.JiedanDialog;
import com.renvanix.entity.CYSDialogData;
import com.renvanix.utils.PreferenceUtils;

import org.junit.Test;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

public class JpushReceiverTest extends AppTest {
    /**
     * A JSON object whose appointJrn field holds another JSON object, with jrnId and taskId, as an
     * escaped string.
     */
    private static final String EXTRA = "{\"appointJrn\":\"{\\\"jrnId\\\":\\\"J1\\\",\\\"taskId\\\":\\\"T9\\\"}\"}";

    /** The push arrives while the app is closed: it opens the role's home, then handles the message 10 s later. */
    private static void push() {
        MyApplication.context.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage("com.dallelin.yunli")
                .putExtra(JPushInterface.EXTRA_EXTRA, EXTRA).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
        // Ten seconds of looper time pass so the delayed handling runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void driverPushOpensTheOfferAndCarrierPushIsStored() throws Exception {
        push();
        // With no carrier flag set, the driver path runs: JiedanDialog gets the raw extra string
        // and MainActivity opens.
        assertEquals(EXTRA, started(JiedanDialog.class).getBundleExtra("message").getString("extraMessage"));
        started(MainActivity.class);

        // Setting isCYS to "true" switches to the carrier path, which opens CYSMainActivity and
        // saves the message to the database.
        PreferenceUtils.setPrefString(MyApplication.context, "isCYS", "true");
        push();
        started(CYSMainActivity.class);
        CYSDialogData stored = MyApplication.getDb().findFirst(Selector.from(CYSDialogData.class));
        assertEquals(EXTRA, stored.getMessage());
    }
}
