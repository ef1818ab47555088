/*
 * Shows the details of one transport task, named by the "taskId" intent extra. onCreate binds the
 * views, opens the loading dialog and posts the detail request. The response callback turns the
 * taskInfo map into a CurrentTransportTask and adds the order, station and source fields to it. It
 * then keeps releaseMode and calls setData to fill the views. onClick reads the stored
 * transportTask and releaseMode to open the map, unloading or loading screens, so those actions
 * rely on the response having arrived first.
 */
package com.renvanix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.utils.StringUtils;
import com.lidroid.xutils.util.LogUtils;
import com.renvanix.base.BaseActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.callback.GGCallback;
import com.renvanix.entity.CurrentTransportTask;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.BeanMapConverts;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.Utils;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情
 */
public class CYSOrderDetailActivity extends BaseActivity {

    /**
     * Bound once in initView and written only by setData.
     */
    private TextView cys_tv_xianlu, cys_tv_orderid, cys_tv_time, cys_tv_toupai,
            cys_tv_lngorder, cys_tv_qiyuan, cys_tv_xieqi, cys_tv_tuoyun,
            cys_tv_chengyun, cys_tv_zhongliang, cys_tv_price, txt_tihao, dun_gong_li, cys_tv_arrtime, cys_tv_arrfac, cys_tv_yache,
            fenxietv, cys_tv_driver, cys_tv_line;
    /**
     * If the extra is absent this is null, and the request is sent with a null taskId.
     */
    private String taskId;
    /**
     * Null until a response holding a convertible taskInfo map arrives; onResponse assigns it, and
     * setData and onClick read it.
     */
    private CurrentTransportTask transportTask;
    /**
     * Copied from the raw taskInfo map rather than the converted task, and passed on unchanged to
     * the map screen.
     */
    private String releaseMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cys_order_detail);
        taskId = getIntent().getStringExtra("taskId");
        initView();
        // The dialog opened here is closed by setData, by onFailure, or when the result list is
        // empty or its task map is missing or cannot be converted.
        showLoadingDialog();
        getTaskDetail();
    }

    private void initView() {
        cys_tv_xianlu = (TextView) findViewById(R.id.curorder_cys_tv_xianlu);
        cys_tv_orderid = (TextView) findViewById(R.id.curorder_cys_tv_orderid);
        cys_tv_time = (TextView) findViewById(R.id.curorder_cys_tv_time);
        cys_tv_toupai = (TextView) findViewById(R.id.curorder_cys_tv_toupai);
        cys_tv_lngorder = (TextView) findViewById(R.id.curorder_cys_tv_lngorder);
        cys_tv_qiyuan = (TextView) findViewById(R.id.curorder_cys_tv_qiyuan);
        cys_tv_xieqi = (TextView) findViewById(R.id.curorder_cys_tv_xieqi);
        cys_tv_tuoyun = (TextView) findViewById(R.id.curorder_cys_tv_tuoyun);
        cys_tv_chengyun = (TextView) findViewById(R.id.curorder_cys_tv_chengyun);
        cys_tv_zhongliang = (TextView) findViewById(R.id.curorder_cys_tv_zhongliang);
        cys_tv_price = (TextView) findViewById(R.id.curorder_cys_tv_price);
        txt_tihao = (TextView) findViewById(R.id.curorder_cys_tv_tihao);
        dun_gong_li = (TextView) findViewById(R.id.dun_gong_li);
        cys_tv_arrtime = (TextView) findViewById(R.id.curorder_cys_tv_arrtime);
        cys_tv_arrfac = (TextView) findViewById(R.id.curorder_cys_tv_arrfac);

        cys_tv_yache = (TextView) findViewById(R.id.curorder_cys_tv_yache);
        fenxietv = (TextView) findViewById(R.id.main_order_item_isfenxie);
        cys_tv_driver = (TextView) findViewById(R.id.curorder_cys_tv_driver);
        cys_tv_line = (TextView) findViewById(R.id.curorder_cys_tv_line);

    }

    /**
     * Dispatches on the clicked view's id; for any other id nothing happens.
     */
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.curorder_btn_checkmap:
                // 查看地图
                final ProgressDialog progressDialog = ProgressDialog.show(this, "", "加载中…", true);
                progressDialog.setCancelable(true);
                // Builds the intent and starts the map screen off the UI thread, then sleeps 8
                // seconds so the dialog stays up for that long after launch.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Intent intent = new Intent();
                            intent.setClass(CYSOrderDetailActivity.this, MapActivity.class);
                            intent.putExtra("taskId", taskId);
                            // Uses the same branching as setData, so the map header matches this
                            // screen: state "1" with a source lacking the marker text shows only
                            // the load time and source name, and every other case shows the
                            // load–unload window and "source-station" route.
                            if (transportTask.getTaskState().equals("1") && !transportTask.getSource().contains("好气网")) {
                                intent.putExtra("planTime", "计划装车时间:" + Utils.formatDateTimeMDHM(transportTask.getPlanLoadDate() + transportTask.getPlanLoadTime()));
                                intent.putExtra("xianlu", transportTask.getSourceName());
                            } else {
                                intent.putExtra("planTime", "计划装/卸车时间:" + Utils.formatDateTimeMDHM(transportTask.getPlanLoadDate() + transportTask.getPlanLoadTime()) + "—" + Utils.formatDateTimeMDHM(transportTask.getPlanUnloadDate() + transportTask.getPlanUnloadTime()));
                                intent.putExtra("xianlu", transportTask.getSourceName() + "-" + transportTask.getStationName());
                            }
                            intent.putExtra("taskState", transportTask.getTaskState());
                            if (StringUtils.isNotEmpty(transportTask.getPlanLoadWeight())) {
                                intent.putExtra("zaizhong", transportTask.getPlanLoadWeight());
                            }
                            intent.putExtra("dunGongLi", transportTask.getRefUnitPrice());
                            intent.putExtra("refAmtMode", transportTask.getRefAmtMode());
                            if (StringUtils.isNotEmpty(transportTask.getRefKm())) {
                                // The reference distance is rounded to two decimals with half-up
                                // rounding, e.g. "123.456" becomes "123.46" and "7" becomes
                                // "7.00".
                                intent.putExtra("distance", new BigDecimal(transportTask.getRefKm()).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                            }
                            intent.putExtra("releaseMode", releaseMode);
                            intent.putExtra("fromCYS", "true");
                            startActivity(intent);
                            sleep(8000);
                        } catch (Exception e) {
                            // Any exception thrown while building or starting the intent is
                            // logged, and the sleep is skipped.
                            Log.e("yunliHttp", "" + e);
                        }
                        // Sits outside the try, so the dialog is dismissed whether or not the try
                        // block completed.
                        progressDialog.dismiss();
                    }
                }.start();
                break;
            case R.id.curorder_btn_xieche:
                // 卸车
                intent = new Intent(this, XiecheActivity.class);
                // Both the unloading and loading screens get the whole task object, not just its
                // id.
                intent.putExtra("task", transportTask);
                startActivity(intent);
                break;
            case R.id.curorder_btn_zhuangche:
                // 装车
                intent = new Intent(this, ZhuangcheActivity.class);
                intent.putExtra("task", transportTask);
                startActivity(intent);
                break;
            default:
                break;
        }
        // Only the unloading and loading cases assign this outer intent, because the map case uses
        // its own local. So this screen closes after those two and stays open behind the map.
        if (intent != null) {
            finish();
        }

    }

    /**
     * The request body is {"arguments": [ {deviceFlow: device params, taskInfo: {taskId}} ]}. The
     * callback reads only the first element of the result list.
     */
    private void getTaskDetail() {
        BaseParam gpsInParam = new BaseParam();
        gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
        Map<String, Object> taskMap = new HashMap<String, Object>();
        taskMap.put("taskId", taskId);
        gpsInParam.getMapParams().put("taskInfo", taskMap);
        // The parameter map itself is put into the list, so the list entry is the map built on the
        // previous lines.
        gpsInParam.getListParams().add(gpsInParam.getMapParams());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("arguments", gpsInParam.getListParams());
        OkHttpUtils.post(ConnactionConfig.GET_TASK_DETAIL, params,
                new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {

                    @Override
                    public void onResponse(BaseResult baseResult) {
                        List<Map<String, Object>> resultMapList = baseResult.getResults();
                        // For a null or empty result list no view is updated; the loading dialog
                        // is closed.
                        if (resultMapList != null && resultMapList.size() > 0) {
                            Map<String, Object> resultMap = resultMapList.get(0);
                            Map<String, Object> stationInfo = (Map<String, Object>) resultMap.get("stationInfo");
                            Map<String, Object> sourceInfo = (Map<String, Object>) resultMap.get("sourceInfo");
                            Map<String, Object> taskInfo = (Map<String, Object>) resultMap.get("taskInfo");
                            Map<String, Object> orderInfo = (Map<String, Object>) resultMap.get("orderInfo");
                            Map<String, Object> loadInfo = (Map<String, Object>) resultMap.get("loadInfo");
                            // Empty-string defaults mean the task gets "" for order number and
                            // source when orderInfo is absent.
                            String orderNo = "";
                            String source = "";
                            if (orderInfo != null) {
                                orderNo = (String) orderInfo.get("ordNo");
                                source = (String) orderInfo.get("source");
                            }

                            // Conversion happens only when taskInfo is present. A null result from
                            // the converter takes the same path as a missing map.
                            transportTask = taskInfo == null ? null : BeanMapConverts.convert(taskInfo, CurrentTransportTask.class);
                            if (transportTask != null) {// 设置任务的地址信息
                                releaseMode = (String) taskInfo.get("releaseMode");
                                transportTask.setOrderNo(orderNo);
                                transportTask.setSource(source);
                                // Station and source names are copied onto the task so that
                                // setData and the map intent read everything from one object.
                                transportTask.setStationCityName((String) stationInfo.get("stationCityName"));
                                transportTask.setSourceCityName((String) sourceInfo.get("sourceCityName"));
                                transportTask.setSourceCategory((String) sourceInfo.get("sourceCategory"));
                                transportTask.setStationName((String) stationInfo.get("stationName"));
                                transportTask.setSourceName((String) sourceInfo.get("sourceName"));

                                // setData closes the loading dialog itself once the views are
                                // filled.
                                setData();
                            } else {
                                closeLoadDialog();
                            }
                        } else {
                            closeLoadDialog();
                        }
                    }

                    @Override
                    public void onFailure(IOException exception) {
                        closeLoadDialog();
                        // The dialog is closed before the base class handles the failure.
                        super.onFailure(exception);
                    }
                });
    }

    /**
     * Must run only after transportTask is assigned, because every line reads from it. Runs on the
     * response callback and closes the loading dialog when done.
     */
    private void setData() {
        LogUtils.d("数据设置");
        cys_tv_orderid.setText("运单号：" + transportTask.getOrderNo());
        // For example, with state "1" and a source lacking the marker text, only the load time and
        // source name are shown. The station and unload-time views keep whatever text the layout
        // gave them.
        if (transportTask.getTaskState().equals("1") && !transportTask.getSource().contains("好气网")) {
            cys_tv_time.setText("计划装车时间:" + Utils.formatDateTimeMDHM(transportTask.getPlanLoadDate() + transportTask.getPlanLoadTime()));
            cys_tv_xianlu.setText(transportTask.getSourceName());
        } else {
            cys_tv_xianlu.setText(transportTask.getSourceName() + "-" + transportTask.getStationName());
            cys_tv_time.setText("计划装/卸车时间:" + Utils.formatDateTimeMDHM(transportTask.getPlanLoadDate() + transportTask.getPlanLoadTime()) + "—" + Utils.formatDateTimeMDHM(transportTask.getPlanUnloadDate() + transportTask.getPlanUnloadTime()));
            cys_tv_xieqi.setText(transportTask.getStationName());
            cys_tv_arrfac.setText(Utils.formatDateTime(transportTask.getPlanUnloadDate() + transportTask.getPlanUnloadTime()));
        }

        cys_tv_toupai.setText("车头：" + transportTask.getTruckTouNo() + "/车拍：" + transportTask.getTruckPaiNo());
        cys_tv_driver.setText("司机：" + transportTask.getDriverName() + "/押运员：" + transportTask.getSupercargoName());
        cys_tv_line.setText("指定路线：" + transportTask.getStandardRouteName() + "/标准重车里程(km)：" + transportTask.getStandardMileage());

        cys_tv_lngorder.setText(transportTask.getSourceOrdId());
        cys_tv_qiyuan.setText(transportTask.getSourceName());


        cys_tv_tuoyun.setText(transportTask.getCreatCustomerName());
        cys_tv_chengyun.setText(transportTask.getProviderName());
        // An empty weight hides the marker without parsing. For example, "18000" shows it, and
        // "20000" or "25000" hides it.
        if(StringUtils.isNotEmpty(transportTask.getPlanLoadWeight())
                && Double.parseDouble(transportTask.getPlanLoadWeight()) < 20000){   //计划装载重量小于20000时显示分卸标记
            fenxietv.setVisibility(View.VISIBLE);
        }else{
            fenxietv.setVisibility(View.GONE);
        }
        // Only null is replaced with "", and an empty string is shown as is.
        if (transportTask.getPlanLoadWeight() != null) {
            cys_tv_zhongliang.setText(transportTask.getPlanLoadWeight());
        } else {
            cys_tv_zhongliang.setText("");
        }

        cys_tv_price.setText(transportTask.getRefUnitPrice());

        txt_tihao.setText("任务编号：" + transportTask.getDispatchNo());

        String refAmtMode = transportTask.getRefAmtMode();

        // DUNGONGLI (or "1", as the driver's screens read it) prices per ton-kilometre and DUN per
        // ton. Any other mode code is appended to the unit text as it stands.
        if ("DUNGONGLI".equals(refAmtMode) || "1".equals(refAmtMode)) {
            dun_gong_li.setText(" 元/吨公里");
        } else if ("DUN".equals(refAmtMode)) {
            dun_gong_li.setText(" 元/吨");
        } else {
            // For example, a mode code "X" displays as " 元/X".
            dun_gong_li.setText(" 元/" + refAmtMode);
        }
        cys_tv_arrtime.setText(Utils.formatDateTime(transportTask.getPlanLoadDate() + transportTask.getPlanLoadTime()));
        // The reference supply time is shown followed by the hours unit.
        cys_tv_yache.setText(transportTask.getRefSupTime() + "小时");

        closeLoadDialog();
    }

}
