/*
 * Lets the user pick a route between a given source and destination from a searchable list of line
 * maps. onCreate reads sourceId and stationSid from the intent, binds the adapter to lineList and
 * calls initData, which requests the enabled routes for that pair. On success the returned list
 * becomes originalLineList and is copied into lineList. A failure, a non-SUCCESS code or an empty
 * result shows view_empty instead. Typing filters lineList by each map's name, and tapping a row
 * puts that name in the search box, which re-runs the filter.
 */
package com.renvanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.utils.CollectionUtils;
import com.renvanix.adapter.SelectLineAdapter;
import com.renvanix.base.BaseResult;
import com.renvanix.base.CYSBaseActivity;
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
 * Description 线路选择
 * 
 */
public class SelectLinesActivity extends CYSBaseActivity {

	// 线路名称输入框
	private EditText paicheng_search_et;
	// 适配器
	private SelectLineAdapter adapter;
	/**
	 * Rows the adapter shows; they are the same map objects as in originalLineList, because the
	 * filter adds maps without cloning them.
	 */
	private List<Map<String, Object>> lineList = new ArrayList<Map<String, Object>>();
	/**
	 * Replaced by the response's own list on a successful load, so this initial empty list only
	 * serves keystrokes made before that.
	 */
	private List<Map<String, Object>> originalLineList = new ArrayList<Map<String, Object>>();
	// 没有数据
	private View view_empty;

	// 起始点
	private String sourceId;
	// 目的地
	private String stationSid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_paicheng_attr_dialog);

		paicheng_search_et = (EditText) findViewById(R.id.paicheng_search_et);
		paicheng_search_et.setHint("请输入线路名称");
		Intent intent = getIntent();
		// Both extras go straight into the query string; if one is absent, the text "null" is sent
		// in its place.
		sourceId = intent.getStringExtra("sourceId");
		stationSid = intent.getStringExtra("stationSid");
		view_empty = findViewById(R.id.view_empty);

		// 线路列表
		ListView cys_paicheng_auto_list = (ListView) findViewById(R.id.cys_paicheng_auto_list);
		adapter = new SelectLineAdapter(SelectLinesActivity.this, lineList);
		cys_paicheng_auto_list.setAdapter(adapter);
		cys_paicheng_auto_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> map = (Map<String, Object>) adapter
						.getItem(position);
				paicheng_search_et
						.setText(Utils.getString(map.get("name")));
			}
		});
		initData();
		paicheng_search_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 根据输入名称查询相关名称
				getSubListArray(paicheng_search_et.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/***
	 * 根据输入框的值输入查询相关线路名称
	 * 
	 * @param searchWord
	 */
	private void getSubListArray(String searchWord) {

		if (CollectionUtils.isNotEmpty(originalLineList)) {
			lineList.clear();
			for (Map<String, Object> lineMap : originalLineList) {
				// Utils.getString wraps the name before the case-sensitive contains test; an empty
				// search word keeps every route.
				if (Utils.getString(lineMap.get("name")).contains(searchWord)) {
					lineList.add(lineMap);
				}
			}
		}

		// Filtering never touches view_empty, so a search with no matches shows an empty list
		// without the empty view.
		adapter.refreshData(lineList);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		showLoadingDialog();
		// For example, sourceId "5" and stationSid "9" give ROUTEMANAGER +
		// "?sourceId=5&desId=9&status=ENABLED". The values are concatenated without URL encoding.
		OkHttpUtils.get(ConnactionConfig.ROUTEMANAGER + "?sourceId="
				+ sourceId + "&desId=" + stationSid + "&status="
				+ "ENABLED", false,
				new GGCallback<BaseResult>(new GsonParser<BaseResult>(
						BaseResult.class)) {

					@Override
					public void onResponse(BaseResult baseResult) {
						closeLoadDialog();
						// Only the code "SUCCESS" counts as success; any other code shows the
						// server's message and the empty view.
						if (baseResult.getCode().equals("SUCCESS")) {
							if (baseResult.getData() == null) {
								view_empty.setVisibility(View.VISIBLE);
							} else {
								originalLineList = (List<Map<String, Object>>) baseResult
										.getData();
								if (originalLineList == null
										|| originalLineList.size() == 0) {
									view_empty.setVisibility(View.VISIBLE);
								} else {
									// lineList is still empty at this point, so addAll leaves it
									// holding exactly the loaded routes.
									lineList.addAll(originalLineList);
									adapter.refreshData(lineList);
								}
							}
						} else {
							ToastUtils.showL(getApplicationContext(),
									baseResult.getMessage());
							view_empty.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(IOException e) {
						closeLoadDialog();
						view_empty.setVisibility(View.VISIBLE);
						ToastUtils.showL(getApplicationContext(), "线路加载失败");
					}

				});

	}

}
