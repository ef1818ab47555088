// Stand-in for the location SDK's LocationClient: hands the newest GPS/network fix from LocationManager to its listeners every scanSpan ms.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private Location last;
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            last = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            deliver();
            // Any positive scanSpan repeats here, unlike the location SDK, where a span under 1000
            // ms gives a single fix.
            if (started && option.scanSpan > 0) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        listen(LocationManager.NETWORK_PROVIDER);
        if (option.openGps) {
            listen(LocationManager.GPS_PROVIDER);
        }
        handler.post(tick);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
        locationManager.removeUpdates(updates);
    }

    public boolean isStarted() {
        return started;
    }

    private void listen(String provider) {
        try {
            if (!locationManager.getAllProviders().contains(provider)) {
                return;
            }
            Location known = locationManager.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = known;
            }
            locationManager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Without the location permission no fix arrives, and no listener is called.
        }
    }

    private void deliver() {
        // With no fix, no listener is called in this stub, unlike the location SDK, which reports
        // a failed locate through onReceiveLocation with an error locType.
        if (last == null) {
            // No fix yet (e.g. no permission when started): ask the providers again.
            listen(LocationManager.NETWORK_PROVIDER);
            if (option.openGps) {
                listen(LocationManager.GPS_PROVIDER);
            }
            return;
        }
        int locType = LocationManager.GPS_PROVIDER.equals(last.getProvider()) ? 61 : 161;
        BDLocation location = new BDLocation(locType, last.getLatitude(), last.getLongitude(), address(last));
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private String address(Location location) {
        if (!option.isNeedAddress || !Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0).getAddressLine(0);
        } catch (IOException e) {
            return null;
        }
    }
}
