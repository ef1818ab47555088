/*
 * Checks the route map a driver opens from a home row. It waits for eight overlays, checks the
 * route, weight, unit, distance and notice texts, toggles traffic and landmarks, and zooms in and
 * out. Then, after a location fix is simulated and the GPS service is started, the target button
 * centres the map on that fix.
 */
package com.renvanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.dallelin.yunli.R;
import com.renvanix.AppTest;
import com.renvanix.service.ServiceLocationGPS;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CheckLineActivityTest extends AppTest {
    @Test
    public void taskRouteMapWithControlsAndTheLastGpsFix() throws Exception {
        MainActivity home = start(MainActivity.class, login(DRIVER, false));
        homeRow(home, "O002").findViewById(R.id.mian_checkmap).performClick();
        final CheckLineActivity check = next(CheckLineActivity.class);
        final BaiduMap map = ((MapView) check.findViewById(R.id.bmapView)).getMap();
        // Overlays are added asynchronously, so the texts are read only after all eight exist.
        waitFor(() -> map.getOverlays().size() == 8);
        assertEquals("气源B-站A", text(check, R.id.dialog_map_luxian));
        assertEquals("委托重量：22000公斤", text(check, R.id.dialog_map_zaizhong));
        assertEquals(" 元/吨公里", text(check, R.id.dialog_map_danwei));
        assertEquals("规划里程: 350km", text(check, R.id.tv_distance));
        assertEquals("提示数量: 1 (高风险 1)", text(check, R.id.tv_safenotice));

        check.findViewById(R.id.cb_road).performClick();
        assertTrue(map.isTrafficEnabled());
        check.findViewById(R.id.cb_landmark).performClick();
        // After the landmark toggle exactly two overlays become invisible; the other six stay
        // shown.
        int hidden = 0;
        for (Overlay o : map.getOverlays()) {
            hidden += o.isVisible() ? 0 : 1;
        }
        assertEquals(2, hidden);
        // Each zoom button moves by exactly one level, with delta 0. For example, if zoom is 15,
        // plus gives 16 and minus returns to 15.
        float zoom = map.getMapStatus().zoom;
        click(check, R.id.bt_plus);
        assertEquals(zoom + 1, map.getMapStatus().zoom, 0);
        click(check, R.id.bt_minus);
        assertEquals(zoom, map.getMapStatus().zoom, 0);

        // The permissions are granted and the network provider is enabled before the fix is
        // simulated, so the fix is available when the service starts.
        shadowOf(check.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) check.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.5);
        fix.setLongitude(116.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        // The service is created only after the fix exists, and settle() runs before the target
        // tap.
        Robolectric.setupService(ServiceLocationGPS.class);
        settle();
        click(check, R.id.bt_target);
        // The map centres on the fix's latitude, 39.5, and sets zoom to 18.
        assertEquals(39.5, map.getMapStatus().target.latitude, 0);
        assertEquals(18, map.getMapStatus().zoom, 0);
    }
}
