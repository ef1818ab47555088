/*
 * Robolectric tests of the in-progress page, page 1 of the carrier home. It lists running waybills
 * and, under a second radio, ladings; each row has driver and tractor inputs plus a confirm
 * button. Tests fill a row through selection activities, confirm it, and check what the test
 * backend stored. They also cover a lading check screen, cancelling with a reason, reloading to
 * empty, two rows' pickers overlapping, and row views recycled while scrolling. running() opens
 * the page and waits for the first waybill before returning the list.
 */
package com.renvanix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dallelin.yunli.R;
import com.renvanix.CarrierTest;
import com.renvanix.activity.GuanLianActivity;
import com.renvanix.activity.SelectChetouAttrActivity;
import com.renvanix.activity.SelectPaiChengAttrActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class ZhixingFragmentTest extends CarrierTest {

    private ListView running() throws Exception {
        home();
        ((ViewPager) home.findViewById(R.id.main_viewpager)).setCurrentItem(1);
        ListView list = list(page(ZhixingFragment.class), R.id.inprogress_pull_refresh_list);
        // Waiting for W001 and settling makes sure the list is drawn before a test reads its rows.
        row(list, "运单号：W001");
        settle();
        return list;
    }

    @Test
    public void runningWaybillIsReassigned() throws Exception {
        ListView list = running();
        View row = row(list, "运单号：W001");
        assertEquals("张三丰 13800000001", text(row, R.id.jingjia_sijiInput));
        // The confirm button is hidden on W002's row, while W001 can be reassigned.
        assertEquals(View.GONE, row(list, "运单号：W002").findViewById(R.id.jingjia_btn_qrpc).getVisibility());
        row.findViewById(R.id.jingjia_sijiInput).performClick();
        // Tapping the driver input starts the driver picker, which is answered with a chosen
        // driver; confirm then submits the row.
        pick(home, SelectPaiChengAttrActivity.class, "王五", R.id.driver_select_btn);
        row.findViewById(R.id.jingjia_btn_qrpc).performClick();
        waitFor(() -> "提交成功".equals(toast()));
        Map<String, Object> t = backend.find("tasks", "taskId", "T1");
        // Task state, driver id and tractor id are compared in one joined string.
        assertEquals("0I 1002 102", t.get("taskState") + " " + t.get("driverId") + " " + t.get("truckTouId"));
    }

    @Test
    public void ladingCheckSkippedThenBusyDriverSubmittedAnyway() throws Exception {
        View row = row(running(), "运单号：W001");
        row.findViewById(R.id.jingjia_chetouInput).performClick();
        pick(home, SelectChetouAttrActivity.class, "冀A0002", R.id.chetou_select_btn);
        row.findViewById(R.id.jingjia_btn_qrpc).performClick();
        // After a different tractor is chosen, confirm requests GuanLianActivity for a result. Its
        // main_zhuangche button answers, and that answer is fed back to the home by hand.
        Intent asked = startedForResult(home, GuanLianActivity.class);
        GuanLianActivity link = start(GuanLianActivity.class, asked);
        click(link, R.id.main_zhuangche);
        shadowOf(home).receiveResult(asked, shadowOf(link).getResultCode(), shadowOf(link).getResultIntent());
        assertEquals("冀A0002", text(row, R.id.jingjia_chetouInput));
        // A dialog follows, and its first button goes ahead with the submit.
        dialog().getDialog().findViewById(R.id.dialog_message_button1).performClick();
        waitFor(() -> "提交成功".equals(toast()));
        assertEquals("102", backend.find("tasks", "taskId", "T1").get("truckTouId"));
    }

    @Test
    public void ladingIsReassignedThenCancelled() throws Exception {
        ListView list = running();
        // Under the second radio the button text depends on the lading: TH012 offers 更改排程 and
        // TH013 重新分配.
        page(ZhixingFragment.class).findViewById(R.id.main_rad_yundan2).performClick();
        assertEquals("更改排程", text(row(list, "提货单号：TH012"), R.id.jingjia_btn_qrpc));
        View row = row(list, "提货单号：TH013");
        assertEquals("重新分配", text(row, R.id.jingjia_btn_qrpc));
        row.findViewById(R.id.jingjia_sijiInput).performClick();
        pick(home, SelectPaiChengAttrActivity.class, "王五", R.id.driver_select_btn);
        row.findViewById(R.id.jingjia_btn_qrpc).performClick();
        waitFor(() -> "提交成功".equals(toast()));
        Map<String, Object> lading = backend.find("ladings", "ladingId", "13");
        // The lading's dispatch map must carry the new driver id and keep its dispatch id 33.
        assertEquals("1002 33", ((Map<?, ?>) lading.get("dispatch")).get("driverId") + " " + ((Map<?, ?>) lading.get("dispatch")).get("id"));

        settle();
        // Settling lets the row redraw after the submit before cancel is tapped. The reason goes
        // into the cancel dialog's input, and its first button sends it.
        row(list, "提货单号：TH013").findViewById(R.id.jingjia_btn_quxiao).performClick();
        View input = dialog().getDialog().getWindow().getDecorView();
        ((EditText) input.findViewById(R.id.quxiaoinput)).setText("客户取消");
        input.findViewById(R.id.dialog_message_button1).performClick();
        waitFor(() -> "CANCELED".equals(lading.get("status")));
        assertEquals("客户取消", lading.get("cancelReason"));
    }

    @Test
    public void reassignSendsItsOwnRowWhileAnotherRowsPickerIsOpenedAndCancelled() throws Exception {
        backend.find("tasks", "taskId", "T3").put("taskState", "2");
        ListView list = running();
        View a = row(list, "运单号：W001");
        View b = row(list, "运单号：W003");
        String shown = text(b, R.id.jingjia_sijiInput);
        a.findViewById(R.id.jingjia_sijiInput).performClick();
        pick(home, SelectPaiChengAttrActivity.class, "王五", R.id.driver_select_btn);
        // The check call is held so that row A's submit stays in flight while row B's picker is
        // opened and cancelled. B must keep the driver it showed, and A's submit, once released,
        // must still send A's choice (1002).
        CountDownLatch check = new CountDownLatch(1);
        backend.held.put("/check", check);
        a.findViewById(R.id.jingjia_btn_qrpc).performClick();
        b.findViewById(R.id.jingjia_sijiInput).performClick();
        shadowOf(home).receiveResult(startedForResult(home, SelectPaiChengAttrActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals(shown, text(b, R.id.jingjia_sijiInput));
        check.countDown();
        waitFor(() -> "提交成功".equals(toast()));
        assertEquals("1002", backend.find("tasks", "taskId", "T1").get("driverId"));
    }

    @Test
    public void reloadsEmptyTheListsOnceNoWaybillOrLadingIsLeft() throws Exception {
        ListView list = running();
        View page = page(ZhixingFragment.class);
        // Once every task's state changes, a pull reload must clear W001 rather than leave stale
        // rows.
        for (Map<String, Object> t : backend.list("tasks")) {
            t.put("taskState", "11");
        }
        pull(page, R.id.inprogress_pull_refresh_list, false);
        waitFor(() -> find(list, "运单号：W001") == null);

        page.findViewById(R.id.main_rad_yundan2).performClick();
        row(list, "提货单号：TH013");
        // The same holds for ladings: with every lading DELETED, a reload must empty the list.
        for (Map<String, Object> l : backend.list("ladings")) {
            l.put("status", "DELETED");
        }
        pull(page, R.id.inprogress_pull_refresh_list, false);
        waitFor(() -> find(list, "提货单号：TH013") == null);
    }

    /**
     * A fixed h640dp height lets only some rows fit, so scrolling recycles row views.
     */
    @Test
    @Config(qualifiers = "h640dp")
    @SuppressWarnings("unchecked")
    public void aScrolledLadingRowShowsItsNewOrderFresh() throws Exception {
        List<Map<String, Object>> ladings = backend.list("ladings");
        Map<String, Object> model = backend.find("ladings", "ladingId", "13");
        // Eleven copies of lading 13 are inserted at the top in reverse order, so the list starts
        // TH100 to TH110. For example, i=0 gives id 100, TH100 and status UNLOADED; i=3 gives
        // TH103 with dispatch id 403; i=10 gives TH110.
        for (int i = 10; i >= 0; i--) {
            Map<String, Object> l = copy(model);
            l.put("ladingId", "10" + i);
            l.put("ladingNo", "TH1" + (i < 10 ? "0" : "") + i);
            l.put("status", i == 0 ? "UNLOADED" : "DISPATCHED");
            ((Map<String, Object>) l.get("dispatch")).put("id", "40" + i);
            ladings.add(0, l);
        }
        ListView list = running();
        page(ZhixingFragment.class).findViewById(R.id.main_rad_yundan2).performClick();
        View unloaded = row(list, "提货单号：TH100");
        View picked = row(list, "提货单号：TH101");
        // TH100 is unloaded and shows no confirm button, and TH101 gets a driver picked before
        // scrolling.
        assertEquals(View.GONE, unloaded.findViewById(R.id.jingjia_btn_qrpc).getVisibility());
        picked.findViewById(R.id.jingjia_sijiInput).performClick();
        pick(home, SelectPaiChengAttrActivity.class, "王五", R.id.driver_select_btn);
        // Scrolls half a row per step, at most 50 steps. It stops once both saved views have been
        // reused for other ladings and the picked view is back in the list.
        for (int i = 0; i < 50 && (text(unloaded, R.id.jingjia_order_orderid).equals("提货单号：TH100")
                || text(picked, R.id.jingjia_order_orderid).equals("提货单号：TH101") || picked.getParent() == null); i++) {
            list.scrollListBy(unloaded.getHeight() / 2);
            settle();
        }
        // The view that was TH100's must show the button for its new lading. Tapping the view that
        // was TH101's must do nothing visible, with no new toast and no dialog, so the earlier
        // pick does not follow the view.
        assertEquals(View.VISIBLE, unloaded.findViewById(R.id.jingjia_btn_qrpc).getVisibility());
        String before = toast();
        picked.findViewById(R.id.jingjia_btn_qrpc).performClick();
        settle();
        assertEquals(before, toast());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> copy(Map<String, Object> map) {
        // Nested maps are copied recursively, so each copy gets its own dispatch map; other values
        // are shared.
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), e.getValue() instanceof Map ? copy((Map<String, Object>) e.getValue()) : e.getValue());
        }
        return out;
    }
}
