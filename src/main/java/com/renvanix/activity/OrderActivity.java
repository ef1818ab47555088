/*
 * Lists the last month of records in one of two modes and lets the user refresh, switch, filter
 * and open them: mode 1 posts to GET_HISTORY_TASK_LIST and builds YsTransportTask rows, while mode
 * 2 posts to BILLLOADINGLIST and builds CurrentTihuo rows. Each mode keeps a full list filled from
 * the reply and a view list that its adapter renders. Typed text rebuilds the view list from the
 * full list, and item clicks index the view list. Each fetch first clears all four lists, then
 * bumps requestNo and stamps its callback with the new value, so only the newest reply fills the
 * lists, closes the loading dialog and stops the swipe spinner. The radio group and
 * pull-to-refresh pick the fetch by mode, and the one ListView is rebound to whichever adapter the
 * last reply or filter refreshed.
 */
package com.renvanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.utils.CollectionUtils;
import com.lidroid.xutils.util.LogUtils;
import com.renvanix.adapter.OrderAdapter;
import com.renvanix.adapter.TihuoAdapter;
import com.renvanix.base.BaseActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.callback.GGCallback;
import com.renvanix.entity.CurrentTihuo;
import com.renvanix.entity.YsTransportTask;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.BeanMapConverts;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.DateUtils;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.ToastUtils;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The activity is its own refresh, item-click and search-text listener, so all three paths share
 * the mode field and the four lists.
 */
public class OrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, TextWatcher {


	private ListView list;

	private EditText searchView;

	private SwipeRefreshLayout swi_refresh;

	private OrderAdapter adapter;

	/**
	 * Every task parsed from the last successful mode-1 reply; the search filter always rebuilds
	 * viewdata from this list and never changes it.
	 */
	private List<YsTransportTask> data;

	//当前视图 用来显示数据 以及搜索用
	private List<YsTransportTask> viewdata;

	private RadioGroup rdp_wenzi;

	private RadioButton rab_line1;

	private RadioButton rab_line2;


	private TihuoAdapter tihuoadapter;


	/**
	 * Every record parsed from the last successful mode-2 reply; tihuoviewdata is rebuilt from it.
	 */
	private List<CurrentTihuo> tihuodata;

	/**
	 * The filtered mode-2 rows that tihuoadapter renders and that onItemClick indexes.
	 */
	private List<CurrentTihuo> tihuoviewdata;

	// 1运单 2提货单
	private int mode = 1;

	/** Counts the list requests; a reply to any but the latest is dropped. */
	private int requestNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		
		// init must run before getTask, because getTask calls clearData on the lists that init
		// creates; reversing these calls would dereference null lists.
		init();
		showLoadingDialog();
		getTask();
	}

	private void init() {
		swi_refresh = (SwipeRefreshLayout) findViewById(R.id.order_swi);
		list = (ListView) findViewById(R.id.order_list);
		searchView = (EditText) findViewById(R.id.order_searchinput);
		swi_refresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);
		swi_refresh.setOnRefreshListener(this);
		searchView.clearFocus();
		
		
		rdp_wenzi = (RadioGroup) findViewById(R.id.main_rdg_order);
		rab_line1 = (RadioButton)findViewById(R.id.main_rad_line1);
		rab_line2 = (RadioButton)findViewById(R.id.main_rad_line2);
		
		rdp_wenzi.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The switch reads the id of the button that is now checked. It sets mode before
				// fetching, so any later refresh, filter or click uses the newly chosen list.
				RadioButton btn = (RadioButton)group.findViewById(group.getCheckedRadioButtonId());
				switch (btn.getId()) {
				case R.id.main_rad_yundan1:{
					LogUtils.d("进当前运单");
					rab_line1.setChecked(true);
					rab_line2.setChecked(false);
					searchView.setHint("请输入运单号");
					mode = 1;
					getTask();
					showLoadingDialog();
				}
					break;
				case R.id.main_rad_yundan2:{
					LogUtils.d("进当前提货单");
					rab_line1.setChecked(false);
					rab_line2.setChecked(true);
					searchView.setHint("请输入提货单号");
					mode = 2;
					getTihuoList();
					showLoadingDialog();
				}
					break;

				default:
					break;
				}
			}
		});
		
		data = new ArrayList<>();
		viewdata = new ArrayList<>();
		tihuodata = new ArrayList<>();
		tihuoviewdata = new ArrayList<>();
		// The listeners are attached only after the lists exist, because afterTextChanged and
		// onItemClick read them directly.
		list.setOnItemClickListener(this);
		searchView.addTextChangedListener(this);
		
	}
	
	
	/**
	 * 清空数据
	 */
	protected void clearData(){
		
		// Both modes' lists are emptied, not just the current mode's, so after a switch the screen
		// shows nothing until the new reply arrives.
		data.clear();
		viewdata.clear();
		tihuodata.clear();
		tihuoviewdata.clear();
		// The shown adapter is told at once, so its rows never outlive the emptied list.
		if (adapter != null) adapter.notifyDataSetChanged();
		if (tihuoadapter != null) tihuoadapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		// 下拉刷新
		if (mode == 1) {
			// The spinner started by the swipe is stopped inside each fetch callback through
			// setRefreshing(false), on success and on failure alike.
			getTask();
		} else {
			
			
			getTihuoList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		if (mode == 1) {
			intent = new Intent(this, XiecheedActivity.class);
			// The position counts rows in the filtered view list, not the full list: if a filter
			// leaves 2 of 10 rows, position 1 is the second match rather than data.get(1).
			YsTransportTask transportTask = viewdata.get(position);
			intent.putExtra("taskInfo", transportTask);
		}else {
			intent = new Intent(this, TihuoDetailActivity.class);
			CurrentTihuo tihuo = tihuoviewdata.get(position);
			intent.putExtra("tihuo", tihuo);
		}
		intent.putExtra("mode", mode);
		startActivity(intent);
	}

	private void getTask() {
		//清空数据
		
		clearData();
		// The number is captured after it is incremented. For example, switching to mode 2 while a
		// mode-1 request is in flight moves requestNo from 1 to 2, so the mode-1 reply sees sent 1
		// != 2 and returns without touching any list or the dialog.
		final int sent = ++requestNo;
		// The date is one calendar month back in GMT+8; when the earlier month is shorter,
		// Calendar clamps the day to that month's last day.
		Calendar ca = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		ca.add(Calendar.MONTH, -1);
		String planLoadDate = DateUtils.getDateStr(ca.getTime());
		
	
		BaseParam gpsInParam = new BaseParam();
		gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
		Map<String, Object> taskMap = new HashMap<String, Object>();
		taskMap.put("planLoadDate", planLoadDate);
		gpsInParam.getMapParams().put("taskInfo", taskMap);
		
		// The map holding deviceFlow and taskInfo goes into the list params, and that list is sent
		// under the "arguments" key.
		gpsInParam.getListParams().add(gpsInParam.getMapParams());
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("arguments", gpsInParam.getListParams());

		OkHttpUtils.post(ConnactionConfig.GET_HISTORY_TASK_LIST, params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {

			public void onFailure(IOException e) {
				super.onFailure(e);
				if (sent != requestNo) return;
				// On failure the lists are still the ones clearData emptied, so the refresh shows
				// an empty list.
				swi_refresh.setRefreshing(false);
				closeLoadDialog();
				refreshTaskList();
			};

			public void onResponse(BaseResult baseResult) {
				if (sent != requestNo) return;
				swi_refresh.setRefreshing(false);
				closeLoadDialog();
				// Rows are parsed only when the state equals SUCCESS_CODE; otherwise the server's
				// description is shown as a toast. Both branches end in refreshTaskList.
				if (baseResult.getState().equals(Common.SUCCESS_CODE)) {
					List<Map<String, Object>> resultMapList = baseResult.getResults();
					if (resultMapList != null && resultMapList.size() > 0) {
						for (Map<String, Object> resultMap : resultMapList) {
							Map<String, Object> stationInfo = (Map<String, Object>) resultMap.get("stationInfo");
							Map<String, Object> sourceInfo = (Map<String, Object>) resultMap.get("sourceInfo");
							Map<String, Object> taskInfo = (Map<String, Object>) resultMap.get("taskInfo");
							Map<String, Object> orderInfo = (Map<String, Object>) resultMap.get("orderInfo");
							// The order number stays "" when a result has no orderInfo map, so the
							// filter always has a string to search.
							String orderNo = "";
							if (orderInfo != null) {
								orderNo = (String) orderInfo.get("ordNo");
							}
							// The task is built from taskInfo; the city, source and station fields
							// are then copied in from the two sibling maps.
							YsTransportTask transportTask = BeanMapConverts.convert(taskInfo, YsTransportTask.class);
							transportTask.setOrderNo(orderNo);
							transportTask.setStationCityName((String) stationInfo.get("stationCityName"));
							transportTask.setSourceCityName((String) sourceInfo.get("sourceCityName"));
							transportTask.setSourceCategory((String) sourceInfo.get("sourceCategory"));
							transportTask.setSourceName((String) sourceInfo.get("sourceName"));
							transportTask.setStationName((String) stationInfo.get("stationName"));
							data.add(transportTask);
						}
						if (viewdata == null) {
							viewdata = new ArrayList<YsTransportTask>();
						}
						if(data!=null&&!data.isEmpty()){
							// viewdata starts from the whole reply, showing every row until the
							// next keystroke filters it.
							viewdata.addAll(data);
						}
					}
				} else {
					// 请求结果功能异常
					ToastUtils.showL(OrderActivity.this, baseResult.getStateDescribe());
				}
				refreshTaskList();
			}
		});
	}
	

	private void getTihuoList() {
		
		clearData();
		final int sent = ++requestNo;
		Calendar ca = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		ca.add(Calendar.MONTH, -1);
		String planLoadDate = DateUtils.getDateStr(ca.getTime());
		
		
		
		BaseParam gpsInParam = new BaseParam();
		Map<String, Object> tihuoMap = Common.getDeviceParamMap();
		// Only the mode-2 request adds requestType "history" to the device map; the rest of the
		// body has the same shape as the mode-1 body.
		tihuoMap.put("requestType", "history");
		gpsInParam.getMapParams().put("deviceFlow", tihuoMap);
		Map<String, Object> taskMap = new HashMap<String, Object>();
		taskMap.put("planLoadDate", planLoadDate);
		gpsInParam.getMapParams().put("taskInfo", taskMap);
		
		gpsInParam.getListParams().add(gpsInParam.getMapParams());
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("arguments", gpsInParam.getListParams());
		
		OkHttpUtils.post(ConnactionConfig.BILLLOADINGLIST, params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {

			public void onFailure(IOException e) {
				if (sent != requestNo) return;
				swi_refresh.setRefreshing(false);
				refreshTakeGoodsList();
				closeLoadDialog();
				// Unlike the mode-1 failure path, super.onFailure runs here only after the stale
				// check and the UI reset.
				super.onFailure(e);
			};

			public void onResponse(BaseResult baseResult) {
				if (sent != requestNo) return;
				swi_refresh.setRefreshing(false);
				closeLoadDialog();
				if (baseResult.getState().equals(Common.SUCCESS_CODE)) {
					List<Map<String, Object>> resultMapList = baseResult.getResults();

					if (resultMapList != null && resultMapList.size() > 0) {
						for (Map<String, Object> resultMap : resultMapList) {
							// 提货单
							Map<String, Object> ladingInfo = (Map<String, Object>) resultMap.get("ladingInfo");
							// 装货单
							Map<String, Object> loadingInfo = (Map<String, Object>) resultMap.get("loadingInfo");
							// 派车单
							Map<String, Object> dispatchInfo = (Map<String, Object>) resultMap.get("dispatchInfo");

							CurrentTihuo tihuo = new CurrentTihuo();
							
							// The shared taskIdList on MyApplication is created as an empty set
							// whenever it is null; this runs once for each row.
							if(MyApplication.taskIdList==null){
								MyApplication.taskIdList = new HashSet<>();
							}
							
							// ladingId and id are joined onto "", so a numeric value becomes its
							// decimal text and a missing key becomes "null".
							tihuo.setLadingId(""+ladingInfo.get("ladingId"));
							tihuo.setLadingNo((String) ladingInfo.get("ladingNo"));
							tihuo.setStatus((String) ladingInfo.get("status"));
							tihuo.setRequestLoadingTime((String) loadingInfo.get("requestLoadingTime"));
							tihuo.setId(""+loadingInfo.get("id"));
							tihuo.setSourceName((String) loadingInfo.get("sourceName"));
							tihuo.setLoadingEndTime((String) loadingInfo.get("loadingEndTime"));
							tihuo.setSuttle((String) loadingInfo.get("suttle"));
							tihuo.setTractorPlate((String) dispatchInfo.get("tractorPlate"));
							tihuo.setSemitrailerPlate((String) dispatchInfo.get("semitrailerPlate"));

							tihuodata.add(tihuo);
						}
						if (tihuoviewdata == null) {
							tihuoviewdata = new ArrayList<CurrentTihuo>();
						}
						if(tihuodata!=null&&!tihuodata.isEmpty()){
							tihuoviewdata.addAll(tihuodata);
						}
					}
				} else {
					// 请求结果功能异常
					ToastUtils.showL(OrderActivity.this, baseResult.getStateDescribe());
				}
				refreshTakeGoodsList();
			}
		});
		
		
	}

	/**
	 * The adapter is created once and keeps the tihuoviewdata list, which is only cleared and
	 * refilled in place, so a notify is enough. Calling setAdapter every time rebinds the shared
	 * ListView after a mode switch.
	 */
	protected void refreshTakeGoodsList() {
		if (tihuoadapter == null) {
			tihuoadapter = new TihuoAdapter(this, tihuoviewdata);
		}
		list.setAdapter(tihuoadapter);
		tihuoadapter.notifyDataSetChanged();
	}
	

	/**
	 * Same pattern as refreshTakeGoodsList, for the waybill adapter.
	 */
	private void refreshTaskList(){
		// Created once and bound to viewdata, which is never reassigned after init, so later clear
		// and addAll calls reach the adapter.
		if (adapter == null) {
			adapter = new OrderAdapter(this, viewdata);
		}
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		
		// The matching is a case-sensitive substring test: keyword "12" matches "A1234" but not
		// "a21".
		String keyword = s.toString();

		// Both view lists are cleared, but only the current mode's list is refilled; the other
		// stays empty until its next fetch refills it.
		viewdata.clear();
		tihuoviewdata.clear();
		if(mode == 1){
			// An empty keyword restores every row from the full list.
			if (TextUtils.isEmpty(keyword)) {
				viewdata.addAll(data);
				refreshTaskList();
			}else {
				
				if (CollectionUtils.isNotEmpty(data)) {
					for (YsTransportTask transportTask : data) {
						if (transportTask.getOrderNo().contains(keyword)) {
							viewdata.add(transportTask);
						}
					}
				}
				// 重新刷新列表
				refreshTaskList();
			}
		}else if(mode == 2){
			if (TextUtils.isEmpty(keyword)) {
				tihuoviewdata.addAll(tihuodata);
				refreshTakeGoodsList();
			}else {
				
				if (CollectionUtils.isNotEmpty(tihuodata)) {
					for (CurrentTihuo tihuo : tihuodata) {
						// Each row's ladingNo is searched, just as mode 1 searches orderNo.
						if (tihuo.getLadingNo().contains(keyword)) {
							tihuoviewdata.add(tihuo);
						}
					}
				}
				// 重新刷新列表
				refreshTakeGoodsList();
			}
		}	
	}
}
