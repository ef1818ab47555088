/*
 * Shows two lists in one pull-to-refresh ListView and sends the dispatch and cancel requests made
 * from them. A radio group switches the field mode: mode 1 loads paged YsPaiCheng rows into
 * mListItems for mAdapter, and mode 2 loads the whole CurrentTihuo list into tihuolist for
 * tihuoAdapter. Every load or submit wraps its fields the same way: a BaseParam map goes into its
 * list, and the list is posted under "arguments". Picker results come back through
 * onActivityResult and go to the adapter of the visible mode. Successful submits reload through
 * refreshContent, which again depends on mode and currentPage.
 */
package com.renvanix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.utils.CollectionUtils;
import com.android.utils.MapUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;
import com.renvanix.activity.CYSMainActivity;
import com.renvanix.activity.MyApplication;
import com.renvanix.adapter.InprogressPaichengAdapter;
import com.renvanix.adapter.TihuoFragmentAdapter;
import com.renvanix.base.BaseResult;
import com.renvanix.base.CYSBaseActivity;
import com.renvanix.base.RefreshableFragment;
import com.renvanix.callback.GGCallback;
import com.renvanix.entity.CurrentTihuo;
import com.renvanix.entity.YsPaiCheng;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.ToastUtils;
import com.renvanix.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implements RefreshableFragment so that refreshContent can reload whichever list the mode field
 * currently selects.
 */
public class ZhixingFragment extends Fragment implements RefreshableFragment {
    private PullToRefreshListView mPullRefreshListView;// 刷新的listView
    /**
     * Handed to mAdapter when it is built, and again through refreshData after each load; cleared
     * only when a load runs with currentPage at 1.
     */
    private LinkedList<YsPaiCheng> mListItems = new LinkedList<YsPaiCheng>();// 存多条运单的内容
    /**
     * Cleared and refilled on every mode 2 load; tihuoAdapter is built with this list and
     * afterwards only notified, so the rows are never passed to it a second time.
     */
    private LinkedList<CurrentTihuo> tihuolist = new LinkedList<CurrentTihuo>();// 提货单的内容
    private InprogressPaichengAdapter mAdapter;
    private TihuoFragmentAdapter tihuoAdapter;
    private ListView listview;

    /**
     * Used only by mode 1. Pull-up increments it; switching to mode 1 and refreshContent(true)
     * reset it to 1.
     */
    private int currentPage = 1;
    /**
     * Set only by the radio listener; read by onActivityResult, the pull handlers and
     * refreshContent to pick the list, adapter and request.
     */
    private int mode = 1;// 1:当前运单条目 2:当前的提货单条目
    private RadioButton rab_line1;
    private RadioButton rab_line2;

    /**
     * Set from the result of request 809 just before guanlianTihuo runs, which reads its ladingId.
     */
    private CurrentTihuo tihuo;
    private RadioGroup rdp_wenzi;// 运单/提货单的单选按钮组
    private CYSMainActivity cysMainActivity;

    /**
     * 获取实例
     */
    public static ZhixingFragment getInstance(CYSMainActivity cysMainActivity) {
        ZhixingFragment fragment = new ZhixingFragment();
        fragment.cysMainActivity = cysMainActivity;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 接收选择页面返回的结果，并更新当前运单或提货单条目
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // All values start empty, so result codes that fill only some of them pass empty strings
        // for the rest.
        String driverId = "", driverName = "", driverPhone = "", truckPaiId = "", truckPaiNo = "", truckTouId = "", truckTouNo = "", standardMileage = "";

        // 指派司机
        if (resultCode == 4444) {
            // Code 4444 carries the full driver and truck selection under named extras.
            Bundle bundle = data.getExtras();
            driverName = (String) bundle.get("driverName");
            driverPhone = (String) bundle.get("driverPhone");
            driverId = (String) bundle.get("driverId");
            truckPaiId = (String) bundle.get("truckPaiId");
            truckPaiNo = (String) bundle.get("truckPaiNo");
            truckTouId = (String) bundle.get("truckTouId");
            truckTouNo = (String) bundle.get("truckTouNo");
        } else if (resultCode == 4445) {
            Bundle bundle = data.getExtras();
            // Codes 4445 and 4446 return a key/value pair, which is placed in the driverId and
            // driverName slots and passed on in those positions.
            driverId = (String) bundle.get("key");
            driverName = (String) bundle.get("value");
        } else if (resultCode == 4446) {
            Bundle bundle = data.getExtras();
            driverId = (String) bundle.get("key");
            driverName = (String) bundle.get("value");
            // 选择推荐线路
        } else if (resultCode == 4447) {
            Bundle bundle = data.getExtras();
            // The route id and name travel in the driverId and driverName slots, so the adapter
            // receives them by position. For example, route "R1" named "East" arrives as driverId
            // "R1" and driverName "East", with standardMileage filled only for this code.
            driverId = (String) bundle.get("standardRouteId");
            driverName = (String) bundle.get("standardRouteName");
            standardMileage = (String) bundle.get("standardMileage");
        }
        // Request 809 with data does not use the values filled above; it reads its own extras
        // instead.
        if (requestCode == 809 && data != null) {
            // This local mode shadows the field and defaults to 2 when the extra is missing; only
            // 1 triggers the tihuo binding.
            int mode = data.getIntExtra("mode", 2);
            driverId = data.getStringExtra("driverId");
            // The "waybillId" extra is held in driverName and becomes the first argument of
            // guanlianTihuo, its waybillId parameter.
            driverName = data.getStringExtra("waybillId");
            truckTouId = data.getStringExtra("tractorId");
            truckPaiId = data.getStringExtra("semitrailerId");
            if (mode == 1) {
                tihuo = (CurrentTihuo) data.getSerializableExtra("data");
                guanlianTihuo(driverName, driverId, truckTouId, truckPaiId);
            } else {
                // Any other mode value from this result only asks mAdapter to run checkRepeat.
                mAdapter.checkRepeat();
            }
        } else if (requestCode != 809 && data != null) {
        LogUtils.d("当钱模式" + (this.mode == 1 ? "运单" : "提货单"));
        // Picker results go to the adapter of the visible list; a picker closed without a choice
        // returns no data and changes nothing.
        if (this.mode == 1) {
            // The mode 1 adapter takes eight values including standardMileage; the mode 2 adapter
            // below takes the same values without it.
            mAdapter.updateCurrentValue(driverId, driverName, driverPhone, truckPaiId, truckPaiNo, truckTouId, truckTouNo, standardMileage);
        } else if (this.mode == 2) {
            LogUtils.d("driverId" + driverId + "driverName" + driverName + "driverPhone" + driverPhone + "truckPaiId" + truckPaiId + "truckPaiNo" + truckPaiNo + "truckTouId" + truckTouId + "truckTouNo" + truckTouNo);

            tihuoAdapter.updateCurrentValue(driverId, driverName, driverPhone, truckPaiId, truckPaiNo, truckTouId, truckTouNo);
        }
        }


    }

    /**
     * Posts a dispatch that links the field tihuo to a waybill, driver, tractor and semitrailer;
     * tihuo must be set first, as onActivityResult does. On success the current list reloads
     * through refreshContent(true).
     */
    private void guanlianTihuo(String waybillId, String driverId, String tractorId, String semitrailerId) {
        ((CYSBaseActivity) getActivity()).showLoadingDialog();
        // 网络共用参数Map
        BaseParam gpsInParam = new BaseParam();

        // 设备流水号
        gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());

        // 重要参数Map
        Map<String, Object> taskMap = new HashMap<String, Object>();
        // Ids may arrive as decimal text and are parsed as double then cast, so "7.0" is sent as
        // 7. Text that is not numeric throws NumberFormatException before any request is made.
        taskMap.put("ladingId", (int) Double.parseDouble(tihuo.getLadingId()));
        taskMap.put("waybillId", waybillId);
        taskMap.put("driverId", (int) Double.parseDouble(driverId));
        taskMap.put("tractorId", tractorId);
        taskMap.put("semitrailerId", semitrailerId);
        gpsInParam.getMapParams().put("dispatch", taskMap);
        // The map becomes the single element of the list, giving a body shaped like
        // {"arguments":[{"deviceFlow":..., "dispatch":...}]}; the other requests here use the same
        // shape.
        gpsInParam.getListParams().add(gpsInParam.getMapParams());

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("arguments", gpsInParam.getListParams());

        OkHttpUtils.post(ConnactionConfig.GUANLIAN_TIHUO, params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {
            @Override
            public void onResponse(BaseResult t) {
                // The response can arrive after the fragment is detached, when getActivity returns
                // null, so the dialog is closed only while an activity is attached.
                if (ZhixingFragment.this.getActivity() != null)
                    ((CYSBaseActivity) ZhixingFragment.this.getActivity()).closeLoadDialog();
                super.onResponse(t);
                // Success is decided by comparing the state with Common.SUCCESS_CODE; any other
                // state shows the server's description after the failure text.
                if (t.getState().equals(Common.SUCCESS_CODE)) {
                    refreshContent(true);
                    ToastUtils.showL(MyApplication.context, "提交成功");
                } else {
                    ToastUtils.showL(MyApplication.context, "提交失败" + t.getStateDescribe());
                }
            }

            @Override
            public void onFailure(IOException e) {
                super.onFailure(e);
                ToastUtils.showL(MyApplication.context, "提交失败");
                if (ZhixingFragment.this.getActivity() != null)
                    ((CYSBaseActivity) ZhixingFragment.this.getActivity()).closeLoadDialog();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout is not attached here and the returned view is
        // used as the fragment's view.
        View view = inflater.inflate(R.layout.inprogress_paicheng_fragment, null);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.inprogress_pull_refresh_list);

        rdp_wenzi = (RadioGroup) view.findViewById(R.id.main_rdg_order);

        rab_line1 = (RadioButton) view.findViewById(R.id.main_rad_line1);
        rab_line2 = (RadioButton) view.findViewById(R.id.main_rad_line2);
        // Each selection sets mode, keeps rab_line1 and rab_line2 in step with it, and loads the
        // matching list.
        rdp_wenzi.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 一点击RadioGroup中的按钮，就获取
                RadioButton radioButton = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                // Switches on the ids main_rad_yundan1 and main_rad_yundan2; rab_line1 and
                // rab_line2 are separate buttons that are only checked to match.
                switch (radioButton.getId()) {
                    case R.id.main_rad_yundan1:
                        // 进当前运单
                        LogUtils.d("进当前运单");
                        rab_line1.setChecked(true);
                        rab_line2.setChecked(false);
                        mode = 1;
                        // Resetting to page 1 makes initData clear the old rows instead of
                        // appending to them.
                        currentPage = 1;
                        initData();
                        break;
                    case R.id.main_rad_yundan2:
                        // 进当前提货单
                        LogUtils.d("进当前提货单");
                        rab_line1.setChecked(false);
                        rab_line2.setChecked(true);
                        mode = 2;
                        // Mode 2 has no paging, so currentPage is left as it is.
                        initTihuoData();
                        break;
                }
            }
        });
        // OnRefreshListener2 gives separate pull-up and pull-down callbacks; Mode.BOTH, set below,
        // enables both directions.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The current time, formatted as an abbreviated date and time, becomes the
                // last-updated label.
                String label = DateUtils.formatDateTime(MyApplication.context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 加载上拉加载更多
                ILoadingLayout startLabels = refreshView.getLoadingLayoutProxy(true, false);
                startLabels.setPullLabel("上拉加载更多...");
                startLabels.setRefreshingLabel("正在载入...");
                startLabels.setReleaseLabel("放开刷新...");
                startLabels.setLastUpdatedLabel(label);
                // In mode 1, pull-up fetches the next page and appends it: currentPage 2 becomes
                // 3. Mode 2 reloads the whole list because it is not paged.
                if (ZhixingFragment.this.mode == 1) {
                    currentPage++;
                    initData();
                } else if (ZhixingFragment.this.mode == 2) {
                    initTihuoData();
                }

            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                String label = DateUtils.formatDateTime(MyApplication.context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                ILoadingLayout startLabels = refreshView.getLoadingLayoutProxy(true, false);
                startLabels.setPullLabel("下拉刷新...");
                startLabels.setRefreshingLabel("正在载入...");
                startLabels.setReleaseLabel("放开刷新...");
                startLabels.setLastUpdatedLabel(label);

                // Passing true resets mode 1 to page 1, so pull-down replaces the rows instead of
                // adding to them.
                refreshContent(true);
            }
        });
        // 设置上拉和下拉的刷新
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Both adapters get this fragment and their backing list.
        mAdapter = new InprogressPaichengAdapter(this, mListItems);
        tihuoAdapter = new TihuoFragmentAdapter(this, tihuolist);
        // Matches the "history" requestType sent by initTihuoData.
        tihuoAdapter.setRequestType("history");

        // The first load always runs in mode 1 with page 1; its response also sets mAdapter on the
        // list.
        initData(); // 初始化当前运单的获取数据

        listview = mPullRefreshListView.getRefreshableView();
        // Set here as well, so the list has an adapter before the first response arrives.
        listview.setAdapter(mAdapter);// 设置运单的InprogressPaichengAdapter

        return view;
    }

    /**
     * 初始化的数据
     */
    private void initData() {
        ((CYSBaseActivity) getActivity()).showLoadingDialog();
        // 网络共用参数Map
        BaseParam gpsInParam = new BaseParam();

        // 设备流水号
        gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());

        // 重要参数Map
        Map<String, Object> taskMap = new HashMap<String, Object>();
        taskMap.put("currentPage", currentPage);
        taskMap.put("recordsOfPage", Common.recordsOfPage);
        gpsInParam.getMapParams().put("pageUtils", taskMap);
        gpsInParam.getListParams().add(gpsInParam.getMapParams());

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("arguments", gpsInParam.getListParams());

        OkHttpUtils.post(ConnactionConfig.GET_PROVIDER_RE_SCHEDULE_LIST, params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {
            @Override
            public void onResponse(BaseResult baseResult) {
                if (ZhixingFragment.this.getActivity() != null)
                    ((CYSBaseActivity) ZhixingFragment.this.getActivity()).closeLoadDialog();
                LogUtils.w("HomeFragment.post.response");
                List<Map<String, Object>> resultMapList = baseResult.getResults();
                // Page 1 drops the old rows, also when the server returned none, so an empty
                // first page empties the list. Later pages are added to the end of the list.
                if (currentPage == 1) {
                    mListItems.clear();
                }
                if (CollectionUtils.isNotEmpty(resultMapList)) {
                    // Only the first result entry is read; its "datalist" value holds the rows of
                    // this page.
                    List<Map<String, Object>> datalist = (List<Map<String, Object>>) resultMapList.get(0).get("datalist");
                    if (CollectionUtils.isNotEmpty(datalist)) {
                        for (Map<String, Object> dataMap : datalist) {
                            YsPaiCheng js = new YsPaiCheng();
                            // Missing keys become "" through the default argument; the fields
                            // taskState, taskStateEnmu and unloadRelationshipFlag below use the
                            // form without a default.
                            js.setDriverId(MapUtils.getString(dataMap, "driverId", ""));
                            js.setDriverName(MapUtils.getString(dataMap, "driverName", ""));
                            js.setDriverPhone(MapUtils.getString(dataMap, "driverPhone", ""));
                            js.setSupercargoName(MapUtils.getString(dataMap, "supercargoName", ""));
                            js.setSupercargoPhone(MapUtils.getString(dataMap, "supercargoPhone", ""));
                            js.setSupercargoId(MapUtils.getString(dataMap, "supercargoId", ""));
                            // 线路表信息
                            js.setStandardRouteName(MapUtils.getString(dataMap, "standardRouteName", ""));
                            js.setStandardRouteId(MapUtils.getString(dataMap, "standardRouteId", ""));
                            js.setStandardMileage(MapUtils.getString(dataMap, "standardMileage", ""));
                            js.setSourceId(MapUtils.getString(dataMap, "sourceId", ""));
                            js.setStationSid(MapUtils.getString(dataMap, "stationSid", ""));
                            js.setSource(MapUtils.getString(dataMap, "source", ""));
                            // 车牌和车头绑定关系表
                            js.setCheTou(MapUtils.getString(dataMap, "truckTouNo", ""));
                            js.setCheTouId(MapUtils.getString(dataMap, "truckTouId", ""));
                            js.setChePai(MapUtils.getString(dataMap, "truckPaiNo", ""));
                            js.setChePaiId(MapUtils.getString(dataMap, "truckPaiId", ""));

                            js.setReleaseMode(MapUtils.getString(dataMap, "releaseMode", ""));

                            js.setOrdNo(MapUtils.getString(dataMap, "ordNo", ""));
                            js.setTaskId(MapUtils.getString(dataMap, "taskId", ""));
                            js.setSourceOrdId(MapUtils.getString(dataMap, "sourceOrdId", ""));
                            js.setTaskNo(MapUtils.getString(dataMap, "taskNo", ""));
                            js.setDispatchNo(MapUtils.getString(dataMap, "dispatchNo", ""));

                            js.setTaskState(MapUtils.getString(dataMap, "taskState"));
                            js.setTaskStateEnmu(MapUtils.getString(dataMap, "taskStateEnmu"));

                            js.setUnloadRelationshipFlag(MapUtils.getString(dataMap, "unloadRelationshipFlag"));
                            // The raw list value is stored as it is, through an unchecked cast to
                            // ArrayList.
                            js.setUnloadRelationships((ArrayList) dataMap.get("unloadRelationships"));

                            js.setFromName(MapUtils.getString(dataMap, "sourceName", ""));
                            js.setToName(MapUtils.getString(dataMap, "stationName", ""));

                            // Display times are the planned load and unload times with every "/"
                            // replaced by "-"; the unchanged values are also stored below.
                            js.setFromTime(Common.replace(MapUtils.getString(dataMap, "planLoadTime", ""), "/", "-"));
                            js.setToTime(Common.replace(MapUtils.getString(dataMap, "planUnloadTime", ""), "/", "-"));
                            js.setRefUnitPrice(MapUtils.getString(dataMap, "refUnitPrice", ""));
                            js.setRefAmtMode(MapUtils.getString(dataMap, "refAmtMode", ""));
                            js.setRefKm(MapUtils.getString(dataMap, "refKm", ""));
                            js.setPlanLoadTime(MapUtils.getString(dataMap, "planLoadTime", ""));
                            js.setPlanUnloadTime(MapUtils.getString(dataMap, "planUnloadTime", ""));
                            js.setPlanLoadWeight(MapUtils.getString(dataMap, "planLoadWeight", ""));
                            mListItems.add(js);
                        }
                    }
                }
                // The adapter is set again because mode 2 may have put tihuoAdapter on the same
                // ListView.
                mAdapter.refreshData(mListItems);
                listview.setAdapter(mAdapter);
                // Ends the pull animation; the failure path below calls it as well, so a failed
                // load does not leave the list stuck refreshing.
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onFailure(IOException e) {
                mPullRefreshListView.onRefreshComplete();
                super.onFailure(e);
                if (ZhixingFragment.this.getActivity() != null)
                    ((CYSBaseActivity) ZhixingFragment.this.getActivity()).closeLoadDialog();
            }
        });
    }

    /**
     * 直接提交车辆排程
     */
    public void updatePaiCheng(String chePaiId, String chePaiNo, String cheTouId, String cheTouNo, String driverId,
                               String driverName, String driverPhone, String taskId, String supercargoId, String standardRouteId, String standardRouteName, String standardMileage) {
        // 网络共用参数Map
        BaseParam gpsInParam = new BaseParam();

        // 设备流水号
        gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());

        // 重要参数Map
        Map<String, Object> taskInfoMap = new HashMap<String, Object>();
        taskInfoMap.put("taskId", taskId);
        // driverId must be numeric text; "12.0" is sent as the integer 12.
        taskInfoMap.put("driverId", (int) Double.parseDouble(driverId));
        taskInfoMap.put("driverName", driverName);
        taskInfoMap.put("driverPhone", driverPhone);
        taskInfoMap.put("truckTouId", cheTouId);
        taskInfoMap.put("truckTouNo", cheTouNo);
        taskInfoMap.put("truckPaiId", chePaiId);
        taskInfoMap.put("truckPaiNo", chePaiNo);
        // String.replace removes every ".0", so "15.0" becomes "15".
        taskInfoMap.put("supercargoId", supercargoId.replace(".0", ""));

        taskInfoMap.put("standardRouteId", standardRouteId.replace(".0", ""));
        taskInfoMap.put("standardRouteName", standardRouteName);
        taskInfoMap.put("standardMileage", Utils.unitConversion2(standardMileage));

        gpsInParam.getMapParams().put("taskInfo", taskInfoMap);
        gpsInParam.getListParams().add(gpsInParam.getMapParams());

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("arguments", gpsInParam.getListParams());

        OkHttpUtils.post(ConnactionConfig.CONFIRM_SCHEDULE, params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {

            @Override
            public void onFailure(IOException e) {
                ToastUtils.showL(MyApplication.context, "提交失败");
            }

            @Override
            public void onResponse(BaseResult t) {
                if (t.getState().equals(Common.SUCCESS_CODE)) {
                    ToastUtils.showL(MyApplication.context, "提交成功");

                    // The item is disabled before the reload, which restarts the list from page 1.
                    mAdapter.disableCurrentItem();
                    refreshContent(true);
                    CYSMainActivity.updateCount();
                } else {
                    ToastUtils.showL(MyApplication.context, "提交失败," + t.getStateDescribe());
                }
            }
        });
    }

    /**
     * 初始化提货单的数据
     */
    private void initTihuoData() {
        ((CYSBaseActivity) getActivity()).showLoadingDialog();
        // 网络共用参数Map
        BaseParam gpsInParam = new BaseParam();

        // 设备流水号
        Map<String, Object> taskMap = Common.getDeviceParamMap();
        taskMap.put("requestType", "history");
        taskMap.put("ladingNo", "");
        gpsInParam.getMapParams().put("deviceFlow", taskMap);
        gpsInParam.getListParams().add(gpsInParam.getMapParams());

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("arguments", gpsInParam.getListParams());

        OkHttpUtils.post(ConnactionConfig.CURRENT_TIHUO_ORDER, params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {

            @Override
            public void onResponse(BaseResult baseResult) {
                if (ZhixingFragment.this.getActivity() != null)
                    ((CYSBaseActivity) ZhixingFragment.this.getActivity()).closeLoadDialog();
                List<Map<String, Object>> resultMapList = baseResult.getResults();
                // The lading list is not paged. Every load replaces the whole list, and an empty
                // or null result empties it.
                tihuolist.clear();
                if (resultMapList != null && resultMapList.size() > 0) {
                    for (Map<String, Object> resultMap : resultMapList) {
                        // Each result entry must hold all three maps; if any one is absent, the
                        // get calls below throw NullPointerException.
                        Map<String, Object> ladingInfo = (Map) resultMap.get("ladingInfo");
                        Map<String, Object> loadingInfo = (Map) resultMap.get("loadingInfo");
                        Map<String, Object> dispatchInfo = (Map) resultMap.get("dispatchInfo");
                        CurrentTihuo tihuo = new CurrentTihuo();
                        // Concatenating with "" keeps the numeric text as it was parsed, e.g. a
                        // Double 7.0 gives "7.0". This is why later code parses these ids with
                        // Double.parseDouble and casts them to int.
                        tihuo.setLadingId(ladingInfo.get("ladingId") + "");
                        tihuo.setLadingNo((String) ladingInfo.get("ladingNo"));
                        tihuo.setStatus((String) ladingInfo.get("status"));
                        tihuo.setRequestLoadingTime((String) loadingInfo.get("requestLoadingTime"));
                        tihuo.setId(loadingInfo.get("id") + "");
                        tihuo.setSourceName((String) loadingInfo.get("sourceName"));
                        tihuo.setLoadingEndTime((String) loadingInfo.get("loadingEndTime"));
                        tihuo.setSuttle((String) loadingInfo.get("suttle"));
                        tihuo.setTractorPlate((String) dispatchInfo.get("tractorPlate"));
                        tihuo.setSemitrailerPlate((String) dispatchInfo.get("semitrailerPlate"));
                        tihuo.setDriverName((String) dispatchInfo.get("driverName"));
                        tihuo.setDispatchInfoid(dispatchInfo.get("id") + "");
                        if (tihuolist != null)
                            tihuolist.add(tihuo);
                    }
                }
                // The list view is switched to tihuoAdapter before it is notified, replacing
                // mAdapter if mode 1 was showing.
                listview.setAdapter(tihuoAdapter);
                tihuoAdapter.notifyDataSetChanged();
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onFailure(IOException e) {
                mPullRefreshListView.onRefreshComplete();
                super.onFailure(e);
                if (ZhixingFragment.this.getActivity() != null)
                    ((CYSBaseActivity) ZhixingFragment.this.getActivity()).closeLoadDialog();
            }
        });

    }

    /**
     * Sends the driver, tractor and semitrailer for one tihuo dispatch. Its ids go both in the
     * body and in the path: ladingId "7.0" and dispatch id "3.0" add "7/3" to the URL. On success
     * it disables the current item and reloads.
     */
    public void submitTihuoPaiCheng(String chePaiId, String chePaiNo, String cheTouId, String cheTouNo, String driverId, CurrentTihuo tihuo) {
        // 网络共用参数Map
        BaseParam gpsInParam = new BaseParam();

        // 设备流水号
        gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());

        // 重要参数Map
        Map<String, Object> taskInfoMap = new HashMap<String, Object>();
        // Each id must be numeric text; a value such as "" throws NumberFormatException before the
        // post.
        taskInfoMap.put("id", (int) Double.parseDouble(tihuo.getDispatchInfoid()));
        taskInfoMap.put("driverId", (int) Double.parseDouble(driverId));
        taskInfoMap.put("ladingId", (int) Double.parseDouble(tihuo.getLadingId()));
        taskInfoMap.put("tractorId", cheTouId);
        taskInfoMap.put("tractorLicensePlate", cheTouNo);
        taskInfoMap.put("semitrailerId", chePaiId);
        taskInfoMap.put("semitrailerLicensePlate", chePaiNo);

        gpsInParam.getMapParams().put("dispatch", taskInfoMap);
        gpsInParam.getListParams().add(gpsInParam.getMapParams());

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("arguments", gpsInParam.getListParams());

        OkHttpUtils.post(ConnactionConfig.TIHUO_CYSZHIPAI + (int) Double.parseDouble(tihuo.getLadingId()) + "/" + (int) Double.parseDouble(tihuo.getDispatchInfoid()), params,
                new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {

                    @Override
                    public void onResponse(BaseResult t) {
                        super.onResponse(t);
                        if (t.getState().equals(Common.SUCCESS_CODE)) {
                            ToastUtils.showL(MyApplication.context, "提交成功");

                            tihuoAdapter.disableCurrentItem();
                            refreshContent(true);
                        } else {
                            ToastUtils.showL(MyApplication.context, "提交失败," + t.getStateDescribe());
                        }
                    }

                    @Override
                    public void onFailure(IOException e) {
                        super.onFailure(e);
                        ToastUtils.showL(MyApplication.context, "提交失败");
                    }
                });
    }

    /**
     * Cancels one tihuo with a reason through OkHttpUtils.method instead of post. The body holds
     * only cancelReason, with no device parameters, and ladingID is appended to the URL exactly as
     * given, without parsing.
     */
    public void quxiao(String ladingID, String reason) {
        ((CYSBaseActivity) getActivity()).showLoadingDialog();
        // 网络共用参数Map
        BaseParam gpsInParam = new BaseParam();

        // 重要参数Map
        gpsInParam.getMapParams().put("cancelReason", reason);
        gpsInParam.getListParams().add(gpsInParam.getMapParams());

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("arguments", gpsInParam.getListParams());

        OkHttpUtils.method(ConnactionConfig.QUXIAO_TIHUO + ladingID, params,
                new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {

                    @Override
                    public void onResponse(BaseResult t) {
                        super.onResponse(t);
                        if (ZhixingFragment.this.getActivity() != null)
                            ((CYSBaseActivity) ZhixingFragment.this.getActivity()).closeLoadDialog();
                        if (t.getState().equals(Common.SUCCESS_CODE)) {
                            ToastUtils.showL(MyApplication.context, "提交成功");

                            // Reloads the list of the current mode so the cancelled entry is shown
                            // with its new data.
                            refreshContent(true);
                        } else {
                            ToastUtils.showL(MyApplication.context, "提交失败," + t.getStateDescribe());
                        }
                    }

                    @Override
                    public void onFailure(IOException e) {
                        super.onFailure(e);
                        if (ZhixingFragment.this.getActivity() != null)
                            ((CYSBaseActivity) ZhixingFragment.this.getActivity()).closeLoadDialog();
                        ToastUtils.showL(MyApplication.context, "提交失败");
                    }
                });
    }

    @Override
    public void refreshContent(boolean needClear) {
        if (mode == 1) {
            if (needClear) {
                CYSMainActivity.updateCount();
                currentPage = 1;
            }
            initData();
        } else if (mode == 2) {
            initTihuoData();
        }
    }

    @Override
    public void onStop() {
        // Closes any loading dialog still open when the fragment stops.
        super.onStop();
        ((CYSBaseActivity) getActivity()).closeLoadDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so analytics time each visit
        // to this screen.
        MobclickAgent.onPageStart("ZhingxingScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ZhingxingScreen");
    }
}
