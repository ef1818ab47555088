/*
 * Tests the carrier home shell: badge counts on its tab hints, the update dialog fed by the
 * backend's appVersion record, tab switching with a recount, and a destroyed home ignoring a saved
 * offer push.
 */
package com.renvanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dallelin.yunli.R;
import com.renvanix.CarrierTest;
import com.renvanix.dialog.CYSJiedanDialog;
import com.renvanix.entity.CYSDialogData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

public class CYSMainActivityTest extends CarrierTest {

    private String badge(int tab) {
        // The badge is the hintview_hint inside the given tab hint; a hidden badge reads as "", so
        // "" means no badge at all.
        TextView hint = (TextView) home.findViewById(tab).findViewById(R.id.hintview_hint);
        return hint.isShown() ? hint.getText().toString() : "";
    }

    private String updateMessage() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Scans every dialog shown so far and returns the message of the AlertDialog carrying
            // the update title, or null when there is none.
            if (d instanceof AlertDialog && "发现新版本".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return shadowOf((AlertDialog) d).getMessage().toString();
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void homeShellShowsCountsSwitchesTabsAndOffersUpdate() throws Exception {
        // The stored appVersion record is changed before home() runs, so the home's version check
        // sees the new values.
        Map<String, Object> version = (Map<String, Object>) backend.store.get("appVersion");
        version.put("androidVersion", "31");
        version.put("androidDecription", "修复若干问题");
        home();
        // Waiting on hintview3 first lets the counts arrive; the other two badges are then read
        // without waiting.
        waitFor(() -> badge(R.id.hintview3).equals("2"));
        assertEquals("1", badge(R.id.hintview4));
        assertEquals("", badge(R.id.hintview5));
        assertEquals("修复若干问题", updateMessage());

        ViewPager pager = (ViewPager) home.findViewById(R.id.main_viewpager);
        // Tapping the fifth hint moves the pager to index 3.
        click(home, R.id.hintview5);
        assertEquals(3, pager.getCurrentItem());
        // T4's state changes in the backend. Returning to page 1 is expected to fetch the counts
        // again, raising hintview3 from 2 to 3.
        backend.find("tasks", "taskId", "T4").put("taskState", "1");
        pager.setCurrentItem(1);
        waitFor(() -> badge(R.id.hintview3).equals("3"));
    }

    @Test
    public void closedHomeStopsLookingForOffers() throws Exception {
        home();
        // The home is destroyed before the push is saved, so anything still polling would find it
        // only afterwards.
        homeController.pause().stop().destroy();
        CYSDialogData push = new CYSDialogData();
        push.setMessage(backend.carrierOfferPush("T6"));
        push.setReceiveTime(System.currentTimeMillis());
        MyApplication.getDb().save(push);
        // Runs six seconds of main-looper time so that any delayed or repeating work has a chance
        // to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        boolean offered = false;
        // Every started intent is drained; a single CYSJiedanDialog among them fails the test.
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
            offered |= i.getComponent() != null && CYSJiedanDialog.class.getName().equals(i.getComponent().getClassName());
        }
        assertFalse(offered);
    }
}
