/*
 * Checks that the vehicle-binding screen loads two tractors and two trailers into its spinners. On
 * submit it saves the chosen pair's ids and plates to preferences and finishes, and when reopened
 * it preselects the saved trailer.
 */
package com.renvanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import com.dallelin.yunli.R;
import com.renvanix.AppTest;
import com.renvanix.utils.PreferenceUtils;

import org.junit.Test;

import java.util.Map;

public class BindingActivityTest extends AppTest {
    @Test
    public void chosenTractorAndTrailerAreKeptAndPreselected() throws Exception {
        login(DRIVER, false);
        BindingActivity binding = start(BindingActivity.class, new Intent());
        final Spinner head = (Spinner) binding.findViewById(R.id.car_head);
        final Spinner tail = (Spinner) binding.findViewById(R.id.car_tail);
        // Each spinner item is a Map, and its "val" entry is the plate text shown.
        waitFor(() -> head.getCount() == 2 && tail.getCount() == 2);
        assertEquals("冀A0001", ((Map<?, ?>) head.getItemAtPosition(0)).get("val"));
        assertEquals("冀B0002挂", ((Map<?, ?>) tail.getItemAtPosition(0)).get("val"));
        // The tractor stays at position 0 (id 101) and the trailer moves to the second entry, so
        // 202 and its plate are the values expected in preferences.
        tail.setSelection(1);
        click(binding, R.id.submit);
        assertTrue(binding.isFinishing());
        assertEquals("101", PreferenceUtils.getPrefString(binding, "truckTouId", ""));
        assertEquals("冀A0001", PreferenceUtils.getPrefString(binding, "truckTouNo", ""));
        assertEquals("202", PreferenceUtils.getPrefString(binding, "truckPaiId", ""));
        assertEquals("冀B0003挂", PreferenceUtils.getPrefString(binding, "truckPaiNo", ""));

        BindingActivity again = start(BindingActivity.class, new Intent());
        final Spinner tailAgain = (Spinner) again.findViewById(R.id.car_tail);
        // A fresh instance reads the saved trailer and lands on position 1 instead of the default
        // 0.
        waitFor(() -> tailAgain.getSelectedItemPosition() == 1);
    }
}
