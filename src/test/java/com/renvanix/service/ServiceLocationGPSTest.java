/*
 * Checks that ServiceLocationGPS, started by a driver's login, uploads a GPS fix to that driver's
 * backend record. It also saves the latitude as latitudeLast and broadcasts the fix inside the
 * app.
 */
package com.renvanix.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.renvanix.AppTest;
import com.renvanix.activity.MyApplication;
import com.renvanix.utils.Common;
import com.renvanix.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

public class ServiceLocationGPSTest extends AppTest {
    @Test
    public void gpsFixesAreUploadedForTheDriver() throws Exception {
        login(DRIVER, false);
        // Login queues the service start, and the service is then built from that intent and
        // started by hand.
        Robolectric.buildService(ServiceLocationGPS.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        // The fix is pushed through the shadow LocationManager, then 15 seconds of looper time let
        // the service handle and send it.
        shadowOf((LocationManager) MyApplication.context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        final Map<String, Object> driver = backend.find("users", "phone", DRIVER);
        // Coordinates are stored as strings, so the latitude is compared as "39.9".
        waitFor(() -> "39.9".equals(driver.get("locationX")));
        assertEquals("116.4", driver.get("locationY"));
        assertEquals("39.9", PreferenceUtils.getPrefString(MyApplication.context, "latitudeLast", ""));

        // The fix is also broadcast to the app's own screens (the route check), and to no other app.
        Intent sent = null;
        // Keeps the last broadcast carrying the location action. Its extra is a BDLocation, and
        // its package limits delivery to this app.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent = Common.ACTION_RECVER_LOCATION.equals(i.getAction()) ? i : sent;
        }
        assertEquals(39.9, ((BDLocation) sent.getParcelableExtra("LocationInfo")).getLatitude(), 0);
        assertEquals(MyApplication.context.getPackageName(), sent.getPackage());
    }
}
