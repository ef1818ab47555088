/*
 * Checks where the splash screen goes. With no saved login it opens LoginActivity. After a login
 * it opens MainActivity for a driver and CYSMainActivity for a carrier.
 */
package com.renvanix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renvanix.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest extends AppTest {
    @Test
    public void splashOpensLoginWhenNobodyIsLoggedIn() {
        // The launcher Intent for the package must resolve to GuideActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dallelin.yunli");
        assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
        // Runs 1.5 seconds of main-looper time so the splash's delayed work can start the next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void autoLoginOpensTheHomeOfTheSavedRole() throws Exception {
        // Each login is followed by a fresh splash, which shows that the target follows the role
        // saved most recently.
        login(DRIVER, false);
        assertEquals(MainActivity.class.getName(), splashTarget());
        login(CARRIER, true);
        assertEquals(CYSMainActivity.class.getName(), splashTarget());
    }

    private static String splashTarget() throws Exception {
        // Built without an Intent. After idling the looper, the wait covers a start that comes
        // from later work, and peek leaves the intent queued so the next line can read it.
        final GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> shadowOf(guide).peekNextStartedActivity() != null);
        return shadowOf(guide).getNextStartedActivity().getComponent().getClassName();
    }
}
