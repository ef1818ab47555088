/*
 * Tests the driver's offer dialog, JiedanDialog, both when the logged-in home screen's poll starts
 * it and when a push intent carries the offer. offerT4ToDriver puts task T4 into offered state 0I
 * for driver 1001 in the backend, and both paths read it from there. Accepting moves the task to
 * state 1 and must not bring the offer back; refusing returns it to state 0 with no driver. A
 * second push for the same task, or an intent with no message, finishes the dialog at once.
 */
package com.renvanix.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.mapapi.map.MapView;
import com.dallelin.yunli.R;
import com.renvanix.AppTest;
import com.renvanix.activity.MainActivity;
import com.renvanix.activity.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Map;

public class JiedanDialogTest extends AppTest {
    /**
     * Changes the shared backend record and returns it, so tests can watch its state change after
     * taps.
     */
    private Map<String, Object> offerT4ToDriver() {
        Map<String, Object> t4 = backend.find("tasks", "taskId", "T4");
        t4.put("taskState", "0I");
        t4.put("driverId", "1001");
        return t4;
    }

    @Test
    public void polledOfferShowsAndAcceptTakesTheTaskOnce() throws Exception {
        final Map<String, Object> t4 = offerT4ToDriver();
        MainActivity home = start(MainActivity.class, login(DRIVER, false));
        // Built from the intent the home screen started, the same way the poll opens it.
        ActivityController<JiedanDialog> offer = Robolectric.buildActivity(JiedanDialog.class, started(JiedanDialog.class)).setup();
        final JiedanDialog dialog = offer.get();
        // Waits until the map holds both overlays and the route text has loaded, since both arrive
        // asynchronously.
        waitFor(() -> ((MapView) dialog.findViewById(R.id.jiedan_map)).getMap().getOverlays().size() == 2
                && text(dialog, R.id.dialog_jiedan_luxian).length() > 0);
        assertEquals("唐山-石家庄", text(dialog, R.id.dialog_jiedan_luxian));
        assertEquals("气源地：气源B", text(dialog, R.id.dialog_jiedan_lucheng));
        // The polled offer shows the planned weight in tonnes; the pushed one below shows 18000
        // kg.
        assertEquals("委托重量18.00吨", text(dialog, R.id.dialog_jiedan_zaizhong));
        click(dialog, R.id.main_accept);
        waitFor(() -> "1".equals(t4.get("taskState")));
        settle();
        assertEquals("接单成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        offer.destroy();
        // Destroying the dialog and idling 31 s gives the home screen time to poll again. The loop
        // below checks that no new offer dialog was started for the task already taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        homeRow(home, "O004");
        settle();
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(i.getComponent()).contains("JiedanDialog"));
        }
    }

    @Test
    public void pushedOfferShowsOnlyOnceAndRefuseReleasesIt() throws Exception {
        final Map<String, Object> t4 = offerT4ToDriver();
        login(DRIVER, false);
        Bundle extras = new Bundle();
        extras.putString("extraMessage", backend.driverOfferPush("T4"));
        // The push carries its payload as extraMessage inside a message bundle.
        Intent push = new Intent().putExtra("message", extras);
        ActivityController<JiedanDialog> first = Robolectric.buildActivity(JiedanDialog.class, push).setup();
        assertEquals("委托重量18000公斤", text(first.get(), R.id.dialog_jiedan_zaizhong));
        ActivityController<JiedanDialog> second = Robolectric.buildActivity(JiedanDialog.class, push).setup();
        // The same push a second time finishes at once, while T4 stays recorded in taskIdMap.
        assertTrue(second.get().isFinishing());
        second.destroy();
        assertNotNull(MyApplication.taskIdMap.get("T4"));
        click(first.get(), R.id.mian_refuse);
        // Refusal releases the task: the state goes back to 0 and the driver is cleared.
        waitFor(() -> "0".equals(t4.get("taskState")) && "".equals(t4.get("driverId")));
        first.destroy();
    }

    @Test
    public void polledOfferWithoutPlannedWeightShows() throws Exception {
        // An empty planned weight leaves the weight line blank while the route still shows.
        offerT4ToDriver().put("planLoadWeight", "");
        start(MainActivity.class, login(DRIVER, false));
        final JiedanDialog dialog = Robolectric.buildActivity(JiedanDialog.class, started(JiedanDialog.class)).setup().get();
        waitFor(() -> text(dialog, R.id.dialog_jiedan_luxian).length() > 0);
        assertEquals("唐山-石家庄", text(dialog, R.id.dialog_jiedan_luxian));
        assertEquals("", text(dialog, R.id.dialog_jiedan_zaizhong));
    }

    @Test
    public void offerWithoutItsMessageCloses() throws Exception {
        // With no message extra, the dialog finishes during setup.
        assertTrue(Robolectric.buildActivity(JiedanDialog.class, new Intent()).setup().get().isFinishing());
    }
}
