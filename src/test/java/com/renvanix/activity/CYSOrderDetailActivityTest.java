/*
 * Checks that the carrier's waybill detail closes its progress spinner when the waybill's task was
 * removed from the backend after the home list showed its row.
 */
package com.renvanix.activity;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import com.dallelin.yunli.R;
import com.renvanix.CarrierTest;
import com.renvanix.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CYSOrderDetailActivityTest extends CarrierTest {

    @Test
    public void detailOfAWaybillGoneMeanwhileClosesItsSpinner() throws Exception {
        home();
        View row = row(list(page(HomeFragment.class), R.id.cyshome_pull_refresh_list), "运单号：W004");
        // The row is already on screen, so removing T4 now affects only the detail's own fetch.
        backend.list("tasks").remove(backend.find("tasks", "taskId", "T4"));
        row.findViewById(R.id.jingjia_order_detail_img).performClick();
        start(CYSOrderDetailActivity.class, started(home, CYSOrderDetailActivity.class));
        // The latest dialog must be the detail's ProgressDialog, and the test passes once it stops
        // showing.
        final Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof ProgressDialog);
        waitFor(() -> !spinner.isShowing());
    }
}
