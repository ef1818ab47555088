/*
 * Lets the user pick a driver, or an escort when the type extra is "supercargo", from a searchable
 * list. initData fetches the matching provider list and builds one Driver per result from the
 * result map and its nested person map. Each Driver is appended to both driverList and
 * originalDriverList. When the zs-area flag is set, only people whose zsStatus is APPLYED are
 * kept. Typing filters driverList by name substring, and tapping a row copies the person's name
 * into the search box, which re-runs that filter.
 */
package com.renvanix.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.utils.CollectionUtils;
import com.android.utils.MapUtils;
import com.android.utils.StringUtils;
import com.renvanix.adapter.PaichengAdapter;
import com.renvanix.base.BaseResult;
import com.renvanix.base.CYSBaseActivity;
import com.renvanix.callback.GGCallback;
import com.renvanix.entity.Driver;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.Utils;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***
 * 选择司机或押运员
 */
public class SelectPaiChengAttrActivity extends CYSBaseActivity {

	private ListView cys_paicheng_auto_list;
	private EditText paicheng_search_et;

	/**** listview的适配器 ***/
	private PaichengAdapter adapter;
	/**
	 * List the adapter shows; it starts with the loaded Driver objects and is refilled with clones
	 * when the user types.
	 */
	private List<Driver> driverList = new ArrayList<Driver>();
	private List<Driver> originalDriverList = new ArrayList<Driver>();
	private String taskId = "";
	/**
	 * Chooses the endpoint: exactly "supercargo" loads the supercargo list, and any other value
	 * loads drivers.
	 */
	private String type = "";
	private boolean isZsArea = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_paicheng_attr_dialog);
		
		taskId = Utils.getString(getIntent().getStringExtra("taskId"));
		type = Utils.getString(getIntent().getStringExtra("type"));
		isZsArea = getIntent().getBooleanExtra("isZsArea", false);
		paicheng_search_et = (EditText) findViewById(R.id.paicheng_search_et);
		cys_paicheng_auto_list = (ListView) findViewById(R.id.cys_paicheng_auto_list);
		adapter = new PaichengAdapter(SelectPaiChengAttrActivity.this,
				driverList);
		adapter.setIsZsArea(isZsArea);
		cys_paicheng_auto_list.setAdapter(adapter);
		cys_paicheng_auto_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						paicheng_search_et.setText(adapter.getItem(position)
								.getName());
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
	 * 根据输入框的值按姓名筛选人员
	 * 
	 * @param searchWord
	 */
	private void getSubListArray(String searchWord) {
		
		// Before the load finishes, originalDriverList is empty, so the list is left unchanged and
		// just refreshed.
		if (CollectionUtils.isNotEmpty(originalDriverList)) {
			driverList.clear();
			for (Driver driver : originalDriverList) {
					// Case-sensitive substring test on the name; an empty word keeps everyone, so
					// clearing the box restores the full list.
					if (driver
							.getName().contains(searchWord)) {
						driverList.add(driver.clone());
					}
			}
		}

		adapter.refreshData(driverList);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		this.showLoadingDialog();
		
		OkHttpUtils.get(type.equals("supercargo")?ConnactionConfig.GET_PROVIDER_SUPERCARGO_LIST:ConnactionConfig.GET_PROVIDER_DRIVER_LIST, false,
				new GGCallback<BaseResult>(new GsonParser<BaseResult>(
						BaseResult.class)) {

					@Override
					public void onResponse(BaseResult baseResult) {

						closeLoadDialog();

						List<Map<String, Object>> resultMapList = (List<Map<String, Object>>) baseResult
								.getData();
						if (CollectionUtils.isNotEmpty(resultMapList)) {
							for (Map<String, Object> resultMap : resultMapList) {
								Map<String, Object> person = (Map<String, Object>) resultMap
										.get("person");
								Driver driver = new Driver();
								// Unlike the truck screens, the id is stringified by concatenation
								// and is not passed through Utils.formatDecimalToStr.
								driver.setKeyId(""+resultMap.get("id"));
								driver.setName(MapUtils.getString(person, "name"));
								driver.setTruckPaiId(MapUtils.getString(resultMap, "truckPaiId"));
								driver.setTruckPaiNo(MapUtils.getString(resultMap, "truckPaiNo"));
								driver.setTruckTouId(MapUtils.getString(resultMap, "truckTouId"));
								driver.setTruckTouNo(MapUtils.getString(resultMap, "truckTouNo"));
								driver.setCertificateStatus(MapUtils.getString(person, "certificateStatus"));
								driver.setMobile(MapUtils.getString(person, "phone"));
								// Concatenation turns a missing lat or lng into the text "null"
								// rather than leaving the field empty.
								driver.setLatitude(person.get("lat")+"");
								driver.setLongitude("" + person.get("lng"));
								driver.setAddress(MapUtils.getString(person, "position"));
								String transportState = MapUtils.getString(resultMap, "transportState");
								// Maps the code to a label: "01" becomes 重载 and any other
								// non-empty code becomes 空载. A state that StringUtils.isNotEmpty
								// rejects is stored unchanged.
								if (StringUtils.isNotEmpty(transportState)) {
									if ("01".equals(transportState)) {
										transportState = "重载";
									} else {
										transportState = "空载";
									}
								}
								driver.setState(transportState);
								// The zs check reads zsStatus from the person map, not the result
								// map; outside the zs area everyone is kept.
								if (isZsArea) {
									if ("APPLYED".equals(Utils.getString(person.get("zsStatus")))) {
										originalDriverList.add(driver);
										driverList.add(driver);
									}
								} else {
									originalDriverList.add(driver);
									driverList.add(driver);
								}
							}

							adapter.refreshData(driverList);
						}
					}

					@Override
					public void onFailure(IOException e) {
						closeLoadDialog();
						// The dialog is closed first, then handling passes to GGCallback's own
						// failure path; this method itself sets no toast or empty state.
						super.onFailure(e);
					}
					
				});
	}

}
