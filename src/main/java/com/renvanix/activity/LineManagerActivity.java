/*
 * Lists the enabled routes fetched from the server and lets the user narrow them by typing, reload
 * them by pulling down, and open one by tapping. initData issues the request; onCreate and
 * onRefresh both call it. Its callback closes the loading dialog, stops the refresh spinner and
 * refills dataList. The search box's text goes to the adapter's filter, and a tap starts
 * CheckLineActivity with the tapped route's id, name and mileage.
 */
package com.renvanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.renvanix.adapter.LineListAdapter;
import com.renvanix.base.BaseActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.callback.GGCallback;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.ToastUtils;
import com.renvanix.utils.Utils;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类描述：线路管理的列表
 */
public class LineManagerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, TextWatcher {
    private ListView listView;
    /**
     * Handed to the adapter on the first successful load; later loads clear and refill this same
     * list, then notify the adapter.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    private LineListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_manager);
        initView();
        initData();
        showLoadingDialog();
    }

    private void initView() {
        EditText et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);// 输入内容监听器
        et_search.clearFocus();
        listView = (ListView) findViewById(R.id.lv_lineList);
        // Turns on the ListView's text filtering; the search box drives the adapter's filter
        // directly in onTextChanged.
        listView.setTextFilterEnabled(true);// 过滤
        listView.setOnItemClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swi_lineList);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * 初始化数据
     */
    protected void initData() {
        // Requests only routes with status ENABLED. Each callback first closes the loading dialog
        // and stops the refresh spinner, so a success and a failure both leave them hidden.
        OkHttpUtils.get(ConnactionConfig.ROUTEMANAGER + "?status=ENABLED", false, new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {
            @Override
            public void onResponse(BaseResult baseResult) {
                closeLoadDialog();
                swipeRefreshLayout.setRefreshing(false);
                if (baseResult.getCode().equals("SUCCESS")) {
                    // A SUCCESS code with no data counts as a load failure, and the list already
                    // shown is left as it was.
                    if (baseResult.getData() == null) {
                        ToastUtils.showL(getApplicationContext(), "线路加载失败");
                        return;
                    }
                    List<Map<String, Object>> list = (List<Map<String, Object>>) baseResult.getData();
                    dataList.clear();
                    dataList.addAll(list);
                    // The adapter is built on the first successful load only; until then it is
                    // null, which onTextChanged checks for.
                    if (adapter == null) {
                        adapter = new LineListAdapter( getApplicationContext(), dataList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.showL(getApplicationContext(), baseResult.getMessage());
                }
            }

            @Override
            public void onFailure(IOException e) {
                closeLoadDialog();
                swipeRefreshLayout.setRefreshing(false);
                ToastUtils.showL(getApplicationContext(), "线路加载失败");
            }
        });
    }

    /**
     * 刷新数据
     */
    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row from the adapter at the tapped position.
        Map<String, Object> info = (Map<String, Object>) adapter.getItem(position);
        // A whole-number id read as text with a trailing ".0", for example "12.0", is passed as
        // routeId "12"; showBaseInfo is always false from this list.
        startActivity(new Intent(context, CheckLineActivity.class)
                .putExtra("routeId",Utils.getString(info.get("id")).replace(".0", ""))
                .putExtra("lineName", Utils.getString(info.get("name")))
                .putExtra("showBaseInfo", false)
                .putExtra("standardMileage",Utils.getString(info.get("mile")))
        );
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 列表未加载完成时不过滤
        if (adapter != null) {
            adapter.getFilter().filter(s);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
