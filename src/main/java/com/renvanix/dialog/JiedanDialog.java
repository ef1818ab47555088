/*
 * Shows a pushed task offer as a map dialog and lets the driver accept or refuse it. onCreate
 * binds the views, readies the map and calls setData. setData parses the JSON passed in the
 * intent's "message" bundle and skips a task whose ID is already in the shared
 * MyApplication.taskIdMap. It then fills the fields either from the pushed JSON or from a
 * task-detail request, and calls loadData, whose route answer goes to draw to place the markers
 * and centre the map. A click posts the driver's answer, shows a notice and finishes after 3.5
 * seconds; closeDialog, onStop and onDestroy each remove this task's entry from taskIdMap.
 */
package com.renvanix.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.utils.GsonUtils;
import com.android.utils.StringUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.util.SelfDialog;
import com.renvanix.activity.MyApplication;
import com.renvanix.base.BaseActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.callback.GGCallback;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.PreferenceUtils;
import com.renvanix.utils.TimeButton;
import com.renvanix.utils.ToastUtils;
import com.renvanix.utils.Utils;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener so the accept button's clicks reach onClick, and
 * BDLocationListener so location fixes arrive in onReceiveLocation.
 */
public class JiedanDialog extends BaseActivity implements View.OnClickListener, BDLocationListener {
	/**
	 * 地图相关属性
	 */
	private BaiduMap aMap;
	/**
	 * The Baidu MapView must receive the activity's lifecycle calls, which onResume, onPause,
	 * onSaveInstanceState and onDestroy forward to it.
	 */
	private MapView mapView;
	// 定位回执监听
	private BDLocationListener changelistener;
	private LocationClientOption mLocationOption;
	private TimeButton timeButton;
	/**
	 * These three maps start empty and are replaced in setData, either by the pushed JSON or by
	 * the first result of the task-detail request.
	 */
	private Map<String, Object> stationInfoMap = new HashMap<String, Object>();
	private Map<String, Object> sourceInfoMap = new HashMap<String, Object>();
	private Map<String, Object> taskInfoMap = new HashMap<String, Object>();
	private TextView txt_place,txt_juli,txt_zaizhong,txt_danjia,txt_jihua,txt_type;
	private TextView dialog_jiedan_danwei,dialog_jiedan_type;
	/**
	 * jrnID and taskID come from the pushed appointJrn object; handleTask sends both back,
	 * loadData sends taskID, and taskID is also this dialog's key in MyApplication.taskIdMap.
	 */
	private String jrnID;
	private String taskID;
	private LinearLayout jiedan_map_price_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialised before setContentView because the inflated layout contains a
		// MapView.
		com.baidu.mapapi.SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.dialog_jiedan);
		mapView = (MapView) findViewById(R.id.jiedan_map);
		txt_place = (TextView) findViewById(R.id.dialog_jiedan_luxian);
		txt_juli = (TextView) findViewById(R.id.dialog_jiedan_lucheng);
		txt_zaizhong = (TextView) findViewById(R.id.dialog_jiedan_zaizhong);
		txt_danjia = (TextView) findViewById(R.id.dialog_jiedan_danjia);
		txt_jihua = (TextView) findViewById(R.id.dialog_jiedan_jihua);
		txt_type = (TextView) findViewById(R.id.dialog_jiedan_type);
		dialog_jiedan_danwei = (TextView) findViewById(R.id.dialog_jiedan_danwei);
		dialog_jiedan_type = (TextView) findViewById(R.id.dialog_jiedan_type);
		jiedan_map_price_layout = (LinearLayout) findViewById(R.id.jiedan_map_price_layout);
		timeButton = (TimeButton) findViewById(R.id.main_accept);
		// The label reads 接单 both before and after the button's timer.
		timeButton.setTextAfter("接单").setTextBefore("接单");
		timeButton.setOnClickListener(this);
		timeButton.start();
		// initMap must run before setData, since setData ends in loadData, whose response reaches
		// draw, which adds overlays to aMap.
		initMap();
		setData();
	}

	/**
	 * 根据消息类型是否为TASK_ACCEPT来显示界面
	 * 
	 * @param isfromQueueIn
	 */
	private void setMessageType(boolean isfromQueueIn) {
		// For TASK_ACCEPT the price row is shown and the type label hidden; for other types the
		// price row is hidden and the type label is left as it is.
		if (isfromQueueIn) {
			jiedan_map_price_layout.setVisibility(View.VISIBLE);
			dialog_jiedan_type.setVisibility(View.GONE);
		} else {
			jiedan_map_price_layout.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.w("onStop");
		// Removing the entry when the activity stops lets a later push for the same task open a
		// new dialog.
		if (MyApplication.taskIdMap != null)
			MyApplication.taskIdMap.remove(taskID);
	}
	/**
	 * The code is only logged, so each exit path passes its own number to tell in the log why the
	 * dialog closed.
	 */
	public void closeDialog(int code) {
		LogUtils.w("closeDialog:" + code);
		if (MyApplication.taskIdMap != null)
			MyApplication.taskIdMap.remove(taskID);
		JiedanDialog.this.finish();
	}

	/**
	 * 震动和铃声
	 */
	private void vibratorAndSound() {
		// Vibrates for two seconds and plays the default notification sound through the
		// application context.
		Vibrator vibrator = (Vibrator) MyApplication.context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// 参数是震动时间(毫秒)
		vibrator.vibrate(2000);
		/** 通知提醒：手机铃声 */
		Uri soundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Falls back to the default alarm sound when no notification sound is set.
		if (soundUri == null) {
			soundUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_ALARM);
		}
		Ringtone rt = RingtoneManager.getRingtone(MyApplication.context,
				soundUri);
		rt.play();
	}

	private void setData() {
		// 远程推送过来的数据：messageType
		Bundle bundle = null;
		try {
			// Any NullPointerException while reading the intent closes the dialog with code 0.
			bundle = getIntent().getBundleExtra("message");
		} catch (NullPointerException e) {
			LogUtils.e(e + "");
			closeDialog(0);
			return;
		}
		// A missing bundle gives a null string, which takes the empty branch below and closes with
		// code 1.
		String extraStr = bundle == null ? null : bundle.getString("extraMessage");
		if (StringUtils.isEmpty(extraStr)) {
			LogUtils.e("extraStr=" + extraStr);
			closeDialog(1);
			return;
		} else {
			LogUtils.w("extra:" + extraStr);
			Map<String, Object> extraMap;
			try {
				// JSON that cannot be parsed closes the dialog with code 2 instead of throwing.
				extraMap = GsonUtils.fromJsonMap(extraStr);
			} catch (Exception e) {
				closeDialog(2);
				return;
			}
			String appointJrnStr = (String) extraMap.get("appointJrn");
			String messageType = (String) extraMap.get("messageType");
			// This first choice of layout comes from the push; the task-detail response below may
			// override it when it carries its own messageType.
			if ("TASK_ACCEPT".equals(messageType)) {
				setMessageType(true);
			} else {
				setMessageType(false);
			}
			LogUtils.w("appointJrnStr:" + appointJrnStr);
			// Without an appointJrn object no task is known, so the dialog closes with code 5.
			if (StringUtils.isNotEmpty(appointJrnStr)) {
				Map<String, Object> appointJrnMap = GsonUtils
						.fromJsonMap(appointJrnStr);
				String jrnId = (String) appointJrnMap.get("jrnId");
				String taskId = (String) appointJrnMap.get("taskId");
				jrnID = jrnId;
				taskID = taskId;
				if (MyApplication.taskIdMap != null) {
					// Keeps the shared map bounded: once it holds more than 2000 entries it is
					// emptied completely, including entries of dialogs still open.
					if (MyApplication.taskIdMap.size() > 2000)
						MyApplication.taskIdMap.clear();
					// Entries hold the time a dialog opened, never null, so a non-null value means
					// another instance is showing this task. Setting taskID to null makes the
					// later removals in onStop and onDestroy target the null key.
					if (MyApplication.taskIdMap.get(taskID) != null) {
						// This offer is already on screen: leave, keeping that dialog's entry.
						taskID = null;
						finish();
						return;
					}
				} else
					MyApplication.taskIdMap = new HashMap<>();
				// Claims the task for this dialog, with its opening time as the value.
				MyApplication.taskIdMap.put(taskID, System.currentTimeMillis());
				// A push without stationInfo carries only IDs, so the route, weight and plan are
				// fetched from the server by task ID.
				if (extraMap.get("stationInfo") == null) {
					BaseParam gpsInParam = new BaseParam();
					gpsInParam.getMapParams().put("deviceFlow",
							Common.getDeviceParamMap());
					Map<String, Object> taskMap = new HashMap<String, Object>();
					taskMap.put("taskId", taskId);
					gpsInParam.getMapParams().put("taskInfo", taskMap);
					gpsInParam.getListParams().add(gpsInParam.getMapParams());
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("arguments", gpsInParam.getListParams());
					// The body is {"arguments": [params]}, where the params map holds deviceFlow
					// and taskInfo.taskId; handleTask and loadData build the same shape.
					OkHttpUtils.post(ConnactionConfig.GET_TASK_DETAIL, params,
							new GGCallback<BaseResult>(
									new GsonParser<BaseResult>(
											BaseResult.class)) {
								@Override
								public void onResponse(BaseResult baseResult) {
									List<Map<String, Object>> resultMapList = baseResult
											.getResults();
									if (resultMapList != null
											&& resultMapList.size() > 0) {
										Map<String, Object> resultMap = resultMapList
												.get(0);
										stationInfoMap = (Map<String, Object>) resultMap
												.get("stationInfo");
										sourceInfoMap = (Map<String, Object>) resultMap
												.get("sourceInfo");
										taskInfoMap = (Map<String, Object>) resultMap
												.get("taskInfo");
										String refAmtMode = (String) taskInfoMap.get("refAmtMode");
										// Mode "1" shows the unit per tonne-kilometre; any other
										// mode text is appended as it stands, so mode "X" shows "
										// 元/X".
										if ("1".equals(refAmtMode)) {
											dialog_jiedan_danwei.setText(" 元/吨公里");
										} else {
											dialog_jiedan_danwei.setText(" 元/"+refAmtMode);
										}
										String messageType = (String) resultMap.get("messageType");
										// The layout choice made from the push is changed only
										// when the response supplies a non-empty messageType.
										if (StringUtils.isNotEmpty(messageType)) {
											if ("TASK_ACCEPT".equals(messageType)) {
												setMessageType(true);
											} else {
												setMessageType(false);
											}
										}
										String taskState = (String) taskInfoMap
												.get("taskState");
										LogUtils.w("JiedanDialog taskState:"+taskState);
										// Only a task in state "0I" goes on to alert the driver
										// and fill the fields; any other state closes the dialog
										// with code 4 and no sound.
										if (!"0I".equals(taskState)) {
											closeDialog(4);
										} else {
											vibratorAndSound();
											// The shared set is created on first use and collects
											// the task of each offer that made the phone ring.
											if (MyApplication.taskIdList == null) {
												MyApplication.taskIdList = new HashSet<>();
											}
											MyApplication.taskIdList
													.add(JiedanDialog.this.taskID);
											String stationCityName = (String) stationInfoMap
													.get("stationCityName");
											String stationLocationX = (String) stationInfoMap
													.get("stationLocationX");
											String stationLocationY = (String) stationInfoMap
													.get("stationLocationY");
											String stationName = (String) stationInfoMap
													.get("stationName");

											String sourceCityName = (String) sourceInfoMap
													.get("sourceCityName");
											String sourceLocationX = (String) sourceInfoMap
													.get("sourceLocationX");
											String sourceLocationY = (String) sourceInfoMap
													.get("sourceLocationY");
											String sourceName = (String) sourceInfoMap
													.get("sourceName");
											String planLoadDate = (String) taskInfoMap
													.get("planLoadDate");
											String planLoadTime = (String) taskInfoMap
													.get("planLoadTime");
											//卸货日期
											String planUnloadDate = (String) taskInfoMap.get("planUnloadDate");
											String planLoadWeight = (String) taskInfoMap
													.get("planLoadWeight");
											
											// The weight arrives in kilograms and is shown in
											// tonnes. Dividing by 1000 is always exact, and the
											// display rounds half-up to 2 places, so "12345" shows
											// as 12.35. An empty weight shows no weight.
											BigDecimal planLoadWeightBg = StringUtils.isEmpty(planLoadWeight) ? null : new BigDecimal(planLoadWeight).divide(BigDecimal.valueOf(1000));
											String planUnloadTime = (String) taskInfoMap
													.get("planUnloadTime");
											String refKm = (String) taskInfoMap
													.get("refKm");
											String refUnitPrice = (String) taskInfoMap
													.get("refUnitPrice");
											txt_place.setText(sourceCityName + "-"
													+ stationCityName);
											txt_juli.setText("气源地：" + sourceName);
											
											txt_zaizhong.setText(planLoadWeightBg == null ? "" : "委托重量"  + planLoadWeightBg.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "吨"); 
											
											LogUtils.d("计划："+planLoadTime + "-" + planUnloadTime +","+ 
													Utils.formatDateTimeMDHM(planLoadDate+planLoadTime) +
													","+Utils.formatDateTimeMDHM(planUnloadDate + planUnloadTime));
											
											// The plan joins each date with its time before
											// formatting, whereas the pushed branch formats the
											// time fields alone.
											txt_jihua.setText("计划："
													+Utils.formatDateTimeMDHM(planLoadDate+planLoadTime)
													+ "-"
													+Utils.formatDateTimeMDHM(planUnloadDate + planUnloadTime));
											txt_danjia.setText(refUnitPrice);
											txt_type.setText("内部指派");
											LogUtils.d("地址" + sourceLocationX + ":"
													+ sourceLocationY + "-"
													+ stationLocationX + ":"
													+ stationLocationY);
										}
									} else {
										// An empty or missing result list closes the dialog with
										// code 35.
										closeDialog(35);
									}
								}

								@Override
								public void onFailure(IOException e) {
									LogUtils.w("JiedanDialog e=" + e);
									// On a network failure the loading indicator is hidden and the
									// dialog closes with code 36 before the base callback runs.
									closeLoadDialog();
									closeDialog(36);
									super.onFailure(e);
								}

							});
				} else {
					// Here the push already carries the full offer, so the alert fires at once,
					// without checking the task's state.
					LogUtils.w("JiedanDialog 推送过来的:vibratorAndSound");
					vibratorAndSound();
					if (MyApplication.taskIdList == null) {
						MyApplication.taskIdList = new HashSet<>();
					}
					MyApplication.taskIdList
							.add(JiedanDialog.this.taskID);
					// Each info object arrives as a JSON string nested inside the extra message
					// and is parsed on its own.
					stationInfoMap = GsonUtils.fromJsonMap((String) extraMap
							.get("stationInfo"));
					sourceInfoMap = GsonUtils.fromJsonMap((String) extraMap
							.get("sourceInfo"));
					taskInfoMap = GsonUtils.fromJsonMap((String) extraMap
							.get("taskInfo"));
					String stationCityName = (String) stationInfoMap
							.get("stationCityName");
					String stationLocationX = (String) stationInfoMap
							.get("stationLocationX");
					String stationLocationY = (String) stationInfoMap
							.get("stationLocationY");
					String stationName = (String) stationInfoMap
							.get("stationName");

					String sourceCityName = (String) sourceInfoMap
							.get("sourceCityName");
					String sourceLocationX = (String) sourceInfoMap
							.get("sourceLocationX");
					String sourceLocationY = (String) sourceInfoMap
							.get("sourceLocationY");
					String sourceName = (String) sourceInfoMap.get("sourceName");
					String planLoadTime = (String) taskInfoMap
							.get("planLoadTime");
					String planLoadWeight = (String) taskInfoMap
							.get("planLoadWeight");
					String planUnloadTime = (String) taskInfoMap
							.get("planUnloadTime");
					String refKm = (String) taskInfoMap.get("refKm");
					String refUnitPrice = (String) taskInfoMap
							.get("refUnitPrice");
					
					String refAmtMode = (String) taskInfoMap.get("refAmtMode");
					if ("1".equals(refAmtMode)) {
						dialog_jiedan_danwei.setText(" 元/吨公里");
					} else {
						dialog_jiedan_danwei.setText(" 元/"+refAmtMode);
					}
					txt_place.setText(sourceCityName + "-" + stationCityName);
					txt_juli.setText("气源地：" + sourceName);
					// This branch shows the weight as pushed, in kilograms with the 公斤 unit,
					// without converting to tonnes.
					txt_zaizhong.setText("委托重量" + planLoadWeight + "公斤");
					txt_jihua.setText("计划："
							+ Utils.formatDateTimeMDHM(planLoadTime)
							+ "-"
							+ Utils.formatDateTimeMDHM(planUnloadTime));
					txt_danjia.setText(refUnitPrice);
					LogUtils.d("地址" + sourceLocationX + ":" + sourceLocationY
							+ "-" + stationLocationX + ":" + stationLocationY);
				}
				// Runs in both branches; in the server branch it starts while the detail request
				// is still pending, not after it answers.
				loadData();
			} else {
				LogUtils.w(appointJrnStr + "为空，返回");
				closeDialog(5);
			}
		}
	}

	@Override
	public void onClick(View v) {
		showLoadingDialog();
		// The accept button sends 1; a click from any other view sends 0, a refusal.
		handleTask(v.getId() == R.id.main_accept ? 1 : 0);
	}

	private void handleTask(final int isapt) {
		BaseParam gpsInParam = new BaseParam();
		gpsInParam.getMapParams()
				.put("deviceFlow",
						Common.getDeviceParamMap());
		gpsInParam.getListParams().add(gpsInParam.getMapParams());

		Map<String, Object> appointJrnMap = new HashMap<String, Object>();
		// The driver ID comes from stored preferences and is an empty string when none is saved.
		appointJrnMap.put("aptDriverId",PreferenceUtils.getPrefString(MyApplication.context,"customerId",""));
		appointJrnMap.put("jrnId", jrnID);
		appointJrnMap.put("taskId", taskID);
		// 0拒绝 1接受
		appointJrnMap.put("aptResult", isapt);
		gpsInParam.getMapParams().put("appointJrn", appointJrnMap);

		Map<String, Object> taskInfoMap = new HashMap<String, Object>();
		String truckTouId = PreferenceUtils.getPrefString(MyApplication.context, "truckTouId", "");
		// Truck head and trailer details are sent only when a truckTouId is stored; otherwise an
		// empty taskInfo map is sent.
		if (StringUtils.isNotEmpty(truckTouId)) {
			taskInfoMap
					.put("truckTouId", truckTouId);
			taskInfoMap.put("truckTouNo", PreferenceUtils.getPrefString(MyApplication.context, "truckTouNo", ""));
			taskInfoMap.put("truckPaiId", PreferenceUtils.getPrefString(MyApplication.context, "truckPaiId", ""));
			taskInfoMap.put("truckPaiNo", PreferenceUtils.getPrefString(MyApplication.context, "truckPaiNo", ""));
		}
		gpsInParam.getMapParams().put("taskInfo", taskInfoMap);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("arguments", gpsInParam.getListParams());
		OkHttpUtils.post(ConnactionConfig.SEND_TASK_ACCEPT_RESULT, params,
				new GGCallback<BaseResult>(new GsonParser<BaseResult>(
						BaseResult.class)) {
					@Override
					public void onResponse(BaseResult baseResult) {
						// The results are only logged, so the success notice appears whatever the
						// response contains.
						closeLoadDialog();
						List<Map<String, Object>> resultMapList = baseResult
								.getResults();
						if (resultMapList != null && resultMapList.size() > 0) {
							for (Map<String, Object> resultMap : resultMapList) {
								LogUtils.i(resultMap.toString());
							}
						}
						if(isapt==1){
							dialog("接单成功");
						}else{
							dialog("拒单成功");
						}
					}

					@Override
					public void onFailure(IOException e) {
						closeLoadDialog();
						ToastUtils.showL(JiedanDialog.this, "操作失败");
						super.onFailure(e);
					}
			});
	}
	
	protected void dialog(String msg) {
	    final SelfDialog selfDialog = new SelfDialog(this);
	    selfDialog.setTitle("提示");
	    selfDialog.setMessage(msg);
	    selfDialog.show();
	    // After 3500 ms the notice is dismissed and closeDialog(6) clears the taskIdMap entry and
	    // finishes the activity.
	    new Handler().postDelayed(new Runnable() {
	        public void run() {
	            selfDialog.dismiss();
	            closeDialog(6);
	        }
	    }, 3500);
	
	}

	/**
	 * 设置一些amap的属性
	 */
	private void initMap() {
		// The map is fetched only once, so repeated calls keep the same aMap.
		if (aMap == null) {
			aMap = mapView.getMap();
			setMap();
		}
	}

	private void setMap() {
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.w("onDestroy------------");
		// A removal after onStop or closeDialog has already removed the key changes nothing.
		if (MyApplication.taskIdMap != null)
			MyApplication.taskIdMap.remove(taskID);
		
		if (mapView != null) {
			mapView.onDestroy();
		}
		if (timeButton != null) {
			timeButton.onDestroy();
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView != null) {
			mapView.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Only logs: when changelistener is set and a location arrives, any location type other
		// than the two listed is logged as a failure with its description.
		if (changelistener != null && location != null) {
			if (location.getLocType() != 161
					&& location.getLocType() != 61) {
				String errText = "定位失败," + location.getLocType() + ": "
						+ location.getLocationDescribe();
				LogUtils.e(errText);
			}
		}
	}
	
	public void loadData() {
		showLoadingDialog();
		BaseParam mapParam = new BaseParam();
		mapParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
		Map<String, Object> taskMap = new HashMap<String, Object>();
		taskMap.put("taskId", taskID);
		mapParam.getMapParams().put("taskInfo", taskMap);
		mapParam.getListParams().add(mapParam.getMapParams());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("arguments", mapParam.getListParams());
		OkHttpUtils.post(ConnactionConfig.GET_MAP_DIRECTION, params,
				new GGCallback<BaseResult>(new GsonParser<BaseResult>(
						BaseResult.class)) {
					@Override
					public void onResponse(BaseResult baseResult) {
						// Recreates the shared map if it is null when the route answer arrives.
						if (MyApplication.taskIdMap == null)
							MyApplication.taskIdMap = new HashMap<>();
						List<Map<String, Object>> resultMapList = baseResult
								.getResults();
						if (resultMapList != null && resultMapList.size() > 0) {
							for (Map<String, Object> resultMap : resultMapList) {
								// Every result is drawn, so a response with several results adds
								// one start and one end marker for each.
								Map<String, Object> mapDirectionInfoMap = (Map<String, Object>) resultMap
										.get("mapDirectionInfo");
								String lineDirectionInfo = (String) mapDirectionInfoMap
										.get("lineDirectionInfo");
								draw(lineDirectionInfo);
							}
						}
					}

					@Override
					public void onFailure(IOException e) {
						// A failed route request only shows a toast; the dialog stays open without
						// markers.
						Log.w("yunliHttp", e);
						ToastUtils.showL(MyApplication.context, "操作失败");
					}
				});
		closeLoadDialog();
	}
	
	/**
	 * 解析路线，画出起点和终点
	 * @param lineDirectionInfo
	 */
	public void draw(String lineDirectionInfo){
		Gson gson = new Gson();
		Map<String, Map<String, String>> resultMap = new HashMap<String, Map<String, String>>();
		// The route JSON must hold a "route" object whose "origin" and "destination" are strings
		// of comma-separated numbers.
		resultMap = gson.fromJson(lineDirectionInfo,Map.class);
		Map<String, String> route = resultMap.get("route");
		String origin = route.get("origin");
		String destination = route.get("destination");
		String[] originArr = origin.split(",");
		String[] destinationArr = destination.split(",");
		
		// Each coordinate is rounded half-up to six decimals, so "116.40741256" becomes
		// 116.407413.
		for(int i = 0; i< originArr.length ; i ++){
			double coordinate = Double.parseDouble(originArr[i]);
			BigDecimal bigValue = new BigDecimal(coordinate);
			originArr[i] = bigValue.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue()+"";
		}
		for(int i = 0; i< destinationArr.length ; i ++){
			double coordinate = Double.parseDouble(destinationArr[i]);
			BigDecimal bigValue = new BigDecimal(coordinate);
			destinationArr[i] = bigValue.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue()+"";
		}		
		
		// 坐标格式为"经度,纬度"
		LatLng start = new LatLng(Double.parseDouble(originArr[1]),Double.parseDouble(originArr[0]));
		LatLng end = new LatLng(Double.parseDouble(destinationArr[1]),Double.parseDouble(destinationArr[0]));
		
		drawMarkersStart(start);
		drawMarkers(end);

		// distance thresholds in meters, one per zoom step
		int Zoomlevel[] = new int[17];
		Zoomlevel[0] = 2000000;
		Zoomlevel[1] = 1000000;
		Zoomlevel[2] = 500000;
		Zoomlevel[3] = 200000;
		Zoomlevel[4] = 100000;
		Zoomlevel[5] = 50000;
		Zoomlevel[6] = 25000;
		Zoomlevel[7] = 20000;
		Zoomlevel[8] = 10000;
		Zoomlevel[9] = 5000;
		Zoomlevel[10] = 2000;
		Zoomlevel[11] = 1000;
		Zoomlevel[12] = 500;
		Zoomlevel[13] = 100;
		Zoomlevel[14] = 50;
		Zoomlevel[15] = 20;
		Zoomlevel[16] = 0;

		// center point between start and end
		double midlat = (Double.parseDouble(originArr[1]) + Double.parseDouble(destinationArr[1])) / 2;
		double midlon = (Double.parseDouble(originArr[0]) + Double.parseDouble(destinationArr[0])) / 2;
		
		LatLng latlon = new LatLng(midlat,midlon);

		// distance in meters between start and end, used to pick the zoom level
		int facilityDistance = (int) DistanceUtil.getDistance(start,end);

		// to know the zoom level for it
		int i;
		// Finds the first threshold below the distance: 30000 m stops at index 6 (25000), giving
		// zoom 10; exactly 25000 m passes index 6 and stops at index 7, giving zoom 11; 0 m finds
		// none and gives zoom 21. Results range from 4 to 21.
		for (i = 0; i < 17; i++) {
			if (Zoomlevel[i] < facilityDistance) {
				break;
			}
		}
		// the index found is shifted by 4 to get the map zoom level
		int zoomLevel = i + 4;
		
		// to move the map to the center of all the markers
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latlon, zoomLevel);
		// Moves and zooms the map with animation so both markers sit around the centre.
		aMap.animateMapStatus(mapStatusUpdate);
		closeLoadDialog();
	}
	
	public void drawMarkersStart(LatLng latlng) {
		// Adds the start marker, which the user can drag, using the qidian icon.
		Marker marker = (Marker) aMap.addOverlay(new MarkerOptions()
				.position(latlng).icon(BitmapDescriptorFactory
				.fromBitmap(getMyBitmap(R.drawable.qidian_ico))).draggable(true));
	}
	
	public void drawMarkers(LatLng latlng) {
		// Adds the end marker, which the user can drag, using the zhongdian icon.
		Marker marker = (Marker) aMap.addOverlay(new MarkerOptions()
		.position(latlng).icon(BitmapDescriptorFactory
				.fromBitmap(getMyBitmap(R.drawable.zhongdian_ico))).draggable(true));
	}
	
	// copies the bitmap of the given marker icon resource
	public static Bitmap getMyBitmap(int resId) {
		// Static helper used by both marker methods; it builds a Bitmap covering the whole image
		// of the given drawable resource.
		BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(resId);
		Bitmap bitmap = descriptor.getBitmap();
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
	}
	
	@Override
	public void onConnectHotSpotMessage(String connectResult, int ret) {
		//不能删除这个空的方法，因为必须重写
	}

}
