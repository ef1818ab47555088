/*
 * Tests the carrier home page, HomeFragment, through the CarrierTest base. It covers the header,
 * the paged waybill and lading lists and the detail screens. It also covers dispatch, where
 * pickers for driver, tractor, trailer, escort and route fill a row and the row's confirm button
 * sends the assignment. The tests read results from the in-memory backend, delay or drop its
 * requests to force races, and scroll long lists so that row views are reused. They pin two rules:
 * a pick stays with the waybill it was made for, and a reused row neither shows nor sends an
 * earlier pick.
 */
package com.renvanix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dallelin.yunli.R;
import com.renvanix.CarrierTest;
import com.renvanix.activity.CYSOrderDetailActivity;
import com.renvanix.activity.CYSTihuoDetailActivity;
import com.renvanix.activity.GuanLianActivity;
import com.renvanix.activity.ImageActivity;
import com.renvanix.activity.MapActivity;
import com.renvanix.activity.SelectChepaiAttrActivity;
import com.renvanix.activity.SelectChetouAttrActivity;
import com.renvanix.activity.SelectLinesActivity;
import com.renvanix.activity.SelectPaiChengAttrActivity;
import com.renvanix.activity.SettingActivity;
import com.renvanix.utils.OkHttpUtils;
import com.baidu.mapapi.map.MapView;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class HomeFragmentTest extends CarrierTest {

    /**
     * The page's pull-to-refresh list, which holds waybills or ladings depending on the checked
     * tab.
     */
    private ListView waybills() {
        return list(page(HomeFragment.class), R.id.cyshome_pull_refresh_list);
    }

    @Test
    public void headerShowsTheCarrierAndOpensSettings() throws Exception {
        home();
        View page = page(HomeFragment.class);
        // The header loads asynchronously and shows the carrier id followed by the contact name.
        waitFor(() -> text(page, R.id.cys_home_name).equals(CARRIER + " 李经理"));
        assertEquals("示例物流", text(page, R.id.cys_home_company));
        ImageView avatar = (ImageView) page.findViewById(R.id.cys_home_head);
        // The built-in drive_avatar drawable is what the header shows here.
        assertEquals(R.drawable.drive_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        page.findViewById(R.id.cys_home_setting).performClick();
        started(home, SettingActivity.class);
    }

    @Test
    public void waybillsComeTenAPageAndPullDownStartsOver() throws Exception {
        // Ten copies plus the seeded waybills give more than one page of ten rows.
        addCopiesOfW004(10);
        home();
        ListView list = waybills();
        View own = row(list, "运单号：W004");
        assertEquals("气源B-站A", text(own, R.id.jingjia_order_list_item_xianlu));
        View other = row(list, "运单号：W005");
        // W005's row hides the confirm button, and its route shows only the source, unlike W004's
        // source-and-station pair.
        assertEquals(View.GONE, other.findViewById(R.id.jingjia_btn_qrpc).getVisibility());
        assertEquals("气源B", text(other, R.id.jingjia_order_list_item_xianlu));
        // Only the first page of ten is loaded at first.
        assertEquals(10, rowCount(list));
        // Pulling up loads page 2, bringing the count to 12; pulling down starts over at page 1
        // with 10.
        pull(page(HomeFragment.class), R.id.cyshome_pull_refresh_list, true);
        waitFor(() -> rowCount(list) == 12);
        pull(page(HomeFragment.class), R.id.cyshome_pull_refresh_list, false);
        waitFor(() -> rowCount(list) == 10);

        // Back from the lading tab after paging, the waybills start over at page 1, each shown once.
        pull(page(HomeFragment.class), R.id.cyshome_pull_refresh_list, true);
        waitFor(() -> rowCount(list) == 12);
        // Switching to ladings and back reloads waybills from page 1, so the count is 10 again
        // rather than 12 or a doubled list.
        page(HomeFragment.class).findViewById(R.id.main_rad_yundan2).performClick();
        row(list, "提货单号：TH011");
        page(HomeFragment.class).findViewById(R.id.main_rad_yundan1).performClick();
        row(list, "运单号：W004");
        assertEquals(10, rowCount(list));
    }

    @Test
    public void dispatchThroughThePickers() throws Exception {
        home();
        View row = row(waybills(), "运单号：W004");
        row.findViewById(R.id.jingjia_sijiInput).performClick();
        // Picking the driver also fills the row's tractor field before the tractor picker is used.
        pick(home, SelectPaiChengAttrActivity.class, "王五", R.id.driver_select_btn);
        assertEquals("冀A0002", text(row, R.id.jingjia_chetouInput));
        row.findViewById(R.id.jingjia_chetouInput).performClick();
        pick(home, SelectChetouAttrActivity.class, "冀A0001", R.id.chetou_select_btn);
        row.findViewById(R.id.jingjia_chepaiInput).performClick();
        pick(home, SelectChepaiAttrActivity.class, "冀B0002挂", R.id.chepai_select_btn);
        row.findViewById(R.id.jingjia_escortInput).performClick();
        pick(home, SelectPaiChengAttrActivity.class, "李四", R.id.driver_select_btn);
        row.findViewById(R.id.jingjia_lineInput).performClick();
        // Choosing the route also fills the mileage, here 350.
        pick(home, SelectLinesActivity.class, "唐山-石家庄", R.id.btn_line_select);
        assertEquals("王五", text(row, R.id.jingjia_sijiInput));
        assertEquals("李四", text(row, R.id.jingjia_escortInput));
        assertEquals("350", text(row, R.id.jingjia_mileageInput));
        row.findViewById(R.id.jingjia_btn_qrpc).performClick();
        waitFor(() -> "提交成功".equals(toast()));
        Map<String, Object> t = backend.find("tasks", "taskId", "T4");
        // Dispatch puts the task into offered state 0I.
        assertEquals("0I", t.get("taskState"));
        // The ids in order are driver 1002, tractor 101, trailer 201, escort 1003 and route 3.
        assertEquals("1002 101 201 1003 3", t.get("driverId") + " " + t.get("truckTouId") + " " + t.get("truckPaiId")
                + " " + t.get("supercargoId") + " " + t.get("standardRouteId"));
    }

    @Test
    public void dispatchLinksTheDriversLoadedLading() throws Exception {
        // With accept type 01 for user 1001, confirming opens the lading-link screen for a result
        // instead of submitting at once.
        backend.find("users", "userId", "1001").put("taskAcceptType", "01");
        home();
        View row = row(waybills(), "运单号：W004");
        row.findViewById(R.id.jingjia_sijiInput).performClick();
        pick(home, SelectPaiChengAttrActivity.class, "张三丰", R.id.driver_select_btn);
        row.findViewById(R.id.jingjia_btn_qrpc).performClick();
        Intent asked = startedForResult(home, GuanLianActivity.class);
        GuanLianActivity link = start(GuanLianActivity.class, asked);
        // Rows are found by lading number; the clickable row and its unmatched-weight text sit two
        // parents above the number view.
        View lading = find(link.findViewById(R.id.guanlian_lin_yundan), "TH012");
        assertEquals("未匹配重量：25.50吨", text((View) lading.getParent().getParent(), R.id.guanlian_item_weipeizhi));
        ((View) lading.getParent().getParent()).performClick();
        click(link, R.id.mian_checkmap);
        // Robolectric does not carry the link screen's result back by itself, so its result code
        // and intent are handed to home directly.
        shadowOf(home).receiveResult(asked, shadowOf(link).getResultCode(), shadowOf(link).getResultIntent());
        waitFor(() -> "提交成功".equals(toast()));
        // The linked lading 12 becomes ASSOCIATED and the task goes to driver 1001.
        assertEquals("ASSOCIATED", backend.find("ladings", "ladingId", "12").get("status"));
        assertEquals("1001", backend.find("tasks", "taskId", "T4").get("driverId"));
        // He takes no offers ("01"), so the waybill goes straight onto his task list.
        assertEquals("1", backend.find("tasks", "taskId", "T4").get("taskState"));
    }

    @Test
    public void waybillDetailAndItsRouteMap() throws Exception {
        home();
        row(waybills(), "运单号：W004").findViewById(R.id.jingjia_order_detail_img).performClick();
        CYSOrderDetailActivity detail = start(CYSOrderDetailActivity.class, started(home, CYSOrderDetailActivity.class));
        waitFor(() -> text(detail, R.id.curorder_cys_tv_orderid).equals("运单号：O004"));
        assertEquals("气源B-站A", text(detail, R.id.curorder_cys_tv_xianlu));
        assertEquals(" 元/吨公里", text(detail, R.id.dun_gong_li));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.main_order_item_isfenxie).getVisibility());
        click(detail, R.id.curorder_btn_checkmap);
        Intent opened = started(detail, MapActivity.class);
        // Interrupts any running thread whose class is nested in the detail activity, since such
        // names start with its class name, before the map screen is started.
        for (Thread waiting : Thread.getAllStackTraces().keySet()) {
            if (waiting.getClass().getName().startsWith(CYSOrderDetailActivity.class.getName())) {
                waiting.interrupt();
            }
        }
        MapActivity map = start(MapActivity.class, opened);
        // The map screen formats the 350 km distance to two decimals.
        assertEquals("全程预计350.00公里", text(map, R.id.dialog_map_lucheng));
        assertEquals("1", text(map, R.id.dialog_map_type));
        assertEquals("￥0.5", text(map, R.id.dialog_map_danjia));
        assertEquals(" 元/吨公里", text(map, R.id.dialog_map_danwei));
        // The route overlays arrive asynchronously; two are expected.
        waitFor(() -> ((MapView) map.findViewById(R.id.map)).getMap().getOverlays().size() == 2);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void ladingDispatchAndDetailWithThePoundImage() throws Exception {
        Map<String, Object> loading = (Map<String, Object>) backend.find("ladings", "ladingId", "11").get("loading");
        // A freshly uploaded pound image for lading 11, whose reference the detail screen must
        // pass unchanged to the image viewer.
        loading.put("poundImg", uploadImage());
        home();
        page(HomeFragment.class).findViewById(R.id.main_rad_yundan2).performClick();
        View row = row(waybills(), "提货单号：TH011");
        assertEquals("待派车", text(row, R.id.jingjia_order_type));
        row.findViewById(R.id.jingjia_order_detail_img).performClick();
        CYSTihuoDetailActivity detail = start(CYSTihuoDetailActivity.class, started(home, CYSTihuoDetailActivity.class));
        waitFor(() -> text(detail, R.id.order_detail_dingdan).equals("TH011"));
        assertEquals("气源地：气源B", text(detail, R.id.order_detail_xianlu));
        click(detail, R.id.order_detail_zhuangche_bnangdan);
        assertEquals(loading.get("poundImg"), started(detail, ImageActivity.class).getStringExtra("img"));

        row.findViewById(R.id.jingjia_sijiInput).performClick();
        pick(home, SelectPaiChengAttrActivity.class, "王五", R.id.driver_select_btn);
        // Picking the driver also fills the trailer field.
        assertEquals("冀B0003挂", text(row, R.id.jingjia_chepaiInput));
        row.findViewById(R.id.jingjia_btn_qrpc).performClick();
        waitFor(() -> "提交成功".equals(toast()));
        Map<String, Object> lading = backend.find("ladings", "ladingId", "11");
        // The lading record becomes DISPATCHED and holds the picked driver 1002 and a tractor
        // plate in its dispatch map.
        assertEquals("DISPATCHED 1002 冀A0002", lading.get("status") + " " + ((Map<?, ?>) lading.get("dispatch")).get("driverId")
                + " " + ((Map<?, ?>) lading.get("dispatch")).get("tractorPlate"));
    }

    @Test
    public void busyDriverIsConfirmedFirstAndClosingSubmitsNothing() throws Exception {
        home();
        page(HomeFragment.class).findViewById(R.id.main_rad_yundan2).performClick();
        View row = row(waybills(), "提货单号：TH011");
        row.findViewById(R.id.jingjia_sijiInput).performClick();
        pick(home, SelectPaiChengAttrActivity.class, "张三丰", R.id.driver_select_btn);
        row.findViewById(R.id.jingjia_btn_qrpc).performClick();
        // Confirming for this driver first raises a question dialog, and its second button closes
        // it without dispatching.
        dialog().getDialog().findViewById(R.id.dialog_message_button2).performClick();
        settle();
        // The status is still SUBMITED, so nothing was sent.
        assertEquals("SUBMITED", backend.find("ladings", "ladingId", "11").get("status"));
    }

    @Test
    public void assignmentGoesWithTheTappedRowThoughAnotherRowsPickerOpens() throws Exception {
        // A second waiting waybill, WB, is copied from T4 so that two rows can receive separate
        // picks.
        Map<String, Object> second = new LinkedHashMap<String, Object>(backend.find("tasks", "taskId", "T4"));
        second.put("taskId", "TB");
        second.put("taskNo", "WB");
        backend.list("tasks").add(second);
        home();
        View row = row(waybills(), "运单号：W004");
        View other = row(waybills(), "运单号：WB");
        row.findViewById(R.id.jingjia_sijiInput).performClick();
        pick(home, SelectPaiChengAttrActivity.class, "王五", R.id.driver_select_btn);
        other.findViewById(R.id.jingjia_sijiInput).performClick();
        pick(home, SelectPaiChengAttrActivity.class, "张三丰", R.id.driver_select_btn);
        // W004's check answers only after a picker has been opened on WB.
        CountDownLatch late = new CountDownLatch(1);
        // Holding the check request keeps W004's confirm pending while WB's tractor picker is
        // opened.
        backend.held.put("/check", late);
        row.findViewById(R.id.jingjia_btn_qrpc).performClick();
        // That picker is closed without a choice, which leaves WB's tractor as it was.
        String shown = text(other, R.id.jingjia_chetouInput);
        other.findViewById(R.id.jingjia_chetouInput).performClick();
        // A cancel with no data, handed to home directly because Robolectric does not route
        // results.
        shadowOf(home).receiveResult(startedForResult(home, SelectChetouAttrActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals(shown, text(other, R.id.jingjia_chetouInput));
        late.countDown();
        waitFor(() -> "提交成功".equals(toast()));
        // The held confirm still assigns driver 1002 to T4 and none to WB, even though the last
        // picker opened was WB's.
        assertEquals("1002", backend.find("tasks", "taskId", "T4").get("driverId"));
        assertEquals("", backend.find("tasks", "taskId", "TB").get("driverId"));
    }

    @Test
    public void picksStayWithTheirWaybillAndRecycledRowsStartGray() throws Exception {
        // Twenty-five copies fill three pages: 10 rows, then 20, then 27.
        addCopiesOfW004(25);
        home();
        ListView list = waybills();
        row(list, "运单号：W004");
        pull(page(HomeFragment.class), R.id.cyshome_pull_refresh_list, true);
        waitFor(() -> rowCount(list) == 20);
        pull(page(HomeFragment.class), R.id.cyshome_pull_refresh_list, true);
        waitFor(() -> rowCount(list) == 27);
        row(list, "运单号：W004").findViewById(R.id.jingjia_sijiInput).performClick();
        pick(home, SelectPaiChengAttrActivity.class, "王五", R.id.driver_select_btn);
        // Scrolled past it, its row view is reused for a waybill nobody picked for.
        list.scrollListBy(row(list, "运单号：W004").getBottom() + 1);
        // Lets the list lay out the rows it reused after the scroll.
        settle();
        assertNull(find(list, "运单号：W004"));
        // Every visible confirm button is gray, and tapping it must send nothing, because none of
        // those waybills had a pick.
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.jingjia_btn_qrpc);
            if (button != null) {
                assertEquals(R.drawable.shape_gray_round_btn, shadowOf(button.getBackground()).getCreatedFromResId());
                button.performClick();
            }
        }
        settle();
        // Scrolled back, the waybill is drawn again with what was picked for it.
        list.setSelection(0);
        // Going back to the top redraws W004 with the tractor that came with its driver.
        View again = row(list, "运单号：W004");
        assertEquals("冀A0002", text(again, R.id.jingjia_chetouInput));
        again.findViewById(R.id.jingjia_btn_qrpc).performClick();
        waitFor(() -> "提交成功".equals(toast()));
        Map<String, Object> t = backend.find("tasks", "taskId", "T4");
        // Only W004 is assigned, with driver 1002, tractor 102 and trailer 202; the copy TP24
        // keeps no driver.
        assertEquals("1002 102 202", t.get("driverId") + " " + t.get("truckTouId") + " " + t.get("truckPaiId"));
        assertEquals("", backend.find("tasks", "taskId", "TP24").get("driverId"));
    }

    @Test
    public void ladingsAnsweringAfterTheSwitchBackLeaveTheWaybillTab() throws Exception {
        home();
        row(waybills(), "运单号：W004");
        // The waybill reload is lost on the way, so only the lading orders answer, after the switch.
        backend.down.add("getProviderScheduleList");
        page(HomeFragment.class).findViewById(R.id.main_rad_yundan2).performClick();
        page(HomeFragment.class).findViewById(R.id.main_rad_yundan1).performClick();
        // Waits until neither the HTTP nor the HTTPS client has a call in flight, so the late
        // lading reply has arrived.
        waitFor(() -> OkHttpUtils.getHttpClient().getDispatcher().getRunningCallCount()
                + OkHttpUtils.getHttpsClient().getDispatcher().getRunningCallCount() == 0);
        settle();
        row(waybills(), "运单号：W004");
        // The late lading reply must not replace the waybill rows.
        assertNull(find(waybills(), "提货单号：TH011"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aRecycledLadingRowForgetsTheDriverPickedForAnother() throws Exception {
        // Forty copies of lading 11, enough for TH011's row to scroll out of view.
        for (int i = 0; i < 40; i++) {
            Map<String, Object> l = new LinkedHashMap<String, Object>(backend.find("ladings", "ladingId", "11"));
            l.put("ladingId", String.valueOf(100 + i));
            l.put("ladingNo", "TL" + (100 + i));
            // The map copy is shallow, so the nested loading map is copied and dispatch is
            // replaced, keeping writes to a copy away from lading 11.
            l.put("loading", new LinkedHashMap<String, Object>((Map<String, Object>) l.get("loading")));
            l.put("dispatch", new LinkedHashMap<String, Object>());
            backend.list("ladings").add(l);
        }
        home();
        page(HomeFragment.class).findViewById(R.id.main_rad_yundan2).performClick();
        ListView list = waybills();
        row(list, "提货单号：TH011").findViewById(R.id.jingjia_sijiInput).performClick();
        pick(home, SelectPaiChengAttrActivity.class, "王五", R.id.driver_select_btn);
        // Scrolled past it, its row view is reused for an order nobody picked for: tapping changes nothing.
        list.scrollListBy(row(list, "提货单号：TH011").getBottom() + 1);
        settle();
        assertNull(find(list, "提货单号：TH011"));
        // No visible row shows the driver picked for TH011.
        assertNull(find(list, "王五"));
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.jingjia_btn_qrpc);
            if (button != null) {
                button.performClick();
            }
        }
        settle();
        for (Map<String, Object> l : backend.list("ladings")) {
            if (("" + l.get("ladingNo")).startsWith("TL")) {
                // Every copy must still be SUBMITED after each visible confirm button was tapped.
                assertEquals(l.get("ladingNo") + " dispatched", "SUBMITED", l.get("status"));
            }
        }
    }

    /** Adds n waiting waybills copied from W004's task, numbered WP0, WP1, ... */
    private static void addCopiesOfW004(int n) {
        // Each copy is a shallow copy of T4's record with taskId TP<i> and taskNo WP<i>, so the
        // copies reach WP24 for n = 25.
        for (int i = 0; i < n; i++) {
            Map<String, Object> t = new LinkedHashMap<String, Object>(backend.find("tasks", "taskId", "T4"));
            t.put("taskId", "TP" + i);
            t.put("taskNo", "WP" + i);
            backend.list("tasks").add(t);
        }
    }

    private static int rowCount(ListView list) {
        // The adapter counts header and footer views, which are not data rows, so they are
        // subtracted.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
