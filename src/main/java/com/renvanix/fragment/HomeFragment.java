/*
 * Shows a carrier's home screen: a header with the user's name, staff name, company and avatar,
 * and a pull-to-refresh list that switches between the paged current-waybill list and the current
 * lading-order list. A radio group sets the shared mode field (1 or 2). Mode decides which request
 * the pull gestures and refreshContent send, and which adapter a network response or picker result
 * binds or updates. Header values are read from preferences, and a provider-info request rewrites
 * them and then redraws the header. Picker screens return through onActivityResult, while request
 * 809 either binds a lading order to a waybill or asks the waybill adapter to check repeats. The
 * two public submit methods post driver and truck assignments and, on success, disable the
 * adapter's current item and reload the tab now showing.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.utils.CollectionUtils;
import com.android.utils.MapUtils;
import com.android.utils.StringUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;
import com.renvanix.activity.CYSMainActivity;
import com.renvanix.activity.MyApplication;
import com.renvanix.activity.SettingActivity;
import com.renvanix.adapter.HomeAdapter;
import com.renvanix.adapter.TihuoHomeAdapter;
import com.renvanix.base.BaseResult;
import com.renvanix.base.CYSBaseActivity;
import com.renvanix.base.RefreshableFragment;
import com.renvanix.callback.GGCallback;
import com.renvanix.entity.CurrentTihuo;
import com.renvanix.entity.YsPaiCheng;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.PreferenceUtils;
import com.renvanix.utils.ToastUtils;
import com.renvanix.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Description 当前运单和当前提货单界面
 */
public class HomeFragment extends Fragment implements RefreshableFragment{
	/**
	 * Adapter for the waybill rows, built in onCreateView around mListItems and this fragment. It
	 * is null until the view exists, so onActivityResult, submitPaiCheng and the mode 1 response
	 * path depend on onCreateView having run first.
	 */
	private HomeAdapter mAdapter;
	private TihuoHomeAdapter tihuoAdapter;

	/**
	 * Wrapper around listview; both pull gestures are handled on it, and every response callback
	 * ends its refreshing state.
	 */
	private PullToRefreshListView mPullRefreshListViews;
	/**
	 * Rows of the waybill tab. initData appends each page's rows here. Page 1 or
	 * refreshContent(true) clears the list first, and an empty results list clears it as well.
	 */
	private LinkedList<YsPaiCheng> mListItems=new LinkedList<YsPaiCheng>();
	/**
	 * Rows of the lading tab; each initTihuoData response replaces its whole content, since that
	 * request has no paging.
	 */
	private LinkedList<CurrentTihuo> tihuolist=new LinkedList<CurrentTihuo>();
	/**
	 * 当前运单列表
	 */
	private ListView listview;
	/**
	 * 1-based page number sent as pageUtils.currentPage. A pull-up in mode 1 adds one before
	 * fetching, while switching to the waybill tab and refreshContent(true) set it back to 1.
	 */
	private int currentPage = 1;


	private ImageView cys_home_setting;
	
	private ImageView cys_home_head;

	/**
	 * 司机名字
	 */
	private TextView cys_home_name;
	
	/**
	 * 尖叫联盟·承运商角色
	 */
	private TextView cys_home_cysjd_tv;
	
	/**
	 * 公司简称
	 */
	private TextView cys_home_company;
   
	/**
	 * 运单，派车单备注，后台代码确认
	 */
	private RadioButton rab_line1,rab_line2;
	
	/**
	 * 运单派车单ToggleButton
	 */
	private RadioGroup rdp_wenzi;
	
	/**
	 * Creates the fragment and keeps the given main activity in a field that is set directly, not
	 * through fragment arguments.
	 */
	public static HomeFragment getInstance(CYSMainActivity cysMainActivity) {
		HomeFragment homeFragment = new HomeFragment();
		homeFragment.cysMainActivity = cysMainActivity;
		return homeFragment;
	}
	
	private CYSMainActivity cysMainActivity;
    /*****************************************接收页面返回的跳转请求*****************************************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each result code fills its own subset of these locals, and every value a branch does not
		// set is passed on as an empty string.
		String driverId="";
		String driverName="";
		String driverPhone="";
		String truckPaiId="";
		String truckPaiNo="";
		String truckTouId="";
		String truckTouNo="";
		String standardMileage="";
		// 4444 returns a full driver and truck choice in the extras bundle.
		if (resultCode == 4444) {// 运单完成后跳转
			Bundle b = data.getExtras();
			 driverName = (String) b.get("driverName");
			 driverPhone = (String) b.get("driverPhone");
			 driverId = (String) b.get("driverId");
			 truckPaiId = (String) b.get("truckPaiId");
			 truckPaiNo = (String) b.get("truckPaiNo");
			 truckTouId = (String) b.get("truckTouId");
			 truckTouNo = (String) b.get("truckTouNo");
		}else if(resultCode == 4445){
			// 4445 and 4446 both return a key/value pair, stored as driverId and driverName.
			Bundle b = data.getExtras();
			driverId = (String) b.get("key");
		    driverName = (String) b.get("value");
		}else if(resultCode == 4446){
			 Bundle b = data.getExtras();
			 driverId =(String)b.get("key");
		     driverName =(String) b.get("value");
		}else if(resultCode==4447){
			Bundle b=data.getExtras();
			// 4447 returns a standard route. Its id and name travel in the driverId and driverName
			// slots and the mileage in standardMileage, so updateCurrentValue receives them in
			// those positions.
			driverId = (String) b.get("standardRouteId");
			driverName = (String) b.get("standardRouteName");
			standardMileage = (String) b.get("standardMileage");
		} 
		// Request 809 is checked after the result codes and overwrites the locals from its own
		// extras. The waybillId extra is held in driverName and passed as guanlianTihuo's first
		// argument, waybillId.
		if (requestCode==809){
			//提货执派请求完成后
			if(data!=null){
				driverId=data.getStringExtra("driverId");
				driverName=data.getStringExtra("waybillId");
				truckTouId=data.getStringExtra("tractorId");
				truckPaiId=data.getStringExtra("semitrailerId");
				// A missing mode extra counts as 2 and goes to the checkRepeat branch.
				int mode=data.getIntExtra("mode", 2);
				if(mode==1){
					// tihuo must be set before the call, because guanlianTihuo reads the lading id
					// from it.
					tihuo=(CurrentTihuo)data.getSerializableExtra("data");
					guanlianTihuo(driverName, driverId, truckTouId, truckPaiId);
				}else{
					mAdapter.checkRepeat();
				}
			}
		}else if(data!=null){
			// Values go to whichever adapter matches the list shown now, so a result that returns
			// after the tab is switched updates the other adapter. A picker closed without a
			// choice returns no data and changes nothing.
			if(this.mode==1) {
				mAdapter.updateCurrentValue(driverId, driverName, driverPhone, truckPaiId, truckPaiNo, truckTouId,
						truckTouNo, standardMileage);
			}else if(this.mode==2) {
				tihuoAdapter.updateCurrentValue(driverId, driverName, driverPhone, truckPaiId, truckPaiNo, truckTouId,
						truckTouNo);
			}
		}
			
	}
	/*****************************************接收页面返回的跳转请求*****************************************/
	
	
	
	
	
	
	
	@Nullable
	@Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_fragment, null);

		
		cys_home_setting = (ImageView) view.findViewById(R.id.cys_home_setting);
		cys_home_head = (ImageView) view.findViewById(R.id.cys_home_head);
		cys_home_company = (TextView)view.findViewById(R.id.cys_home_company);
		cys_home_name = (TextView)view.findViewById(R.id.cys_home_name);
		rdp_wenzi = (RadioGroup) view.findViewById(R.id.main_rdg_order);
		rab_line1 = (RadioButton) view.findViewById(R.id.main_rad_line1);
		rab_line2 = (RadioButton) view.findViewById(R.id.main_rad_line2);
		
		cys_home_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyApplication.context, SettingActivity.class);
				startActivity(intent);
			}
		});
		// The header first shows the cached preference values; getDriverName then refreshes them
		// from the server and redraws it.
		setHead();
		getDriverName();
		
		rdp_wenzi.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {
				// The button is looked up by the group's checked id rather than by checkId, and
				// the two separate line indicators are set by hand to match the chosen tab.
				RadioButton btn = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
				switch (btn.getId()) {
				case R.id.main_rad_yundan1:
					LogUtils.d("进当前运单");
					rab_line1.setChecked(true);
					rab_line2.setChecked(false);
					// mode is set before the request because the response binds the waybill
					// adapter only in mode 1, so it must already see the new tab.
					mode=1;
					currentPage = 1;
					initData();
					break;
				case R.id.main_rad_yundan2:
					LogUtils.d("进当前提货单");
					rab_line1.setChecked(false);
					rab_line2.setChecked(true);
					// The lading tab leaves currentPage as it is, since initTihuoData sends no
					// page.
					mode=2;
					initTihuoData();
					break;
				default:
					break;
				}
				
			}
		});
		
		mPullRefreshListViews=(PullToRefreshListView)view.findViewById(R.id.cyshome_pull_refresh_list);
		mPullRefreshListViews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(MyApplication.context, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
				ILoadingLayout startLabels = refreshView.getLoadingLayoutProxy(true, false);
				startLabels.setPullLabel("上拉加载更多......");
				startLabels.setRefreshingLabel("正在载入...");
				startLabels.setReleaseLabel("放开刷新...");
				startLabels.setLastUpdatedLabel(label);
				// In mode 1 a pull-up loads the next page and appends it, e.g. page 2 after page
				// 1. The lading tab has no paging, so a pull-up reloads its whole list.
				if(mode==1){
					currentPage++;
					initData();
				}else if(mode==2){
					initTihuoData();
				}
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(MyApplication.context, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
				ILoadingLayout startLabels = refreshView.getLoadingLayoutProxy(true, false);
				startLabels.setPullLabel("下拉刷新...");
				startLabels.setRefreshingLabel("正在载入...");
				startLabels.setReleaseLabel("放开刷新...");
				startLabels.setLastUpdatedLabel(label);

				// Pull-down restarts at page 1 and clears the waybill rows in mode 1, or reloads
				// the lading list in mode 2.
				refreshContent(true);
			}
		});
		// BOTH turns on both gestures, so pull-down refresh and pull-up paging both work.
		mPullRefreshListViews.setMode(PullToRefreshBase.Mode.BOTH);
		// Both adapters are made here, but only the waybill one is bound at first, matching mode's
		// starting value of 1; initData then loads page 1.
		mAdapter=new HomeAdapter(this,mListItems);
		tihuoAdapter = new TihuoHomeAdapter(this, tihuolist);
		listview=mPullRefreshListViews.getRefreshableView();
		listview.setAdapter(mAdapter);
		initData();
		return view;
	}
	/**
	 * Fills the header from preferences. The name line is userName and staffName joined by a
	 * space, and the avatar is loaded from headImg or falls back to the bundled drawable when
	 * headImg is empty.
	 */
	private void setHead(){
		 String userName = PreferenceUtils.getPrefString(MyApplication.context, "userName", "");
		 String staffName =  PreferenceUtils.getPrefString(MyApplication.context, "staffName", "");
		 cys_home_name.setText(userName +" "+ staffName);
		 String companyName = PreferenceUtils.getPrefString(MyApplication.context, "companyName", "");
		 cys_home_company.setText(companyName);
		 String headImg =PreferenceUtils.getPrefString(MyApplication.context, "headImg", "");
		 if(StringUtils.isNotEmpty(headImg)){
			    // A value containing "http" is used as a full URL; any other value is appended to
			    // IMG_BASE_PATH, so "upload/a.png" loads from IMG_BASE_PATH followed by
			    // "upload/a.png".
			    if (headImg.contains("http")) {
			    	OkHttpUtils.loadImg(headImg,cys_home_head);
				}else{
					OkHttpUtils.loadImg(ConnactionConfig.IMG_BASE_PATH+headImg,cys_home_head);
				}
			    
		} else {
			cys_home_head.setImageResource(R.drawable.drive_avatar);
		}
		cys_home_head.setVisibility(View.VISIBLE);
		 
	}

	/**
	 * Asks the server for the provider's profile and caches staffName, companyName and the icon
	 * path in preferences, where setHead reads them.
	 */
	private void getDriverName() {
		 BaseParam gpsInParam = new BaseParam();
		 gpsInParam.getMapParams().put("deviceFlow",Common.getDeviceParamMap());
		 // The request body has the shape arguments: [ { deviceFlow: ... } ], the same wrapper
		 // that every request in this class builds around its own map entries.
		 gpsInParam.getListParams().add(gpsInParam.getMapParams());
		 Map<String, Object> params = new HashMap<String, Object>();
		 params.put("arguments", gpsInParam.getListParams());
		 OkHttpUtils.post(ConnactionConfig.GET_PROVIDER_INFO, params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)){
			
			@Override
			public void onFailure(IOException e) {
				ToastUtils.showL(MyApplication.context, "获取承运商信息失败");
			}

			@Override
			public void onResponse(BaseResult t) {
				 // Results are read only when the state equals SUCCESS_CODE; any other state shows
				 // the server's description in a toast.
				 if(Common.SUCCESS_CODE.equals(t.getState())){
						String receiveModeName="";
						List<Map<String, Object>> resultMapList = t.getResults();
						if(resultMapList!=null&&resultMapList.size()>0){
							for (Map<String, Object> resultMap : resultMapList) {
								@SuppressWarnings("unchecked")
								Map<String,Object>  customerExtStaffInfo= (Map<String, Object>) resultMap.get("customerExt");
								@SuppressWarnings("unchecked")
								Map<String, Object> customerInfoStaffInfo = (Map<String,Object>) resultMap.get("customerInfo");
								receiveModeName =(String) resultMap.get("receiveModeName");
								// Preferences are written only when customerExt is present, but
								// setHead still runs for each result and redraws from whatever is
								// stored.
								if (customerExtStaffInfo!=null) {
									String staffName = MapUtils.getString(customerExtStaffInfo, "staffName","");
									PreferenceUtils.setPrefString(MyApplication.context, "staffName", staffName);
									String companyName=MapUtils.getString(customerExtStaffInfo, "companyName","");
									PreferenceUtils.setPrefString(MyApplication.context,"companyName", companyName);
									String headImg =MapUtils.getString(customerInfoStaffInfo, "customerIconPath","");
									PreferenceUtils.setPrefString(MyApplication.context, "headImg", headImg);
								}
								setHead();
							}
						}
				}else{
					ToastUtils.showL(MyApplication.context, t.getStateDescribe());
				}
			}
		});
	}
	/**
	 * Loads one page of current waybills, with the page number from currentPage and the page size
	 * from Common.recordsOfPage. Both callbacks close the loading dialog shown here.
	 */
	private void initData(){
		LogUtils.d("-----------initData---------------------------");
		((CYSBaseActivity)getActivity()).showLoadingDialog();
		BaseParam gpsInParam=new BaseParam();
		gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
		Map<String, Object> taskMap =new HashMap<>();
		taskMap.put("currentPage", currentPage);
		taskMap.put("recordsOfPage", Common.recordsOfPage);
		gpsInParam.getMapParams().put("pageUtils", taskMap);
		gpsInParam.getListParams().add(gpsInParam.getMapParams());
		Map<String, Object> params = new HashMap<>();
		params.put("arguments", gpsInParam.getListParams());
		OkHttpUtils.post(ConnactionConfig.GET_PROVIDER_SCHEDULE_LIST,params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {
			@Override
			public void onResponse(BaseResult baseResult) {
				List<Map<String, Object>> resultMapList = baseResult.getResults();
				if (CollectionUtils.isNotEmpty(resultMapList)) {
					// Rows sit in a datalist under the first result only; later results are not
					// read.
					List<Map<String, Object>> datalist = (List<Map<String, Object>>) resultMapList.get(0).get("datalist");
					if (CollectionUtils.isNotEmpty(datalist)) {
						// Clearing only for page 1 lets later pages append. If datalist is empty
						// the shown rows stay, so a pull-up past the last page leaves the list
						// unchanged.
						if (currentPage == 1 && mListItems != null) {
							mListItems.clear();
						}
						for (Map<String, Object> dataMap : datalist) {
							YsPaiCheng js = new YsPaiCheng();
							js.setDriverId(MapUtils.getString(dataMap, "driverId", ""));
							js.setDriverName(MapUtils.getString(dataMap, "driverName", ""));
							js.setDriverPhone(MapUtils.getString(dataMap, "driverPhone", ""));
							js.setCheTou(MapUtils.getString(dataMap, "truckTouNo", ""));//车头号
							js.setCheTouId(MapUtils.getString(dataMap, "truckTouId", ""));
							js.setChePai(MapUtils.getString(dataMap, "truckPaiNo", ""));//车牌号
							js.setChePaiId(MapUtils.getString(dataMap, "truckPaiId", ""));
							js.setReleaseMode(MapUtils.getString(dataMap, "releaseMode", ""));//是否抢单

							js.setSupercargoName(MapUtils.getString(dataMap, "supercargoName", ""));//押运员
							js.setSupercargoPhone(MapUtils.getString(dataMap, "supercargoPhone", ""));
							js.setSupercargoId(MapUtils.getString(dataMap, "supercargoId", ""));//押运id

							js.setStandardRouteName(MapUtils.getString(dataMap, "standardRouteName", ""));//标准路线
							js.setStandardRouteId(MapUtils.getString(dataMap, "standardRouteId", ""));//标准路线id
							js.setStandardMileage(MapUtils.getString(dataMap, "standardMileage", ""));//标准运距

							js.setSourceId(MapUtils.getString(dataMap,"sourceId",""));
							js.setStationSid(MapUtils.getString(dataMap,"stationSid",""));//站点（供商）id或者生产基地（客户）

							js.setSource(MapUtils.getString(dataMap, "source", ""));
							js.setOrdNo(MapUtils.getString(dataMap, "ordNo", ""));//运单号
							js.setTaskId(MapUtils.getString(dataMap, "taskId", ""));//运单id

							js.setTaskNo(MapUtils.getString(dataMap, "taskNo", ""));
							js.setSourceOrdId(MapUtils.getString(dataMap, "sourceOrdId", ""));
							js.setDispatchNo(MapUtils.getString(dataMap, "dispatchNo"));

							js.setTaskState(MapUtils.getString(dataMap, "taskState"));//运单状态
							js.setTaskStateEnmu(MapUtils.getString(dataMap, "taskStateEnmu"));//运单状态枚举
							js.setUnloadRelationshipFlag(MapUtils.getString(dataMap,"unloadRelationshipFlag"));//是否是配对运单的卸货点

							js.setUnloadRelationships((ArrayList<Map<String, Object>>)dataMap.get("unloadRelationships"));//配对运单列表
							js.setFromName(MapUtils.getString(dataMap, "sourceName", ""));
							js.setToName(MapUtils.getString(dataMap, "stationName", ""));
							// fromTime and toTime are the plan times with every slash turned into
							// a dash, while setPlanLoadTime and setPlanUnloadTime below keep the
							// raw text.
							js.setFromTime(Common.replace(MapUtils.getString(dataMap, "planLoadTime", ""), "/", "-"));
							js.setToTime(Common.replace(MapUtils.getString(dataMap, "planUnloadTime", ""), "/", "-"));

							js.setRefUnitPrice(MapUtils.getString(dataMap, "refUnitPrice", ""));
							js.setRefAmtMode(MapUtils.getString(dataMap, "refAmtMode", ""));
							js.setRefKm(MapUtils.getString(dataMap, "refKm", ""));
							js.setPlanLoadTime(MapUtils.getString(dataMap, "planLoadTime", ""));
							js.setPlanUnloadTime(MapUtils.getString(dataMap, "planUnloadTime", ""));
							js.setPlanLoadWeight(MapUtils.getString(dataMap, "planLoadWeight", ""));
							mListItems.add(js);
						}
					}
				} else {//没数据
					// An empty or missing results list clears the rows; the response state is not
					// checked anywhere on this path.
					mListItems.clear();
				}

				// The rows are updated in any mode, but the adapter is bound only in mode 1, so a
				// late response cannot replace the lading list shown after a tab switch.
				if(mode==1){
					listview.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}

				// Ending the refresh in both callbacks stops the pull indicator whether or not the
				// request succeeded.
				mPullRefreshListViews.onRefreshComplete();
				// getActivity is checked because the callback can arrive after the fragment has
				// left its activity.
				if (getActivity() != null) {
					((CYSBaseActivity) getActivity()).closeLoadDialog();
				}
			}
			@Override
			public void onFailure(IOException e) {
				mPullRefreshListViews.onRefreshComplete();
				super.onFailure(e);
				if (getActivity() != null) {
					((CYSBaseActivity) getActivity()).closeLoadDialog();
				}
			}
		});


	}
	/**
	 * Loads all current lading orders in one request. requestType "current" and an empty ladingNo
	 * are added to the device parameter map that is sent as deviceFlow.
	 */
	private void initTihuoData() {
		((CYSBaseActivity) getActivity()).showLoadingDialog();
		BaseParam gpsInParam = new BaseParam();
		Map<String, Object> taskMap = Common.getDeviceParamMap();
		taskMap.put("requestType", "current");
		taskMap.put("ladingNo","");
		gpsInParam.getMapParams().put("deviceFlow", taskMap);
		gpsInParam.getListParams().add(gpsInParam.getMapParams());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("arguments", gpsInParam.getListParams());
		OkHttpUtils.post(ConnactionConfig.CURRENT_TIHUO_ORDER, params,
				new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {
					@Override
					public void onResponse(BaseResult baseResult) {
						if (getActivity() != null) {
							((CYSBaseActivity) getActivity()).closeLoadDialog();
						}
						List<Map<String, Object>> resultMapList = baseResult.getResults();
						if (resultMapList != null && resultMapList.size() > 0) {
							// Each result holds three maps, ladingInfo, loadingInfo and
							// dispatchInfo, which are read into one CurrentTihuo; all three must
							// be present.
							tihuolist.clear();	
							for (Map<String, Object> resultMap : resultMapList) {
								Map<String, Object> ladingInfo = (Map<String, Object>) resultMap.get("ladingInfo");
								Map<String, Object> loadingInfo = (Map<String, Object>) resultMap.get("loadingInfo");
								Map<String, Object> dispatchInfo = (Map<String, Object>) resultMap.get("dispatchInfo");
								CurrentTihuo tihuo = new CurrentTihuo();
								// The ids go through string concatenation, so a number parsed as
								// 12.0 is stored as "12.0". guanlianTihuo and submitTihuoPaiCheng
								// turn such text back into 12 with Double.parseDouble and an int
								// cast.
								tihuo.setLadingId(""+ladingInfo.get("ladingId"));
								tihuo.setLadingNo((String)ladingInfo.get("ladingNo"));
								tihuo.setStatus((String)ladingInfo.get("status"));

								tihuo.setRequestLoadingTime((String) loadingInfo.get("requestLoadingTime"));
								tihuo.setId(loadingInfo.get("id")+"");
								tihuo.setSourceName( (String)loadingInfo.get("sourceName"));
								tihuo.setLoadingEndTime((String) loadingInfo.get("loadingEndTime"));
								tihuo.setSuttle((String) loadingInfo.get("suttle"));

								tihuo.setTractorPlate((String)dispatchInfo.get("tractorPlate"));
								tihuo.setSemitrailerPlate((String)dispatchInfo.get("semitrailerPlate"));
								if (tihuolist != null) {
									tihuolist.add(tihuo);
								}
							}
						} else {
							tihuolist.clear();// 没有数据
						}
						// The response can arrive after the user has switched back to the waybill
						// tab; binding only in mode 2 keeps it from replacing the waybill list.
						tihuoAdapter.refreshData(tihuolist);
						if(mode==2){
							listview.setAdapter(tihuoAdapter);
						}
						tihuoAdapter.notifyDataSetChanged();
						mPullRefreshListViews.onRefreshComplete();
					}
					@Override
                    public void onFailure(IOException e) {
						mPullRefreshListViews.onRefreshComplete();
                        super.onFailure(e);
						if (getActivity() != null) {
							((CYSBaseActivity) getActivity()).closeLoadDialog();
						}
					}
				});

	}
	/**
	 * The lading order returned with request 809 in mode 1; guanlianTihuo takes its lading id from
	 * here.
	 */
	private CurrentTihuo tihuo;
	//提货绑定订单
	private void guanlianTihuo(String waybillId, String driverId, String tractorId, String semitrailerId) {
		((CYSBaseActivity) getActivity()).showLoadingDialog();
		// Binds the chosen lading order to a waybill with a driver and truck. ladingId and
		// driverId are parsed as doubles and truncated to int, e.g. "12.0" becomes 12, so both
		// must be numeric text; the other ids are sent as given.
		BaseParam gpsInParam=new BaseParam();
		gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
		Map<String, Object> taskMap =new HashMap<>();
		taskMap.put("ladingId", (int)Double.parseDouble(tihuo.getLadingId()));//采购单号(提货单id
		taskMap.put("waybillId", waybillId);//运单号
		taskMap.put("driverId",  (int)Double.parseDouble(driverId));
		taskMap.put("tractorId", tractorId);//车头号
		taskMap.put("semitrailerId", semitrailerId);//车牌号
		gpsInParam.getMapParams().put("dispatch", taskMap);		
		gpsInParam.getListParams().add(gpsInParam.getMapParams());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("arguments", gpsInParam.getListParams());
		OkHttpUtils.post(ConnactionConfig.GUANLIAN_TIHUO, params, new GGCallback<BaseResult>(
				new GsonParser<BaseResult>(BaseResult.class)) {
			@Override
			public void onResponse(BaseResult t) {
				if (getActivity() != null) {
					((CYSBaseActivity) getActivity()).closeLoadDialog();
				}
				super.onResponse(t);
				// On success refreshContent(true) reloads the tab now showing; on failure the
				// state description is appended to the toast.
				if (t.getState().equals(Common.SUCCESS_CODE)) {
					refreshContent(true);
					ToastUtils.showL(MyApplication.context, "提交成功");
				} else {
					ToastUtils.showL(MyApplication.context, "提交失败"+t.getStateDescribe());
				}
			}

			@Override
			public void onFailure(IOException e) {
				super.onFailure(e);
				ToastUtils.showL(MyApplication.context, "提交失败");
				if (getActivity() != null) {
					((CYSBaseActivity) getActivity()).closeLoadDialog();
				}
			}
		});
	}
	/**********************************************指派****************************************************/
	public void submitPaiCheng(String chePaiId, String chePaiNo, String cheTouId, String cheTouNo, String driverId,
			String driverName, String driverPhone, String taskId, String supercargoId,
			String standardRouteId, String standardRouteName, String standardMileage) {
		// Posts a waybill assignment under taskInfo. driverId goes through double and int and back
		// to text, so "37.0" is sent as "37". supercargoId and standardRouteId have ".0" removed,
		// so "15.0" becomes "15"; both must be non-null. Unlike guanlianTihuo, this request shows
		// no loading dialog.
		BaseParam gpsInParam=new BaseParam();
		gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
		Map<String, Object> taskInfoMap =new HashMap<>();
		taskInfoMap.put("taskId", taskId);
		taskInfoMap.put("driverId", ""+(int) Double.parseDouble(driverId));
		taskInfoMap.put("driverName", driverName);
		taskInfoMap.put("driverPhone", driverPhone);
		taskInfoMap.put("truckTouId", cheTouId);
		taskInfoMap.put("truckTouNo", cheTouNo);
		taskInfoMap.put("truckPaiId", chePaiId);
		taskInfoMap.put("truckPaiNo", chePaiNo);
		taskInfoMap.put("supercargoId", supercargoId.replace(".0", ""));//押运员id
		taskInfoMap.put("standardRouteId", standardRouteId.replace(".0",""));//路线id
		taskInfoMap.put("standardRouteName", standardRouteName);//路线名称
		taskInfoMap.put("standardMileage", Utils.unitConversion2(standardMileage) );//标准里程 单位：公里
		gpsInParam.getMapParams().put("taskInfo", taskInfoMap);
		
		gpsInParam.getListParams().add(gpsInParam.getMapParams());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("arguments", gpsInParam.getListParams());
		OkHttpUtils.post(ConnactionConfig.CONFIRM_SCHEDULE,params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {

			@Override
			public void onFailure(IOException e) {
				ToastUtils.showL(MyApplication.context, "提交失败");
			}
			
			@Override
			public void onResponse(BaseResult t) {
				if (t.getState().equals(com.renvanix.utils.Common.SUCCESS_CODE)) {
					ToastUtils.showL (MyApplication.context, "提交成功");
					// The adapter's current item is disabled first, and then the tab now showing
					// is reloaded from the start.
					mAdapter.disableCurrentItem();
					refreshContent(true);
				} else {
					ToastUtils.showL(MyApplication.context, "提交失败"+ ","+t.getStateDescribe());
				}
			}
		});
	}
	



	@Override
	public void onResume() {
		super.onResume();
		String companyName =PreferenceUtils.getPrefString(MyApplication.context, "companyName", "");
			// Every resume redraws the header from preferences and asks the server for fresh
			// provider data.
			setHead();
			getDriverName();
		// needRefreshHome is a one-shot flag: it is reset before the refresh, so each time it is
		// set causes one reload of the current tab.
		if(MyApplication.needRefreshHome){
			MyApplication.needRefreshHome = false;
			refreshContent(true);
		}
		// Manual page tracking: this start is paired with the onPageEnd call in onPause.
		MobclickAgent.onPageStart("HomeScreen");//手动统计页面(HomeScreen)

	}
	
	/**
	 * Current tab: 1 for waybills, 2 for lading orders. The radio group sets it, and the pull
	 * handlers, refreshContent, onActivityResult and both list responses read it to decide what to
	 * load, bind or update.
	 */
	private int mode=1;
	
	@Override
	public void refreshContent(boolean needClear) {
		// In mode 1 with needClear, the main activity's count is updated, paging restarts at 1 and
		// the rows are dropped before initData; without it, initData requests currentPage as it
		// stands. Mode 2 ignores needClear because initTihuoData always replaces the list.
		if (mode == 1) {
			if (needClear) {
				CYSMainActivity.updateCount();
				currentPage = 1;
				mListItems.clear();
			}
			initData();
		} else if (mode == 2) {
			initTihuoData();
		}
	}
	
	/*****************************************提货指派*****************************************/
	public void submitTihuoPaiCheng(String chePaiId, String chePaiNo, String cheTouId, String cheTouNo, String driverId,
			String ladingid, String taskId) {
		// Posts a lading assignment under dispatch. id, driverId and ladingId are sent as ints
		// after Double.parseDouble, so "8.0" becomes 8. ladingid is also appended unchanged to the
		// URL path.
		BaseParam gpsInParam = new BaseParam();
		gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
		Map<String, Object> taskInfoMap = new HashMap<>();
		taskInfoMap.put("id", (int) Double.parseDouble(taskId));// 装货单id
		taskInfoMap.put("driverId", (int) Double.parseDouble(driverId));
		taskInfoMap.put("ladingId", (int) Double.parseDouble(ladingid));
		taskInfoMap.put("tractorId", cheTouId);// 车头号
		taskInfoMap.put("tractorLicensePlate", cheTouNo);// 车牌号
		taskInfoMap.put("semitrailerId", chePaiId);
		taskInfoMap.put("semitrailerLicensePlate", chePaiNo);// 挂车牌号
		gpsInParam.getMapParams().put("dispatch", taskInfoMap);

		gpsInParam.getListParams().add(gpsInParam.getMapParams());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("arguments", gpsInParam.getListParams());
		OkHttpUtils.post(ConnactionConfig.TIHUO_CYSZHIPAI + ladingid, params,
				new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {
					@Override
					public void onResponse(BaseResult t) {
						super.onResponse(t);
						if (t.getState().equals(com.renvanix.utils.Common.SUCCESS_CODE)) {
							ToastUtils.showL(MyApplication.context, "提交成功");
							// On success the adapter's current item is disabled and the tab now
							// showing is reloaded; no loading dialog is shown for this request.
							tihuoAdapter.disableCurrentItem();
							refreshContent(true);
						} else {
							ToastUtils.showL(MyApplication.context, "提交失败" + "," + t.getStateDescribe());
						}
					}

					@Override
                    public void onFailure(IOException e) {
						super.onFailure(e);
						ToastUtils.showL(MyApplication.context, "提交失败");
					}
				});
	}
	
	/*****************************************提货指派*****************************************/
	@Override
	public void onStop() {
		// Closing the loading dialog on stop keeps a request still in flight from leaving it on
		// screen after the fragment is hidden. The cast requires the host to be a CYSBaseActivity.
		super.onStop();
		((CYSBaseActivity)getActivity()).closeLoadDialog();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the page tracking begun in onResume.
		MobclickAgent.onPageEnd("HomeScreen"); // 手动统计页面(HomeScreen)
	}
	
}
