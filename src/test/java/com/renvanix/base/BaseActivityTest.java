/*
 * Checks that a loading dialog opened by a tap stays on screen while its request is held at the
 * backend, even when a timed close from the screen's first loading dialog comes due. Each test
 * reaches a screen and lets its first load finish. It then hands laterDialogStaysOpen the tap to
 * make and the request path to hold.
 */
package com.renvanix.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.dallelin.yunli.R;
import com.renvanix.AppTest;
import com.renvanix.activity.CYSMainActivity;
import com.renvanix.activity.MyLuckyActivity;
import com.renvanix.activity.MyLuckyActivityTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

public class BaseActivityTest extends AppTest {
    /** The first dialog's timed close, due while a later loading dialog waits for its reply, leaves that one open. */
    @Test
    public void aTimedCloseLeavesALaterLoadingDialogOpen() throws Exception {
        MyLuckyActivity lucky = start(MyLuckyActivity.class, MyLuckyActivityTest.fromSettings(R.id.my_lucky_rl));
        laterDialogStaysOpen(() -> click(lucky, R.id.lucky_btn_imgbtn), "isBindWechat");
    }

    /** The same on the carrier's report page, whose first load drops (its dialog then closes at once). */
    @Test
    public void aTimedCloseLeavesALaterCarrierLoadingDialogOpen() throws Exception {
        CYSMainActivity main = start(CYSMainActivity.class, login(CARRIER, true));
        settle();
        // Dropping the report query makes the first load fail, which closes its dialog at once.
        backend.down.add("planreport/query/app");
        click(main, R.id.hintview4);
        laterDialogStaysOpen(() -> click(main, R.id.shangbao_btn_submit), "planreport/app");
    }

    /** The screen's first loading dialog is closed by its reply; a second later the user's tap opens another. */
    private static void laterDialogStaysOpen(Runnable tap, String held) throws Exception {
        final Dialog first = ShadowDialog.getLatestDialog();
        waitFor(() -> !first.isShowing());
        // Spaces the tap one second after the first dialog closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CountDownLatch reply = new CountDownLatch(1);
        backend.held.put(held, reply);
        tap.run();
        Dialog later = ShadowDialog.getLatestDialog();
        // Advances the clock 4.5 s with the reply still held, so that a close scheduled for the
        // first dialog comes due while the later one waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        // Read before the reply is released, because the reply itself closes the later dialog.
        boolean open = later != first && later.isShowing();
        // Released before the assertion so the held request is not left blocked when the assertion
        // fails.
        reply.countDown();
        assertTrue(open);
    }
}
