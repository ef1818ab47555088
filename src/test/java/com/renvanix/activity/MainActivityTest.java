/*
 * Exercises the driver home: its header, the task list and its 30-second poll, the lading tab, the
 * accept and rest toggle, the red-packet and new-version prompts shown on opening, the navigation
 * buttons and double back to exit. home() logs in and waits until both the header name and the
 * first task rows have loaded. The static helpers rows, text and driver read the list, a row's
 * field and the stored driver record, and other tests use them too. Backend records are edited
 * before or while home runs to steer what the next request returns.
 */
package com.renvanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dallelin.yunli.R;
import com.renvanix.AppTest;
import com.renvanix.dialog.JiedanDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

public class MainActivityTest extends AppTest {

    /** Logs the driver in and opens the home it lands on, once its header and task list have loaded. */
    static ActivityController<MainActivity> home() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, login(DRIVER, false)).setup();
        final MainActivity main = controller.get();
        // Both conditions are awaited because the header and the list come from separate requests.
        // settle then runs any remaining posted work before the tests inspect the screen.
        waitFor(() -> text(main, R.id.main_cellphone_1).endsWith("张*丰") && rows(main).getChildCount() > 0);
        settle();
        return controller;
    }

    static ViewGroup rows(MainActivity main) {
        return (ViewGroup) main.findViewById(R.id.main_order_list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Map<String, Object> driver() {
        return backend.find("users", "phone", DRIVER);
    }

    @Test
    public void headerShowsDriverCompanyAvatarScoreAndAcceptState() throws Exception {
        final MainActivity main = home().get();
        assertEquals("138****0001 张*丰", text(main, R.id.main_cellphone_1));
        assertEquals("示例物流", text(main, R.id.main_company_2));
        // getCreatedFromResId shows the avatar comes from the default drive_avatar resource.
        assertEquals(R.drawable.drive_avatar, shadowOf(((ImageButton) main.findViewById(R.id.main_driver_img)).getDrawable()).getCreatedFromResId());
        // The score line loads on its own, so it is awaited rather than asserted at once.
        waitFor(() -> "积分：35".equals(text(main, R.id.main_cys_3)));
        assertEquals("我要接单", text(main, R.id.main_jiedan));
        assertFalse(shown(main, R.id.main_shouche));
        // Opening home requests permissions, and fine location must be among those requested.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void taskListPollsAlertsOnNewTaskAndToastsOffline() throws Exception {
        MainActivity main = home().get();
        // The first row is a task at the loading stage with its load button shown. The second row
        // is at unloading with its unload button shown.
        View loading = rows(main).getChildAt(0);
        assertEquals(2, rows(main).getChildCount());
        assertEquals("任务编号：D001", text(loading, R.id.main_order_item_tno));
        assertTrue(loading.findViewById(R.id.main_zhuangche).getVisibility() == View.VISIBLE);
        assertEquals("气源B-站A", text(rows(main).getChildAt(1), R.id.main_order_item_xianlu));
        assertTrue(rows(main).getChildAt(1).findViewById(R.id.main_xieche).getVisibility() == View.VISIBLE);

        // Assigning T4 to driver 1001 in state "1" makes the next poll return three tasks. Idling
        // the main looper for 30 seconds fires that poll, and the new task triggers a 2000 ms
        // vibration.
        Map<String, Object> task = backend.find("tasks", "taskId", "T4");
        task.put("driverId", "1001");
        task.put("taskState", "1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> rows(main).getChildCount() == 3);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(2000, shadowOf(vibrator).getMilliseconds());

        // With no active network, the manual refresh stops at the connectivity check and shows
        // net_error as a toast.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        main.onRefresh();
        assertEquals(main.getString(R.string.net_error), toast());
    }

    @Test
    public void ladingTabListsCurrentBillsAndOpensLoading() throws Exception {
        final MainActivity main = home().get();
        // Switching to the lading tab reloads the list with bills. A row shows the bill number and
        // the tractor and trailer plates, and its load button opens ZhuangcheActivity with mode 2.
        main.findViewById(R.id.main_rad_yundan2).performClick();
        waitFor(() -> text(rows(main).getChildAt(0), R.id.main_order_item_xianlu).equals("气源地：气源B"));
        View bill = rows(main).getChildAt(0);
        assertEquals("TH013", text(bill, R.id.main_order_item_isfenxie));
        assertEquals("车头：冀A0001/车拍：冀B0002挂", text(bill, R.id.main_order_item_toupai));
        bill.findViewById(R.id.main_zhuangche).performClick();
        assertEquals(2, started(ZhuangcheActivity.class).getIntExtra("mode", 0));
    }

    @Test
    public void offersPopUpFromThePollUntilHomeIsClosed() throws Exception {
        // T4 is put in state "0I" before home opens, so the first poll offers it in a JiedanDialog
        // whose extraMessage names the task.
        Map<String, Object> task = backend.find("tasks", "taskId", "T4");
        task.put("driverId", "1001");
        task.put("taskState", "0I");
        ActivityController<MainActivity> controller = home();
        String offer = started(JiedanDialog.class).getBundleExtra("message").getString("extraMessage");
        assertTrue(offer, offer.contains("T4"));

        // After home is destroyed, the start queue is cleared and 31 seconds are idled, more than
        // one poll interval. No JiedanDialog may start, so the poll has to stop with the activity.
        controller.pause().stop().destroy();
        settle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        settle();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(JiedanDialog.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    @Test
    public void acceptAndRestToggleTheDriverState() throws Exception {
        final MainActivity main = home().get();
        // Accepting stores acceptState "01" and shows the rest button. Tapping that button stores
        // "02" and hides it again.
        click(main, R.id.main_jiedan);
        waitFor(() -> shown(main, R.id.main_shouche));
        assertEquals("接单中", text(main, R.id.main_jiedan));
        assertEquals("01", driver().get("acceptState"));
        click(main, R.id.main_shouche);
        waitFor(() -> !shown(main, R.id.main_shouche));
        assertEquals("我要接单", text(main, R.id.main_jiedan));
        assertEquals("02", driver().get("acceptState"));
    }

    @Test
    public void redPacketNoticeShowsOnOpen() throws Exception {
        home();
        // Opening home starts the notice with amount 8.80. Exactly one redPackets record of
        // operType "1" must exist afterwards, so the grant is recorded once.
        assertEquals("8.80", started(LuckyMsgDialogActivity.class).getStringExtra("redAmount"));
        assertEquals(1, backend.where("redPackets", "operType", "1").size());
    }

    @Test
    public void navigationWithdrawDialogAndDoubleBackToExit() throws Exception {
        MainActivity main = home().get();
        // Each header button is checked against the screen it starts. The score button also passes
        // the total "35" as sumScore.
        click(main, R.id.main_txt_setting);
        started(SettingActivity.class);
        click(main, R.id.main_mission);
        started(OrderActivity.class);
        click(main, R.id.route_manager);
        started(LineManagerActivity.class);
        click(main, R.id.btn_binding);
        started(BindingActivity.class);
        click(main, R.id.main_cys_3);
        assertEquals("35", started(MyBonusActivity.class).getStringExtra("sumScore"));

        click(main, R.id.button_withdraw);
        AlertDialog withdraw = ShadowAlertDialog.getLatestAlertDialog();
        withdraw.findViewById(R.id.button_close).performClick();
        assertFalse(withdraw.isShowing());

        // The first back press only warns and leaves the activity open. A second press straight
        // after it finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("退出", toast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void taskWithoutPlannedWeightListsAndOpens() throws Exception {
        // With planLoadWeight emptied, the task row and the order detail must both still open and
        // both hide the isfenxie field.
        backend.find("tasks", "taskId", "T1").put("planLoadWeight", "");
        MainActivity main = start(MainActivity.class, login(DRIVER, false));
        View row = homeRow(main, "O001");
        assertFalse(row.findViewById(R.id.main_order_item_isfenxie).getVisibility() == View.VISIBLE);
        row.performClick();
        final CurrentOrderActivity detail = next(CurrentOrderActivity.class);
        waitFor(() -> text(detail, R.id.curorder_img_status).length() > 0);
        assertFalse(shown(detail, R.id.main_order_item_isfenxie));
    }

    @Test
    public void homeStartOffersANewerVersion() throws Exception {
        @SuppressWarnings("unchecked")
        Map<String, Object> version = (Map<String, Object>) backend.store.get("appVersion");
        // Version "31" in the stored version record makes home offer an update. The dialog's
        // message is the androidDecription text.
        version.put("androidVersion", "31");
        version.put("androidDecription", "新版本");
        home();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "新版本".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }
}
