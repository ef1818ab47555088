package com.renvanix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dallelin.yunli.R;
import com.renvanix.activity.LoginActivity;
import com.renvanix.activity.MyApplication;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Backend;

/** Base of the job tests: the backend replacement in-process, the app's statics fresh per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String DRIVER = "13800000001";
    public static final String CARRIER = "13900000002";
    public static final String CARRIER_PASSWORD = "123456";
    protected static Backend backend;

    @Before
    public void freshState() throws Exception {
        if (backend == null) {
            backend = Backend.start(0);
            System.setProperty("yunli.backend", "http://127.0.0.1:" + backend.getPort());
        }
        backend.reset();
        for (String name : new String[]{"db", "activities", "cysActivities", "taskIdMap", "taskIdList", "tempMap"}) {
            Field f = MyApplication.class.getDeclaredField(name);
            f.setAccessible(true);
            Object v = f.get(null);
            if (v instanceof Collection) ((Collection<?>) v).clear();
            else if (v instanceof Map) ((Map<?, ?>) v).clear();
            else f.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds (the backend answers on OkHttp's threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Idles the main looper for a while, letting requests in flight come back. */
    public static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Logs in through LoginActivity as a user would; returns the intent of the home it opens. */
    public static Intent login(final String phone, boolean carrier) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onTypeClick(login.findViewById(carrier ? R.id.button_cysdl : R.id.button_jsydl));
        type(login, R.id.login_edt_mobile, phone);
        if (carrier) {
            type(login, R.id.verify_code, CARRIER_PASSWORD);
        } else {
            click(login, R.id.submit);
            waitFor(() -> backend.smsCode(phone) != null);
            type(login, R.id.verify_code, backend.smsCode(phone));
        }
        click(login, R.id.login);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(MyApplication.context, cls)).setup().get();
    }

    public static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
