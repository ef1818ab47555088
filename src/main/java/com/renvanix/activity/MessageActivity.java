/*
 * Lists the user's app messages in a pull-to-refresh ListView, with a search box that filters the
 * list. Each refresh and the first load post the same request and replace the shared list in
 * place, then tell the adapter. After each response or failure, setLayout switches between the
 * list view and a "no messages" view based on whether the list is empty. Typing in the search box
 * passes the text to the adapter's filter.
 */
package com.renvanix.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.renvanix.adapter.MyMsgAdapter;
import com.renvanix.base.BaseActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.callback.GGCallback;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.view.ClearEditText;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        TextWatcher {
    private ListView list_message;
    private SwipeRefreshLayout swipeLayout;
    private List<Map<String, Object>> list;
    private MyMsgAdapter adapter;
    private RelativeLayout noMsgLayout;
    private ClearEditText editText;
    private View layout_search;

    /**
     * The list is created here so the adapter always receives a non-null list, which later loads
     * fill in place.
     */
    public MessageActivity() {
        list = new ArrayList<Map<String, Object>>();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        noMsgLayout = (RelativeLayout) findViewById(R.id.message_no);
        layout_search = findViewById(R.id.layout_search);
        editText = (ClearEditText) findViewById(R.id.searchkey);
        editText.addTextChangedListener(this);
        list_message = (ListView) findViewById(R.id.message_list);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.message_swilayout);
        initView();
    }

    private void initView() {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // The request is sent before the adapter exists, so the callback's use of adapter depends
        // on the reply arriving after setAdapter below.
        initData();
        adapter = new MyMsgAdapter(MessageActivity.this, list);
        list_message.setAdapter(adapter);
    }

    private void initData() {
        // One page of up to 1000 messages is requested, so there is no paging: every refresh
        // reloads page 1.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("source", "2");
        params.put("startPage", "1");
        params.put("size", "1000");
        OkHttpUtils.post(ConnactionConfig.URI_FINDAPPMESSAGES, params, new GGCallback<BaseResult>(
                new GsonParser<>(BaseResult.class)) {
            public void onResponse(BaseResult baseResult) {
                super.onResponse(baseResult);
                List<Map<String, Object>> resultMapList = (List<Map<String, Object>>) baseResult
                        .getData();
                // Null data leaves the list as it was.
                if (resultMapList != null) {
                    // Clearing and refilling the same list object, rather than replacing it, keeps
                    // the adapter's reference valid.
                    list.clear();
                    list.addAll(resultMapList);
                    adapter.notifyDataSetChanged();
                }
                // Stops the pull-to-refresh spinner whether or not the list changed.
                swipeLayout.setRefreshing(false);
                setLayout();
            }

            public void onFailure(IOException e) {
                super.onFailure(e);
                setLayout();
                swipeLayout.setRefreshing(false);
            }
        });
    }

    private void setLayout() {
        // An empty list hides both the search bar and the swipe layout and shows the placeholder;
        // otherwise the reverse.
        if ((list == null) || (list.size() == 0)) {
            layout_search.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.GONE);
            noMsgLayout.setVisibility(View.VISIBLE);
        } else {
            noMsgLayout.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
            layout_search.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke filters again on the whole current text; how matching works is left to
        // MyMsgAdapter's Filter.
        adapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
