/*
 * Walks the driver's route list as the home screen opens it. The list loads, is filtered by the
 * search box and then restored, and is refreshed by firing the pull-to-refresh listener directly.
 * Opening a row starts the route map, which is then built to check its overlays and planned
 * distance. A route enabled in the backend between steps is what the refresh has to pick up.
 */
package com.renvanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.dallelin.yunli.R;
import com.renvanix.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

public class LineManagerActivityTest extends AppTest {
    @Test
    public void routeListWithSearchAndPullToRefreshOpensTheRouteMap() throws Exception {
        click(start(MainActivity.class, login(DRIVER, false)), R.id.route_manager);
        LineManagerActivity lines = next(LineManagerActivity.class);
        final ListView list = (ListView) lines.findViewById(R.id.lv_lineList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // A search term that no route matches empties the adapter. Clearing it must bring the full
        // list back before the refresh step counts rows.
        type(lines, R.id.et_search, "北京");
        settle();
        assertEquals(0, list.getAdapter().getCount());
        type(lines, R.id.et_search, "");
        settle();

        // Enabling route 4 in the backend makes the next reload return two rows, so a count of 2
        // proves the refresh reached the backend.
        backend.find("routes", "id", "4").put("status", "ENABLED");
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) lines.findViewById(R.id.swi_lineList);
        swipe.setRefreshing(true);
        // setRefreshing(true) only shows the spinner and does not notify the listener. The private
        // mListener field is therefore read by reflection and invoked by hand, standing in for the
        // drag gesture; getDeclaredField throws if the field is not there.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> list.getAdapter().getCount() == 2 && !swipe.isRefreshing());

        // Clicking position 0 must open route "3" with showBaseInfo false. The map then needs six
        // overlays before its distance label is checked.
        list.performItemClick(null, 0, 0);
        Intent route = started(CheckLineActivity.class);
        assertEquals("3", route.getStringExtra("routeId"));
        assertFalse(route.getBooleanExtra("showBaseInfo", true));
        final CheckLineActivity map = Robolectric.buildActivity(CheckLineActivity.class, route).setup().get();
        waitFor(() -> ((MapView) map.findViewById(R.id.bmapView)).getMap().getOverlays().size() == 6);
        assertEquals("规划里程: 350km", text(map, R.id.tv_distance));
    }
}
