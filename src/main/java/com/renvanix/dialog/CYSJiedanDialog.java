/*
 * Screen for a pushed platform-assigned task. It reads a JSON payload from the intent and works
 * out how much of a configurable reply window is left from a locally stored receive time. With too
 * little time left it closes at once; otherwise it fills in route, weight, schedule and unit
 * price, vibrates, plays a sound and marks start and end on a Baidu map. Accepting or refusing
 * deletes the stored record, posts the choice for the waybill, shows the result for two seconds
 * and finishes. MyApplication.isNotShow is false while the screen is open and set back to true by
 * closeDialog.
 */
package com.renvanix.dialog;

import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.utils.GsonUtils;
import com.android.utils.StringUtils;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.util.SelfDialog;
import com.renvanix.activity.MyApplication;
import com.renvanix.base.BaseActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.callback.GGCallback;
import com.renvanix.entity.AppConfig;
import com.renvanix.entity.CYSDialogData;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.TimeButton;
import com.renvanix.utils.ToastUtils;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CYSJiedanDialog extends BaseActivity implements View.OnClickListener {
    private TimeButton timeButton;
    private MapView mapView;
    private TextView txt_place, txt_juli, txt_zaizhong, txt_danjia, txt_jihua, dialog_jiedan_type,dialog_jiedan_danwei;
    private LocationClientOption mLocationOption;
    private LocationClient locationClient;
    private BaiduMap aMap;
    /**
     * Key of the CYSDialogData row for this push, taken from the "id" extra; -1 when the extra is
     * absent.
     */
    private int id;
    private String taskID;
    private Map<String, Object> stationInfoMap = new HashMap<String, Object>();
    private Map<String, Object> sourceInfoMap = new HashMap<String, Object>();
    private Map<String, Object> taskInfoMap = new HashMap<String, Object>();
    private Map<String, Object> appointJrnMap = new HashMap<>();
    private LinearLayout jiedan_map_price_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Baidu SDK must be initialized before the layout containing the MapView is inflated.
        SDKInitializer.initialize(getApplicationContext());
        MyApplication.isNotShow = false;
        setContentView(R.layout.cys_dialog_jiedan);
        mapView = (MapView) findViewById(R.id.cys_jiedan_map);

        txt_place = (TextView) findViewById(R.id.cys_dialog_jiedan_luxian);
        txt_juli = (TextView) findViewById(R.id.cys_dialog_jiedan_lucheng);
        txt_zaizhong = (TextView) findViewById(R.id.cys_dialog_jiedan_zaizhong);
        txt_danjia = (TextView) findViewById(R.id.cys_dialog_jiedan_danjia);
        txt_jihua = (TextView) findViewById(R.id.cys_dialog_jiedan_jihua);
        timeButton = (TimeButton) findViewById(R.id.cys_main_accept);
        dialog_jiedan_type = (TextView) findViewById(R.id.cys_dialog_jiedan_type);
        dialog_jiedan_danwei = (TextView) findViewById(R.id.cys_dialog_jiedan_danwei);
        jiedan_map_price_layout = (LinearLayout) findViewById(R.id.cys_jiedan_map_price_layout);
        jiedan_map_price_layout.setVisibility(View.VISIBLE);
        dialog_jiedan_type.setVisibility(View.VISIBLE);
        dialog_jiedan_type.setText("平台指派");
        // initMap must run before setData, because setData ends in draw, which adds overlays to
        // aMap.
        initMap();
        setData();

    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.w("onStop------------");
    }

    /**
     * The argument is only logged and tells which path closed the screen; every path also finishes
     * the activity.
     */
    public void closeDialog(int i) {
        LogUtils.w("closeDialog:" + i);
        MyApplication.isNotShow = true;
        finish();
    }

    /**
     * Vibrates for 2 seconds and falls back to the default alarm sound when no default
     * notification sound is set.
     */
    private void vibratorAndSound() {
        Vibrator vibrator = (Vibrator) MyApplication.context.getSystemService(MyApplication.context.VIBRATOR_SERVICE);
        vibrator.vibrate(2000);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (alarmSound == null) {
            alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        }
        Ringtone r = RingtoneManager.getRingtone(MyApplication.context, alarmSound);
        r.play();
    }

    private boolean hasSetTimeOut = false;
    /**
     * Reply window in milliseconds, defaulting to one minute. hasSetTimeOut makes the config
     * lookup run at most once per instance.
     */
    private long timeOut = 60000;

    private void setData() {
        Bundle bundle;
        try {
            bundle = getIntent().getBundleExtra("message");
            id = getIntent().getIntExtra("id", -1);
        } catch (NullPointerException e) {
            LogUtils.e(e + "");
            // 传递参数有误关闭弹窗
            closeDialog(0);
            return;
        }
        // A missing "message" bundle closes the screen with code 0 before anything is shown.
        if (bundle == null) {
            // 传递参数有误关闭弹窗
            closeDialog(0);
            return;
        }
        String extraStr = bundle.getString("extraMessage");
        LogUtils.d("获取到的信息:" + extraStr);
        if (StringUtils.isEmpty(extraStr)) {
            extraStr = bundle.getString("extraMessage");
            if (StringUtils.isEmpty(extraStr)) {
                // 传递参数有误关闭弹窗
                closeDialog(1);
                return;
            }
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map = GsonUtils.fromJsonMap(extraStr);
        // The payload must be a JSON object whose "data" map holds stationInfo, sourceInfo,
        // taskInfo and appointJrn maps.
        Map<String, Object> extraMap = (Map<String, Object>) map.get("data");
        // 超时时间（分钟）从本地配置读取
        if (!hasSetTimeOut) {
            // The config value is in minutes: "3" gives 60 * 1000 * 3 = 180000 ms.
            Selector configSelector = Selector.from(AppConfig.class).where("configKey", "=", "truck_timeout");
            try {
                AppConfig appConfig = MyApplication.getDb().findFirst(configSelector);
                if (appConfig != null && StringUtils.isNotEmpty(appConfig.getConfigValue()))
                    timeOut = 60 * 1000L * StringUtils.toLong(appConfig.getConfigValue());
            } catch (DbException e) {
                LogUtils.d("db exception：" + e);
            }
            hasSetTimeOut = true;
        }
        // timeDiff stays 0 when no stored row is found or the query fails, so the screen then
        // closes with code 3.
        long timeDiff = 0;
        try {
            Selector selector = Selector.from(CYSDialogData.class).where("id", "=", id);
            CYSDialogData dialogData = getDb().findFirst(selector);
            if (dialogData != null) {
                long receiveTime = dialogData.getReceiveTime();
                // Remaining time is the window minus the time since receipt. With a 60000 ms
                // window and receipt 45 s ago, 15000 is left and the task is shown; at 52 s only
                // 8000 is left, at most 10000, so the screen closes.
                timeDiff = timeOut - (System.currentTimeMillis() - receiveTime);
            }
        } catch (DbException e) {
            LogUtils.d("db exception：" + e);
        }
        if (timeDiff <= 10000) {
            closeDialog(3);
        } else {
            // Both labels are set to the accept text. Clicks on this button reach onClick as an
            // accept.
            timeButton.setTextAfter("接单").setTextBefore("接单");
            timeButton.setOnClickListener(this);
            timeButton.start();
            LogUtils.w("JiedanDialog 推送过来的:" + "vibratorAndSound");
            vibratorAndSound();
            stationInfoMap = (Map<String, Object>) extraMap.get("stationInfo");
            sourceInfoMap = (Map<String, Object>) extraMap.get("sourceInfo");
            taskInfoMap = (Map<String, Object>) extraMap.get("taskInfo");
            appointJrnMap = (Map<String, Object>) extraMap.get("appointJrn");

            // All task values are read as Strings. Double.parseDouble below throws if
            // planLoadWeight or refUnitPrice is missing or not numeric.
            taskID = (String) taskInfoMap.get("taskId");
            String stationCityName = (String) stationInfoMap.get("stationCityName");
            String stationLocationX = (String) stationInfoMap.get("stationLocationX");
            String stationLocationY = (String) stationInfoMap.get("stationLocationY");

            String sourceCityName = (String) sourceInfoMap.get("sourceCityName");
            String sourceLocationX = (String) sourceInfoMap.get("sourceLocationX");
            String sourceLocationY = (String) sourceInfoMap.get("sourceLocationY");
            String planLoadTime = (String) taskInfoMap.get("planLoadTime");
            String planLoadWeight = (String) taskInfoMap.get("planLoadWeight");
            String planUnloadTime = (String) taskInfoMap.get("planUnloadTime");

            String refKm = (String) taskInfoMap.get("refKm");
            String refUnitPrice = (String) taskInfoMap.get("refUnitPrice");
            String refAmtMode = (String) taskInfoMap.get("refAmtMode");
            String refAmt = (String) taskInfoMap.get("refAmt");
            // Always two decimals with an optional integer part: 30 gives "30.00" and 0.5 gives
            // ".50".
            DecimalFormat df = new DecimalFormat("#.00");
            dialog_jiedan_danwei.setText(" 元/吨公里");
            txt_place.setText(sourceCityName + "-" + stationCityName);
            txt_juli.setText("气源地："+sourceCityName);
            txt_zaizhong.setText("委托重量：" +df.format(Double.parseDouble(planLoadWeight))+ "吨");
            txt_jihua.setText("计划 " + planLoadTime + "-" + planUnloadTime);
            // The stored price is divided by 100 before display: "125" is shown as "1.25".
            txt_danjia.setText(df.format(Double.parseDouble(refUnitPrice) /100));

            LogUtils.d("地址" + sourceLocationX + ":" + sourceLocationY + "-" + stationLocationX + ":" + stationLocationY);
            // Source is the start and station the end. Each X value is used as latitude and each Y
            // as longitude.
            draw(sourceLocationX, sourceLocationY, stationLocationX, stationLocationY);
        }
    }

    /**
     * Both branches show the loading dialog first; handleTask's callbacks close it.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击接单
            case R.id.cys_main_accept:
                showLoadingDialog();
                handleTask(true);
                break;
            // 点击拒单
            case R.id.cys_mian_refuse:
                showLoadingDialog();
                handleTask(false);
                break;
            default:
                break;
        }
    }

    // 处理任务
    private void handleTask(final boolean isapt) {
        // The stored push record is deleted before the request, whatever the server later answers.
        try {
            Selector selector = Selector.from(CYSDialogData.class).where("id", "=", id);
            CYSDialogData dialogData = getDb().findFirst(selector);
            if (dialogData != null) getDb().delete(dialogData);
        } catch (DbException e) {
            LogUtils.d("db exception：" + e);
        }
        // The choice goes in the path: the base URL, then the waybill id, "/" and true or false.
        OkHttpUtils.post(ConnactionConfig.SEND_PROVIDER_ACCEPT_RESULT + taskInfoMap.get("waybillId") + "/" + isapt, new GGCallback<BaseResult>(new GsonParser(BaseResult.class)) {

            @Override
            public void onResponse(BaseResult baseResult) {
                closeLoadDialog();
                // Only the code "SUCCESS" counts as success. A successful accept also sets
                // needRefreshHome; any other code shows the server's message.
                if (baseResult.getCode().equals("SUCCESS")) {
                    if (isapt) {
                        MyApplication.needRefreshHome = true;
                        dialog("接单成功");
                    } else {
                        dialog("拒单成功");
                    }

                } else {
                    dialog(baseResult.getMessage());
                }
            }

            @Override
            public void onFailure(IOException e) {
                // On a network failure the screen stays open, so the user can press again.
                closeLoadDialog();
                ToastUtils.showL(CYSJiedanDialog.this, "操作失败");
                super.onFailure(e);
            }
        });

    }


    /**
     * Shows the popup, then after 2000 ms dismisses it and finishes the screen through
     * closeDialog(6).
     */
    protected void dialog(String msg) {
        final SelfDialog selfDialog = new SelfDialog(this);
        selfDialog.setTitle("提示");
        selfDialog.setMessage(msg);
        selfDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                selfDialog.dismiss();
                closeDialog(6);
            }
        }, 2000);
    }

    private void initMap() {
        // The null check makes repeated calls reuse the map already taken from mapView.
        if (aMap == null) {
            aMap = mapView.getMap();
            setMap();
        }
    }


    private void setMap() {
        aMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.w("onDestroy------------");

        //最后，在 activity 的 onDestroy() 方法中调用 MapView 的 #onDestroy() 方法
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (timeButton != null) {
            timeButton.onDestroy();
        }
        if (locationClient != null) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            // Forwards lifecycle events to the MapView, which the Baidu map requires.
            mapView.onResume();// 此方法必须重写
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground, for example when another activity opens or the screen turns off,
        // finishes this screen.
        closeDialog(10);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView store its own state next to the activity's.
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }


    /**
     * Sends one "arguments" list whose single map holds the device parameters and taskInfo with
     * taskId. taskID is set in setData, so this must run after it.
     */
    public void loadData() {
        showLoadingDialog();
        BaseParam mapParam = new BaseParam();
        mapParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
        Map<String, Object> taskMap = new HashMap<>();
        taskMap.put("taskId", taskID);
        mapParam.getMapParams().put("taskInfo", taskMap);
        mapParam.getListParams().add(mapParam.getMapParams());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("arguments", mapParam.getListParams());

        OkHttpUtils.post(ConnactionConfig.GET_MAP_DIRECTION, params, new GGCallback<BaseResult>(new GsonParser(BaseResult.class)) {

            @Override
            public void onResponse(BaseResult baseResult) {
                closeLoadDialog();
                List<Map<String, Object>> resultMapList = baseResult.getResults();
                if (resultMapList != null && resultMapList.size() > 0) {
                    for (Map<String, Object> map : resultMapList) {
                        Map<String, Object> infoMap = (Map<String, Object>) map.get("mapDirectionInfo");
                        String lineDirection = (String) infoMap.get("lineDirectionInfo");
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {
                closeLoadDialog();
                Log.w("yunliHttp", e);
                ToastUtils.showL(MyApplication.context, "操作失败");
            }
        });
    }

    /**
     * Centers the map on the average of the two coordinates. It picks the first entry of the
     * descending distance table that is smaller than the straight-line distance, and the zoom is
     * that index plus 4. For 300000 m the first smaller entry is 200000 at index 3, giving zoom 7.
     * For identical points no entry is smaller than 0, so i reaches 17 and the zoom is 21.
     */
    public void draw(String x1, String y1, String x2, String y2) {
        LatLng start = new LatLng(Double.parseDouble(x1), Double.parseDouble(y1));
        LatLng end = new LatLng(Double.parseDouble(x2), Double.parseDouble(y2));
        drawMarkersStart(start);
        drawMarkers(end);
        // 各缩放级别对应的距离（米）
        int[] zoomLevel = new int[]{2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0};
        double midlat = (Double.parseDouble(x1) + Double.parseDouble(x2)) / 2;
        double midlon = (Double.parseDouble(y1) + Double.parseDouble(y2)) / 2;
        LatLng latlon = new LatLng(midlat, midlon);
        int jl = (int) DistanceUtil.getDistance(start, end);

        int i;
        for (i = 0; i < 17; i++) {
            if (zoomLevel[i] < jl) {
                break;
            }
        }
        float zoom = i + 4;
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latlon, zoom);
        aMap.animateMapStatus(u);
        closeLoadDialog();
    }

    public void drawMarkersStart(LatLng latlng) {
        // Start and end markers differ only by icon (qidian_ico and zhongdian_ico), and both are
        // draggable.
        Marker marker = (Marker) aMap.addOverlay(new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromBitmap(getMyBitmap(R.drawable.qidian_ico))).draggable(true));
    }

    public void drawMarkers(LatLng latlng) {
        Marker marker = (Marker) aMap.addOverlay(new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromBitmap(getMyBitmap(R.drawable.zhongdian_ico))).draggable(true));
    }

    /**
     * Loads the drawable through BitmapDescriptorFactory and returns Bitmap.createBitmap over its
     * full width and height.
     */
    public static Bitmap getMyBitmap(int resId) {
        Bitmap bitmap = BitmapDescriptorFactory.fromResource(resId).getBitmap();
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

}
