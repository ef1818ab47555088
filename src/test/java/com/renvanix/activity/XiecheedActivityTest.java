/*
 * Tests the finished-task detail XiecheedActivity, opened from the single row of the waybill
 * history. The first test checks the detail texts, the route map and its eight overlays, and the
 * risk and landmark panels opened by clicking overlays. It also checks the evidence image and the
 * QR screen the detail starts. The other tests open the same detail with
 * Robolectric.buildActivity. One destroys it while the route-point reply is held; the other blanks
 * a route path's points and expects a tip count of zero.
 */
package com.renvanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.dallelin.yunli.R;
import com.renvanix.AppTest;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class XiecheedActivityTest extends AppTest {
    @SuppressWarnings("unchecked")
    @Test
    public void finishedTaskDetailWithRouteMapEvidenceAndReceiptQr() throws Exception {
        MainActivity home = start(MainActivity.class, login(DRIVER, false));
        String evidence = uploadImage();
        ((Map<String, Object>) backend.find("tasks", "taskId", "T3").get("loadInfo")).put("loadEvidence", evidence);
        // The last known position stored in preferences becomes the map's location data, checked
        // as latitude 39.5.
        PreferenceUtils.setPrefString(MyApplication.context, "latitudeLast", "39.5");
        PreferenceUtils.setPrefString(MyApplication.context, "longitudeLast", "116.5");
        click(home, R.id.main_mission);
        final OrderActivity orders = next(OrderActivity.class);
        waitFor(() -> ((ListView) orders.findViewById(R.id.order_list)).getCount() == 1);
        ((ListView) orders.findViewById(R.id.order_list)).performItemClick(null, 0, 0);

        final XiecheedActivity detail = next(XiecheedActivity.class);
        final BaiduMap map = ((MapView) detail.findViewById(R.id.view_map)).getMap();
        // Texts and overlays come from separate replies, so the wait needs both the waybill number
        // and all eight overlays.
        waitFor(() -> text(detail, R.id.order_detail_yundan).length() > 0 && map.getOverlays().size() == 8);
        assertEquals("运单号：O003", text(detail, R.id.order_detail_yundan));
        assertEquals("19900", text(detail, R.id.order_detail_xieche_jingzhong));
        assertEquals("350.46", text(detail, R.id.order_detail_base_licheng));
        assertEquals("站A燃气公司", text(detail, R.id.order_detail_base_shouhuo));
        assertEquals("规划里程: 350km", text(detail, R.id.tv_distance));
        assertEquals("提示数量: 1 (高风险 1)", text(detail, R.id.tv_safenotice));
        assertEquals(39.5, map.getLocationData().latitude, 0);
        Overlay risk = null, source = null;
        // After the loop, risk is the last Polyline that carries extra info, and source is the
        // Marker whose extra info names 气源B.
        for (Overlay o : map.getOverlays()) {
            risk = o instanceof Polyline && o.getExtraInfo() != null ? o : risk;
            source = o instanceof Marker && o.getExtraInfo() != null && "气源B".equals(o.getExtraInfo().getString("name")) ? o : source;
        }
        // Clicking the risk line fills the risk level; clicking the source marker fills and shows
        // the landmark panel.
        map.performClick(risk);
        assertEquals("风险级别：高", text(detail, R.id.tv_risk_level));
        map.performClick(source);
        assertEquals("气源地: 气源B", text(detail, R.id.tv_landmark_name));
        assertTrue(shown(detail, R.id.layout_landmark));

        click(detail, R.id.order_detail_zhuangche_bnangdan);
        assertEquals(evidence, started(ImageActivity.class).getStringExtra("img"));
        click(detail, R.id.order_detail_erweima);
        Intent qr = started(XiecheSuccessActivity.class);
        assertTrue(qr.getStringExtra("url").endsWith("?taskId=T3"));
        // The finished detail passes status "11" to XiecheSuccessActivity, unlike the "4I" used in
        // XiecheSuccessActivityTest.
        assertEquals("11", qr.getStringExtra("status"));
    }

    /**
     * Returns the intent the history row started, so each test can build and drive its own
     * XiecheedActivity controller.
     */
    private Intent openT3Detail() throws Exception {
        MainActivity home = start(MainActivity.class, login(DRIVER, false));
        click(home, R.id.main_mission);
        final OrderActivity orders = next(OrderActivity.class);
        waitFor(() -> ((ListView) orders.findViewById(R.id.order_list)).getCount() == 1);
        ((ListView) orders.findViewById(R.id.order_list)).performItemClick(null, 0, 0);
        return started(XiecheedActivity.class);
    }

    @Test
    public void trackReplyAfterLeavingThePage() throws Exception {
        CountDownLatch track = new CountDownLatch(1);
        // The route-point reply for T3 is held until the activity has been destroyed.
        backend.held.put("waybillRouteDrawPoints/T3", track);
        ActivityController<XiecheedActivity> detail = Robolectric.buildActivity(XiecheedActivity.class, openT3Detail()).setup();
        detail.pause().stop().destroy();
        track.countDown();
        // The test waits until neither OkHttp client has a running call, so the late reply has
        // been delivered to the destroyed page; settle then runs what it posted.
        waitFor(() -> OkHttpUtils.getHttpClient().getDispatcher().getRunningCallCount()
                + OkHttpUtils.getHttpsClient().getDispatcher().getRunningCallCount() == 0);
        settle();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void routeNoteWithoutPointsIsNotDrawn() throws Exception {
        ((List<Map<String, Object>>) backend.find("routes", "id", "3").get("routePaths")).get(0).put("coordinateX", "0,0");
        final XiecheedActivity detail = Robolectric.buildActivity(XiecheedActivity.class, openT3Detail()).setup().get();
        waitFor(() -> text(detail, R.id.tv_safenotice).startsWith("提示数量"));
        assertEquals("提示数量: 0 (高风险 0)", text(detail, R.id.tv_safenotice));
    }
}
