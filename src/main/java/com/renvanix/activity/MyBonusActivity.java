/*
 * Shows the user's total score and a paged history of score entries, with pull gestures at both
 * ends. Pulling up raises currentPage and fetches the next page, which is appended to mListItems.
 * Pulling down goes back to page 1, clears the list and reloads. initData posts the page request.
 * On success it appends results[0].scoreInfo.scoreList to mListItems, hands the list to the
 * adapter and ends the refresh indicator.
 */
package com.renvanix.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.CollectionUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;
import com.renvanix.adapter.MyBonusAdapter;
import com.renvanix.base.BaseActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.callback.GGCallback;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MyBonusActivity extends BaseActivity {

    private PullToRefreshListView mPullRefreshListView;

    /**
     * The single list the adapter is built over and refreshed with. It grows across pages and is
     * cleared only by refreshContent(true).
     */
    private LinkedList<Map<String, Object>> mListItems = new LinkedList<Map<String, Object>>();

    /**
     * A page number that starts at 1. It is raised before a pull-up fetch and lowered again when
     * that fetch fails.
     */
    private int currentPage = 1;
    private TextView bonus_sum_tv;
    private String sumScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_bonus);

        sumScore = (String) getIntent().getSerializableExtra("sumScore");

        bonus_sum_tv = (TextView) findViewById(R.id.bonus_sum_tv);
        // If the "sumScore" extra is missing, sumScore is null and the text shows "null" above the
        // label.
        bonus_sum_tv.setText(sumScore + "\n" + "积分");

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.my_bonus_pull_refresh_list);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(MyApplication.context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                ILoadingLayout startLabels = refreshView.getLoadingLayoutProxy(false, true);
                startLabels.setPullLabel("上拉加载更多...");// 刚下拉时，显示的提示
                startLabels.setRefreshingLabel("正在载入...");// 刷新时
                startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
                startLabels.setLastUpdatedLabel(label);
                // 下拉到底部，获取更多
                currentPage++;
                initData();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(MyApplication.context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                ILoadingLayout startLabels = refreshView.getLoadingLayoutProxy(true, false);
                startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
                startLabels.setRefreshingLabel("正在载入...");// 刷新时
                startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
                startLabels.setLastUpdatedLabel(label);

                refreshContent(true);
            }
        });

        // BOTH turns on pull-down and pull-up, so both handlers above can fire.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        // The adapter must exist before initData, because the response callback calls
        // mAdapter.refreshData.
        mAdapter = new MyBonusAdapter(this, mListItems);

        initData();
        ListView actualListView = mPullRefreshListView.getRefreshableView();

        actualListView.setAdapter(mAdapter);


    }

    private MyBonusAdapter mAdapter;

    /**
     * With false, the current page is fetched again and its rows are added after the rows already
     * shown.
     */
    public void refreshContent(boolean needClear) {
        if (needClear) {
            currentPage = 1;
            mListItems.clear();
        }
        initData();
    }

    /**
     * The request sends a single argument map holding deviceFlow and pageUtils. For example, the
     * third pull-up sends {"currentPage":4, "recordsOfPage":Common.recordsOfPage}.
     */
    protected void initData() {
        BaseParam gpsInParam = new BaseParam();
        gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
        Map<String, Object> pageUtilsMap = new HashMap<String, Object>();
        pageUtilsMap.put("currentPage", currentPage);
        pageUtilsMap.put("recordsOfPage", Common.recordsOfPage);
        gpsInParam.getMapParams().put("pageUtils", pageUtilsMap);
        gpsInParam.getListParams().add(gpsInParam.getMapParams());

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("arguments", gpsInParam.getListParams());
        OkHttpUtils.post(ConnactionConfig.GET_SCORE_LIST, params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {

            @Override
            public void onResponse(BaseResult baseResult) {
                LogUtils.w("HomeFragment.post.response");
                List<Map<String, Object>> resultMapList = baseResult.getResults();
                // If there are no results or scoreList is empty, nothing is added, but the adapter
                // refresh and onRefreshComplete below still run.
                if (CollectionUtils.isNotEmpty(resultMapList)) {
                    Map<String, Object> map = resultMapList.get(0);
                    Map<String, Object> scoreInfoMap = (Map<String, Object>) map.get("scoreInfo");
                    List<Map<String, Object>> datalist = (List<Map<String, Object>>) scoreInfoMap.get("scoreList");
                    if (CollectionUtils.isNotEmpty(datalist)) {
                        for (Map<String, Object> dataMap : datalist) {
                            mListItems.add(dataMap);
                        }
                    }
                }
                mAdapter.refreshData(mListItems);
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onFailure(IOException e) {
                // Ends the refresh indicator on failure too, so the list does not stay in its
                // loading state, and steps back from a failed later page so it is asked again.
                mPullRefreshListView.onRefreshComplete();
                // For example, a failed pull-up that moved from page 2 to page 3 drops back to 2,
                // so the next pull-up asks for page 3 again.
                if (currentPage > 1) currentPage--;
                super.onFailure(e);
            }
        });


    }
}
