/*
 * Shows a pull-to-refresh list of YsPaiCheng rows built locally with fixed values. A
 * MorePaichengAdapter is created with this fragment. Values returned from other activities are
 * routed into that adapter through updateCurrentValue, chosen by the result code. Pulling only
 * updates the last-updated label, and resume and pause bracket the page for analytics.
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvanix.activity.MyApplication;
import com.renvanix.adapter.MorePaichengAdapter;
import com.renvanix.entity.YsPaiCheng;
import com.umeng.analytics.MobclickAgent;
import com.dallelin.yunli.R;

import java.util.LinkedList;

public class PaiChengFragment extends Fragment {
    private PullToRefreshListView mPullRefreshListView;
    private MorePaichengAdapter mAdapter;
    /**
     * Created in onCreateView and shared by reference with the adapter, so clearing or adding here
     * changes what the adapter shows.
     */
    private LinkedList<YsPaiCheng> mListItems;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 4444 carries driverId, driverName and driverPhone. Codes 4445 and 4446 each
        // carry "key" and "value", which are passed with "" as the third argument. All three codes
        // need a non-null data Intent, since getExtras is called on it.
        if (resultCode ==  4444)
        {
            Bundle bundle = data.getExtras();
            String driverName = (String) bundle.get("driverName");
            String driverPhone = (String) bundle.get("driverPhone");
            String driverId = (String) bundle.get("driverId");
            mAdapter.updateCurrentValue(driverId,driverName,driverPhone);
        }
        else if (resultCode == 4445) {
            Bundle bundle = data.getExtras();
            String key = (String) bundle.get("key");
            String value = (String) bundle.get("value");
            mAdapter.updateCurrentValue(key,value,"");
        }
        else if (resultCode == 4446) {
            Bundle bundle = data.getExtras();
            String key = (String) bundle.get("key");
            String value = (String) bundle.get("value");
            mAdapter.updateCurrentValue(key, value, "");
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_paicheng_fragment, null);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.morepaicheng_pull_refresh_list);
        // This single-callback listener fires for either pull direction. It only sets the
        // last-updated label to the current date and time; it does not reload the rows.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(MyApplication.context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        });

        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多数据");
        // The list and the adapter must exist before initData, because initData clears the list
        // and calls mAdapter.refreshData.
        mListItems= new LinkedList<YsPaiCheng>();
        mAdapter = new MorePaichengAdapter(this, mListItems);
        initData();
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setAdapter(mAdapter);
        initData();
        return view;

    }

    private void initData()
    {
        // Clearing first keeps the list at 20 rows however many times this runs, rather than
        // growing by 20 on each call.
        mListItems.clear();
        // The loop builds rows with pkId "0" through "19"; every other field gets the same fixed
        // value.
        for(int i=0; i<20; i++)
        {
            YsPaiCheng js = new YsPaiCheng();
            js.setPkId(""+i);
            js.setDriverId("1111");
            js.setDriverName("王司机");
            js.setCheTou("湘ABCD");
            js.setChePai("湘ABCD");
            js.setFromTime("2016-05-21 14:00");
            js.setToTime("2016-05-21 14:00");
            mListItems.add(js);
            // The adapter is refreshed after each add, so it is told about the list 20 times per
            // call.
            mAdapter.refreshData(mListItems);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd under the same name in onPause.
        MobclickAgent.onPageStart("PaiChengScreen");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PaiChengScreen");
    }

}
