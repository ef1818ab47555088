/*
 * Checks that on the carrier's lading detail, tapping the pound image after the lading's load
 * failed starts no ImageActivity.
 */
package com.renvanix.activity;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dallelin.yunli.R;
import com.renvanix.CarrierTest;
import com.renvanix.fragment.HomeFragment;

import org.junit.Test;

public class CYSTihuoDetailActivityTest extends CarrierTest {

    @Test
    public void poundImageTappedAfterTheLoadFailedDoesNothing() throws Exception {
        home();
        // Switches the home list to the second tab, where the lading rows such as TH011 appear.
        page(HomeFragment.class).findViewById(R.id.main_rad_yundan2).performClick();
        View row = row(list(page(HomeFragment.class), R.id.cyshome_pull_refresh_list), "提货单号：TH011");
        // Adding this path to backend.down before the detail opens sets up the failed load that
        // the test name refers to.
        backend.down.add("billlading/11");
        row.findViewById(R.id.jingjia_order_detail_img).performClick();
        CYSTihuoDetailActivity detail = start(CYSTihuoDetailActivity.class, started(home, CYSTihuoDetailActivity.class));
        settle();
        click(detail, R.id.order_detail_zhuangche_bnangdan);
        // Drains every intent the detail started. An intent without a component is compared as the
        // text "null", so it never matches.
        for (Intent i; (i = shadowOf(detail).getNextStartedActivity()) != null; ) {
            assertNotEquals(ImageActivity.class.getName(), String.valueOf(i.getComponent() == null ? null : i.getComponent().getClassName()));
        }
    }
}
