/*
 * A shared Robolectric harness for the job tests. The first time, it starts one Backend and
 * publishes its URL in the yunli.backend system property. Before every test, it resets the backend
 * along with MyApplication's static fields. Tests drive real screens through helpers that click,
 * type, log in, follow started activities and answer camera and date dialogs. Meanwhile waitFor
 * and settle pump the main looper, so replies arriving on OkHttp threads get delivered. After each
 * test, countdowns, the push-id thread and running calls are all drained.
 */
package com.renvanix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dallelin.yunli.R;
import com.renvanix.activity.LoginActivity;
import com.renvanix.activity.MyApplication;
import com.renvanix.base.BaseActivity;
import com.renvanix.thread.SendJpushId;
import com.renvanix.utils.TimeButton;
import com.renvanix.utils.TimeButtonPasswd;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import backend.Backend;

/** Base of the job tests: the backend replacement in-process, the app's statics fresh per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String DRIVER = "13800000001";
    public static final String CARRIER = "13900000002";
    /**
     * login types this as the carrier's credential; drivers log in with an SMS code instead.
     */
    public static final String CARRIER_PASSWORD = "123456";
    /**
     * Static, so a single server serves every test in the JVM; freshState creates it lazily.
     */
    protected static Backend backend;

    @Before
    public void freshState() throws Exception {
        if (backend == null) {
            // Asks for port 0, and the bound port is read back with getPort to build the property.
            backend = Backend.start(0);
            System.setProperty("yunli.backend", "http://127.0.0.1:" + backend.getPort());
        }
        // Runs before every test, the first included, so each test starts from the backend's reset
        // state.
        backend.reset();
        // These fields are reached by reflection with setAccessible. Collections and maps are
        // emptied in place, so references held elsewhere still point at the same objects. Any
        // other field, db included, is set to null.
        for (String name : new String[]{"db", "activities", "cysActivities", "taskIdMap", "taskIdList", "tempMap"}) {
            Field f = MyApplication.class.getDeclaredField(name);
            f.setAccessible(true);
            Object v = f.get(null);
            if (v instanceof Collection) ((Collection<?>) v).clear();
            else if (v instanceof Map) ((Map<?, ?>) v).clear();
            else f.set(null, null);
        }
    }

    /** Gives the device a default notification sound, as phones have (the offer and new-task alerts play it). */
    @Before
    public void notificationSound() {
        // MediaInfo(1000, 0) describes a 1000 ms clip with no preparation delay. It is registered
        // for the default notification URI so that setting that URI as a data source finds its
        // media info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Lets requests in flight answer and stops the countdowns of screens left open, so nothing reaches later tests. */
    @After
    public void quiesce() throws Exception {
        // The decor view of every BaseActivity the app still tracks is walked to find countdown
        // buttons.
        for (BaseActivity a : MyApplication.getActivitys()) {
            stopCountdowns(a.getWindow().getDecorView());
        }
        // The push-id thread outlives its test; left running it would post for, or log out, the next test's user.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Sets isSend on the thread by reflection, interrupts any sleep or wait, then joins,
            // so the test blocks until the thread has exited.
            if (t instanceof SendJpushId) {
                Field sent = SendJpushId.class.getDeclaredField("isSend");
                sent.setAccessible(true);
                sent.set(t, true);
                t.interrupt();
                t.join();
            }
        }
        // Waits, within waitFor's ten seconds, until neither the HTTP nor the HTTPS client's
        // dispatcher has a running call. A final idle then runs whatever those calls posted.
        waitFor(() -> OkHttpUtils.getHttpClient().getDispatcher().getRunningCallCount()
                + OkHttpUtils.getHttpsClient().getDispatcher().getRunningCallCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void stopCountdowns(View v) {
        if (v instanceof TimeButton) {
            ((TimeButton) v).onDestroy();
        } else if (v instanceof TimeButtonPasswd) {
            ((TimeButtonPasswd) v).onDestroy();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                stopCountdowns(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Runs the main looper until the condition holds (the backend answers on OkHttp's threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The ten-second deadline uses wall-clock time, because the work runs on real threads
        // outside the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Fails with "timed out" once the deadline passes and the condition is still false;
            // the condition is checked again before each wait.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the main looper by 50 ms, running any tasks now due, then really sleeps 20
            // ms so network threads can answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Idles the main looper for a while, letting requests in flight come back. */
    public static void settle() throws Exception {
        // Fifteen rounds give about 750 ms of looper time and at least 300 ms of real time, with
        // no condition to stop early.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void click(Activity a, int id) {
        // performClick returns false when the view has no click listener, so tapping a view with
        // no handler fails the test.
        assertTrue(a.findViewById(id).performClick());
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Logs in through LoginActivity as a user would; returns the intent of the home it opens. */
    public static Intent login(final String phone, boolean carrier) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login type is picked first. The carrier button leads to a password login and the
        // driver button to an SMS-code login.
        login.onTypeClick(login.findViewById(carrier ? R.id.button_cysdl : R.id.button_jsydl));
        type(login, R.id.login_edt_mobile, phone);
        if (carrier) {
            type(login, R.id.verify_code, CARRIER_PASSWORD);
        } else {
            // For a driver, submit requests a code. The test waits until the backend has recorded
            // one for this phone, then types it in.
            click(login, R.id.submit);
            waitFor(() -> backend.smsCode(phone) != null);
            type(login, R.id.verify_code, backend.smsCode(phone));
        }
        click(login, R.id.login);
        // The home screen is not built here. The caller gets its intent and passes it to start.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setClass points the intent at cls, replacing any component it already named.
        return Robolectric.buildActivity(cls, intent.setClass(MyApplication.context, cls)).setup().get();
    }

    /** Waits for the next activity of class cls started (by any screen) and gives its intent. */
    public static Intent started(final Class<?> cls) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            // Started intents are drained in order until one for cls appears. Intents for other
            // classes are consumed along the way and are gone for later calls.
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                found[0] = i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Starts, as the platform would, the activity of class cls that was started last. */
    public static <T extends Activity> T next(Class<T> cls) throws Exception {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    /** Taps the view, picks the camera and answers with a real JPEG written where the screen asked. */
    public static void takePhoto(Activity a, int id) throws Exception {
        // MediaScanner is registered under the MediaStore authority before the tap, so the
        // platform's call to that authority during the camera intent gets an answer.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        click(a, id);
        // Picks item 0, the camera entry, from the latest dialog's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        // Writes an 8x8 JPEG at the EXTRA_OUTPUT path before the result arrives, so the screen
        // finds a real file.
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // RESULT_OK with null data, as from a camera that wrote to the given output instead of
        // returning data.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The device's media scanner as far as the platform asks it when a camera intent names a file. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Every call is answered with the path as a file uri under EXTRA_STREAM. The other
            // provider operations do nothing.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Uploads a real JPEG to the backend as the app's screens do; gives the stored path. */
    public static String uploadImage() throws Exception {
        File jpeg = jpeg(File.createTempFile("evidence", ".jpg"));
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("imageFile", jpeg.getName(), RequestBody.create(MediaType.parse("image/jpg"), jpeg)).build();
        // Runs synchronously on the test thread, so no looper pumping is needed.
        String reply = OkHttpUtils.getHttpsClient().newCall(new Request.Builder().url(ConnactionConfig.UPLOAD_IMG).post(body).build())
                .execute().body().string();
        // Expects a JSON object whose data object holds a path. A reply without these throws and
        // fails the test.
        return (String) ((Map<?, ?>) new Gson().fromJson(reply, Map.class).get("data")).get("path");
    }

    private static File jpeg(File file) throws Exception {
        // An 8x8 all-black RGB image is a valid JPEG; ImageIO writes over whatever the file held.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Taps the view and picks "yyyy-MM-dd HH:mm" in the date and time dialog it opens. */
    public static void pickTime(Activity a, int id, String time) {
        click(a, id);
        // Fields are taken by position from "yyyy-MM-dd HH:mm", and the month is passed minus one
        // because DatePicker months start at 0. Example: "2024-01-05 08:30" sets year 2024, month
        // 0, day 5, hour 8 and minute 30.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(Integer.parseInt(time.substring(0, 4)),
                Integer.parseInt(time.substring(5, 7)) - 1, Integer.parseInt(time.substring(8, 10)));
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker);
        picker.setHour(Integer.parseInt(time.substring(11, 13)));
        picker.setMinute(Integer.parseInt(time.substring(14, 16)));
        // Confirms with the positive button, then idles so the screen has handled the choice
        // before this returns.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row of the driver home's task list whose order number reads "运单号：" + ordNo (waits for it). */
    public static View homeRow(final Activity home, final String ordNo) throws Exception {
        final View[] row = new View[1];
        waitFor(() -> {
            ViewGroup list = (ViewGroup) home.findViewById(R.id.main_order_list);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView no = (TextView) list.getChildAt(i).findViewById(R.id.main_order_item_orderid);
                // The last matching row wins. Children without the order-number view are skipped,
                // and a row once found is kept across retries.
                row[0] = no != null && no.getText().toString().equals("运单号：" + ordNo) ? list.getChildAt(i) : row[0];
            }
            return row[0] != null;
        });
        return row[0];
    }

    public static boolean shown(Activity a, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
