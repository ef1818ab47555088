/*
 * Shows a task's route on a Baidu map, with a price and route panel filled from Intent extras.
 * onCreate initialises the map SDK, reads the extras into string fields, sets which panels are
 * visible, then fills the labels and starts the map. The map is set up once, and a single request
 * fetches the route for taskId. Each route in the reply is drawn as start and end markers, and the
 * camera moves to their midpoint at a zoom chosen from their distance. The MapView is told about
 * every lifecycle change that reaches the activity.
 */
package com.renvanix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.renvanix.base.BaseActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.callback.GGCallback;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.PreferenceUtils;
import com.renvanix.utils.ToastUtils;
import com.renvanix.utils.Utils;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the task extras as strings from creation onward; aMap also acts as the flag for one-time
 * map setup.
 */
public class MapActivity extends BaseActivity {

    private MapView mapView;
    private BaiduMap aMap;
    private TextView txt_place, txt_juli, txt_jihua, txt_danjia, dialog_map_type, dialog_map_danwei;
    private String taskId, xianlu, planTime, zaizhong, dunGongLi, refAmtMode, distance, releaseMode, fromCYS;
    private TextView txt_zaizhong;
    private LinearLayout map_price_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Baidu SDK must be initialised before setContentView inflates the MapView, or
        // inflating the map view fails.
        SDKInitializer.initialize(this.getApplicationContext());
        Intent intent = getIntent();
        taskId = Utils.getString(intent.getSerializableExtra("taskId"));
        xianlu = Utils.getString(intent.getSerializableExtra("xianlu"));
        planTime = Utils.getString(intent.getSerializableExtra("planTime"));
        zaizhong = Utils.getString(intent.getSerializableExtra("zaizhong"));
        dunGongLi = Utils.getString(intent.getSerializableExtra("dunGongLi"));
        refAmtMode = Utils.getString(intent.getSerializableExtra("refAmtMode"));
        distance = Utils.getString(intent.getSerializableExtra("distance"));
        releaseMode = Utils.getString(intent.getSerializableExtra("releaseMode"));
        fromCYS = Utils.getString(intent.getSerializableExtra("fromCYS"));
        setContentView(R.layout.activity_map);
        mapView = (MapView) findViewById(R.id.map);
        map_price_layout = (LinearLayout) findViewById(R.id.map_price_layout);
        dialog_map_type = (TextView) findViewById(R.id.dialog_map_type);

        // A "true" fromCYS shows both the type label and the price panel. Otherwise the stored
        // isCYSMode preference decides: "true" hides only the price panel and leaves the type
        // label as the layout declares it, and any other value shows the price panel and hides the
        // type label.
        if("true".equals(fromCYS)){
        	dialog_map_type.setVisibility(View.VISIBLE);
        	map_price_layout.setVisibility(View.VISIBLE);
        }else{
        	String isCYSMode = PreferenceUtils.getPrefString(MyApplication.context, "isCYSMode", "");
        	if("true".equals(isCYSMode)){
        		map_price_layout.setVisibility(View.GONE);
        	}else{
        		map_price_layout.setVisibility(View.VISIBLE);
        		dialog_map_type.setVisibility(View.GONE);
        	}
        }

        txt_place = (TextView) findViewById(R.id.dialog_map_luxian);
        txt_juli = (TextView) findViewById(R.id.dialog_map_lucheng);
        txt_zaizhong = (TextView) findViewById(R.id.dialog_map_zaizhong);
        txt_danjia = (TextView) findViewById(R.id.dialog_map_danjia);
        txt_jihua = (TextView) findViewById(R.id.dialog_map_jihua);
        dialog_map_danwei = (TextView) findViewById(R.id.dialog_map_danwei);
        // The unit suffix follows refAmtMode ("1" reads as DUNGONGLI); any unrecognised mode is
        // shown verbatim after "元/".
        if ("DUNGONGLI".equals(refAmtMode) || "1".equals(refAmtMode)) {
            dialog_map_danwei.setText(" 元/吨公里");
        } else if ("DUN".equals(refAmtMode)) {
            dialog_map_danwei.setText(" 元/吨");
        } else if ("3".equals(refAmtMode)) {
            dialog_map_danwei.setText(" 元/趟");
        } else {
            dialog_map_danwei.setText("  " + "元/" + refAmtMode);
        }
        // Labels must be filled before initMap, since initData only uses views found above and
        // initMap starts the network request.
        initData();
        initMap();

    }

    private void initData() {
        txt_place.setText(xianlu);
        if("true".equals(fromCYS)){
        	// distance means different things on the two paths: a kilometre count for the fromCYS
        	// flow, and a text shown after "气源地：" otherwise.
        	txt_juli.setText("全程预计"+distance + "公里");
        }else{
        	txt_juli.setText("气源地：" + distance);
        }
        txt_zaizhong.setText("委托重量：" + zaizhong + "公斤");
        // dunGongLi must parse as a double, or this throws NumberFormatException; the label uses
        // Double formatting, so "12" shows as "￥12.0".
        txt_danjia.setText("￥" + Double.parseDouble(dunGongLi));
        txt_jihua.setText(planTime);
        if("true".equals(fromCYS)){
        	dialog_map_type.setText(releaseMode);
        }else{
        	dialog_map_type.setText("内部指派");
        }
    }

    private void initMap() {
        // The null check stops a second request and a second set of markers if this method runs
        // again on the same instance.
        if (aMap == null) {
            aMap = mapView.getMap();
            setMap();
            loadData();
        }

    }

    /**
     * 基本的地图属性设置
     */
    private void setMap() {
        aMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Builds one parameter map holding deviceFlow and taskInfo {taskId}, wraps it in the list, and
     * posts that list as "arguments". The loading dialog is closed in both the response path and
     * the failure path.
     */
    private void loadData() {
        showLoadingDialog();
        BaseParam bParam = new BaseParam();
        bParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
        Map<String, Object> infoMap = new HashMap<String, Object>();
        infoMap.put("taskId", taskId);
        bParam.getMapParams().put("taskInfo", infoMap);

        bParam.getListParams().add(bParam.getMapParams());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("arguments", bParam.getListParams());

        OkHttpUtils.post(ConnactionConfig.GET_MAP_DIRECTION, params, new GGCallback<BaseResult>(
                new GsonParser<>(BaseResult.class)) {
            @Override
            public void onResponse(BaseResult baseResult) {
                closeLoadDialog();
                if (Common.SUCCESS_CODE.equals(baseResult.getState())) {
                    List<Map<String, Object>> resultMapList = baseResult.getResults();
                    if (resultMapList != null && resultMapList.size() > 0) {
                        // Every result is drawn, so several results add several marker pairs, and
                        // each one moves the camera again.
                        for (Map<String, Object> map : resultMapList) {
                            LogUtils.d(map.toString());
                            String lineDirectionInfo = (String) map.get("lineDirectionInfo");
                            draw(lineDirectionInfo);
                        }
                    }
                } else {
                    ToastUtils.showS(MyApplication.context, baseResult.getStateDescribe());
                }
            }

            @Override
            public void onFailure(IOException e) {
                Log.w("yunliHttp", e);
                closeLoadDialog();
                ToastUtils.showL(MyApplication.context, "操作失败");
            }
        });

    }

    /**
     * Expects JSON whose route object has string fields origin and destination, each "lat,lng". A
     * missing field or a non-numeric part throws.
     */
    public void draw(String lineDirectionInfo) {
        Gson gson = new Gson();
        Map<String, Object> map = gson.fromJson(lineDirectionInfo, Map.class);
        Map<String, Object> route = (Map<String, Object>) map.get("route");
        String origin = (String) route.get("origin");
        String destination = (String) route.get("destination");
        String[] originArr = origin.split(",");
        String[] destinationArr = destination.split(",");

        // Each part is rounded half-up to 6 decimals, for example 39.9151234567 becomes 39.915123.
        // The new BigDecimal(double) value is exact, so the rounding acts on the parsed double.
        for (int i = 0; i < originArr.length; i++) {
            double coordinate = Double.parseDouble(originArr[i]);
            BigDecimal bigValue = new BigDecimal(coordinate);
            originArr[i] = bigValue.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
        }

        for (int j = 0; j < destinationArr.length; j++) {
            double coordinate = Double.parseDouble(destinationArr[j]);
            BigDecimal bigValue = new BigDecimal(coordinate);
            destinationArr[j] = bigValue.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
        }

        // The first comma part is taken as latitude and the second as longitude, matching
        // LatLng(latitude, longitude).
        LatLng startPoint = new LatLng(Double.parseDouble(originArr[0]),
                Double.parseDouble(originArr[1]));
        LatLng endPoint = new LatLng(Double.parseDouble(destinationArr[0]),
                Double.parseDouble(destinationArr[1]));

        LogUtils.d("起始坐标" + startPoint.toString() + ":" + endPoint.toString());

        drawMarkersStart(startPoint);
        drawMarkers(endPoint);


        // Distance thresholds in metres, from largest to smallest; an entry's index plus 4 gives
        // the zoom level.
        int[] zoomLevel = {2000000, 1000000, 500000, 200000, 100000, 50000,
                25000, 20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0};
        // The camera target is the plain average of the rounded coordinates, not a geodesic
        // midpoint.
        double midlat = (Double.parseDouble(originArr[0]) + Double
                .parseDouble(destinationArr[0])) / 2;
        double midlon = (Double.parseDouble(originArr[1]) + Double
                .parseDouble(destinationArr[1])) / 2;
        LatLng latlon = new LatLng(midlat, midlon);
        // DistanceUtil returns metres, which are cut to an int for comparison with the thresholds.
        int jl = (int) DistanceUtil.getDistance(startPoint, endPoint);
        int i = 0;

        // Stops at the first threshold below the distance. For 30000 m, indices 0 to 5 (2000000
        // down to 50000) are all at least 30000, and index 6 (25000) is smaller, so i = 6 and zoom
        // = 10. Over 2000000 m gives zoom 4. A distance of 0 passes every entry, including 0, so i
        // = 17 and zoom = 21.
        for (i = 0; i < 17; i++) {
            if (zoomLevel[i] >= jl) {
                continue;
            } else {
                break;
            }
        }


        float zoom = (float) (i + 4);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latlon, zoom);
        aMap.animateMapStatus(u);// 以动画方式更新地图状态
    }

    /**
     * Adds the start marker with the qidian_ico drawable. The returned overlay is not kept, so the
     * marker is only removed when the map itself is cleared or destroyed.
     */
    public void drawMarkersStart(LatLng latlng) {
        Marker resultMarker = (Marker) aMap.addOverlay(new MarkerOptions()
                .position(latlng)
                .icon(BitmapDescriptorFactory.fromBitmap(getMyBitmap(R.drawable.qidian_ico)))
                .draggable(true));// 可拖拽
    }

    /**
     * Adds the end marker in the same way as the start marker, but with the zhongdian_ico
     * drawable.
     */
    public void drawMarkers(LatLng latlng) {
        Marker resultMarker = (Marker) aMap.addOverlay(new MarkerOptions()
                .position(latlng)
                .icon(BitmapDescriptorFactory.fromBitmap(getMyBitmap(R.drawable.zhongdian_ico)))
                .draggable(true));// 可拖拽
    }

    /**
     * Loads the drawable through a BitmapDescriptor and returns a bitmap over its full width and
     * height, for use with BitmapDescriptorFactory.fromBitmap.
     */
    public static Bitmap getMyBitmap(int resId) {
        Bitmap bitmap = BitmapDescriptorFactory.fromResource(resId).getBitmap();
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());

    }
}
