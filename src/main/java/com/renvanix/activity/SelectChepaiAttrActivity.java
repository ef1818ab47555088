/*
 * Lets the user pick a plate-truck entry from a searchable list. onCreate reads the intent extras,
 * binds the adapter to chepaiList and starts initData. The response turns each result's nested
 * truckInfo into a KeyValueBean and appends it to both chepaiList and originalChepaiList. Typing
 * in the search box runs getSubListArray, which rebuilds chepaiList from originalChepaiList by
 * substring match. Tapping a row copies its value into the box, which in turn triggers that
 * filter, and originalChepaiList, the unfiltered source, is only appended to by the load.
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
import com.renvanix.adapter.ChepaiAdapter;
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
 * 选择车牌
 */
public class SelectChepaiAttrActivity extends CYSBaseActivity implements
		ChepaiAdapter.Callback {

	private ListView cys_paicheng_auto_list;
	private EditText paicheng_search_et;

	/**** listview的适配器 ***/
	private ChepaiAdapter adapter;
	/**
	 * Filtered list the adapter displays; it starts with the same bean objects as
	 * originalChepaiList and is later refilled with the clones produced by the filter.
	 */
	private List<KeyValueBean> chepaiList = new ArrayList<KeyValueBean>();
	private List<KeyValueBean> originalChepaiList = new ArrayList<KeyValueBean>();
	private String taskId = "";
	/**
	 * When true, the load keeps only trucks whose zsStatus is APPLYED, and the adapter is given
	 * the same flag.
	 */
	private boolean isZsArea = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_paicheng_attr_dialog);
		
		taskId = Utils.getString(getIntent().getStringExtra("taskId"));
		isZsArea = getIntent().getBooleanExtra("isZsArea", false);
		paicheng_search_et = (EditText) findViewById(R.id.paicheng_search_et);

		cys_paicheng_auto_list = (ListView) findViewById(R.id.cys_paicheng_auto_list);
		// The adapter is created and attached before initData starts, so the response handler
		// always has an adapter to refresh.
		adapter = new ChepaiAdapter(SelectChepaiAttrActivity.this,
				chepaiList);
		adapter.setIsZsArea(isZsArea);
		cys_paicheng_auto_list.setAdapter(adapter);
		cys_paicheng_auto_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Setting the text fires the watcher below, so the list narrows to entries
						// whose value contains the chosen one; for example, picking "A12" also
						// keeps "A123".
						paicheng_search_et.setText(adapter.getItem(position)
								.getValue());
					}
				});
		initData();
		
		paicheng_search_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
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
	 * 根据输入框的值筛选车牌
	 * 
	 * @param searchWord
	 */
	private void getSubListArray(String searchWord) {
		// If nothing has loaded yet, or the load kept no rows, chepaiList is left untouched and
		// simply refreshed.
		if (CollectionUtils.isNotEmpty(originalChepaiList)) {
			chepaiList.clear();
			for (KeyValueBean keyValueBean : originalChepaiList) {
					// Case-sensitive substring test: searching "A1" keeps "京A12" but not "京a12".
					// An empty search word matches every entry, so clearing the box restores the
					// full list.
					if (keyValueBean.getValue().contains(searchWord)) {
						chepaiList.add(keyValueBean.clone());
					}
			}
		}

		adapter.refreshData(chepaiList);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		this.showLoadingDialog();
		
		OkHttpUtils.get(ConnactionConfig.GET_PROVIDER_SEM_LIST, false,
				new GGCallback<BaseResult>(new GsonParser<BaseResult>(
						BaseResult.class)) {

					@Override
					public void onResponse(BaseResult baseResult) {

						closeLoadDialog();

						List<Map<String, Object>> resultMapList = (List<Map<String, Object>>) baseResult
								.getData();
						// A null or empty data list leaves both lists empty and skips the refresh;
						// the loading dialog has already been closed above.
						if (resultMapList != null && resultMapList.size() > 0) {
							for (Map<String, Object> resultMap : resultMapList) {
								Map<String, Object> truckInfo = (Map<String, Object>) resultMap
										.get("truckInfo");
								KeyValueBean keyValueBean = new KeyValueBean();
								String truckid = "" + truckInfo.get("id");
								// Writes the id as a whole number. For example, an id rendered as
								// "123.0" becomes the key "123", and "1.0E7" becomes "10000000".
								keyValueBean.setKey(Utils.formatDecimalToStr(truckid));
								keyValueBean.setValue((String) resultMap
										.get("name"));
								keyValueBean.setCertificateStatus(Utils.getString(truckInfo.get("certificateStatus")));
								// Only this branch filters: outside the zs area every truck is
								// kept, and inside it a truck is kept only when zsStatus is
								// exactly "APPLYED".
								if (isZsArea) {
									if ("APPLYED".equals(Utils.getString(truckInfo.get("zsStatus")))) {
										chepaiList.add(keyValueBean);
										originalChepaiList.add(keyValueBean);
									}
								} else {
									chepaiList.add(keyValueBean);
									originalChepaiList.add(keyValueBean);
								}
							}

							adapter.refreshData(chepaiList);
						}
					}

					@Override
					public void onFailure(IOException e) {
						// On a network failure the lists stay as they were and the user only sees
						// the toast.
						closeLoadDialog();
						Log.w("yunliHttp", e);
						ToastUtils.showL(MyApplication.context, "操作失败");
					}
					
				});
	}

	@Override
	public void onClick(View view) {
		KeyValueBean keyValueBean = (KeyValueBean) view.getTag();
	}

}
