/*
 * Drives the driver's loading form, ZhuangcheActivity, under Robolectric against the in-memory
 * backend of the AppTest base. Each test logs in, opens the form from a home-list row, fills in
 * times, weights and an evidence photo, then checks both the screen and what the backend stored.
 * Submit is enabled only once every required time, both weights and an uploaded photo are present,
 * so the tests wait for that before tapping it. A draft kept when the form is left with Back comes
 * back on reopening and is dropped by reset. A lading bill opened from the second tab uses a
 * shorter form and its own backend record.
 */
package com.renvanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallelin.yunli.R;
import com.renvanix.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class ZhuangcheActivityTest extends AppTest {
    /**
     * Formatted as yyyy-MM-dd so that adding a time after it gives the "yyyy-MM-dd HH:mm" strings
     * the time pickers take, always dated the day the test runs.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * Taps the loading button on the home row of order O001 and returns the form that tap started;
     * every T1 test enters the form this way.
     */
    private ZhuangcheActivity loadT1(MainActivity home) throws Exception {
        homeRow(home, "O001").findViewById(R.id.main_zhuangche).performClick();
        return next(ZhuangcheActivity.class);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void loadsTaskWithPhotoAndTheListShowsItLoaded() throws Exception {
        ((Map<String, Object>) backend.store.get("redRules")).put("loadRedAmt", "1.50");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, login(DRIVER, false)).setup();
        final MainActivity home = controller.get();
        final ZhuangcheActivity load = loadT1(home);
        assertEquals("冀A0001", text(load, R.id.zhuangche_chetou));
        pickTime(load, R.id.tv_z_arriveDateTime, today + " 08:00");
        pickTime(load, R.id.tv_loadStartTime, today + " 08:30");
        pickTime(load, R.id.tv_z_loadEndDateTime, today + " 09:30");
        pickTime(load, R.id.tv_loadLeaveTime, today + " 10:00");
        type(load, R.id.tv_z_loadWeightMao, "35000");
        type(load, R.id.tv_z_loadWeightPi, "15000");
        // Net weight is gross minus tare, shown to two decimals: 35000 − 15000 gives 20000.00.
        assertEquals("20000.00", text(load, R.id.tv_z_loadWeightJing));
        // Still disabled because no evidence photo has been uploaded yet.
        assertFalse(load.findViewById(R.id.zhuangche_submit).isEnabled());
        takePhoto(load, R.id.tv_z_loadEvidence);
        // The photo upload finishes asynchronously, so the test polls for the enabled state rather
        // than asserting it at once.
        waitFor(() -> load.findViewById(R.id.zhuangche_submit).isEnabled());
        click(load, R.id.zhuangche_submit);

        assertEquals("1.50", started(LuckyCloseDialogActivity.class).getStringExtra("redAmt"));
        assertEquals("装车成功", toast());
        // After success a notice dialog names the unloading place, and the form finishes only once
        // its acknowledge button is tapped.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("站A", ((TextView) notice.findViewById(R.id.tv_unload_place)).getText().toString());
        notice.findViewById(R.id.bt_know).performClick();
        assertTrue(load.isFinishing());
        Map<String, Object> stored = (Map<String, Object>) backend.find("tasks", "taskId", "T1").get("loadInfo");
        assertEquals("20000.00", stored.get("loadWeight"));
        // The 09:30 end time is stored as HHmmss, so 09:30 becomes 093000.
        assertEquals("093000", stored.get("loadEndTime"));
        assertTrue(((String) stored.get("loadEvidence")).startsWith("upload/"));
        // Pausing and resuming the home screen makes it reload its list, after which the O001 row
        // shows the unloading button.
        controller.pause().resume();
        waitFor(() -> homeRow(home, "O001").findViewById(R.id.main_xieche).getVisibility() == View.VISIBLE);
    }

    @Test
    public void formChecksDraftOnBackAndReset() throws Exception {
        MainActivity home = start(MainActivity.class, login(DRIVER, false));
        ZhuangcheActivity load = loadT1(home);
        // 100001 is above the 100-tonne limit, so the value is rejected with a toast and the field
        // is emptied.
        type(load, R.id.tv_z_loadWeightJing, "100001");
        assertEquals("净重不能大于100吨", toast());
        assertEquals("", text(load, R.id.tv_z_loadWeightJing));
        pickTime(load, R.id.tv_z_arriveDateTime, today + " 10:00");
        // An end time of 09:00, before the 10:00 arrival, is refused; 11:00 below is accepted.
        pickTime(load, R.id.tv_z_loadEndDateTime, today + " 09:00");
        assertEquals("装车结束时间应晚于到厂时间", toast());
        pickTime(load, R.id.tv_z_loadEndDateTime, today + " 11:00");
        type(load, R.id.tv_z_loadWeightMao, "35000");
        type(load, R.id.tv_z_loadWeightPi, "15000");
        // Disabled because no photo was taken, even though times and weights are filled in.
        assertFalse(load.findViewById(R.id.zhuangche_submit).isEnabled());
        // Back leaves the form but keeps a draft: reopening shows the same gross weight, the
        // recomputed net weight and the end time.
        load.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(load.isFinishing());

        ZhuangcheActivity again = loadT1(home);
        assertEquals("35000", text(again, R.id.tv_z_loadWeightMao));
        assertEquals("20000.00", text(again, R.id.tv_z_loadWeightJing));
        assertTrue(text(again, R.id.tv_z_loadEndDateTime).endsWith("11:00"));
        // Reset clears the fields and discards the draft, so a fresh reopen also shows an empty
        // gross weight.
        click(again, R.id.zhuangche_reset);
        assertEquals("", text(again, R.id.tv_z_loadWeightMao));
        assertEquals("", text(loadT1(home), R.id.tv_z_loadWeightMao));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void loadsLadingBill() throws Exception {
        // Starts from the home screen prepared by MainActivityTest and switches to its second tab,
        // where lading bills are listed.
        final MainActivity home = MainActivityTest.home().get();
        home.findViewById(R.id.main_rad_yundan2).performClick();
        final View[] row = new View[1];
        // The list fills asynchronously; the first row is kept in the one-element array so the
        // lambda can hand it out once it shows TH013.
        waitFor(() -> {
            ViewGroup list = (ViewGroup) home.findViewById(R.id.main_order_list);
            row[0] = list.getChildCount() > 0 ? list.getChildAt(0) : null;
            return row[0] != null && "TH013".equals(((TextView) row[0].findViewById(R.id.main_order_item_isfenxie)).getText().toString());
        });
        row[0].findViewById(R.id.main_zhuangche).performClick();
        final ZhuangcheActivity load = next(ZhuangcheActivity.class);
        assertEquals("气源B", text(load, R.id.zhuangche_dingdanid));
        assertEquals("TH013", text(load, R.id.zhuangche_yundanid));
        // The load-start time row is hidden for a lading bill, so only the arrival and end times
        // are picked.
        assertFalse(shown(load, R.id.layout_loadStartTime));
        pickTime(load, R.id.tv_z_arriveDateTime, today + " 14:00");
        pickTime(load, R.id.tv_z_loadEndDateTime, today + " 15:00");
        type(load, R.id.tv_z_loadWeightMao, "35000");
        type(load, R.id.tv_z_loadWeightPi, "15000");
        takePhoto(load, R.id.tv_z_loadEvidence);
        waitFor(() -> load.findViewById(R.id.zhuangche_submit).isEnabled());
        click(load, R.id.zhuangche_submit);
        waitFor(load::isFinishing);
        assertEquals("装车成功", toast());
        // The lading is stored apart from the tasks: it becomes LOADED, keeps its end time in the
        // picker's full date-time form and keeps the net weight as suttle.
        Map<String, Object> lading = backend.find("ladings", "ladingId", "13");
        assertEquals("LOADED", lading.get("status"));
        assertEquals(today + " 15:00", ((Map<String, Object>) lading.get("loading")).get("loadingEndTime"));
        assertEquals("20000.00", ((Map<String, Object>) lading.get("loading")).get("suttle"));
    }

    @Test
    public void failedGalleryPickIsToldAndTheEndTimePickedLastEnablesSubmit() throws Exception {
        // Arrival time and both weights are filled but the end time is left out, so that it can be
        // picked last.
        final ZhuangcheActivity load = loadT1(start(MainActivity.class, login(DRIVER, false)));
        pickTime(load, R.id.tv_z_arriveDateTime, today + " 08:00");
        type(load, R.id.tv_z_loadWeightMao, "35000");
        type(load, R.id.tv_z_loadWeightPi, "15000");
        // Registers MediaScanner under the media authority so that the gallery content URI below
        // resolves to it.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        click(load, R.id.tv_z_loadEvidence);
        // Item 1 of the photo-source chooser starts the gallery pick, whose intent is then
        // answered as if an image had been chosen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(load).getNextStartedActivityForResult().intent;
        shadowOf(load).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertEquals("上传图片失败", toast());
        takePhoto(load, R.id.tv_z_loadEvidence);
        // Waits for the upload's progress dialog to close so that the photo is in place before
        // submit is checked.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Still disabled, because the end time is the one required field left.
        assertFalse(load.findViewById(R.id.zhuangche_submit).isEnabled());
        pickTime(load, R.id.tv_z_loadEndDateTime, today + " 09:30");
        waitFor(() -> load.findViewById(R.id.zhuangche_submit).isEnabled());
    }
}
