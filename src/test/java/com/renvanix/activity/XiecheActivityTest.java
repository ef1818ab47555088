/*
 * Tests the unload form for waybill O002, which is opened from its row on the home screen. The
 * tests fill times, weights and a photo, then submit; the backend task T2 must become "4I", or
 * stay "2" when a check rejects the input. Back-key drafts must keep the typed weights. Other
 * cases cover a failing getTaskInfo, a missing load end time and decimal net weights.
 */
package com.renvanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.dallelin.yunli.R;
import com.renvanix.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class XiecheActivityTest extends AppTest {
    /**
     * Today's date in yyyy-MM-dd, computed once per test instance, is the date part of every
     * picked time.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    private XiecheActivity unloadT2(MainActivity home) throws Exception {
        // Opens the unload form from O002's row, then waits until the latest dialog is no longer
        // showing before any field is filled.
        homeRow(home, "O002").findViewById(R.id.main_xieche).performClick();
        XiecheActivity unload = next(XiecheActivity.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return unload;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void unloadsWithPhotoAndRedEnvelope() throws Exception {
        final XiecheActivity unload = unloadT2(start(MainActivity.class, login(DRIVER, false)));
        pickTime(unload, R.id.tv_x_arriveDateTime, today + " 08:00");
        pickTime(unload, R.id.tv_unloadStartTime, today + " 08:30");
        pickTime(unload, R.id.tv_x_unloadEndDateTime, today + " 09:30");
        pickTime(unload, R.id.tv_unloadLeaveTime, today + " 10:00");
        // Gross 34900 minus tare 15000 gives the net 19900, which the backend stores as
        // "19900.00".
        type(unload, R.id.tv_x_unloadWeightMao, "34900");
        type(unload, R.id.tv_x_unloadWeightPi, "15000");
        takePhoto(unload, R.id.tv_x_unloadeVidence);
        waitFor(() -> unload.findViewById(R.id.xieche_submit).isEnabled());
        click(unload, R.id.xieche_submit);
        // Submitting starts LuckyCloseDialogActivity with the reply's red-envelope amount "2.50"
        // and finishes the form.
        assertEquals("2.50", started(LuckyCloseDialogActivity.class).getStringExtra("redAmt"));
        assertTrue(unload.isFinishing());
        Map<String, Object> t2 = backend.find("tasks", "taskId", "T2");
        assertEquals("4I", t2.get("taskState"));
        assertEquals("19900.00", ((Map<String, Object>) t2.get("unloadInfo")).get("unloadWeight"));
    }

    @Test
    public void draftAndTheChecksAgainstArrivalAndLoadEnd() throws Exception {
        MainActivity home = start(MainActivity.class, login(DRIVER, false));
        XiecheActivity unload = unloadT2(home);
        pickTime(unload, R.id.tv_x_arriveDateTime, today + " 10:00");
        // An unload end at 09:00 before the 10:00 arrival is rejected with a toast, and the field
        // is left empty.
        pickTime(unload, R.id.tv_x_unloadEndDateTime, today + " 09:00");
        assertEquals("卸车结束时间应晚于到站时间", toast());
        assertEquals("", text(unload, R.id.tv_x_unloadEndDateTime));
        type(unload, R.id.tv_x_unloadWeightMao, "34900");
        type(unload, R.id.tv_x_unloadWeightPi, "15000");
        // Leaving with the back key keeps a draft, so reopening O002 shows the net weight 19900
        // computed from the typed weights.
        unload.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        final XiecheActivity again = unloadT2(home);
        assertEquals("19900", text(again, R.id.tv_x_unloadWeightJing));
        // Two days back (2 × 86400000 ms) is earlier than T2's load end time, so submitting is
        // refused and the task stays in state "2".
        String beforeLoadEnd = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 2 * 86400000L));
        pickTime(again, R.id.tv_x_arriveDateTime, beforeLoadEnd + " 08:00");
        pickTime(again, R.id.tv_x_unloadEndDateTime, beforeLoadEnd + " 09:00");
        takePhoto(again, R.id.tv_x_unloadeVidence);
        waitFor(() -> again.findViewById(R.id.xieche_submit).isEnabled());
        click(again, R.id.xieche_submit);
        assertEquals("到站时间应晚于装车完成时间", toast());
        assertEquals("2", backend.find("tasks", "taskId", "T2").get("taskState"));
    }

    /**
     * Fills only arrival, unload end, net weight and photo, then waits until the backend shows T2
     * as "4I".
     */
    private void submitT2(final XiecheActivity unload) throws Exception {
        pickTime(unload, R.id.tv_x_arriveDateTime, today + " 08:00");
        pickTime(unload, R.id.tv_x_unloadEndDateTime, today + " 09:30");
        type(unload, R.id.tv_x_unloadWeightJing, "19900");
        takePhoto(unload, R.id.tv_x_unloadeVidence);
        waitFor(() -> unload.findViewById(R.id.xieche_submit).isEnabled());
        click(unload, R.id.xieche_submit);
        waitFor(() -> "4I".equals(backend.find("tasks", "taskId", "T2").get("taskState")));
    }

    @Test
    public void submitsWhenTheTaskDetailFails() throws Exception {
        MainActivity home = start(MainActivity.class, login(DRIVER, false));
        // With getTaskInfo failing, the submit must still go through.
        backend.down.add("getTaskInfo");
        submitT2(unloadT2(home));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void submitsWhenTheLoadEndTimeIsMissing() throws Exception {
        ((Map<String, Object>) backend.find("tasks", "taskId", "T2").get("loadInfo")).put("loadEndTime", "");
        submitT2(unloadT2(start(MainActivity.class, login(DRIVER, false))));
    }

    @Test
    public void draftKeepsDecimalNetWeight() throws Exception {
        MainActivity home = start(MainActivity.class, login(DRIVER, false));
        XiecheActivity unload = unloadT2(home);
        // 34900.5 minus 15000.25 gives 19900.25, which the draft must keep with its decimals.
        type(unload, R.id.tv_x_unloadWeightMao, "34900.5");
        type(unload, R.id.tv_x_unloadWeightPi, "15000.25");
        unload.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("19900.25", text(unloadT2(home), R.id.tv_x_unloadWeightJing));
    }
}
