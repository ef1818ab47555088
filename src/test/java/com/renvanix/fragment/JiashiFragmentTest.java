/*
 * Robolectric tests of the driver page on the carrier home. They cover one online driver's map,
 * the map of all drivers searched by name, and how a pull-to-refresh or a segment switch ends or
 * drops a load. Every test reaches the page through drivers(), which builds the home, moves its
 * pager to index 3 and returns the page's list. The test backend is steered per test through two
 * fields. Its down set makes a named call fail, and its held map keeps a named call waiting on a
 * latch until the test counts it down.
 */
package com.renvanix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.dallelin.yunli.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.renvanix.CarrierTest;
import com.renvanix.activity.DriverMapActivity;
import com.renvanix.utils.OkHttpUtils;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class JiashiFragmentTest extends CarrierTest {

    private ListView drivers() throws Exception {
        home();
        ((ViewPager) home.findViewById(R.id.main_viewpager)).setCurrentItem(3);
        return list(page(JiashiFragment.class), R.id.driver_pull_refresh_list);
    }

    @Test
    public void onlineDriverOpensTheMapOfThatDriverAlone() throws Exception {
        // The row is found by the driver's name, and its phone number must be visible before the
        // map icon is tapped.
        View row = row(drivers(), "王五");
        assertEquals(View.VISIBLE, find(row, "13800000007").getVisibility());
        row.findViewById(R.id.driver_list_map_iv).performClick();
        DriverMapActivity map = start(DriverMapActivity.class, started(home, DriverMapActivity.class));
        // Opened from one row, the map hides its search box and fills the driver dialog at once.
        // The single overlay is that one driver.
        assertEquals(View.GONE, map.findViewById(R.id.driver_map_search_fl).getVisibility());
        assertEquals("王五 13800000007 空载 天津河西", text(map, R.id.driver_dialog_name) + " " + text(map, R.id.driver_dialog_mobile)
                + " " + text(map, R.id.driver_dialog_map_type) + " " + text(map, R.id.driver_dialog_map_lucheng));
        assertEquals(1, ((MapView) map.findViewById(R.id.driver_map)).getMap().getOverlays().size());
    }

    @Test
    public void allDriversMapFindsADriverByFullName() throws Exception {
        // A driver without a fix is offline: the map, like the list, leaves him out (else he would be its first, undrawn, driver).
        Map<String, Object> offline = new LinkedHashMap<String, Object>(backend.find("users", "userId", "1002"));
        offline.put("userId", "1004");
        offline.put("name", "赵六");
        offline.put("locationX", "");
        // The copy starts from an existing user so it has every field. Putting it at index 0
        // places it ahead of all others, so a map that kept it would show it first.
        backend.list("users").add(0, offline);
        // Waiting for the online driver's row makes sure the list has loaded before the
        // all-drivers icon is tapped.
        row(drivers(), "王五");
        page(JiashiFragment.class).findViewById(R.id.driver_all_map_iv).performClick();
        DriverMapActivity map = start(DriverMapActivity.class, started(home, DriverMapActivity.class));
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.driver_map)).getMap();
        // Overlays are drawn asynchronously, so their count is polled until it reaches 3 rather
        // than read once.
        waitFor(() -> baiduMap.getOverlays().size() == 3);
        assertEquals(View.GONE, map.findViewById(R.id.driver_lin11).getVisibility());
        // A partial name leaves the dialog area hidden, so search matches only a full name. The
        // full-name match fills the dialog and centres the map on that driver, at a latitude of
        // about 39.12.
        type(map, R.id.driver_map_search, "王");
        assertEquals(View.GONE, map.findViewById(R.id.driver_lin11).getVisibility());
        type(map, R.id.driver_map_search, "王五");
        assertEquals("王五 空载", text(map, R.id.driver_dialog_name) + " " + text(map, R.id.driver_dialog_map_type));
        assertEquals(39.12, baiduMap.getMapStatus().target.latitude, 0.001);
    }

    /** A pull released past the threshold: the list refreshing and its listener told, as the library's touch handling does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static PullToRefreshBase pullDown(View page) throws Exception {
        PullToRefreshBase view = (PullToRefreshBase) page.findViewById(R.id.driver_pull_refresh_list);
        // The listener is a private field of the library view, so it is read by reflection.
        // setRefreshing(false) puts the view into its refreshing state without scrolling, and the
        // listener is then called directly.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        f.setAccessible(true);
        view.setRefreshing(false);
        ((PullToRefreshBase.OnRefreshListener) f.get(view)).onRefresh(view);
        return view;
    }

    private static int rowsShowing(ListView list, String text) {
        // Only children currently laid out are counted, not adapter entries. A driver drawn in two
        // rows counts 2, and rows scrolled off screen count 0.
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            n += find(list.getChildAt(i), text) != null ? 1 : 0;
        }
        return n;
    }

    private static void answered() throws Exception {
        // Polls until neither the HTTP nor the HTTPS OkHttp client has a running call. It then
        // settles so the UI work triggered by the responses has run.
        waitFor(() -> OkHttpUtils.getHttpClient().getDispatcher().getRunningCallCount()
                + OkHttpUtils.getHttpsClient().getDispatcher().getRunningCallCount() == 0);
        settle();
    }

    @Test
    public void aPullEndsWhenTheLoadFailsAndOnTheSecondSegment() throws Exception {
        row(drivers(), "王五");
        View page = page(JiashiFragment.class);
        // With the list call failing, the pull must still end; a refresh left hanging would keep
        // isRefreshing true.
        backend.down.add("getOnlineDriverList");
        PullToRefreshBase<?> pull = pullDown(page);
        answered();
        assertFalse(pull.isRefreshing());

        backend.down.clear();
        // Switching to the other segment and pulling again must also end the refresh. pull is the
        // same view, so it is checked again.
        find(page, "听单司机").performClick();
        pullDown(page);
        answered();
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void loadsInFlightTogetherShowEachDriverOnceAndNoneUnderTheSecondSegment() throws Exception {
        // The first load is held on a latch while the same segment is tapped, which puts two
        // online-driver loads in flight. Once released, the driver must appear once, not once per
        // load.
        CountDownLatch first = new CountDownLatch(1);
        backend.held.put("getOnlineDriverList", first);
        ListView list = drivers();
        View page = page(JiashiFragment.class);
        find(page, "在线司机").performClick();
        first.countDown();
        answered();
        assertEquals(1, rowsShowing(list, "王五"));

        // Held again, and this time the second segment is chosen before release. The late
        // online-driver answer must not fill the list shown under that segment.
        CountDownLatch second = new CountDownLatch(1);
        backend.held.put("getOnlineDriverList", second);
        find(page, "在线司机").performClick();
        find(page, "听单司机").performClick();
        second.countDown();
        answered();
        assertEquals(0, rowsShowing(list, "王五"));
    }
}
