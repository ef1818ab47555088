/*
 * Tests the driver's current-task screen for a task still to load and for one to unload. It checks
 * which buttons show and which activity each starts. It also checks that the progress spinner
 * closes when the task now belongs to another driver or when the device is offline.
 */
package com.renvanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dallelin.yunli.R;
import com.renvanix.AppTest;
import com.renvanix.entity.CurrentTransportTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CurrentOrderActivityTest extends AppTest {
    @Test
    public void currentTaskDetailWithLoadUnloadAndMapButtons() throws Exception {
        MainActivity home = start(MainActivity.class, login(DRIVER, false));
        homeRow(home, "O001").performClick();
        final CurrentOrderActivity toLoad = next(CurrentOrderActivity.class);
        // A non-empty status text shows that the task has loaded.
        waitFor(() -> text(toLoad, R.id.curorder_img_status).length() > 0);
        // The status is written vertically, one character per line.
        assertEquals("待\n装\n车", text(toLoad, R.id.curorder_img_status));
        // The unload button is hidden while the task is still waiting to load.
        assertFalse(shown(toLoad, R.id.curorder_btn_xieche));
        click(toLoad, R.id.curorder_btn_zhuangche);
        // The load screen receives the whole task as the "task" extra, and the detail finishes
        // itself.
        assertEquals("T1", ((CurrentTransportTask) started(ZhuangcheActivity.class).getSerializableExtra("task")).getTaskId());
        assertTrue(toLoad.isFinishing());

        homeRow(home, "O002").performClick();
        final CurrentOrderActivity toUnload = next(CurrentOrderActivity.class);
        waitFor(() -> text(toUnload, R.id.curorder_img_status).length() > 0);
        assertEquals("21000公斤", text(toUnload, R.id.order_detail_zhuangche_jinzhong));
        assertTrue(toUnload.findViewById(R.id.curorder_btn_xieche).isEnabled());
        click(toUnload, R.id.curorder_btn_checkmap);
        // The map button passes the task id T2 under the "wayBillId" key.
        assertEquals("T2", started(CheckLineActivity.class).getStringExtra("wayBillId"));
        click(toUnload, R.id.curorder_btn_xieche);
        started(XiecheActivity.class);
    }

    @Test
    public void spinnerClosesWhenOfflineOrTheTaskIsGone() throws Exception {
        MainActivity home = start(MainActivity.class, login(DRIVER, false));
        // This first call only waits for the row, so the backend change below lands after the list
        // has loaded.
        homeRow(home, "O001");
        // T1 is reassigned to another driver id, so the detail's fetch no longer returns it for
        // this driver.
        backend.find("tasks", "taskId", "T1").put("driverId", "1002");
        homeRow(home, "O001").performClick();
        next(CurrentOrderActivity.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // A null active network makes the device look offline. The toast and the closed spinner
        // are checked at once, with no wait.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        homeRow(home, "O002").performClick();
        next(CurrentOrderActivity.class);
        assertEquals(home.getString(R.string.net_error), toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
