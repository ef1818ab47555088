/*
 * Shows one transport route on a Baidu map, with risk sections, landmarks, an optional price and
 * waybill panel, and the driver's current position. onCreate binds the map, and bindViews reads
 * the intent extras and wires the controls. onCreate then picks a route endpoint: by waybill id,
 * together with a direction request that places start and end markers, or else by route id.
 * addLocus draws the fetched track and uses the resolved route id to start two more requests, one
 * for risk notes and one for landmarks. Each marker or polyline carries a Bundle that the click
 * handlers read to fill the risk or landmark panel. Location broadcasts keep currentLatLng fresh
 * for the centre button.
 */
package com.renvanix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.renvanix.base.BaseActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.callback.GGCallback;
import com.renvanix.entity.EnumLandMarkerType;
import com.renvanix.entity.RoutePathInfo;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.BMapUtils;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.PersimmionsUtils;
import com.renvanix.utils.PreferenceUtils;
import com.renvanix.utils.ToastUtils;
import com.renvanix.utils.Utils;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered in bindViews as the map's marker, polyline and map-click listener, so one instance
 * handles taps on every overlay it adds.
 */
public class CheckLineActivity extends BaseActivity implements BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener, BaiduMap.OnMapClickListener {
    /**
     * Stored under "markerType" in each overlay Bundle. onMarkerClick switches on it: 0 opens the
     * landmark panel, and 1 (segment) and 2 (point) both open the risk panel.
     */
    public static final int MARKER_TYPE_LANDMARK = 0;
    public static final int MARKER_TYPE_DUAN = 1;
    public static final int MARKER_TYPE_DIAN = 2;
    /**
     * Taken from BMapUtils.getInstance() and bound to the MapView in onCreate before bindViews
     * runs, because bindViews already calls mapUtil.baiduMap.
     */
    private BMapUtils mapUtil = null;
    /**
     * Collects the track points from every entry passed to addLocus. It is never cleared, so a
     * second addLocus call would add to the track already held.
     */
    private ArrayList<LatLng> points = new ArrayList<LatLng>();
    /**
     * Holds the markers returned for landmarks so the landmark check box can show or hide them all
     * at once.
     */
    private ArrayList<Marker> landMarks = new ArrayList<Marker>();
    /**
     * Filled by getRouteNoteInfo with paths that kept at least one point, then drawn by
     * showRouteNoteInfo.
     */
    private ArrayList<RoutePathInfo> routePathInfos = new ArrayList<RoutePathInfo>();
    /**
     * Indexed by a path's risk level, so only levels 0, 1 and 2 can be drawn. colors gives the
     * polyline colour of a segment and iconRes gives the marker icon of a single point.
     */
    private String[] colors = new String[]{"#ff3b67", "#16a8fd", "#8ad551"};
    private int[] iconRes = new int[]{R.drawable.level0, R.drawable.level1, R.drawable.level2};
    /**
     * An empty wayBillId selects the route-id endpoint in onCreate and the map-shaped response in
     * getLineData.
     */
    private String wayBillId;
    /**
     * May be empty when the activity starts; addLocus then fills it from the first line entry that
     * carries a routeId.
     */
    private String routeId;
    /**
     * Planned mileage from the "standardMileage" extra, shown by setDistanceText once line data
     * arrives.
     */
    private String lineMile;
    private TextView mTv_risk_level;
    private TextView mTv_risk_descontent;
    private TextView mTv_distance;
    private TextView mTv_safenotice;
    private TextView mTv_risk_length;
    private RelativeLayout layout_risk;
    private TextView mTv_landmark_name;
    private TextView mTv_landmark_location;
    private TextView mTv_landmark_contact;
    private TextView mTv_landmark_contactphone;
    private LinearLayout layout_landmark;
    private TextView txt_place;
    private TextView txt_juli;
    private TextView txt_zaizhong;
    private TextView txt_danjia;
    private TextView txt_jihua;
    private TextView dialog_map_danwei;
    private LinearLayout layout_baseInfo;
    private TextView dialog_map_type;
    /**
     * These values come from intent extras and feed the base-info panel that initData fills.
     */
    private String fromCYS;
    private String refAmtMode;
    private String xianlu;
    private String planTime;
    private String zaizhong;
    private String dunGongLi;
    private String distance;
    private String releaseMode;
    private boolean showBaseInfo;

    private MyLocationReceiver myLocationReceiver;
    /**
     * Stays null until the first location broadcast arrives, and the centre button does nothing
     * until then.
     */
    private LatLng currentLatLng;
    private LinearLayout map_price_layout;
    private String taskState;
    private String taskId;
    private String source;
    /**
     * Counts level-0 (high risk) paths for the notice line. It is never reset, so each extra call
     * to showRouteNoteInfo adds the same paths again.
     */
    private int highLevelNum;

    private boolean isFirstLoc = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map must be initialised before bindViews, because bindViews sets listeners on
        // mapUtil.baiduMap.
        setContentView(R.layout.activity_checkline);
        mapUtil = BMapUtils.getInstance();
        mapUtil.init((MapView) findViewById(R.id.bmapView));

        // Must run before the branch below, since it is what reads wayBillId and routeId from the
        // intent.
        bindViews();

        showLoadingDialog();

         // A waybill id fetches the routes checked for that waybill and also loads direction data
         // for the start and end markers. Without one, the drawn points are fetched by routeId
         // alone.
         if (!"".equals(wayBillId)){
            getLineData(ConnactionConfig.URI_CHECKROUTES + wayBillId);
            loadData();
        }else{
            getLineData(ConnactionConfig.URI_ROUTEDRAWPOINTS + routeId);
        }

        // 注册接收定位信息的广播
        IntentFilter intentFilter = new IntentFilter("com.renvanix.action.receiverlocation");
        // The action string must match the one MyLocationReceiver checks. onDestroy unregisters
        // this receiver.
        myLocationReceiver = new MyLocationReceiver();
        registerReceiver(myLocationReceiver, intentFilter);

    }

    /**
     * Reads all extras, finds the views, wires the map and control listeners, and decides which
     * info panels are visible. It also fills the base-info panel when showBaseInfo is set.
     */
    public void bindViews(){

        // 动态申请权限
        PersimmionsUtils.getInstance().addPersimmions(this);

        Intent intent = getIntent();
        // Later code compares these values with "" and calls equals on them, so each is read
        // through Utils.getString.
        wayBillId = Utils.getString(intent.getStringExtra("wayBillId"));
        routeId = Utils.getString(intent.getStringExtra("routeId"));
        lineMile = Utils.getString(intent.getStringExtra("standardMileage"));
        taskState = Utils.getString(intent.getStringExtra("taskState"));
        source = Utils.getString(intent.getStringExtra("source"));
        showBaseInfo = intent.getBooleanExtra("showBaseInfo",false);
        taskId = Utils.getString(intent.getStringExtra("taskId"));

        //路线信息
        xianlu = Utils.getString(intent.getStringExtra("xianlu"));
        planTime = Utils.getString(intent.getStringExtra("planTime"));
        zaizhong = Utils.getString(intent.getStringExtra("zaizhong"));
        dunGongLi = Utils.getString(intent.getStringExtra("dunGongLi"));
        refAmtMode = Utils.getString(intent.getStringExtra("refAmtMode"));
        distance = Utils.getString(intent.getStringExtra("distance"));
        releaseMode = Utils.getString(intent.getStringExtra("releaseMode"));
        fromCYS = Utils.getString(intent.getStringExtra("fromCYS"));



        map_price_layout = (LinearLayout) findViewById(R.id.map_price_layout);
        dialog_map_type = (TextView) findViewById(R.id.dialog_map_type);
        txt_place = (TextView) findViewById(R.id.dialog_map_luxian);
        txt_juli = (TextView) findViewById(R.id.dialog_map_lucheng);
        txt_zaizhong = (TextView) findViewById(R.id.dialog_map_zaizhong);
        txt_danjia = (TextView) findViewById(R.id.dialog_map_danjia);
        txt_jihua = (TextView) findViewById(R.id.dialog_map_jihua);
        dialog_map_danwei = (TextView) findViewById(R.id.dialog_map_danwei);


        layout_risk = (RelativeLayout) findViewById(R.id.layout_risk);
        layout_baseInfo = (LinearLayout) findViewById(R.id.layout_baseInfo);
        mTv_risk_descontent = (TextView) findViewById(R.id.tv_risk_descontent);
        mTv_risk_level = (TextView) findViewById(R.id.tv_risk_level);
        mTv_risk_length = (TextView) findViewById(R.id.tv_risk_length);

        layout_landmark = (LinearLayout) findViewById(R.id.layout_landmark);
        mTv_landmark_name = (TextView) findViewById(R.id.tv_landmark_name);
        mTv_landmark_location = (TextView) findViewById(R.id.tv_landmark_location);
        mTv_landmark_contact = (TextView) findViewById(R.id.tv_landmark_contact);
        mTv_landmark_contactphone = (TextView) findViewById(R.id.tv_landmark_contactphone);
        // The activity handles marker, map and polyline taps itself; the handlers are further
        // down.
        mapUtil.baiduMap.setMyLocationEnabled(true);
        mapUtil.baiduMap.setOnMarkerClickListener(this);
        mapUtil.baiduMap.setOnMapClickListener(this);
        mapUtil.baiduMap.setOnPolylineClickListener(this);

        mTv_distance = (TextView) findViewById(R.id.tv_distance);
        mTv_safenotice = (TextView) findViewById(R.id.tv_safenotice);
        // 路况信息
        CheckBox cb_road = (CheckBox) findViewById(R.id.cb_road);
        // Turns the traffic layer on or off to follow the check box.
        cb_road.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // 打开交通图
                    mapUtil.baiduMap.setTrafficEnabled(true);
                }else {
                    mapUtil.baiduMap.setTrafficEnabled(false);
                }
            }
        });

        CheckBox cb_landmark = (CheckBox) findViewById(R.id.cb_landmark);
        // Acts only on landmark markers already in landMarks. Markers that arrive from
        // getLandMarkPoss after the box has been cleared are not hidden by this listener.
        cb_landmark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // 显示所有路标marker
                    if (landMarks != null && landMarks.size() > 0){
                        for (Marker marker : landMarks) {
                           marker.setVisible(true);
                        }
                    }
                }else {
                    // 隐藏所有路标marker
                    if (landMarks != null && landMarks.size() > 0){
                        for (Marker marker : landMarks) {
                            marker.setVisible(false);
                        }
                    }
                }

            }
        });
        // 目标
        Button bt_target = (Button) findViewById(R.id.bt_target);
        bt_target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zooms to level 18 on the last received position, or does nothing before any
                // position has arrived.
                if (currentLatLng != null) {
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(currentLatLng).zoom(18.0f);
                    mapUtil.baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }

            }
        });
        // 放大
        Button bt_plus = (Button) findViewById(R.id.bt_plus);
        bt_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float zoom = mapUtil.baiduMap.getMapStatus().zoom;
                // Zooms in by one level only while the current level is below 21, so 17 becomes 18
                // and 21 is left as it is.
                if (zoom < 21.0f) {
                    zoom += 1.0f;
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.zoom(zoom);
                    mapUtil.baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }

            }
        });
        // 缩小
        Button bt_minus = (Button) findViewById(R.id.bt_minus);
        bt_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float zoom = mapUtil.baiduMap.getMapStatus().zoom;
                // Zooms out by one level only while the current level is above 3, so 4 becomes 3
                // and 3 is left as it is.
                if (zoom > 3.0f) {
                    zoom -= 1.0f;
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.zoom(zoom);
                    mapUtil.baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }

            }
        });
        mapUtil.hideBaiduLogo();

        if (showBaseInfo){
            layout_baseInfo.setVisibility(View.VISIBLE);
            // When fromCYS is "true", both the release-mode label and the price row are shown.
            // Otherwise the stored "isCYSMode" preference decides: "true" hides the price row, and
            // any other value shows the price but hides the type label.
            if("true".equals(fromCYS)){
                dialog_map_type.setVisibility(View.VISIBLE);
                map_price_layout.setVisibility(View.VISIBLE);
            }else {
                String isCYSMode = PreferenceUtils.getPrefString(MyApplication.context,"isCYSMode","");

                if("true".equals(isCYSMode)){
                    map_price_layout.setVisibility(View.GONE);
                }else {
                    map_price_layout.setVisibility(View.VISIBLE);
                    dialog_map_type.setVisibility(View.GONE);
                }
            }
            // refAmtMode chooses the price unit label ("1" reads as DUNGONGLI). Any other value is
            // shown as the raw mode after "元/".
            if ("DUNGONGLI".equals(refAmtMode) || "1".equals(refAmtMode)){
                dialog_map_danwei.setText(" 元/吨公里");
            }else if ("DUN".equals(refAmtMode)){
                dialog_map_danwei.setText(" 元/吨");
            }else if ("3".equals(refAmtMode)){
                dialog_map_danwei.setText(" 元/趟");
            }else{
                dialog_map_danwei.setText("  元/"+refAmtMode);
            }
            // Called only in this branch. It parses dunGongLi as a double, so the extra must hold
            // a number here or parseDouble throws.
            initData();
        }else{
            layout_baseInfo.setVisibility(View.GONE);
        }
        // Runs after the base-info branch, so for task state "1" or "0PS" it hides the price row
        // and distance text again, unless source equals the one source value named here.
        if ((taskState.equals("1")||taskState.equals("0PS")) && !source.equals("好气网")){
           map_price_layout.setVisibility(View.GONE);
            txt_juli.setVisibility(View.GONE);
        }
      }


    /**
     * Copies the intent values into the base-info panel. The distance and type texts differ by
     * fromCYS.
     */
    private void initData() {

        txt_place.setText(xianlu);
        if("true".equals(fromCYS)){
            txt_juli.setText("全程预计" +distance+"公里");
        }else {
            txt_juli.setText("气源地：" +distance);
        }
        txt_zaizhong.setText("委托重量：" + zaizhong + "公斤");
        // The price is shown as a parsed double, so "3" is shown as "￥3.0" and "3.50" as "￥3.5".
        txt_danjia.setText("￥" + Double.parseDouble(dunGongLi));
        txt_jihua.setText(planTime);
        if("true".equals(fromCYS)){
            dialog_map_type.setText(releaseMode);
        }else {
            dialog_map_type.setText("内部指派");
        }
    }

    /**
     * Posts the task id with the device parameters under "arguments" to the map-direction service.
     * Each returned result's lineDirectionInfo goes to draw, so several results each add markers
     * and move the camera, and the last one wins.
     */
    private  void loadData(){
        BaseParam mapParam = new BaseParam();
        mapParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
        Map<String,Object> taskMap = new HashMap<>();
        taskMap.put("taskId",taskId);
        mapParam.getMapParams().put("taskInfo",taskMap);
        // The parameter map is added to the list that becomes the request's "arguments" value.
        mapParam.getListParams().add(mapParam.getMapParams());

        Map<String,Object> params = new HashMap<>();
        params.put("arguments", mapParam.getListParams());
        OkHttpUtils.post(ConnactionConfig.GET_MAP_DIRECTION,params,new GGCallback<BaseResult>(
                new GsonParser<>(BaseResult.class)) {
            @Override
            public void onResponse(BaseResult baseResult) {
                if (Common.SUCCESS_CODE.equals(baseResult.getState())){
                    List<Map<String, Object>> resultMapList = baseResult.getResults();
                    if (resultMapList != null && resultMapList.size() > 0){
                        for (Map<String,Object> map : resultMapList) {
                            LogUtils.d(map.toString());
                            String lineDirectionInfo = (String) map.get("lineDirectionInfo");
                            draw(lineDirectionInfo);
                        }
                    }
                }else {
                    // A state other than success only shows the server's state description, and no
                    // markers are drawn.
                    ToastUtils.showS(MyApplication.context,baseResult.getStateDescribe());
                }
            }

            @Override
            public void onFailure(IOException e) {
                // Network failure is only logged; the map keeps whatever getLineData draws.
                Log.w("yunliHttp",e);
            }
        });

    }






    /**
     * Expects JSON with a "route" object whose "origin" and "destination" are "lat,lng" strings.
     * Each number is rounded half-up to six decimals. Example: "39.9042567,116.4073951" becomes
     * latitude 39.904257 and longitude 116.407395.
     */
    public void draw(String lineDirectionInfo) {
        Gson gson =new Gson();
        Map map = gson.fromJson(lineDirectionInfo, Map.class);
        Map mapRoute = (Map) map.get("route");
        String origin = (String) mapRoute.get("origin");
        String destination = (String) mapRoute.get("destination");
        String[] originArr = origin.split(",");
        String[] destinationArr = destination.split(",");

         for (int i = 0; i < originArr.length; i++) {
            double coordinate = Double.parseDouble(originArr[i]);
            //四舍五入
            BigDecimal bigValue = new BigDecimal(coordinate);
            originArr[i]  = bigValue.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue()+"";
        }

        for (int i = 0; i < destinationArr.length; i++) {
            double coordinate = Double.parseDouble(destinationArr[i]);
            //四舍五入
            BigDecimal bigValue = new BigDecimal(coordinate);
            destinationArr[i]  = bigValue.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue()+"";
        }

        // The first value of each pair is used as latitude and the second as longitude.
        LatLng start =new LatLng(Double.parseDouble(originArr[0]),Double.parseDouble(originArr[1]));
        LatLng end =new LatLng(Double.parseDouble(destinationArr[0]),Double.parseDouble(destinationArr[1]));
        LogUtils.d("起始坐标" + start.toString() + ":" + end.toString());

            //起点 图标
            mapUtil.addOverlayMarker(null, start, BitmapDescriptorFactory.fromResource(R.drawable.qidian_ico));
            //终点 图标
        if(!taskState.equals("1")||source.equals("好气网")){
            mapUtil.addOverlayMarker(null, end, BitmapDescriptorFactory.fromResource(R.drawable.zhongdian_ico));
        }
            // The camera centre is the average of the rounded endpoints, so latitudes 30.0 and
            // 32.0 give 31.0. The zoom comes from BMapUtils.getZoom for the two points.
            double midlat = (Double.parseDouble(originArr[0]) +Double.parseDouble(destinationArr[0]))/2;
            double midlon = (Double.parseDouble(originArr[1]) +Double.parseDouble(destinationArr[1]))/2;
            LatLng latlon =new LatLng(midlat,midlon);
            mapUtil.animateMapStatus(latlon, BMapUtils.getZoom(start, end));
    }



    @Override
    public void onMapClick(LatLng latLng) {
        if (layout_risk.isShown()) {
            layout_risk.setVisibility(View.GONE);
            if (showBaseInfo){
                layout_baseInfo.setVisibility(View.VISIBLE);
            }
        }
        if (layout_landmark.isShown()) {
            layout_landmark.setVisibility(View.GONE);
            if (showBaseInfo){
                layout_baseInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        // Returning false leaves POI taps to the map.
        return false;
    }

    /**
     * 获取路线坐标数据
     */
    public void getLineData(String url) {
        showLoadingDialog();
        OkHttpUtils.get(url, false, new GGCallback<BaseResult>(
                new GsonParser<>(BaseResult.class)) {

            @Override
            public void onResponse(BaseResult baseResult) {
                // The loading dialog is closed on every response and on failure, before any
                // parsing.
                closeLoadDialog();
                if (baseResult.getCode().equals("SUCCESS")) {
                    if (baseResult.getData() != null) {
                        List<Map<String, Object>> infos;
                        if (!"".equals(wayBillId)){
                            infos = (List<Map<String, Object>>) baseResult.getData();
                        }else {
                             Map<String,Object> data = (Map<String, Object>) baseResult.getData();
                             infos = (List<Map<String, Object>>) data.get("routeDrawPoints");
                        }
                        if (infos != null && infos.size() != 0) {
                            addLocus(infos);
                            // The mileage is shown only after the track has been drawn.
                            setDistanceText(lineMile);
                        }
                    }

                }
            }

            @Override
            public void onFailure(IOException e) {
                closeLoadDialog();
            }
        });
    }

    /**
     * 绘制路线
     */
    public void addLocus(List<Map<String, Object>> lineInfos) {

        for (int i = 0; i < lineInfos.size(); i++) {
            Map<String,Object> lineInfo = lineInfos.get(i);
            String coordinateX = Utils.getString(lineInfo.get("coordinateX"));
            String coordinateY = Utils.getString(lineInfo.get("coordinateY"));
            String[] coordinateXs = coordinateX.split(",");
            String[] coordinateYs = coordinateY.split(",");
            for (int j = 0 ; j < coordinateXs.length; j ++){
                String lng = coordinateXs[j];
                String lat = coordinateYs[j];
                // An empty coordinateX splits into one empty string, so that entry adds no points.
                if (lng != null && !lng.equals("") && !lng.equals("0")) {
                    double lat_ = Double.parseDouble(lat);
                    double lng_ = Double.parseDouble(lng);
                    LatLng pt = new LatLng(lat_, lng_);
                    points.add(pt);
                }
            }
            // Once a non-empty routeId has been taken, later entries no longer overwrite it.
            if ("".equals(routeId)) {// 未传入routeId时取路线数据中的routeId
                routeId = Utils.getString(lineInfo.get("routeId"));
            }
        }
        // Draws every point gathered so far. The flag passed is the inverse of showBaseInfo.
        mapUtil.drawRouteTrack(points,showBaseInfo?false:true);
        // Both follow-up requests use the resolved routeId and run at the same time, so their
        // responses can arrive in either order.
        getRouteNoteInfo(routeId);
        getLandMarkPoss(routeId);
    }

    /**
     * 获取线路提示信息
     */
    public void getRouteNoteInfo(String routeId) {
        OkHttpUtils.get(ConnactionConfig.URI_ROUTENOTE + routeId, false, new GGCallback<BaseResult>(
                new GsonParser<>(BaseResult.class)) {

            @Override
            public void onResponse(BaseResult baseResult) {
                if (baseResult.getCode().equals("SUCCESS")) {
                    if (baseResult.getData() != null) {
                        Map<String,Object> map = (Map<String, Object>) baseResult.getData();
                        List<Map<String,Object>> routeInfos = (List<Map<String, Object>>) map.get("routePaths");

                        if (routeInfos != null && routeInfos.size() != 0) {
                            for (int i = 0 ; i < routeInfos.size(); i ++){
                                Map<String,Object> routeInfo = routeInfos.get(i);
                                String coordinateX = Utils.getString(routeInfo.get("coordinateX"));
                                String coordinateY = Utils.getString(routeInfo.get("coordinateY"));
                                if(!coordinateX.equals("")&&!coordinateY.equals("")){
                                    String[] coordinateXs = coordinateX.split(",");
                                    String[] coordinateYs = coordinateY.split(",");
                                    RoutePathInfo pathInfo = new RoutePathInfo();
                                    ArrayList<LatLng> pointsList = new ArrayList<LatLng>();
                                    for (int j = 0 ; j < coordinateXs.length; j ++){
                                        String lng = coordinateXs[j];
                                        String lat = coordinateYs[j];
                                        if (lng != null && !lng.equals("") && !lng.equals("0")) {
                                            double lat_ = Double.parseDouble(lat);
                                            double lng_ = Double.parseDouble(lng);
                                            LatLng pt = new LatLng(lat_, lng_);
                                            pointsList.add(pt);
                                        }
                                    }
                                    pathInfo.setLatlng(pointsList);
                                    String level = Utils.getString(routeInfo.get("level"));
                                    // An empty level is not parsed, so the RoutePathInfo keeps its
                                    // own default level. A non-empty level must be an integer or
                                    // parseInt throws.
                                    if (!TextUtils.isEmpty(level)){
                                        pathInfo.setLevel(Integer.parseInt(level));
                                    }
                                    pathInfo.setName(Utils.getString(routeInfo.get("name")));
                                    pathInfo.setNotice(Utils.getString(routeInfo.get("notice")));
                                    // A path none of whose points is kept has nothing to draw.
                                    if (!pointsList.isEmpty()) {
                                        routePathInfos.add(pathInfo);
                                    }

                                }
                            }
                            showRouteNoteInfo();
                        }
                    }

                }
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    /**
     * 展示风险提示路线信息
     */
    public void showRouteNoteInfo() {
        if (routePathInfos != null && routePathInfos.size() > 0){

            for (int i = 0 ; i < routePathInfos.size(); i ++){

                RoutePathInfo routePathInfo = routePathInfos.get(i);
                if (routePathInfo.getLevel() == 0){
                    // Level 0 counts as high risk, matching the label in onMarkerClick.
                    highLevelNum ++;
                }
                List<LatLng> latlng = routePathInfo.getLatlng();
                if (latlng.size() == 1){
                    // 点
                    Bundle bundle = new Bundle();
                    bundle.putString("notice",routePathInfo.getNotice());
                    bundle.putInt("markerType",MARKER_TYPE_DIAN);
                    bundle.putInt("level",routePathInfo.getLevel());
                    // 按风险级别显示的图标
                    mapUtil.addOverlayMarker(bundle, latlng.get(0), BitmapDescriptorFactory.fromResource(iconRes[routePathInfo.getLevel()]));
                }else{
                    //线
                    Bundle bundle = new Bundle();
                    bundle.putString("notice",routePathInfo.getNotice());
                    bundle.putInt("markerType",MARKER_TYPE_DUAN);
                    bundle.putInt("level",routePathInfo.getLevel());
                    // 线长
                    DecimalFormat    df   = new DecimalFormat("#0.00");
                    String length = df.format(DistanceUtil.getDistance(latlng.get(0), latlng.get(latlng.size()-1))/1000.0);
                    bundle.putString("length",length);
                    OverlayOptions ooPolyline = new PolylineOptions().extraInfo(bundle).width(12)
                            .color(Color.parseColor(colors[routePathInfo.getLevel()])).points(latlng);
                    mapUtil.addOverlay(ooPolyline);
                    mapUtil.addOverlayMarker(bundle,latlng.get(0),BitmapDescriptorFactory.fromResource(R.drawable.takecircle));
                    mapUtil.addOverlayMarker(bundle,latlng.get(latlng.size()-1),BitmapDescriptorFactory.fromResource(R.drawable.takecircle));
                }

            }

        }
        assert routePathInfos != null;
        // With 5 paths and 2 of them high risk, the first span colours " 5", from the first space
        // up to " (". The second colours " 2", from the last space up to ")".
        String notice = "提示数量: "+routePathInfos.size()+" (高风险 "+highLevelNum+")";
        SpannableStringBuilder style1=new SpannableStringBuilder(notice);
        style1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_orange_FD955E)),notice.indexOf(" "),notice.indexOf(" ("),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_orange_FD955E)),notice.lastIndexOf(" "),notice.indexOf(")"),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mTv_safenotice.setText(style1);
    }

    /**
     * 规划里程
     */
    public void setDistanceText(String mile) {
        if (!TextUtils.isEmpty(mile)) {
           String text = "规划里程: "+mile+"km";
            SpannableStringBuilder style1=new SpannableStringBuilder(text);
            style1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_orange_FD955E)),text.indexOf(" "),text.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mTv_distance.setText(style1);
        }
    }

    /**
     * 获取路标坐标
     */
    public void getLandMarkPoss(String routeId) {
        OkHttpUtils.get(ConnactionConfig.URI_LANDMARKPOSS + routeId, false, new GGCallback<BaseResult>(
                new GsonParser<>(BaseResult.class)) {

            @Override
            public void onResponse(BaseResult baseResult) {
                if (baseResult.getCode().equals("SUCCESS")) {
                    if (baseResult.getData() != null) {
                        List<Map<String,Object>> list = (List<Map<String, Object>>) baseResult.getData();
                        if (list != null && list.size() != 0) {
                            for (int i = 0 ; i < list.size(); i ++){
                                Map<String,Object> map = list.get(i);
                                String positionType = Utils.getString(map.get("positionType"));
                                String name = Utils.getString(map.get("name"));
                                String centerCoordinate = Utils.getString(map.get("centerCoordinate"));

                                if (!"".equals(positionType) && !"".equals(centerCoordinate) && centerCoordinate.contains(",")) {
                                    String[] split = centerCoordinate.split(",");
                                    // centerCoordinate is "lng,lat", the reverse of draw's order,
                                    // so "116.40,39.90" becomes LatLng(39.90, 116.40).
                                    LatLng latLng = new LatLng(Double.parseDouble(split[1]), Double.parseDouble(split[0]));
                                    String type = "";
                                    // A positionType that matches none of the enum values keeps
                                    // this null bitmap and an empty type label.
                                    BitmapDescriptor bitmap = null;

                                    if (positionType.equals(EnumLandMarkerType.UNLOAGLAND.getValue())) {
                                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.changzhan);
                                        type = EnumLandMarkerType.UNLOAGLAND.getDesc();
                                    } else if (positionType.equals(EnumLandMarkerType.GASSOURCE.getValue())) {
                                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.qiyuandi);
                                        type = EnumLandMarkerType.GASSOURCE.getDesc();
                                    } else if (positionType.equals(EnumLandMarkerType.GASSTATION.getValue())) {
                                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.jiayouzhan);
                                        type = EnumLandMarkerType.GASSTATION.getDesc();
                                    } else if (positionType.equals(EnumLandMarkerType.FILLINGSTATION.getValue())) {
                                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.jiaqizhan);
                                        type = EnumLandMarkerType.FILLINGSTATION.getDesc();
                                    } else if (positionType.equals(EnumLandMarkerType.MAINTENANCESHOP.getValue())) {
                                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.weixiuchang);
                                        type = EnumLandMarkerType.MAINTENANCESHOP.getDesc();
                                    } else if (positionType.equals(EnumLandMarkerType.CHECKPOINT.getValue())) {
                                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.jianchazhan);
                                        type = EnumLandMarkerType.CHECKPOINT.getDesc();
                                    } else if (positionType.equals(EnumLandMarkerType.RESTAREA.getValue())) {
                                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.xiuxiqu);
                                        type = EnumLandMarkerType.RESTAREA.getDesc();
                                    } else if (positionType.equals(EnumLandMarkerType.STOPPIMG.getValue())) {
                                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.tingchechang);
                                        type = EnumLandMarkerType.STOPPIMG.getDesc();
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString("positionType",type);
                                    bundle.putInt("markerType",MARKER_TYPE_LANDMARK);
                                    bundle.putString("location",Utils.getString(map.get("location")));
                                    bundle.putString("name",name);
                                    bundle.putString("contactPerson",Utils.getString(map.get("contactPerson")));
                                    bundle.putString("contactNumber",Utils.getString(map.get("contactNumber")));
                                    landMarks.add(mapUtil.addOverlayMarker(bundle,latLng,bitmap));
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Bundle bundle = marker.getExtraInfo();
        if (bundle != null){
            int markerType = bundle.getInt("markerType",-1);
            switch (markerType){
                case MARKER_TYPE_LANDMARK:
                    layout_landmark.setVisibility(View.VISIBLE);
                    layout_risk.setVisibility(View.GONE);
                    layout_baseInfo.setVisibility(View.GONE);
                    String landmark_name = bundle.getString("positionType") + ": " + bundle.getString("name");
                    mTv_landmark_name.setText(landmark_name);
                    String landmark_location = "地址：" + bundle.getString("location");
                    mTv_landmark_location.setText(landmark_location);
                    String landmark_contact = "联系人: "+bundle.getString("contactPerson") ;
                    mTv_landmark_contact.setText(landmark_contact);
                    String landmark_contactphone = "联系电话: " + bundle.getString("contactNumber");
                    mTv_landmark_contactphone.setText(landmark_contactphone);
                    break;
                case MARKER_TYPE_DIAN:
                case MARKER_TYPE_DUAN:
                    layout_risk.setVisibility(View.VISIBLE);
                    layout_landmark.setVisibility(View.GONE);
                    layout_baseInfo.setVisibility(View.GONE);
                    // Level 0 reads as high, 1 as medium and any other value as low. A missing
                    // level defaults to 0.
                    int level = bundle.getInt("level",0);
                    String length = Utils.getString(bundle.getString("length"));
                    mTv_risk_descontent.setText(bundle.getString("notice"));
                    String text = "风险级别：" + (level == 0 ? "高" : level == 1 ? "中" : "低");

                    mTv_risk_level.setText(text);
                    // Point markers carry no "length", so the length line is cleared for them.
                    if (!TextUtils.isEmpty(length)) {
                        String risk_length = "长度：" + length + " km";
                        mTv_risk_length.setText(risk_length);
                    } else {
                        mTv_risk_length.setText("");
                    }
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Forwards the activity's pause and resume to the map helper so the map view follows the
        // activity lifecycle.
        mapUtil.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapUtil.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clears the map, and unregisters the receiver from onCreate once, nulling it so it is
        // never unregistered twice.
        mapUtil.clear();

        if (myLocationReceiver != null){
            unregisterReceiver(myLocationReceiver);
            myLocationReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        Bundle bundle = polyline.getExtraInfo();
        if (bundle != null){

            layout_risk.setVisibility(View.VISIBLE);
            layout_landmark.setVisibility(View.GONE);
            layout_baseInfo.setVisibility(View.GONE);
            int level = bundle.getInt("level",0);
            String length = Utils.getString(bundle.getString("length"));
            mTv_risk_descontent.setText(bundle.getString("notice"));
            String risk_level = "风险级别："+(level==0?"高":level==1?"中":"低");
            mTv_risk_level.setText(risk_level);
            String risk_length = "长度："+length+" km";
            mTv_risk_length.setText(risk_length);
        }
        return false;
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread, the same thread that
     * reads currentLatLng in the centre button's click.
     */
    private class MyLocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.renvanix.action.receiverlocation")) {
                // Only a non-null BDLocation under "LocationInfo" replaces the stored position;
                // other broadcasts keep the last one.
                BDLocation location = intent.getParcelableExtra("LocationInfo");
                if (location != null) {
                    currentLatLng = new LatLng(location.getLatitude(),location.getLongitude());
                }

            }
        }
    }
}
