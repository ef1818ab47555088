/*
 * Shows the detail page of one transport task after unloading: a map of its route with risk
 * sections and landmarks, plus text and image sections for base, loading and unloading data.
 * onCreate reads the task passed in the intent and sends three independent requests, so their
 * responses can arrive in any order. The task-detail response is merged with the intent task into
 * a YsTransportHistoryTask, which setView then copies into the views. The route-line response is
 * drawn as one track and then starts two more requests, for risk paths and landmarks, keyed by the
 * first route id found. The direction response places start and end markers and moves the camera;
 * taps on markers, polylines or bare map switch between two info panels.
 */
package com.renvanix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.utils.MapUtils;
import com.android.utils.StringUtils;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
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
import com.renvanix.entity.YsTransportHistoryTask;
import com.renvanix.entity.YsTransportTask;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.param.YsTransportLoadInfo;
import com.renvanix.param.YsTransportUnloadInfo;
import com.renvanix.utils.BMapUtils;
import com.renvanix.utils.BeanMapConverts;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.DeviceUtils;
import com.renvanix.utils.OkHttpUtils;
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
 * 运输卸车详情
 */

public class XiecheedActivity extends BaseActivity implements
        BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener, BaiduMap.OnMapClickListener {
    /**
     * Containers of the base, loading and unloading sections; the oncheck methods hide and show
     * them as the matching check boxes change.
     */
    private LinearLayout lin_base, lin_zhuangche, lin_xieche;
    private CheckBox chx_base, chx_zhuangche, chx_xieche, chx_fenxie;
    private TextView txt_tihao;
    /**
     * Obtained from BMapUtils.getInstance in initView; its baiduMap receives every overlay and
     * listener on this page, so initView must run before any response is drawn.
     */
    private BMapUtils mapUtil;
    /**
     * The order number label shows "订单号：" plus sourceOrdId, and wem_cause_tv shows the unloadInfo
     * field unreceiveExplain.
     */
    private TextView order_detail_dingdan, wem_cause_tv;


    //标题
    private TextView txt_xianlu,//线路
            txt_yundan,//运单
            txt_xieche_daoan,//卸车到岸
            txt_xieche_daozhan,//卸车到站
            txt_xieche_start,//卸车开始
            txt_xieche_end,//卸车结束
            txt_xieche_jinzhong,//卸车净重
            txt_xieche_leave;//卸车离开

    private TextView
            txt_zhuangche_zhuangche,// 装车装车
            txt_zhuangche_daochang,// 装车到场
            txt_zhuangche_start,// 装车开始
            txt_zhuangche_end,// 装车结束
            txt_zhuangche_leave,// 装车离开
            txt_zhuangche_zhongliang;// 装车重量

    private TextView
            txt_base_tuoyun,//托运单位
            txt_base_goods,//货物名称
            txt_base_shouhuo,//收货单位
            txt_base_qiyuan,//气源单位
            txt_base_xieqi,//卸气单位
            txt_base_weituo,//委托重量
            txt_base_licheng;//委托里程

    /**
     * Read from the "taskInfo" extra in onCreate. It supplies the task id for all three requests,
     * and it is the source of the route name, order number, goods, receiver, plan load time and
     * planned mileage shown on the page.
     */
    private YsTransportTask transportTaskDetail; // 从前一个页面传过来的任务
    /**
     * Built from the server's "taskInfo" map in getTaskDetail and null until that response
     * arrives; it supplies the dispatch number, customer name, plan load weight, reference mileage
     * and plan unload time.
     */
    private YsTransportTask transportTask;
    /**
     * Both are converted from the response maps in getTaskDetail. The evidence button handlers in
     * setTextView check them for null, since a tap can come before the response.
     */
    private YsTransportLoadInfo loadInfo;
    private YsTransportUnloadInfo unloadInfo;
    /**
     * Found in setTextView: the loading and unloading evidence images, and the QR button whose
     * bitmap setView generates.
     */
    private ImageButton img_zhuangche, img_xieche, img_erweima;

    /**
     * View model assembled only on the successful path of getTaskDetail and read by setView; the
     * QR button handler checks it for null before use.
     */
    private YsTransportHistoryTask historyTask;

    /**
     * Panel filled by landmark markers. layout_risk is filled by risk markers and polylines, and
     * each click shows one panel and hides the other.
     */
    private LinearLayout layout_landmark; // 地标
    private TextView mTv_landmark_name;
    private TextView mTv_landmark_location;
    private TextView mTv_landmark_contact;
    private TextView mTv_landmark_contactphone;
    private RelativeLayout layout_risk; // 高风险提示
    private TextView mTv_risk_descontent;
    private TextView mTv_risk_level;
    private TextView mTv_risk_length;


    private TextView tv_distance;// 规划里程
    /**
     * Shows the count of risk paths with the high-level count, written by showRouteNoteInfo.
     */
    private TextView tv_safenotice;// 安全提醒

    private ScrollView scrollView;
    /**
     * Collects every kept coordinate from all route lines in addLocus, in order, and is drawn as a
     * single track. onDestroy empties it and sets it to null.
     */
    private ArrayList<LatLng> points = new ArrayList<LatLng>();    // 轨迹线上的点集

    /**
     * Risk paths appended by getRouteNoteInfo; showRouteNoteInfo walks the whole list each time it
     * runs.
     */
    private ArrayList<RoutePathInfo> routePathInfos = new ArrayList<RoutePathInfo>();
    /**
     * Stays empty until addLocus assigns it, and a later line can replace it only while it is
     * still empty, so the first non-empty route id wins. It keys both follow-up requests.
     */
    private String routeId = "";
    /**
     * Indexed by risk level: 0 gives the first colour and icon, 1 the second, 2 the third.
     * onMarkerClick labels level 0 as high, 1 as medium and any other value as low.
     */
    private String[] colors = {"#ff3b67", "#16a8fd", "#8ad551"};
    private int[] iconRes = {R.drawable.level0, R.drawable.level1,
            R.drawable.level2};
    /**
     * Incremented once for each level-0 path on every pass of showRouteNoteInfo and never reset in
     * this class.
     */
    private int highLevelNum = 0;                     // 高风险数量
    /**
     * Created during activity construction on the main thread, so posted runnables run on the main
     * looper; scrollTop and scrollDown use it.
     */
    private final Handler mHandler = new Handler();

    /**
     * Written as "markerType" into each overlay's extra bundle and read back by onMarkerClick.
     * DUAN marks the end circles of a risk polyline, DIAN marks a single-point risk, and LANDMARK
     * marks a landmark.
     */
    public static final int MARKER_TYPE_LANDMARK = 0; // 地标
    public static final int MARKER_TYPE_DUAN = 1; // 电子围栏/高风险（线）
    public static final int MARKER_TYPE_DIAN = 2; // 高风险（点）


    /**
     * Called only from the successful task-detail callback, after historyTask and transportTask
     * are both set; earlier, the first line would dereference a null historyTask. The evidence
     * images load from IMG_BASE_PATH plus the stored relative path and only when that path is
     * non-empty.
     */
    private void setView() {
        txt_xieche_daoan.setText(historyTask.getPlanUnloadDatetime());
        txt_xieche_daozhan.setText(historyTask.getUnloadArriveDatetime());
        txt_xieche_start.setText(historyTask.getUnloadBeginDatetime());
        txt_xieche_end.setText(historyTask.getUnloadEndDatetime());
        txt_xieche_jinzhong.setText(historyTask.getUnloadWeight());
        txt_xieche_leave.setText(historyTask.getUnloadLeaveDatetime());
        order_detail_dingdan.setText("订单号：" + historyTask.getSourceOrdId());
        wem_cause_tv.setText(historyTask.getUnreceiveExplain());
        txt_zhuangche_daochang.setText(historyTask.getLoadArriveDatetime());
        txt_zhuangche_start.setText(historyTask.getLoadBeginDatetime());
        txt_zhuangche_end.setText(historyTask.getLoadEndDatetime());
        txt_zhuangche_zhongliang.setText(historyTask.getLoadWeight());
        txt_zhuangche_zhuangche.setText(historyTask.getPlanLoadDatetime());
        txt_zhuangche_leave.setText(historyTask.getLeaveDatetime());
        txt_xianlu.setText(historyTask.getSourceCityNameStationCityName());
        txt_yundan.setText(historyTask.getOrderNo());
        txt_base_goods.setText(historyTask.getSourceCategory());
        txt_base_shouhuo.setText(historyTask.getReceiverName());
        txt_base_qiyuan.setText(historyTask.getSourceName());
        txt_base_xieqi.setText(historyTask.getStationName());
        txt_base_tuoyun.setText(historyTask.getCreatCustomerName());
        txt_base_weituo.setText(historyTask.getPlanLoadWeight());
        txt_base_licheng.setText(historyTask.getRefKm());
        txt_tihao.setText("任务编号：" + transportTask.getDispatchNo());
        if (historyTask != null && StringUtils.isNotEmpty(historyTask.getLoadEvidence()))
            OkHttpUtils.loadImg(ConnactionConfig.IMG_BASE_PATH + historyTask.getLoadEvidence(), img_zhuangche);
        if (historyTask != null && StringUtils.isNotEmpty(historyTask.getUnloadeVidence()))
            OkHttpUtils.loadImg(ConnactionConfig.IMG_BASE_PATH + historyTask.getUnloadeVidence(), img_xieche);

        // The receipt URL carries the task id as a query parameter. It is encoded as a 200 by 200
        // bitmap, and the QR button in setTextView passes this same URL to XiecheSuccessActivity.
        String url = ConnactionConfig.GET_RECEIPT_MESS + "?taskId=" + historyTask.getTaskId();

        Bitmap bitmap = Utils.createImage(url, 200, 200);

        // When createImage returns null, the button keeps whatever image it had before.
        if (bitmap != null)
            img_erweima.setImageBitmap(bitmap);
    }


    /**
     * The intent must carry a serializable "taskInfo" extra, since getExtras() is dereferenced
     * without a check. initView runs first because every response callback writes into views it
     * looks up. With no network, only a toast is shown and the three requests are still sent.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xieche);
        initView();
        transportTaskDetail = (YsTransportTask) getIntent().getExtras().getSerializable("taskInfo");

        if (DeviceUtils.isNetworkUnavailable(this)) {// 无网络状态
            ToastUtils.showL(this, R.string.net_error);
        }
        // The three requests are not chained, so their callbacks may run in any order. Each one
        // writes its own views and overlays, and only getTaskDetail shows the loading dialog.
        getTaskDetail(transportTaskDetail.getTaskId());
        getLineData();
        loadData();
    }


    /**
     * Posts a body of the form arguments: [ {deviceFlow, taskInfo: {taskId}} ] to GET_TASK_DETAIL.
     * The loading dialog shown here is closed on both response and failure.
     */
    private void getTaskDetail(String taskId) {
        showLoadingDialog();
        BaseParam gpsInParam = new BaseParam();
        gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
        Map<String, Object> taskMap = new HashMap<String, Object>();
        taskMap.put("taskId", taskId);
        gpsInParam.getMapParams().put("taskInfo", taskMap);
        // The list receives the same map object filled above, so the one element of "arguments"
        // carries both deviceFlow and taskInfo.
        gpsInParam.getListParams().add(gpsInParam.getMapParams());

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("arguments", gpsInParam.getListParams());
        OkHttpUtils.post(ConnactionConfig.GET_TASK_DETAIL, params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {

            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(BaseResult baseResult) {
                closeLoadDialog();
                // Success is a state equal to Common.SUCCESS_CODE. Any other state toasts the
                // server's stateDescribe, and an empty result list does nothing beyond closing the
                // dialog.
                if (baseResult.getState().equals(Common.SUCCESS_CODE)) {
                    List<Map<String, Object>> resultMapList = baseResult.getResults();
                    if (resultMapList != null && resultMapList.size() > 0) {
                        // Only the first result is used. Its orderInfo, taskInfo, loadInfo and
                        // unloadInfo sub-maps are unchecked casts.
                        Map<String, Object> resultMap = resultMapList.get(0);
                        Map<String, Object> orderInfo = (Map<String, Object>) resultMap.get("orderInfo");
                        Map<String, Object> taskInfo = (Map<String, Object>) resultMap.get("taskInfo");
                        Map<String, Object> loadInfoMap = (Map<String, Object>) resultMap.get("loadInfo");
                        Map<String, Object> unloadInfoMap = (Map<String, Object>) resultMap.get("unloadInfo");
                        // The server's task replaces nothing in transportTaskDetail. When
                        // orderInfo is present, its trimmed "ordNo" overwrites the converted
                        // task's order number.
                        transportTask = BeanMapConverts.convert(taskInfo, YsTransportTask.class);
                        if (orderInfo != null) {
                            transportTask.setOrderNo(StringUtils.trim((String) orderInfo.get("ordNo")));
                        }
                        // 装车信息
                        loadInfo = BeanMapConverts.convert(loadInfoMap, YsTransportLoadInfo.class);
                        // 卸车信息
                        unloadInfo = BeanMapConverts.convert(unloadInfoMap, YsTransportUnloadInfo.class);

                        historyTask = new YsTransportHistoryTask();

                        historyTask.setTaskId(transportTask.getTaskId());
                        historyTask.setTaskState(transportTask.getTaskState());
                        historyTask.setSourceOrdId(transportTask.getSourceOrdId());
                        // For each timestamp, the date string and the time string are concatenated
                        // and the joined string is passed to Utils.formatDateTime. Plan unload
                        // comes from the server task, and the arrive, begin, end and leave times
                        // come from unloadInfo.
                        historyTask.setPlanUnloadDatetime(Utils.formatDateTime(transportTask.getPlanUnloadDate() + transportTask.getPlanUnloadTime()));             //卸车到岸
                        historyTask.setUnloadArriveDatetime(Utils.formatDateTime(unloadInfo.getArriveDate() + unloadInfo.getArriveTime()));                        //卸车到站
                        historyTask.setUnloadBeginDatetime(Utils.formatDateTime(unloadInfo.getUnloadBeginDate() + unloadInfo.getUnloadBeginTime()));
                        historyTask.setUnloadEndDatetime(Utils.formatDateTime(unloadInfo.getUnloadEndDate() + unloadInfo.getUnloadEndTime()));
                        historyTask.setUnloadLeaveDatetime(Utils.formatDateTime(unloadInfo.getLeaveDate() + unloadInfo.getLeaveTime()));
                        historyTask.setUnreceiveExplain(MapUtils.getString(unloadInfoMap, "unreceiveExplain"));
                        // Loading timestamps come from loadInfo in the same way. The planned load
                        // time below is taken from the intent task rather than from the server
                        // response.
                        historyTask.setLoadArriveDatetime(Utils.formatDateTime(loadInfo.getArriveDate() + loadInfo.getArriveTime()));
                        historyTask.setLoadBeginDatetime(Utils.formatDateTime(loadInfo.getLoadBeginDate() + loadInfo.getLoadBeginTime()));
                        historyTask.setLoadEndDatetime(Utils.formatDateTime(loadInfo.getLoadEndDate() + loadInfo.getLoadEndTime()));
                        historyTask.setPlanLoadDatetime(Utils.formatDateTime(transportTaskDetail.getPlanLoadDate() + transportTaskDetail.getPlanLoadTime()));
                        historyTask.setLeaveDatetime(Utils.formatDateTime(loadInfo.getLeaveDate() + loadInfo.getLeaveTime()));
                        // The route label joins the source and station names with a hyphen, so "A"
                        // and "B" give "A-B". The order number shown is the intent task's,
                        // prefixed with "运单号：".
                        historyTask.setSourceCityNameStationCityName(transportTaskDetail.getSourceName() + "-" + transportTaskDetail.getStationName());//线路
                        historyTask.setOrderNo("运单号：" + transportTaskDetail.getOrderNo());
                        historyTask.setSourceCategory(transportTaskDetail.getSourceCategory());      //货物名称
                        historyTask.setReceiverName(transportTaskDetail.getReceiverName());   //收货单位
                        historyTask.setSourceName(transportTaskDetail.getSourceName());      //气源单位
                        historyTask.setStationName(transportTaskDetail.getStationName());     //卸气单位
                        historyTask.setCreatCustomerName(transportTask.getCreatCustomerName());  //委托单位
                        historyTask.setLoadEvidence(loadInfo.getLoadEvidence());               //装车单
                        historyTask.setUnloadeVidence(unloadInfo.getUnloadEvidence());            //卸车单
                        // The server's net unload weight is used when present. Otherwise the net
                        // weight is gross (Mao) minus tare (Pi) via StringUtils.toInt, scaled to
                        // two decimals: "30" and "12" give 18, shown as "18.00". With neither
                        // value present, the unload weight stays unset.
                        if (StringUtils.isNotEmpty(unloadInfo.getUnloadWeight())) {
                            historyTask.setUnloadWeight(unloadInfo.getUnloadWeight());
                        } else if (StringUtils.isNotEmpty(unloadInfo.getUnloadWeightMao())) {
                            BigDecimal unloadWeightJing = new BigDecimal(StringUtils.toInt(unloadInfo.getUnloadWeightMao()) - StringUtils.toInt(unloadInfo.getUnloadWeightPi()) + "");//卸车净重
                            historyTask.setUnloadWeight(unloadWeightJing.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                        }
                        // Load weight follows the same rule with loadInfo's gross and tare, so
                        // gross "25" and tare "10" give "15.00".
                        if (StringUtils.isNotEmpty(loadInfo.getLoadWeight())) {
                            historyTask.setLoadWeight(loadInfo.getLoadWeight());
                        } else if (StringUtils.isNotEmpty(loadInfo.getLoadWeightMao())) {
                            BigDecimal loadWeightJing = new BigDecimal(StringUtils.toInt(loadInfo.getLoadWeightMao()) - StringUtils.toInt(loadInfo.getLoadWeightPi()) + "");//装车净重
                            historyTask.setLoadWeight(loadWeightJing.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                        }
                        // Plan load weight is copied only when non-empty; otherwise the
                        // historyTask value stays unset.
                        if (StringUtils.isNotEmpty(transportTask.getPlanLoadWeight())) {
                            historyTask.setPlanLoadWeight(transportTask.getPlanLoadWeight());                 //委托重量
                        }
                        // refKm must be a decimal string for BigDecimal. It is rounded half up to
                        // two places, so "123.456" becomes "123.46".
                        if (StringUtils.isNotEmpty(transportTask.getRefKm())) {
                            BigDecimal distance = new BigDecimal(transportTask.getRefKm());
                            historyTask.setRefKm(distance.setScale(2, BigDecimal.ROUND_HALF_UP).toString());                           //委托里程
                        }

                        // Planned mileage comes from the intent task, not from the response.
                        // setView runs last so that every historyTask field is filled before
                        // display.
                        setDistanceText(transportTaskDetail.getStandardMileage());
                        setView();

                    }
                } else {
                    ToastUtils.showL(XiecheedActivity.this, baseResult.getStateDescribe());
                }
            }

            // Closes the dialog and toasts the network error before passing the exception on to
            // GGCallback's own handling.
            @Override
            public void onFailure(IOException e) {
                closeLoadDialog();
                ToastUtils.showL(XiecheedActivity.this, R.string.net_error);
                super.onFailure(e);
            }

        });
    }

    /**
     * The map is set up first because the listener registration and the last-location block below
     * both go through mapUtil.baiduMap.
     */
    private void initView() {
        mapUtil = BMapUtils.getInstance();
        mapUtil.init((MapView) findViewById(R.id.view_map));

        lin_base = (LinearLayout) findViewById(R.id.xieche_xiangqing_base);
        lin_zhuangche = (LinearLayout) findViewById(R.id.xieche_xiangqing_zhuangche);
        lin_xieche = (LinearLayout) findViewById(R.id.xieche_xiangqing_xieche);

        chx_base = (CheckBox) findViewById(R.id.xieche_xiangqing_rel_base);
        chx_zhuangche = (CheckBox) findViewById(R.id.xieche_xiangqing_rel_zhuangche);
        chx_xieche = (CheckBox) findViewById(R.id.xieche_xiangqing_rel_xieche);
        chx_fenxie = (CheckBox) findViewById(R.id.xieche_xiangqing_rel_fenxie);

        txt_tihao = (TextView) findViewById(R.id.order_detail_tno);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_safenotice = (TextView) findViewById(R.id.tv_safenotice);

        Button bt_top = (Button) findViewById(R.id.bt_top);

        layout_risk = (RelativeLayout) findViewById(R.id.layout_risk);
        mTv_risk_descontent = (TextView) findViewById(R.id.tv_risk_descontent);
        mTv_risk_level = (TextView) findViewById(R.id.tv_risk_level);
        mTv_risk_length = (TextView) findViewById(R.id.tv_risk_length);

        layout_landmark = (LinearLayout) findViewById(R.id.layout_landmark);
        mTv_landmark_name = (TextView) findViewById(R.id.tv_landmark_name);
        mTv_landmark_location = (TextView) findViewById(R.id.tv_landmark_location);
        mTv_landmark_contact = (TextView) findViewById(R.id.tv_landmark_contact);
        mTv_landmark_contactphone = (TextView) findViewById(R.id.tv_landmark_contactphone);

        // Turns on the location layer. This activity becomes the marker, map and polyline click
        // listener, so the three callbacks below receive every tap on the map.
        mapUtil.baiduMap.setMyLocationEnabled(true); // 显示当前位置
        mapUtil.baiduMap.setOnMarkerClickListener(this);
        mapUtil.baiduMap.setOnMapClickListener(this);
        mapUtil.baiduMap.setOnPolylineClickListener(this);

        mapUtil.hideBaiduLogo();

        bt_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollTop();
            }
        });
        // The last known position is stored as two preference strings. Only when both are
        // non-empty, and they must then parse as doubles, does the page show the location dot and
        // centre on it at zoom 12.
        String longitudeLast = PreferenceUtils.getPrefString(MyApplication.context, "longitudeLast", "");
        String latitudeLast = PreferenceUtils.getPrefString(MyApplication.context, "latitudeLast", "");
        if (!TextUtils.isEmpty(longitudeLast) && !TextUtils.isEmpty(latitudeLast)) {
            MyLocationData locData = new MyLocationData.Builder().latitude(Double.parseDouble(latitudeLast)).longitude(Double.parseDouble(longitudeLast)).build();
            mapUtil.baiduMap.setMyLocationData(locData);
            mapUtil.baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
            mapUtil.animateMapStatus(new LatLng(Double.parseDouble(latitudeLast), Double.parseDouble(longitudeLast)), 12);
        }
        // Looks up the remaining views and sets the image button listeners; this must finish
        // before any task-detail response reaches setView.
        setTextView();
    }


    /**
     * 通过 Handler 执行 ScrollView fullScroll 滚动到顶部
     */
    public void scrollTop() {
        // Posting defers the scroll to a later message on the main looper instead of running it
        // inside the button's click handling.
        mHandler.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Same as scrollTop but scrolls to the bottom of the ScrollView.
     */
    public void scrollDown() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }


    /**
     * A tap on the bare map hides whichever info panel is showing. isShown also returns false when
     * an ancestor is hidden, in which case the panel is left as it is.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (layout_risk.isShown()) {
            layout_risk.setVisibility(View.GONE);
        }
        if (layout_landmark.isShown()) {
            layout_landmark.setVisibility(View.GONE);
        }
    }


    /**
     * Returns false so the POI tap is not consumed.
     */
    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }


    /**
     * Requests the route lines with a GET to URI_CHECKROUTES followed by the task id. Unlike
     * getTaskDetail and loadData, success here means a code of "SUCCESS" rather than a state equal
     * to SUCCESS_CODE.
     */
    public void getLineData() {
        mapUtil.initMapScroll(scrollView);
        OkHttpUtils.get(ConnactionConfig.URI_CHECKROUTES + transportTaskDetail.getTaskId(), false, new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {

            @Override
            public void onResponse(BaseResult baseResult) {
                closeLoadDialog();
                // A missing data field is treated the same as an empty list: nothing is drawn.
                // Nor is anything drawn once the page is destroyed, which sets points to null.
                if (baseResult.getCode().equals("SUCCESS") && baseResult.getData() != null && points != null) {
                    @SuppressWarnings("unchecked")
                    List<Map<String, Object>> infos = (List<Map<String, Object>>) baseResult.getData();
                    // An empty list ends the chain: no track is drawn and neither route notes nor
                    // landmarks are requested, because both start from addLocus.
                    if (infos == null || infos.size() == 0) {
                        return;
                    }
                    addLocus(infos);
                }
            }

            @Override
            public void onFailure(IOException e) {
                closeLoadDialog();
            }

        });
    }

    /**
     * 画轨迹线.
     */
    public void addLocus(List<Map<String, Object>> lineInfos) {

        // coordinateX holds comma-separated longitudes and coordinateY holds latitudes paired by
        // index, so Y needs at least as many entries as X. A point whose longitude is empty or "0"
        // is skipped: X "116.4,0,116.5" with Y "39.9,0,40.0" keeps two points.
        for (int i = 0; i < lineInfos.size(); i++) {
            Map<String, Object> lineInfo = lineInfos.get(i);
            String coordinateX = Utils.getString(lineInfo.get("coordinateX"));
            String coordinateY = Utils.getString(lineInfo.get("coordinateY"));
            String[] coordinateXs = coordinateX.split(",");
            String[] coordinateYs = coordinateY.split(",");
            for (int j = 0; j < coordinateXs.length; j++) {
                String lng = coordinateXs[j];
                String lat = coordinateYs[j];
                if (lng != null && !lng.equals("") && !lng.equals("0")) {
                    double lat_ = Double.parseDouble(lat);
                    double lng_ = Double.parseDouble(lng);
                    LatLng pt = new LatLng(lat_, lng_);
                    points.add(pt);
                }
            }
            // Only a line read while routeId is still empty can set it, so later lines cannot
            // replace an id once one is non-empty.
            if ("".equals(routeId)) {
                routeId = Utils.getString(lineInfo.get("routeId"));
            }
        }
        // 画线段
        mapUtil.drawRouteTrack(points, false);
        // The points of all lines are merged into one track drawn above. Both follow-up requests
        // use the single routeId chosen from the lines.
        getRouteNoteInfo(routeId);
        getLandMarkPoss(routeId);
    }

    /**
     * @Description: 获取电子围栏、高风险点
     */
    public void getRouteNoteInfo(String routeId) {
        // The data is a map whose "routePaths" list holds the risk paths. A path with an empty
        // coordinateX or coordinateY is skipped, and a failed request is ignored.
        OkHttpUtils.get(ConnactionConfig.URI_ROUTENOTE + routeId, false, new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {

            @Override
            public void onResponse(BaseResult baseResult) {
                if (baseResult.getCode().equals("SUCCESS") && baseResult.getData() != null) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = (Map<String, Object>) baseResult.getData();
                    @SuppressWarnings("unchecked")
                    List<Map<String, Object>> routeInfos = (List<Map<String, Object>>) map.get("routePaths");
                    if (routeInfos == null || routeInfos.size() == 0) {
                        return;
                    }
                    for (int i = 0; i < routeInfos.size(); i++) {
                        Map<String, Object> routeInfo = routeInfos.get(i);
                        String coordinateX = Utils.getString(routeInfo.get("coordinateX"));
                        String coordinateY = Utils.getString(routeInfo.get("coordinateY"));
                        if (!coordinateX.equals("") && !coordinateY.equals("")) {
                            String[] coordinateXs = coordinateX.split(",");
                            String[] coordinateYs = coordinateY.split(",");
                            RoutePathInfo routePathInfo = new RoutePathInfo();
                            ArrayList<LatLng> pointsList = new ArrayList<LatLng>();
                            // Parsed like addLocus: longitudes from X and latitudes from Y by
                            // index, with empty or "0" longitudes dropped.
                            for (int j = 0; j < coordinateXs.length; j++) {
                                String lng = coordinateXs[j];
                                String lat = coordinateYs[j];
                                if (lng != null && !lng.equals("") && !lng.equals("0")) {
                                    double lat_ = Double.parseDouble(lat);
                                    double lng_ = Double.parseDouble(lng);
                                    LatLng pt = new LatLng(lat_, lng_);
                                    pointsList.add(pt);
                                }
                            }
                            routePathInfo.setLatlng(pointsList);
                            // A non-empty level must be an integer string. An empty one leaves the
                            // level as RoutePathInfo holds it by default.
                            String level = Utils.getString(routeInfo.get("level"));
                            if (!TextUtils.isEmpty(level)) {
                                routePathInfo.setLevel(Integer.parseInt(level));
                            }
                            routePathInfo.setName(Utils.getString(routeInfo.get("name")));
                            routePathInfo.setNotice(Utils.getString(routeInfo.get("notice")));
                            // Paths are appended to the field list, so showRouteNoteInfo draws
                            // everything collected so far. A path none of whose points is kept
                            // has nothing to draw and is not added.
                            if (!pointsList.isEmpty()) {
                                routePathInfos.add(routePathInfo);
                            }
                        }
                    }
                    // Runs once for each response, after all of that response's paths have been
                    // appended.
                    showRouteNoteInfo();
                }
            }

            @Override
            public void onFailure(IOException e) {
            }

        });
    }

    /**
     * Description: 显示电子围栏、高风险路线/坐标点
     */
    public void showRouteNoteInfo() {
        // Each path is drawn by its point count. A single point gets a level icon marker of type
        // DIAN. Two or more points get a 12-pixel polyline in the level colour, plus circle
        // markers at both ends that share the polyline's bundle, so a tap on either end shows the
        // same risk details.
        if (routePathInfos != null && routePathInfos.size() > 0) {
            RoutePathInfo routePathInfo;
            for (int i = 0; i < routePathInfos.size(); i++) {
                routePathInfo = routePathInfos.get(i);
                // Level 0 counts as high risk for the summary below.
                if (routePathInfo.getLevel() == 0) {
                    highLevelNum++;
                }
                List<LatLng> latlng = routePathInfo.getLatlng();
                if (latlng.size() == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("notice", routePathInfo.getNotice());
                    bundle.putInt("markerType", MARKER_TYPE_DIAN);
                    bundle.putInt("level", routePathInfo.getLevel());
                    // The level indexes iconRes here and colors in the branch below, so it must be
                    // 0, 1 or 2. A path with exactly one point is drawn as a point marker. Every
                    // other path takes the polyline branch, which reads latlng.get(0);
                    // getRouteNoteInfo keeps only paths with at least one point.
                    mapUtil.addOverlayMarker(bundle, latlng.get(0), BitmapDescriptorFactory.fromResource(iconRes[routePathInfo.getLevel()]));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("notice", routePathInfo.getNotice());
                    bundle.putInt("markerType", MARKER_TYPE_DUAN);
                    bundle.putInt("level", routePathInfo.getLevel());
                    // Length is the straight-line distance between the first and last points, not
                    // the length along the path. It is converted to km with two decimals, so 2346
                    // m gives "2.35".
                    bundle.putString("length", new DecimalFormat("#0.00").format(DistanceUtil.getDistance(latlng.get(0), latlng.get(latlng.size() - 1)) / 1000));
                    OverlayOptions ooPolyline = new PolylineOptions().extraInfo(bundle).width(12).color(Color.parseColor(colors[routePathInfo.getLevel()])).points(latlng);
                    mapUtil.baiduMap.addOverlay(ooPolyline);
                    mapUtil.addOverlayMarker(bundle, latlng.get(0), BitmapDescriptorFactory.fromResource(R.drawable.takecircle));
                    mapUtil.addOverlayMarker(bundle, latlng.get(latlng.size() - 1), BitmapDescriptorFactory.fromResource(R.drawable.takecircle));
                }
            }
        }
        assert routePathInfos != null;
        // With 3 paths of which 1 is level 0, the text is "提示数量: 3 (高风险 1)". The first span runs
        // from the first space to " (" and colours " 3"; the second runs from the last space to
        // ")" and colours " 1".
        String notice = "提示数量: " + routePathInfos.size() + " (高风险 " + highLevelNum + ")";
        SpannableStringBuilder style1 = new SpannableStringBuilder(notice);
        style1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_orange_FD955E)), notice.indexOf(" "), notice.indexOf(" ("), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_orange_FD955E)), notice.lastIndexOf(" "), notice.indexOf(")"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_safenotice.setText(style1);

    }

    /**
     * 显示规划里程
     */
    public void setDistanceText(String mileage) {
        // A null or empty mileage leaves the view untouched. For "120", the text is "规划里程: 120km"
        // and the span colours everything from the space after the colon to the end.
        if (!TextUtils.isEmpty(mileage)) {
            String text = "规划里程: " + mileage + "km";
            SpannableStringBuilder style1 = new SpannableStringBuilder(text);
            style1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_orange_FD955E)), text.indexOf(" "), text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tv_distance.setText(style1);
        }
    }

    /**
     * 地标(装卸点加油加气站等)
     */
    public void getLandMarkPoss(String routeId) {
        // Each landmark's centerCoordinate is "longitude,latitude", so split[1] is the latitude,
        // the reverse of draw's order. Entries without a type, a coordinate or a comma are
        // skipped, and a failed request is ignored.
        OkHttpUtils.get(ConnactionConfig.URI_LANDMARKPOSS + routeId, false, new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {

            @Override
            public void onResponse(BaseResult baseResult) {
                if (baseResult.getCode().equals("SUCCESS") && baseResult.getData() != null) {
                    @SuppressWarnings("unchecked")
                    List<Map<String, Object>> list = (List<Map<String, Object>>) baseResult.getData();
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> map = list.get(i);
                        String positionType = Utils.getString(map.get("positionType"));
                        String name = Utils.getString(map.get("name"));
                        String centerCoordinate = Utils.getString(map.get("centerCoordinate"));
                        if (!"".equals(positionType) && !"".equals(centerCoordinate) && centerCoordinate.contains(",")) {
                            String[] split = centerCoordinate.split(",");
                            LatLng latLng = new LatLng(Double.parseDouble(split[1]), Double.parseDouble(split[0]));
                            BitmapDescriptor bitmap = null;
                            String type = "";
                            // The type is compared with each EnumLandMarkerType value in turn to
                            // pick an icon and a description. A type matching none of them leaves
                            // bitmap null and type empty, and still reaches addOverlayMarker.
                            if (positionType.equals(EnumLandMarkerType.UNLOAGLAND.getValue())) {    //卸车点
                                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.changzhan);
                                type = EnumLandMarkerType.UNLOAGLAND.getDesc();
                            } else if (positionType.equals(EnumLandMarkerType.GASSOURCE.getValue())) {   //气源地
                                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.qiyuandi);
                                type = EnumLandMarkerType.GASSOURCE.getDesc();
                            } else if (positionType.equals(EnumLandMarkerType.GASSTATION.getValue())) {  //加油站
                                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.jiayouzhan);
                                type = EnumLandMarkerType.GASSTATION.getDesc();
                            } else if (positionType.equals(EnumLandMarkerType.FILLINGSTATION.getValue())) {  //加气站
                                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.jiaqizhan);
                                type = EnumLandMarkerType.FILLINGSTATION.getDesc();
                            } else if (positionType.equals(EnumLandMarkerType.MAINTENANCESHOP.getValue())) { // 维修场
                                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.weixiuchang);
                                type = EnumLandMarkerType.MAINTENANCESHOP.getDesc();
                            } else if (positionType.equals(EnumLandMarkerType.CHECKPOINT.getValue())) {  //检查站
                                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.jianchazhan);
                                type = EnumLandMarkerType.CHECKPOINT.getDesc();
                            } else if (positionType.equals(EnumLandMarkerType.RESTAREA.getValue())) { //休息区
                                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.xiuxiqu);
                                type = EnumLandMarkerType.RESTAREA.getDesc();
                            } else if (positionType.equals(EnumLandMarkerType.STOPPIMG.getValue())) {  //停车场
                                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.tingchechang);
                                type = EnumLandMarkerType.STOPPIMG.getDesc();
                            }
                            // These keys are the ones onMarkerClick reads back for the landmark
                            // panel, so renaming one here means renaming it there too.
                            Bundle bundle = new Bundle();
                            bundle.putString("positionType", type);
                            bundle.putInt("markerType", MARKER_TYPE_LANDMARK);
                            bundle.putString("location", Utils.getString(map.get("location")));
                            bundle.putString("name", name);
                            bundle.putString("contactPerson", Utils.getString(map.get("contactPerson")));
                            bundle.putString("contactNumber", Utils.getString(map.get("contactNumber")));
                            mapUtil.addOverlayMarker(bundle, latLng, bitmap);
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
     * Markers with no extra bundle are ignored, which includes the start and end markers that draw
     * adds with a null bundle. Landmark markers fill the landmark panel. Risk markers show the
     * notice and a level label, where level 2 gives "低". Point markers have no length, so the
     * length line is cleared. The method always returns true, consuming the tap.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Bundle extraInfo = marker.getExtraInfo();
        if (extraInfo != null) {
            int markerType = extraInfo.getInt("markerType", -1);
            switch (markerType) {
                case MARKER_TYPE_LANDMARK:
                    layout_landmark.setVisibility(View.VISIBLE);
                    layout_risk.setVisibility(View.GONE);
                    String landmark_name = extraInfo.getString("positionType") + ": " + extraInfo.getString("name");
                    mTv_landmark_name.setText(landmark_name);
                    String landmark_location = "地址：" + extraInfo.getString("location");
                    mTv_landmark_location.setText(landmark_location);
                    String landmark_contact = "联系人: " + extraInfo.getString("contactPerson");
                    mTv_landmark_contact.setText(landmark_contact);
                    String landmark_contactphone = "联系电话: " + extraInfo.getString("contactNumber");
                    mTv_landmark_contactphone.setText(landmark_contactphone);
                    break;
                case MARKER_TYPE_DUAN:
                case MARKER_TYPE_DIAN:
                    layout_risk.setVisibility(View.VISIBLE);
                    layout_landmark.setVisibility(View.GONE);
                    int level = extraInfo.getInt("level", 0);
                    String length = Utils.getString(extraInfo.getString("length"));
                    mTv_risk_descontent.setText(extraInfo.getString("notice"));
                    // The level maps to 0 "高", 1 "中" and anything else "低". A missing level
                    // defaults to 0 and so reads as high.
                    String text = "风险级别：" + (level == 0 ? "高" : (level == 1 ? "中" : "低"));
                    mTv_risk_level.setText(text);
                    if (!TextUtils.isEmpty(length)) {
                        String text2 = "长度：" + length + " km";
                        mTv_risk_length.setText(text2);
                    } else {
                        mTv_risk_length.setText("");
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Polylines carry the bundle built in showRouteNoteInfo, which always includes a length, so
     * the length line is written without an empty check. Returns false.
     */
    @Override
    public boolean onPolylineClick(Polyline polyline) {
        Bundle extraInfo = polyline.getExtraInfo();
        if (extraInfo != null) {
            layout_risk.setVisibility(View.VISIBLE);
            layout_landmark.setVisibility(View.GONE);
            int level = extraInfo.getInt("level", 0);
            String length = Utils.getString(extraInfo.getString("length"));
            mTv_risk_descontent.setText(extraInfo.getString("notice"));

            String risk_level = "风险级别：" + (level == 0 ? "高" : (level == 1 ? "中" : "低"));
            mTv_risk_level.setText(risk_level);

            String risk_length = "长度：" + length + " km";
            mTv_risk_length.setText(risk_length);
        }
        return false;
    }


    //加载数据
    private void loadData() {
        // Builds the same arguments body as getTaskDetail and posts it to GET_MAP_DIRECTION,
        // without a loading dialog. Failures are only logged.
        BaseParam mapParam = new BaseParam();
        mapParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
        Map<String, Object> taskMap = new HashMap<String, Object>();
        taskMap.put("taskId", transportTaskDetail.getTaskId());
        mapParam.getMapParams().put("taskInfo", taskMap);
        mapParam.getListParams().add(mapParam.getMapParams());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("arguments", mapParam.getListParams());
        OkHttpUtils.post(ConnactionConfig.GET_MAP_DIRECTION, params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {

            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(BaseResult baseResult) {
                if (Common.SUCCESS_CODE.equals(baseResult.getState())) {
                    List<Map<String, Object>> resultMapList = baseResult.getResults();
                    if (resultMapList != null && resultMapList.size() > 0) {
                        for (Map<String, Object> map : resultMapList) {
                            LogUtils.d(map.toString());
                            // Each result's lineDirectionInfo is a JSON string drawn separately.
                            // Several results add several start and end pairs, and the camera ends
                            // on the last one.
                            String  lineDirectionInfo = (String ) map.get("lineDirectionInfo");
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
            }

        });
    }

    /**
     * 标记起点、终点并将地图移到两点之间.
     */
    public void draw(String lineDirectionInfo) {
        // lineDirectionInfo must hold route.origin and route.destination as comma-separated pairs.
        // Each part is rounded half up to six decimals, so "30.1234567" becomes "30.123457". The
        // first part is then used as latitude and the second as longitude.
        Gson gson = new Gson();
        Map map =gson.fromJson(lineDirectionInfo,Map.class);
        Map mapRoute=(Map) map.get("route");
        String  origin= (String) mapRoute.get("origin");
        String  destination= (String) mapRoute.get("destination");
        String[] originArr = origin.split(",");
        String[] destinationArr = destination.split(",");
        for (int i = 0; i< originArr.length; i++){
           double coordinate =  Double.parseDouble(originArr[i]);
            BigDecimal bigValue = new BigDecimal(coordinate);
            originArr[i]=bigValue.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue()+"";
        }
        for (int i = 0; i< destinationArr.length; i++){
            double coordinate =  Double.parseDouble(destinationArr[i]);
            BigDecimal bigValue = new BigDecimal(coordinate);
            destinationArr[i]=bigValue.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue()+"";
        }
        LatLng start = new LatLng(Double.parseDouble(originArr[0]),Double.parseDouble(originArr[1]));
        LatLng end = new LatLng(Double.parseDouble(destinationArr[0]),Double.parseDouble(destinationArr[1]));
        LogUtils.d("起始坐标"+start.toString()+":"+end.toString());

        // Start and end markers get a null bundle, so onMarkerClick ignores taps on them.
        mapUtil.addOverlayMarker(null, start, BitmapDescriptorFactory.fromResource(R.drawable.qidian_ico));
        mapUtil.addOverlayMarker(null, end, BitmapDescriptorFactory.fromResource(R.drawable.zhongdian_ico));
        // The camera centres on the arithmetic mean of the two points, so latitudes 30.0 and 31.0
        // give 30.5. The zoom comes from BMapUtils.getZoom for the pair.
        double midlat = (Double.parseDouble(originArr[0]) + Double.parseDouble(destinationArr[0])) / 2;
        double midlon = (Double.parseDouble(originArr[1]) + Double.parseDouble(destinationArr[1])) / 2;
        LatLng latlon = new LatLng(midlat, midlon);
        mapUtil.animateMapStatus(latlon, BMapUtils.getZoom(start, end));
    }

    @Override
    protected void onPause() {
        // The map view is paused before the activity's own pause and resumed before its own
        // resume, keeping the map in step with the page lifecycle.
        mapUtil.onPause();                                                        //Map组件的onPause方法。
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapUtil.onResume();                                                    //Map组件中的onResume方法。
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removes overlays through mapUtil, then empties points and sets it to null. A later
        // route-line response sees null and draws nothing.
        mapUtil.clear();
        points.clear();
        points = null;
        super.onDestroy();
    }

    /**
     * Each flag mirrors whether its section is expanded; all start true, matching sections that
     * are visible at first.
     */
    private boolean baseLayoutStatus = true;
    private boolean zcLayoutStatus = true;
    private boolean xcLayoutStatus = true;

    /**
     * Each tap flips the base section between gone and visible and sets the check box to match, so
     * the flag and the box stay in step. oncheckzc and oncheckxc do the same for the loading and
     * unloading sections.
     */
    public void oncheck(View v) {
        if (baseLayoutStatus) {
            lin_base.setVisibility(View.GONE);
            chx_base.setChecked(false);
            baseLayoutStatus = false;
        } else {
            lin_base.setVisibility(View.VISIBLE);
            chx_base.setChecked(true);
            baseLayoutStatus = true;
        }
    }

    public void oncheckzc(View v) {
        if (zcLayoutStatus) {
            lin_zhuangche.setVisibility(View.GONE);
            chx_zhuangche.setChecked(false);
            zcLayoutStatus = false;
        } else {
            lin_zhuangche.setVisibility(View.VISIBLE);
            chx_zhuangche.setChecked(true);
            zcLayoutStatus = true;
        }
    }

    public void oncheckxc(View v) {
        if (xcLayoutStatus) {
            lin_xieche.setVisibility(View.GONE);
            chx_xieche.setChecked(false);
            xcLayoutStatus = false;
        } else {
            lin_xieche.setVisibility(View.VISIBLE);
            chx_xieche.setChecked(true);
            xcLayoutStatus = true;
        }
    }


    /**
     * Looks up the remaining section views and wires three buttons. The evidence buttons pass the
     * raw evidence path to ImageActivity, without the IMG_BASE_PATH prefix that setView adds. Each
     * acts only once its info is loaded and has a non-empty path.
     */
    @SuppressWarnings("deprecation")
    private void setTextView() {
        txt_xianlu = (TextView) findViewById(R.id.order_detail_xianlu);
        txt_yundan = (TextView) findViewById(R.id.order_detail_yundan);
        wem_cause_tv = (TextView) findViewById(R.id.ewmz_cause_tv);
        img_zhuangche = (ImageButton) findViewById(R.id.order_detail_zhuangche_bnangdan);
        img_xieche = (ImageButton) findViewById(R.id.order_detail_xieche_bangdan);
        img_erweima = (ImageButton) findViewById(R.id.order_detail_erweima);

        txt_xieche_daoan = (TextView) findViewById(R.id.order_detail_xieche_daoan);
        txt_xieche_daozhan = (TextView) findViewById(R.id.order_detail_xieche_daozhan);
        txt_xieche_start = (TextView) findViewById(R.id.order_detail_xieche_start);
        txt_xieche_end = (TextView) findViewById(R.id.order_detail_xieche_end);
        txt_xieche_jinzhong = (TextView) findViewById(R.id.order_detail_xieche_jingzhong);
        txt_xieche_leave = (TextView) findViewById(R.id.order_detail_xieche_leave);

        txt_zhuangche_zhuangche = (TextView) findViewById(R.id.order_detail_zhuangche_zhuangche);
        txt_zhuangche_daochang = (TextView) findViewById(R.id.order_detail_zhuangche_daochang);
        txt_zhuangche_start = (TextView) findViewById(R.id.order_detail_zhuangche_start);
        txt_zhuangche_end = (TextView) findViewById(R.id.order_detail_zhuangche_end);
        txt_zhuangche_leave = (TextView) findViewById(R.id.order_detail_zhuangche_leave);
        txt_zhuangche_zhongliang = (TextView) findViewById(R.id.order_detail_zhuangche_zhongliang);

        txt_base_tuoyun = (TextView) findViewById(R.id.order_detail_base_tuoyun);
        txt_base_goods = (TextView) findViewById(R.id.order_detail_base_goods);
        txt_base_shouhuo = (TextView) findViewById(R.id.order_detail_base_shouhuo);
        txt_base_qiyuan = (TextView) findViewById(R.id.order_detail_base_qiyuan);
        txt_base_xieqi = (TextView) findViewById(R.id.order_detail_base_xieqi);
        txt_base_weituo = (TextView) findViewById(R.id.order_detail_base_zhongliang);
        txt_base_licheng = (TextView) findViewById(R.id.order_detail_base_licheng);

        order_detail_dingdan = (TextView) findViewById(R.id.order_detail_dingdan);
        img_zhuangche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadInfo != null && StringUtils.isNotEmpty(loadInfo.getLoadEvidence())) {
                    Intent intent = new Intent(XiecheedActivity.this, ImageActivity.class);
                    intent.putExtra("img", loadInfo.getLoadEvidence());
                    startActivity(intent);
                }
            }
        });

        img_xieche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unloadInfo != null && StringUtils.isNotEmpty(unloadInfo.getUnloadEvidence())) {
                    Intent intent = new Intent(XiecheedActivity.this, ImageActivity.class);
                    intent.putExtra("img", unloadInfo.getUnloadEvidence());
                    startActivity(intent);
                }
            }
        });
        img_erweima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after the task detail has produced a historyTask with a task id. The
                // receipt URL built here matches the one setView encodes as the QR image.
                if(historyTask!=null&& StringUtils.isNotEmpty(historyTask.getTaskId())){
                     showLoadingDialog();
                     // The loading dialog is closed by a timer 4000 ms later, whether or not the
                     // next page has opened by then.
                     new Handler().postDelayed(new Runnable(){

                         public void run() {
                             closeLoadDialog();
                         }
                     }, 4000); //4秒后关闭加载框
                    Intent intent = new Intent(XiecheedActivity.this, XiecheSuccessActivity.class);
                    intent.putExtra("url",ConnactionConfig.GET_RECEIPT_MESS + "?taskId=" + historyTask.getTaskId());
                    intent.putExtra("taskId",historyTask.getTaskId());
                    intent.putExtra("status",historyTask.getTaskState());
                    startActivity(intent);
                }
            }
        });
    }
}
