/*
 * Exercises the login screen in both modes. A driver requests an SMS code, sees the button count
 * down, is refused a wrong code and lands on the driver home with the right one. The countdown is
 * also timed when the request button is tapped twice. A carrier switches tab, logs in by account
 * and password, and the push id registered on the backend is checked. Each test builds its own
 * LoginActivity with Robolectric and reads codes and stored users from the fake backend.
 */
package com.renvanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dallelin.yunli.R;
import com.renvanix.AppTest;
import com.renvanix.thread.SendJpushId;
import com.renvanix.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.CountDownLatch;

public class LoginActivityTest extends AppTest {
    @Test
    public void driverGetsTheCodeWithCountdownAndLogsInWithIt() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final TextView code = (TextView) login.findViewById(R.id.submit);
        type(login, R.id.login_edt_mobile, DRIVER);
        click(login, R.id.submit);
        // Once the code is requested, the button label turns into a countdown in the fifties, and
        // the button stays disabled while it runs.
        waitFor(() -> code.getText().toString().startsWith("点击获取(5"));
        assertFalse(code.isEnabled());

        type(login, R.id.verify_code, "x");
        click(login, R.id.login);
        waitFor(() -> "验证码错误".equals(toast()));

        // backend.smsCode gives the code the fake backend issued for DRIVER on the earlier
        // request, so this login succeeds where "x" failed.
        type(login, R.id.verify_code, backend.smsCode(DRIVER));
        click(login, R.id.login);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingForTheCodeTwiceStillCountsDownOneSecondASecond() throws Exception {
        // The latch holds back the backend's reply to getPwd, so both taps happen before any reply
        // arrives; countDown then releases it.
        CountDownLatch reply = new CountDownLatch(1);
        backend.held.put("getPwd", reply);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final TextView code = (TextView) login.findViewById(R.id.submit);
        type(login, R.id.login_edt_mobile, DRIVER);
        click(login, R.id.submit);
        click(login, R.id.submit);
        reply.countDown();
        // Waiting for 58 or lower skips the first tick, and then six more decrements are timed.
        // Two overlapping timers would drop the count two per second, so six steps would take
        // about three seconds. More than 4.5 seconds therefore shows a single one-second
        // countdown.
        waitFor(() -> secondsLeft(code) <= 58);
        final int from = secondsLeft(code);
        long shown = System.currentTimeMillis();
        waitFor(() -> secondsLeft(code) <= from - 6);
        assertTrue(System.currentTimeMillis() - shown > 4500);
    }

    /** The seconds the code button shows as left, as in "点击获取(58秒)"; 99 before the countdown shows. */
    private static int secondsLeft(TextView code) {
        String text = code.getText().toString();
        // The label is stripped of every non-digit character, so "点击获取(58秒)" yields 58.
        return text.contains("(") ? Integer.parseInt(text.replaceAll("\\D", "")) : 99;
    }

    @Test
    public void carrierTabLogsInWithAccountAndPassword() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // onTypeClick is called directly with the carrier tab button, which switches the form to
        // account and password. The mobile field takes a new hint, the code button is hidden, and
        // the password goes into the same verify_code field.
        login.onTypeClick(login.findViewById(R.id.button_cysdl));
        assertEquals("示例平台账号", ((EditText) login.findViewById(R.id.login_edt_mobile)).getHint().toString());
        assertFalse(shown(login, R.id.submit));
        type(login, R.id.login_edt_mobile, CARRIER);
        type(login, R.id.verify_code, CARRIER_PASSWORD);
        click(login, R.id.login);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(CYSMainActivity.class.getName(), home.getComponent().getClassName());

        // The carrier's home starts the push service; the login's push-id thread (woken from its wait) registers that id.
        Robolectric.buildActivity(CYSMainActivity.class, home).setup();
        // The channel id appears in preferences only once the push service started by the carrier
        // home has reported it.
        waitFor(() -> !PreferenceUtils.getPrefString(login, "channelId", "").isEmpty());
        // Thread.getAllStackTraces lists every live thread. Each SendJpushId among them is
        // interrupted, so none is still waiting when the stored staffPushId is compared with the
        // preference.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof SendJpushId) t.interrupt();
        }
        waitFor(() -> PreferenceUtils.getPrefString(login, "channelId", "").equals(backend.find("users", "phone", CARRIER).get("staffPushId")));
    }
}
