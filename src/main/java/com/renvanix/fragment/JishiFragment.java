/*
 * Shows two pull-to-refresh lists that a SegmentView switches between. The field position selects
 * which list is visible and which loader refreshContent runs. Segment 0 posts device and customer
 * data to the bidding-list endpoint, turns each entry of the reply's "taskCompeteList" into a
 * YsJiShi, and appends it to the list its adapter shares. Segment 1's loader only empties its
 * list. onResume reloads the current segment with a clear and brackets the page for analytics with
 * onPause.
 */
package com.renvanix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.utils.CollectionUtils;
import com.android.utils.MapUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;
import com.renvanix.activity.CYSMainActivity;
import com.renvanix.activity.MyApplication;
import com.renvanix.adapter.JiShiAdapter;
import com.renvanix.adapter.JiShiZaidanAdapter;
import com.renvanix.base.BaseResult;
import com.renvanix.base.RefreshableFragment;
import com.renvanix.callback.GGCallback;
import com.renvanix.entity.YsJiShi;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.PreferenceUtils;
import com.renvanix.utils.ToastUtils;
import com.renvanix.view.SegmentView;
import com.umeng.analytics.MobclickAgent;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class JishiFragment extends Fragment implements RefreshableFragment {
    private PullToRefreshListView mPullRefreshListView;
    private PullToRefreshListView mZaidanPullRefreshListView;
    private JiShiAdapter mAdapter;
    private JiShiZaidanAdapter mZaidanAdapter;
    /**
     * Both adapters hold these same LinkedList objects and the callbacks fill them in place;
     * refreshContent(true) is what empties mListItems before a reload.
     */
    private LinkedList<YsJiShi> mListItems = new LinkedList<YsJiShi>();
    private LinkedList<YsJiShi> mZaidanListItems = new LinkedList<YsJiShi>();
    /**
     * Set only by the one-argument constructor; the framework's no-argument path leaves it null.
     */
    private CYSMainActivity cysMainActivity;
    //0-竞价需求  1-定价摘单
    private int position = 0;


    /**
     * The framework re-creates fragments through a public no-argument constructor, so this one has
     * to exist alongside the other.
     */
    public JishiFragment() {
    }

    public JishiFragment(CYSMainActivity cysMainActivity) {
        this.cysMainActivity = cysMainActivity;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Resetting to 0 on every new view makes it start on segment 0, which matches the
        // visibility set just below.
        position = 0;
        View view = inflater.inflate(R.layout.jishi_fragment, null);
        SegmentView segment_v = (SegmentView) view.findViewById(R.id.segment_v);
        segment_v.setSegmentText("竞价需求", 0);
        segment_v.setSegmentText("定价摘单", 1);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.jingjia_pull_refresh_list);
        // Only pull-up does work here: it relabels the header (start) layout with the current time
        // and calls initData, which appends to mListItems without clearing it.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(MyApplication.context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                ILoadingLayout startLabels = refreshView.getLoadingLayoutProxy(true, false); // 获取下拉头
                startLabels.setPullLabel("下拉刷新..."); // 刚下拉时显示的文字
                startLabels.setRefreshingLabel("正在载入..."); // 刷新的时候显示的文字
                startLabels.setReleaseLabel("放开刷新...");// 下拉到一定程度显示的文字
                startLabels.setLastUpdatedLabel(label);
                initData();
            }
        });
        // With pulling disabled, this list gets its data through refreshContent rather than
        // through gestures.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // The (false, true) proxy addresses only the footer (end) loading layout, so these labels
        // apply to pull-up.
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多数据");
        // This adapter takes the fragment itself, while the segment 1 adapter takes the activity.
        mAdapter = new JiShiAdapter(this, mListItems);
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setAdapter(mAdapter);
        mZaidanPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.zaidang_pull_refresh_list);
        // Initial visibility matches position 0; refreshContent sets it again on every switch.
        mPullRefreshListView.setVisibility(View.VISIBLE);
        mZaidanPullRefreshListView.setVisibility(View.GONE);
        mZaidanPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(MyApplication.context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                ILoadingLayout startLabels = refreshView.getLoadingLayoutProxy(true, false); // 获取下拉头
                startLabels.setPullLabel("下拉刷新..."); // 刚下拉时显示的文字
                startLabels.setRefreshingLabel("正在载入..."); // 刷新的时候显示的文字
                startLabels.setReleaseLabel("放开刷新...");// 下拉到一定程度显示的文字
                startLabels.setLastUpdatedLabel(label);
                initDataZaidan();
            }
        });
        // Both gestures are enabled on this list, but pull-down is a no-op and pull-up runs
        // initDataZaidan.
        mZaidanPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mZaidanPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        mZaidanPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中");
        mZaidanPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多数据");
        mZaidanAdapter = new JiShiZaidanAdapter(getActivity(), mZaidanListItems);
        ListView actualZaidanListView = mZaidanPullRefreshListView.getRefreshableView();
        actualZaidanListView.setAdapter(mZaidanAdapter);
        segment_v.setOnSegmentViewClickListener(new SegmentView.onSegmentViewClickListener() {
            @Override
            public void onSegmentViewClick(View v, int position) {
                // The qualified name is needed because the parameter shadows the field.
                // refreshContent(true) then clears mListItems and loads the chosen segment.
                JishiFragment.this.position = position;
                refreshContent(true);
            }
        });
        return view;
    }


    private void initData() {

        // The request nests as arguments: [ {deviceFlow, customerInfo: {customerId}} ], because
        // the map is added into the list params and that list is sent under "arguments".
        BaseParam gpsInParam = new BaseParam();
        gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
        Map<String, Object> customerInfoParams = new HashMap<>();
        // If no customer id has been stored, the preference lookup falls back to an empty string.
        String customerId = PreferenceUtils.getPrefString(MyApplication.context, "customerId", "");
        customerInfoParams.put("customerId", customerId);
        gpsInParam.getMapParams().put("customerInfo", customerInfoParams);

        gpsInParam.getListParams().add(gpsInParam.getMapParams());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("arguments", gpsInParam.getListParams());
        OkHttpUtils.post(ConnactionConfig.GET_JING_JIA_LIST, params,
                new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {

                    @Override
                    public void onFailure(IOException e) {
                        // Ending the refresh stops the loading indicator before the failure toast
                        // and log.
                        mPullRefreshListView.onRefreshComplete();
                        ToastUtils.showL(MyApplication.context, "获取竞价列表失败");
                        LogUtils.d("获取竞价列表失败");
                    }

                    @Override
                    public void onResponse(BaseResult baseResult) {
                        // Rows are parsed only when the state equals SUCCESS_CODE, and only from
                        // the first result map's "taskCompeteList".
                        if (baseResult.getState().equals(Common.SUCCESS_CODE)) {
                            List<Map<String, Object>> resultMapList = baseResult.getResults();
                            if (CollectionUtils.isNotEmpty(resultMapList)) {
                                List<Map<String, Object>> taskCompeteMapList = (List<Map<String, Object>>) resultMapList.get(0).get("taskCompeteList");
                                if (CollectionUtils.isNotEmpty(taskCompeteMapList)) {
                                    // Each entry becomes one YsJiShi, added after whatever the
                                    // list already holds.
                                    for (Map<String, Object> taskCompeteMap : taskCompeteMapList) {
                                        YsJiShi js = new YsJiShi();
                                        js.setPkId(MapUtils.getString(taskCompeteMap, "competeId"));//竞价的唯一标识
                                        js.setFromName(MapUtils.getString(taskCompeteMap, "sourceName"));
                                        js.setToName(MapUtils.getString(taskCompeteMap, "stationName"));
                                        js.setIsOffer(MapUtils.getString(taskCompeteMap, "isOffer"));
                                        js.setJrnId(MapUtils.getString(taskCompeteMap, "jrnId"));
                                        js.setDiffRangeQt(MapUtils.getString(taskCompeteMap, "diffRangeQt"));
                                        js.setDiffRangeYt(MapUtils.getString(taskCompeteMap, "diffRangeYt"));
                                        js.setSupTime(MapUtils.getString(taskCompeteMap, "supTime"));
                                        js.setSupPrice(MapUtils.getString(taskCompeteMap, "supPrice"));
                                        //费用机制
                                        js.setCostAmt(MapUtils.getString(taskCompeteMap, "costAmt"));
                                        //扣款模式
                                        js.setCostMode(MapUtils.getString(taskCompeteMap, "costMode"));
                                        //差异处理方式
                                        js.setDiffProcMode(MapUtils.getString(taskCompeteMap, "diffProcMode"));
                                        js.setCreateCompanyName(MapUtils.getString(taskCompeteMap, "createCompanyName"));
                                        //计划重量
                                        String planLoadWeight = MapUtils.getString(taskCompeteMap, "planLoadWeight");
                                        js.setPlanLoadWeight(planLoadWeight);
                                        js.setRefKm(MapUtils.getString(taskCompeteMap, "refKm"));
                                        String endTime = MapUtils.getString(taskCompeteMap, "endTime");
                                        // endTime is parsed to a Date, and the remaining bidding
                                        // time is derived from it.
                                        Date endTimeDate = com.renvanix.utils.DateUtils.getTimeStr(endTime);
                                        //竞价剩余时间
                                        js.setRemainTime(com.renvanix.utils.DateUtils.getRemainTimeStr(endTimeDate));

                                        // Missing dates default to "", and separators are
                                        // normalised, so "a/b/c" becomes "a-b-c".
                                        js.setFromTime(Common.replace(MapUtils.getString(taskCompeteMap, "planLoadDate",""),"/","-"));
                                        js.setToTime(Common.replace(MapUtils.getString(taskCompeteMap, "planUnloadDate",""),"/","-"));
                                        mListItems.add(js);
                                    }
                                }
                            }
                            // This runs even when no rows were parsed, so an empty reply redraws
                            // the current contents of the list.
                            mAdapter.refreshData(mListItems);
                            mPullRefreshListView.onRefreshComplete();
                        }

                    }
                });
    }

    /**
     * Segment 1 sends no request. It empties its list, redraws the adapter and ends any pull in
     * progress, so this list always shows no rows.
     */
    private void initDataZaidan() {
        mZaidanListItems.clear();
        mZaidanAdapter.refreshData(mZaidanListItems);
        mZaidanPullRefreshListView.onRefreshComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the visible segment from scratch, including the first display after
        // onCreateView.
        refreshContent(true);
        // Started here and ended in onPause under the same name, so each visible span of the
        // screen is counted once.
        MobclickAgent.onPageStart("JishiScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("JishiScreen");
    }

    @Override
    public void refreshContent(boolean needClear) {
        // needClear only affects the segment 0 list; initDataZaidan clears the segment 1 list
        // unconditionally.
        if (needClear) {
            mListItems.clear();
        }
        if (position == 0) {
            initData();
            // Visibility switches as soon as the request is sent, so the list appears before its
            // data arrives.
            mPullRefreshListView.setVisibility(View.VISIBLE);
            mZaidanPullRefreshListView.setVisibility(View.GONE);
        } else {
            initDataZaidan();
            mPullRefreshListView.setVisibility(View.GONE);
            mZaidanPullRefreshListView.setVisibility(View.VISIBLE);
        }
    }

}
