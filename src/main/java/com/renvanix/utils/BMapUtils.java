/*
 * A lazily created singleton that wraps one Baidu map. init must run with the current screen's
 * MapView before any other instance method, because they all use mapView or baiduMap and throw
 * NullPointerException while those are null. Each init replaces the view, so the lifecycle calls
 * onPause, onResume and clear act on whichever screen called init last.
 */
package com.renvanix.utils;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.List;

/**
 * 百度地图的封装：一个实例，每次 init 绑定当前页面的 MapView
 */
public class BMapUtils {

    private static BMapUtils instance;

    // 两点间距离（米）的分级，下标加4即缩放级别
    private static final int[] ZOOM_LEVEL = {2000000, 1000000, 500000, 200000, 100000, 50000, 25000,
            20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0};

    public BaiduMap baiduMap;
    private MapView mapView;

    public static BMapUtils getInstance() {
        if (instance == null) {
            instance = new BMapUtils();
        }
        return instance;
    }

    public void init(MapView mapView) {
        this.mapView = mapView;
        this.baiduMap = mapView.getMap();
    }

    /**
     * 隐藏地图上的百度logo和缩放按钮
     */
    public void hideBaiduLogo() {
        // This relies on the logo or zoom control being the MapView's second child. If another
        // kind of view sits there, nothing is hidden.
        View child = mapView.getChildAt(1);
        if (child instanceof ImageView || child instanceof ZoomControls) {
            child.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 地图放在ScrollView中时，触摸地图时不让ScrollView拦截
     */
    public void initMapScroll(final ScrollView scrollView) {
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Interception is refused on every event except ACTION_UP, which gives scrolling
                // back to the ScrollView. Returning false lets the map still handle the touch
                // itself.
                scrollView.requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
                return false;
            }
        });
    }

    public Marker addOverlayMarker(Bundle bundle, LatLng latLng, BitmapDescriptor bitmap) {
        Marker marker = (Marker) baiduMap.addOverlay(new MarkerOptions().position(latLng).icon(bitmap));
        marker.setExtraInfo(bundle);
        return marker;
    }

    public void addOverlay(OverlayOptions options) {
        baiduMap.addOverlay(options);
    }

    public void animateMapStatus(LatLng latLng, float zoom) {
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    /**
     * 按两点距离取能同时显示两点的缩放级别
     */
    public static float getZoom(LatLng start, LatLng end) {
        int distance = (int) DistanceUtil.getDistance(start, end);
        int i;
        // The distance is truncated to whole metres, and the loop stops at the first threshold
        // below it. For 3000 m, indexes 0–9 (down to 5000) fail and index 10 (2000) breaks, giving
        // zoom 14. Over 2000000 m gives 4. A distance of 0 never breaks, so i reaches 17 and the
        // zoom is 21.
        for (i = 0; i < ZOOM_LEVEL.length; i++) {
            if (ZOOM_LEVEL[i] < distance) {
                break;
            }
        }
        return i + 4;
    }

    /**
     * 画轨迹线；moveToTrack为true时把地图移到轨迹中心并缩放到能显示整条轨迹
     */
    public void drawRouteTrack(List<LatLng> points, boolean moveToTrack) {
        // With fewer than two points, no line is drawn and the view does not move.
        if (points.size() < 2) {
            return;
        }
        baiduMap.addOverlay(new PolylineOptions().width(Common.lineWidth).color(Common.lineColor).points(points));
        if (moveToTrack) {
            // The bounds start inverted (min at the largest legal value, max at the smallest), so
            // the first point sets all four.
            double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
            for (LatLng p : points) {
                minLat = Math.min(minLat, p.latitude);
                maxLat = Math.max(maxLat, p.latitude);
                minLng = Math.min(minLng, p.longitude);
                maxLng = Math.max(maxLng, p.longitude);
            }
            LatLng southWest = new LatLng(minLat, minLng);
            LatLng northEast = new LatLng(maxLat, maxLng);
            // The map centres on the middle of the box and zooms by its south-west to north-east
            // diagonal, so the whole track fits.
            animateMapStatus(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2), getZoom(southWest, northEast));
        }
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onResume() {
        mapView.onResume();
    }

    /**
     * This also destroys the MapView, so init has to be called again before the instance is used
     * further.
     */
    public void clear() {
        baiduMap.clear();
        mapView.onDestroy();
    }
}
