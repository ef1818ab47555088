/*
 * Tests the carrier's offer dialog, CYSJiedanDialog, from a stored push through to accept or
 * refuse. offer saves the push for task T6 in the local database and lets the home screen's poll
 * open the dialog. answer reads the server reply the dialog shows and checks that the dialog
 * closes after it. Each test then checks the task state the backend recorded.
 */
package com.renvanix.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.dallelin.yunli.R;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.util.SelfDialog;
import com.renvanix.CarrierTest;
import com.renvanix.activity.MyApplication;
import com.renvanix.entity.CYSDialogData;
import com.renvanix.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class CYSJiedanDialogTest extends CarrierTest {

    /** The offer push of task T6 as the push receiver stores it; the home's 5-s poll opens it. */
    private CYSJiedanDialog offer() throws Exception {
        home();
        CYSDialogData push = new CYSDialogData();
        push.setMessage(backend.carrierOfferPush("T6"));
        push.setReceiveTime(System.currentTimeMillis());
        MyApplication.getDb().save(push);
        // Five seconds of main-looper time let the home poll find the saved push and start the
        // dialog, whose intent is then used to launch it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return start(CYSJiedanDialog.class, started(home, CYSJiedanDialog.class));
    }

    /** The server's answer as the offer shows it for 2 s before it closes. */
    private String answer(CYSJiedanDialog d) throws Exception {
        // The reply appears in a SelfDialog once the request returns.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof SelfDialog);
        String shown = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // After the 2 s display the offer must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(d.isFinishing());
        return shown;
    }

    @Test
    public void pushedOfferShowsAndAcceptedWaybillJoinsTheHomeList() throws Exception {
        CYSJiedanDialog d = offer();
        assertEquals("唐山-石家庄", text(d, R.id.cys_dialog_jiedan_luxian));
        assertEquals("委托重量：12.50吨", text(d, R.id.cys_dialog_jiedan_zaizhong));
        assertEquals("12.50", text(d, R.id.cys_dialog_jiedan_danjia));
        click(d, R.id.cys_main_accept);
        assertEquals("接单成功", answer(d));
        assertEquals("0", backend.find("tasks", "taskId", "T6").get("taskState"));
        // Resuming home reloads the list, which must now hold waybill W006.
        homeController.pause().resume();
        row(list(page(HomeFragment.class), R.id.cyshome_pull_refresh_list), "运单号：W006");
    }

    @Test
    public void refusedOfferLeavesTheWaybill() throws Exception {
        CYSJiedanDialog d = offer();
        click(d, R.id.cys_mian_refuse);
        assertEquals("拒单成功", answer(d));
        assertEquals("0R", backend.find("tasks", "taskId", "T6").get("taskState"));
        // Refusing also deletes the stored push, so no stored offer is left.
        assertTrue(MyApplication.getDb().findAll(Selector.from(CYSDialogData.class)).isEmpty());
    }
}
