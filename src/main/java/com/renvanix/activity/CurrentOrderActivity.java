/*
 * Shows the details of one transport task and lets the user open its route map or move it into
 * loading or unloading. onCreate binds the views, then getData reads the task id from the
 * launching intent and posts a detail request. The response callback builds transportTask and
 * loadInfo from nested result maps, and setData fills the views and enables buttons by task state.
 * onClick reads transportTask, so the buttons depend on the response having arrived. The loading
 * dialog opened in getData is closed on every path: offline, failure, empty results, missing
 * taskInfo, or at the end of setData.
 */
package com.renvanix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.utils.StringUtils;
import com.lidroid.xutils.util.LogUtils;
import com.renvanix.base.BaseActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.callback.GGCallback;
import com.renvanix.entity.CurrentTransportTask;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.param.YsTransportLoadInfo;
import com.renvanix.utils.BeanMapConverts;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.DeviceUtils;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.ToastUtils;
import com.renvanix.utils.Utils;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrentOrderActivity extends BaseActivity {
    private TextView txt_xianlu;
    private TextView txt_orderid;
    private TextView txt_fenxie;
    private TextView txt_time;
    private TextView txt_toupai;
    private TextView txt_tihao;
    private TextView curorder_txt_driver;
    private TextView curorder_txt_line;
    private TextView txt_lngorder;
    private TextView txt_qiyuan;
    private TextView txt_xieqi;
    private TextView txt_tuoyun;
    private TextView txt_chengyun;
    private TextView txt_zhongliang;
    private TextView txt_price;
    private TextView txt2;
    private TextView txt_arrtime;
    private TextView txt_arrfac;
    private TextView txt_yache;
    private TextView txt_status;
    private Button btn_map;
    /**
     * Filled in getData from the "taskid" extra and used only to build the detail request.
     */
    private String taskId;
    private Button btn_zhuangche;
    private Button btn_xieche;
    private TextView txt_maozhong;
    private TextView txt_pizhong;
    private TextView txt_jingzhong;
    private TextView txt_daochang;
    private TextView txt_start;
    private TextView txt_end;
    private TextView txt_leave;
    private ImageView img_bnangdan;
    /**
     * Null until the detail response is converted in getTaskDetail. setData renders it, and
     * onClick either copies fields from it into extras or passes it whole as the "task" extra.
     */
    private CurrentTransportTask transportTask;
    /**
     * Recorded load details from the same response. setData fills the weight, time and evidence
     * views only when this is non-null.
     */
    private YsTransportLoadInfo loadInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currentorder);
        // Views must be bound before getData starts the request, because the response callback
        // writes into these fields.
        initView();
        getData();
    }

    private void initView() {
        txt_xianlu = (TextView) findViewById(R.id.curorder_txt_xianlu);
        txt_orderid = (TextView) findViewById(R.id.curorder_txt_orderid);
        txt_time = (TextView) findViewById(R.id.curorder_txt_time);
        txt_toupai = (TextView) findViewById(R.id.curorder_txt_toupai);
        curorder_txt_driver = (TextView) findViewById(R.id.curorder_txt_driver);
        curorder_txt_line = (TextView) findViewById(R.id.curorder_txt_line);
        txt_lngorder = (TextView) findViewById(R.id.curorder_txt_lngorder);
        txt_qiyuan = (TextView) findViewById(R.id.curorder_txt_qiyuan);
        txt_xieqi = (TextView) findViewById(R.id.curorder_txt_xieqi);
        txt_tuoyun = (TextView) findViewById(R.id.curorder_txt_tuoyun);
        txt_chengyun = (TextView) findViewById(R.id.curorder_txt_chengyun);
        txt_zhongliang = (TextView) findViewById(R.id.curorder_txt_zhongliang);
        txt_price = (TextView) findViewById(R.id.curorder_txt_price);
        txt2 = (TextView) findViewById(R.id.txt2);
        txt_arrtime = (TextView) findViewById(R.id.curorder_txt_arrtime);
        txt_arrfac = (TextView) findViewById(R.id.curorder_txt_arrfac);
        txt_yache = (TextView) findViewById(R.id.curorder_txt_yache);
        txt_status = (TextView) findViewById(R.id.curorder_img_status);
        btn_map = (Button) findViewById(R.id.curorder_btn_checkmap);
        txt_fenxie = (TextView) findViewById(R.id.main_order_item_isfenxie);
        btn_zhuangche = (Button) findViewById(R.id.curorder_btn_zhuangche);
        btn_xieche = (Button) findViewById(R.id.curorder_btn_xieche);
        txt_tihao = (TextView) findViewById(R.id.curorder_txt_tno);
        txt_maozhong = (TextView) findViewById(R.id.order_detail_zhuangche_maozhong);
        txt_pizhong = (TextView) findViewById(R.id.order_detail_zhuangche_pizhong);
        txt_jingzhong = (TextView) findViewById(R.id.order_detail_zhuangche_jinzhong);
        txt_daochang = (TextView) findViewById(R.id.order_detail_zhuangche_daochang);
        txt_start = (TextView) findViewById(R.id.order_detail_load_starttime);
        txt_end = (TextView) findViewById(R.id.order_detail_zhuangche_end);
        txt_leave = (TextView) findViewById(R.id.order_detail_load_leavetime);
        img_bnangdan = (ImageView) findViewById(R.id.order_detail_zhuangche_bnangdan);
    }

    /**
     * Dispatches on the clicked view's id for the map, load and unload buttons.
     */
    public void onClick(View v) {
        // This stays null for the map case, because that branch declares its own intent inside the
        // thread. So only the load and unload cases reach finish() below.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.curorder_btn_checkmap:
                // The dialog can be cancelled. The thread builds the route-screen intent, starts
                // it, then sleeps 3000 ms before dismissing, so the spinner stays at least three
                // seconds after launch.
                final ProgressDialog progressDialog = ProgressDialog.show(CurrentOrderActivity.this, "", "加载中…", true);
                progressDialog.setCancelable(true);
                Thread t = new Thread() {
                    public void run() {
                        try {
                            Intent intent = new Intent();
                            intent.setClass(CurrentOrderActivity.this, CheckLineActivity.class);
                            intent.putExtra("taskId", transportTask.getTaskId());
                            intent.putExtra("standardMileage", transportTask.getStandardMileage());
                            intent.putExtra("wayBillId", transportTask.getTaskId());
                            intent.putExtra("showBaseInfo", true);
                            intent.putExtra("source", transportTask.getSource());
                            // In state "1" with any source other than the one checked here, only
                            // the load time and the source name are sent. Otherwise both load and
                            // unload times are joined by a dash, and the route is
                            // "source-station". This is the same rule setData uses for txt_time
                            // and txt_xianlu.
                            if (transportTask.getTaskState().equals("1")) {
                                if (!transportTask.getSource().equals("好气网")) {
                                    // Date and time strings are concatenated first, so the
                                    // formatter receives one combined string, e.g. a date part
                                    // followed directly by a time part.
                                    intent.putExtra("planTime", "计划装车时间:" + Utils.formatDateTimeMDHM(transportTask.getPlanLoadDate() + transportTask.getPlanLoadTime()));
                                    intent.putExtra("xianlu", transportTask.getSourceName());
                                } else {
                                    intent.putExtra("planTime", "计划装/卸车时间:" + Utils.formatDateTimeMDHM(transportTask.getPlanLoadDate() + transportTask.getPlanLoadTime())
                                            + "—" + Utils.formatDateTimeMDHM(transportTask.getPlanUnloadDate() + transportTask.getPlanUnloadTime()));
                                    intent.putExtra("xianlu", transportTask.getSourceName() + "-" + transportTask.getStationName());
                                }
                            } else {
                                intent.putExtra("planTime", "计划装/卸车时间:" + Utils.formatDateTimeMDHM(transportTask.getPlanLoadDate() + transportTask.getPlanLoadTime())
                                        + "—" + Utils.formatDateTimeMDHM(transportTask.getPlanUnloadDate() + transportTask.getPlanUnloadTime()));
                                intent.putExtra("xianlu", transportTask.getSourceName() + "-" + transportTask.getStationName());
                            }

                            intent.putExtra("taskState", transportTask.getTaskState());
                            // The "zaizhong" and "distance" extras are added only when non-empty,
                            // so the receiving screen finds them absent rather than empty.
                            if (StringUtils.isNotEmpty(transportTask.getPlanLoadWeight())) {
                                intent.putExtra("zaizhong", transportTask.getPlanLoadWeight());
                            }
                            intent.putExtra("dunGongLi", transportTask.getRefUnitPrice());
                            intent.putExtra("refAmtMode", transportTask.getRefAmtMode());
                            if (StringUtils.isNotEmpty(transportTask.getSourceName())) {
                                intent.putExtra("distance", transportTask.getSourceName());
                            }
                            startActivity(intent);
                            sleep(3000);
                        } catch (Exception e) {
                            // Any exception while building or starting the intent is only logged.
                            // The dialog is still dismissed on the next line.
                            Log.e("yunliHttp", "" + e);
                        }
                        progressDialog.dismiss();
                    }
                };
                t.start();
                break;
            case R.id.curorder_btn_zhuangche:
                intent = new Intent(this, ZhuangcheActivity.class);
                intent.putExtra("task", transportTask);
                startActivity(intent);
                break;

            case R.id.curorder_btn_xieche:
                intent = new Intent(this, XiecheActivity.class);
                intent.putExtra("task", transportTask);
                startActivity(intent);
                break;
        }
        // Closes this screen after the load or unload screen opens. After the map screen, this
        // screen stays on the back stack.
        if (intent != null) {
            finish();
        }
    }

    /**
     * The request body is "arguments" holding a list with one map that carries "deviceFlow" and
     * "taskInfo" = {taskId}.
     */
    private void getTaskDetail(String taskId) {
        BaseParam gpsInParam = new BaseParam();
        gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
        Map<String, Object> taskMap = new HashMap<String, Object>();
        taskMap.put("taskId", taskId);
        gpsInParam.getMapParams().put("taskInfo", taskMap);
        // The list element is the same map that received both puts above, so those entries are
        // part of the sent request.
        gpsInParam.getListParams().add(gpsInParam.getMapParams());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("arguments", gpsInParam.getListParams());
        OkHttpUtils.post(ConnactionConfig.GET_TASK_DETAIL, params, new GGCallback<BaseResult>(new GsonParser(BaseResult.class)) {
            @Override
            public void onResponse(BaseResult baseResult) {
                // Only the first result is used. A null or empty list closes the dialog and leaves
                // every view unchanged.
                List<Map<String, Object>> resultMapList = baseResult.getResults();
                if (resultMapList != null && resultMapList.size() > 0) {
                    Map<String, Object> resultMap = resultMapList.get(0);
                    Map<String, Object> stationInfo = (Map<String, Object>) resultMap.get("stationInfo");
                    Map<String, Object> sourceInfo = (Map<String, Object>) resultMap.get("sourceInfo");
                    Map<String, Object> taskInfo = (Map<String, Object>) resultMap.get("taskInfo");
                    Map<String, Object> orderInfo = (Map<String, Object>) resultMap.get("orderInfo");
                    Map<String, Object> loadInfoMap = (Map<String, Object>) resultMap.get("loadInfo");
                    // loadInfo is assigned before the task is built, so setData sees the load
                    // details from the same response.
                    loadInfo = BeanMapConverts.convert(loadInfoMap, YsTransportLoadInfo.class);
                    // Order number and source default to "" when orderInfo is absent. setData's
                    // equals on the source then compares an empty string.
                    String orderNo = "";
                    String source = "";
                    if (orderInfo != null) {
                        orderNo = (String) orderInfo.get("ordNo");
                        source = (String) orderInfo.get("source");
                    }
                    transportTask = BeanMapConverts.convert(taskInfo, CurrentTransportTask.class);
                    transportTask.setOrderNo(orderNo);
                    transportTask.setSource(source);
                    // convert gives an empty task, not null, for a missing taskInfo.
                    if (taskInfo != null) {
                        // Station and source names are copied from their nested maps onto the
                        // task, so setData and the map intent read everything from one object.
                        transportTask.setStationCityName((String) stationInfo.get("stationCityName"));
                        transportTask.setSourceCityName((String) sourceInfo.get("sourceCityName"));
                        transportTask.setSourceCategory((String) sourceInfo.get("sourceCategory"));
                        transportTask.setStationName((String) stationInfo.get("stationName"));
                        transportTask.setSourceName((String) sourceInfo.get("sourceName"));
                        // setData closes the loading dialog as its last step, so this branch needs
                        // no closeLoadDialog call of its own.
                        setData();
                    } else {
                        closeLoadDialog();
                    }

                } else {
                    closeLoadDialog();
                }
            }

            @Override
            public void onFailure(IOException e) {
                // Closes the dialog before handing the error to the base callback's failure
                // handling.
                closeLoadDialog();
                super.onFailure(e);
            }
        });
    }

    /**
     * Runs from the response callback once transportTask is built. It writes every view from
     * transportTask and loadInfo, then closes the dialog.
     */
    private void setData() {
        LogUtils.d("数据设置");
        txt_orderid.setText("运单号：" + transportTask.getOrderNo());
        // State "1" is the one the status switch below labels as awaiting loading.
        if (transportTask.getTaskState().equals("1")) {
            // For sources other than the one checked here, only the load time and the source name
            // are written. The station, price, unit and planned unload views keep their layout
            // values.
            if (!transportTask.getSource().equals("好气网")) {
                txt_time.setText("计划装车时间:" + Utils.formatDateTimeMDHM(transportTask.getPlanLoadDate() + transportTask.getPlanLoadTime()));
                txt_xianlu.setText(transportTask.getSourceName());
            } else {
                txt_xianlu.setText(transportTask.getSourceName() + "-" + transportTask.getStationName());
                txt_time.setText("计划装/卸时间:" + Utils.formatDateTimeMDHM(transportTask.getPlanLoadDate() + transportTask.getPlanLoadTime())
                        + "—" + Utils.formatDateTimeMDHM(transportTask.getPlanUnloadDate() + transportTask.getPlanUnloadTime()));
                txt_xieqi.setText(transportTask.getStationName());
                txt_price.setText(transportTask.getRefUnitPrice());
                String refAmtMode = transportTask.getRefAmtMode();
                // Mode "1" selects the per-ton-kilometre unit label. Any other mode is appended
                // as-is, e.g. mode "2" gives " 元/2", and null gives " 元/null".
                if ("1".equals(refAmtMode)) {
                    txt2.setText(" 元/吨公里");
                } else {
                    txt2.setText(" 元/" + refAmtMode);
                }
                txt_arrfac.setText(Utils.formatDateTime(transportTask.getPlanUnloadDate() + transportTask.getPlanUnloadTime()));
            }
            // State "1" hides the unload button, and every other state hides the load button.
            // Enabling is decided separately further down.
            btn_xieche.setVisibility(View.GONE);
        } else {
            txt_xianlu.setText(transportTask.getSourceName()+"-"+transportTask.getStationName());
            txt_time.setText("计划装/卸时间:" + Utils.formatDateTimeMDHM(transportTask.getPlanLoadDate() + transportTask.getPlanLoadTime()) + "—" + Utils.formatDateTimeMDHM(transportTask.getPlanUnloadDate() + transportTask.getPlanUnloadTime()));
            btn_zhuangche.setVisibility(View.GONE);
            txt_xieqi.setText(transportTask.getStationName());
            txt_price.setText(transportTask.getRefUnitPrice());
            String refAmtMode = transportTask.getRefAmtMode();
            if ("1".equals(refAmtMode)) {
                txt2.setText(" 元/吨公里");
            } else {
                txt2.setText(" 元/" + refAmtMode);
            }
            txt_arrfac.setText(Utils.formatDateTime(transportTask.getPlanUnloadDate() + transportTask.getPlanUnloadTime()));
        }
        // String concatenation prints "null" for any missing truck, driver or route field.
        txt_toupai.setText("车头：" + transportTask.getTruckTouNo() + "/车拍：" + transportTask.getTruckPaiNo());
        curorder_txt_driver.setText("司机：" + transportTask.getDriverName() + "/押运员：" + transportTask.getSupercargoName());
        curorder_txt_line.setText("指定路线：" + transportTask.getStandardRouteName() + "/标准重车里程(km)：" + transportTask.getStandardMileage());
        txt_lngorder.setText(transportTask.getSourceOrdId());
        txt_qiyuan.setText(transportTask.getSourceName());
        txt_tuoyun.setText(transportTask.getCreatCustomerName());
        txt_chengyun.setText(transportTask.getProviderName());
        // A non-empty weight must parse as a number, or this throws. For example, "18000" shows
        // txt_fenxie, while "20000" or a null or empty weight hides it.
        if (StringUtils.isNotEmpty(transportTask.getPlanLoadWeight()) && Double.parseDouble(transportTask.getPlanLoadWeight()) < 20000) {
            txt_fenxie.setVisibility(View.VISIBLE);
        } else {
            txt_fenxie.setVisibility(View.GONE);
        }
        // A null weight shows empty text. Any other value, including "", is shown as the raw
        // string.
        if (transportTask.getPlanLoadWeight() != null) {
            txt_zhongliang.setText(transportTask.getPlanLoadWeight());
        } else {
            txt_zhongliang.setText("");
        }

        txt_tihao.setText("任务编号：" + transportTask.getDispatchNo());
        // txt_arrtime uses the planned load date and time, while txt_arrfac above uses the planned
        // unload date and time.
        txt_arrtime.setText(Utils.formatDateTime(transportTask.getPlanLoadDate() + transportTask.getPlanLoadTime()));
        // The reference time is shown with an hours suffix, e.g. "4" gives "4小时".
        txt_yache.setText(transportTask.getRefSupTime() + "小时");

        // Maps each state code to a three-character label with one character per line. "4" and
        // "4I" share a label, as do "9A" and "9B". Codes not listed leave the text as laid out.
        switch (transportTask.getTaskState()) {
            case "1":
                txt_status.setText("待\n装\n车");
                break;
            case "2":
                txt_status.setText("待\n卸\n车");
                break;
            case "3":
                txt_status.setText("待\n分\n卸");
                break;
            case "4":
                txt_status.setText("待\n对\n账");
                break;
            case "4I":
                txt_status.setText("待\n对\n账");
                break;
            case "5":
                txt_status.setText("待\n初\n核");
                break;
            case "6":
                txt_status.setText("待\n复\n核");
                break;
            case "7":
                txt_status.setText("待\n支\n付");
                break;
            case "8":
                txt_status.setText("待\n收\n款");
                break;
            case "9":
                txt_status.setText("待\n评\n价");
                break;
            case "10":
                txt_status.setText("已\n取\n消");
                break;
            case "11":
                txt_status.setText("已\n完\n成");
                break;
            case "99":
                txt_status.setText("已\n过\n期");
                break;
            case "9A":
                txt_status.setText("已\n评\n价");
                break;
            case "9B":
                txt_status.setText("已\n评\n价");
                break;
        }
        // Only "1" enables loading, and "2" or "3" enable unloading. Every other state disables
        // both, so a button left visible above may still be disabled.
        if ("1".equals(transportTask.getTaskState())) {
            btn_zhuangche.setEnabled(true);
            btn_xieche.setEnabled(false);
        } else if ("2".equals(transportTask.getTaskState())) {
            btn_zhuangche.setEnabled(false);
            btn_xieche.setEnabled(true);
        } else if ("3".equals(transportTask.getTaskState())) {
            btn_zhuangche.setEnabled(false);
            btn_xieche.setEnabled(true);
        } else {
            btn_xieche.setEnabled(false);
            btn_zhuangche.setEnabled(false);
        }
        // Without loadInfo, the weight, time and evidence views keep their layout values.
        if (loadInfo != null) {
            LogUtils.d("重量：" + loadInfo.getLoadWeightMao() + ":" + loadInfo.getLoadWeightPi());
            String mao = loadInfo.getLoadWeightMao();
            String pi = loadInfo.getLoadWeightPi();
            String wei = loadInfo.getLoadWeight();
            // Gross and tare weights get a kilogram suffix, e.g. "35000" gives "35000公斤". Null or
            // empty gives "".
            txt_maozhong.setText(StringUtils.isEmpty(mao) ? "" : mao + "公斤");
            txt_pizhong.setText(StringUtils.isEmpty(pi) ? "" : pi + "公斤");
            // Net weight is written only when it is non-empty and not "0". Otherwise txt_jingzhong
            // keeps its previous text.
            if (StringUtils.isNotEmpty(loadInfo.getLoadWeight()) && !loadInfo.getLoadWeight().equals("0"))
                txt_jingzhong.setText(StringUtils.isEmpty(wei) ? "" : wei + "公斤");
            txt_daochang.setText(Utils.formatDateTime(loadInfo.getArriveDate() + loadInfo.getArriveTime()));
            txt_start.setText(Utils.formatDateTime(loadInfo.getLoadBeginDate() + loadInfo.getLoadBeginTime()));
            txt_end.setText(Utils.formatDateTime(loadInfo.getLoadEndDate() + loadInfo.getLoadEndTime()));
            txt_leave.setText(Utils.formatDateTime(loadInfo.getLeaveDate() + loadInfo.getLeaveTime()));
            // The image is loaded from the base path plus this value. The click opens
            // ImageActivity with only the relative value in the "img" extra.
            final String loadEvidence = loadInfo.getLoadEvidence();
            if (StringUtils.isNotEmpty(loadEvidence)) {
                OkHttpUtils.loadImg(ConnactionConfig.IMG_BASE_PATH + loadEvidence, img_bnangdan);
                img_bnangdan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CurrentOrderActivity.this, ImageActivity.class);
                        intent.putExtra("img", loadEvidence);
                        startActivity(intent);
                    }
                });
            }
        }
        // Closes the dialog opened by getData once every view is written.
        closeLoadDialog();
    }

    /**
     * Shows the loading dialog first, so every branch below must close it or hand off to a path
     * that does.
     */
    public void getData() {
        showLoadingDialog();
        // The key read here is lowercase "taskid". The extras this screen sends use "taskId".
        taskId = getIntent().getStringExtra("taskid");
        if (DeviceUtils.isNetworkAvailable(this)) {
            LogUtils.d("网络正常");
            getTaskDetail(taskId);
        } else {
            // When offline, no request is made and transportTask stays null, so the action buttons
            // have no task to read.
            ToastUtils.showL(this, R.string.net_error);
            closeLoadDialog();
        }
    }
}
