/*
 * Shows a pull-to-refresh list of drivers with a two-segment switch at the top. The segment index
 * is kept in a field and read both when a refresh starts and when a reply arrives. The first
 * segment posts a request for online drivers and turns each returned map into a Driver in a list
 * that the adapter shares. The second segment makes no request and just empties that list.
 * onCreateView must run before refreshContent, because the list, adapter and refresh view are all
 * created there. Analytics page timing starts in onResume and ends in onPause.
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
import android.widget.ImageView;
import android.widget.ListView;

import com.android.utils.CollectionUtils;
import com.android.utils.MapUtils;
import com.android.utils.StringUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvanix.activity.CYSMainActivity;
import com.renvanix.activity.DriverMapActivity;
import com.renvanix.activity.MyApplication;
import com.renvanix.adapter.DriverAdapter;
import com.renvanix.base.BaseResult;
import com.renvanix.base.RefreshableFragment;
import com.renvanix.callback.GGCallback;
import com.renvanix.entity.Driver;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.view.SegmentView;
import com.umeng.analytics.MobclickAgent;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class JiashiFragment extends Fragment implements RefreshableFragment {
    private PullToRefreshListView mPullRefreshListView;
    private DriverAdapter mAdapter;
    private LinkedList<Driver> mListItems;
    private CYSMainActivity cysMainActivity;
    /**
     * Selected segment: 0 loads online drivers, and any other value shows an empty list.
     */
    private int position = 0;


    /**
     * Stores the given activity directly on the new fragment; no arguments bundle is set.
     */
    public static JiashiFragment getInstance(CYSMainActivity cysMainActivity) {
        JiashiFragment fragment = new JiashiFragment();
        fragment.cysMainActivity = cysMainActivity;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each new view starts on segment 0, whatever was chosen before, because the fragment can
        // outlive its view.
        position = 0;
        View view = inflater.inflate(R.layout.driver_fragment, null);
        ImageView driver_all_map_iv = (ImageView) view.findViewById(R.id.driver_all_map_iv);
        driver_all_map_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DriverMapActivity.class);
                intent.putExtra("single", false);
                startActivity(intent);
            }
        });
        SegmentView segment_v = (SegmentView) view.findViewById(R.id.driver_segment_v);
        segment_v.setSegmentText("在线司机", 0);
        segment_v.setSegmentText("听单司机", 1);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.driver_pull_refresh_list);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The current date and time become the last-updated label shown in the pull
                // header.
                String label = DateUtils.formatDateTime(MyApplication.context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Only the pull-down header gets these labels; with both pull directions enabled,
                // the pull-up footer keeps the library's default text.
                ILoadingLayout startLabels = refreshView.getLoadingLayoutProxy(true, false);
                startLabels.setPullLabel("下拉刷新...");
                startLabels.setRefreshingLabel("正在载入...");
                startLabels.setReleaseLabel("放开刷新...");
                startLabels.setLastUpdatedLabel(label);
                // No clear is requested here, but initData empties the list itself before posting.
                refreshContent(false);
            }
        });
        // Only a single OnRefreshListener is set, so pulling up runs the same full reload as
        // pulling down; no extra pages are loaded.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListItems = new LinkedList<Driver>();
        // The adapter and this fragment work on the same LinkedList, so clearing or filling
        // mListItems changes what the adapter holds.
        mAdapter = new DriverAdapter(this, mListItems);
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setAdapter(mAdapter);
        segment_v.setOnSegmentViewClickListener(new SegmentView.onSegmentViewClickListener() {

            @Override
            public void onSegmentViewClick(View v, int pos) {
                // The new index must be stored before refreshContent runs, because refreshContent
                // and the reply handler both branch on it.
                position = pos;
                refreshContent(true);
            }
        });
        return view;
    }

    /**
     * Empties the list, posts the base parameters to the online-driver endpoint, and rebuilds the
     * list from the reply.
     */
    private void initData() {
        mListItems.clear();
        OkHttpUtils.post(ConnactionConfig.GET_ONLINE_DRIVER_LIST, Common.getBaseParamMap(), new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {
            @Override
            public void onResponse(BaseResult baseResult) {
                List<Map<String, Object>> resultMapList = baseResult.getResults();
                // Each reply replaces the list, and one that comes back after a switch to the
                // second segment fills nothing, so loads in flight together show each driver once.
                mListItems.clear();
                if (position == 0 && CollectionUtils.isNotEmpty(resultMapList)) {
                    // Only the first result entry is read, and its "datalist" value must be a list
                    // of maps, or this cast throws.
                    List<Map<String, Object>> driverList = (List<Map<String, Object>>) resultMapList.get(0).get("datalist");
                    if (CollectionUtils.isNotEmpty(driverList)) {
                        for (Map<String, Object> driverMap : driverList) {
                            Driver driver = new Driver();
                            driver.setKeyId(MapUtils.getString(driverMap, "customerId"));
                            driver.setName(MapUtils.getString(driverMap, "staffName"));
                            driver.setMobile(MapUtils.getString(driverMap, "telNo"));
                            driver.setLatitude(MapUtils.getString(driverMap, "locationX"));
                            driver.setLongitude(MapUtils.getString(driverMap, "locationY"));
                            driver.setAddress(MapUtils.getString(driverMap, "address"));
                            String transportState = MapUtils.getString(driverMap, "transportState");
                            // "01" becomes 重载 and any other non-empty code becomes 空载, so "02"
                            // shows 空载; a null or empty state is passed on unchanged.
                            if (StringUtils.isNotEmpty(transportState)){
                                if ("01".equals(transportState)) transportState = "重载";
                                else transportState = "空载";
                            }
                            driver.setState(transportState);
                            mListItems.add(driver);
                        }
                    }
                }
                // Hands the rebuilt list to the adapter, then stops the spinner; a reply for the
                // second segment arrives here with the list already cleared.
                mAdapter.refreshData(mListItems);
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onFailure(IOException e) {
                super.onFailure(e);
                // The list was emptied before the request; the adapter is told so.
                mAdapter.refreshData(mListItems);
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Makes no request: it empties the shared list, tells the adapter so, and stops the spinner at
     * once.
     */
    private void initDataTingdan() {
        mListItems.clear();
        mAdapter.notifyDataSetChanged();
        mPullRefreshListView.onRefreshComplete();
    }

    @Override
    public void refreshContent(boolean needClear) {
        if (needClear)
            mListItems.clear();
        if (position == 0) {
            initData();
        } else {
            initDataTingdan();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so the time on this screen is
        // counted between resume and pause.
        MobclickAgent.onPageStart("JiaShiScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("JiaShiScreen");
    }
}
