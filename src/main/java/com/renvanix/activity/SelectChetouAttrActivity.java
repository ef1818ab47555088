/*
 * Lets the user pick a truck-head entry from a searchable list, using the same load-then-filter
 * flow as the plate screen but without any zs-area filtering. initData fetches
 * GET_PROVIDER_TRUCK_LIST and builds one KeyValueBean per result from the nested truckInfo id and
 * the result name. Each bean is appended to both chetouList and originalChetouList. The search box
 * rebuilds chetouList from originalChetouList by substring match. Tapping a row shows its position
 * in a toast and copies its value into the box, which re-runs the filter.
 */
package com.renvanix.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.utils.CollectionUtils;
import com.renvanix.adapter.ChetouAdapter;
import com.renvanix.base.BaseResult;
import com.renvanix.base.CYSBaseActivity;
import com.renvanix.callback.GGCallback;
import com.renvanix.entity.KeyValueBean;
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

/***
 * 选择车头
 */
public class SelectChetouAttrActivity extends CYSBaseActivity{

	private ListView cys_paicheng_auto_list;
	private EditText paicheng_search_et;

	/**** listview的适配器 ***/
	private ChetouAdapter adapter;
	/**
	 * This is the exact list instance passed to the adapter, and it is only cleared and refilled,
	 * never reassigned. The refreshes below call notifyDataSetChanged, which relies on the adapter
	 * reading this same instance.
	 */
	private List<KeyValueBean> chetouList = new ArrayList<KeyValueBean>();
	private List<KeyValueBean> originalChetouList = new ArrayList<KeyValueBean>();
	private String taskId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_paicheng_attr_dialog);
		
		taskId = Utils.getString(getIntent().getStringExtra("taskId"));
		
		paicheng_search_et = (EditText) findViewById(R.id.paicheng_search_et);
		cys_paicheng_auto_list = (ListView) findViewById(R.id.cys_paicheng_auto_list);
		adapter = new ChetouAdapter(SelectChetouAttrActivity.this,
				chetouList);
		cys_paicheng_auto_list.setAdapter(adapter);
		cys_paicheng_auto_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ToastUtils.showL(MyApplication.context,
								position + "");
						// Setting the text fires the watcher, narrowing the list to values that
						// contain the tapped one.
						paicheng_search_et.setText(adapter.getItem(position)
								.getValue());
					}
				});
		initData();
		paicheng_search_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//根据输入名称查询相关名称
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
	 * 根据输入框的值筛选车头
	 * 
	 * @param searchWord
	 */
	private void getSubListArray(String searchWord) {
		// With no loaded data the list is left as is, so an early keystroke does nothing beyond
		// the redraw.
		if (CollectionUtils.isNotEmpty(originalChetouList)) {
			chetouList.clear();
			for (KeyValueBean keyValueBean : originalChetouList) {
					// Case-sensitive substring match; an empty word keeps every entry, so clearing
					// the box shows the full list again.
					if (keyValueBean.getValue().contains(searchWord)) {
						chetouList.add(keyValueBean.clone());
					}
			}
		}

		// No list is passed here; the ListView redraws from the same chetouList the adapter was
		// constructed with.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		this.showLoadingDialog();
		
		OkHttpUtils.get(ConnactionConfig.GET_PROVIDER_TRUCK_LIST, true,
				new GGCallback<BaseResult>(new GsonParser<BaseResult>(
						BaseResult.class)) {

					@Override
					public void onResponse(BaseResult baseResult) {

						closeLoadDialog();

						List<Map<String, Object>> resultMapList = (List<Map<String, Object>>) baseResult
								.getData();
						// A null or empty result adds nothing and leaves the list blank.
						if (resultMapList != null && resultMapList.size() > 0) {
							for (Map<String, Object> resultMap : resultMapList) {
								Map<String, Object> truckInfo = (Map<String, Object>) resultMap.get("truckInfo");
								KeyValueBean keyValueBean = new KeyValueBean();
								String truckid = "" + truckInfo.get("id");
								// Writes the id as a whole number. For example, "123.0" becomes
								// the key "123", and "1.0E7" becomes "10000000".
								keyValueBean.setKey(Utils.formatDecimalToStr(truckid));
								keyValueBean.setValue((String) resultMap
										.get("name"));
								String truckType = ""+truckInfo.get("truckType");
								// Every result is kept; there is no status check here, unlike the
								// plate screen's zs-area branch.
								chetouList.add(keyValueBean);
								originalChetouList.add(keyValueBean);
							}

							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(IOException e) {
						closeLoadDialog();
						Log.w("yunliHttp", e);
						ToastUtils.showL(MyApplication.context, "操作失败");
					}
					
				});
	}
}
