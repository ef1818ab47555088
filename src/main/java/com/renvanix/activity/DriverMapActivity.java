/*
 * Shows drivers as labelled markers on a Baidu map, either one driver passed in by intent extras
 * or the list of online drivers fetched from the server. onCreate copies the extras into
 * singleDriver, initializes the map SDK and views, and registers onMapLoaded, which starts all
 * drawing. In single mode onMapLoaded draws singleDriver and fills the info panel. Otherwise
 * loadData fills drivers and calls drawAll. Every drawing path goes through drawMarkers, which
 * records each marker in markers. drawCurrentOne draws currentDriver with the large icon and moves
 * the camera to it, and an exact name typed in the search box picks a new currentDriver through
 * redrawAll.
 */
package com.renvanix.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.utils.CollectionUtils;
import com.android.utils.MapUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToolUtils;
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
import com.lidroid.xutils.util.LogUtils;
import com.renvanix.base.BaseActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.callback.GGCallback;
import com.renvanix.entity.Driver;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 显示所有司机的位置信息
 */
public class DriverMapActivity extends BaseActivity implements View.OnClickListener, BaiduMap.OnMapLoadedCallback {
	
	private MapView mapView;
	private BaiduMap aMap;
	private TextView driver_dialog_name;
	private TextView driver_dialog_mobile;
	private TextView driver_dialog_map_type;
	private TextView driver_dialog_map_lucheng;
	private EditText driver_map_search;
	private FrameLayout driver_map_search_fl;
	/**
	 * Filled by loadData from the server response, which only appends to it; drawAll and the
	 * search paths iterate it in list order.
	 */
	private List<Driver> drivers = new ArrayList<>();
	/**
	 * Every marker added by drawMarkers; redrawAll and redrawAllById call remove on each entry
	 * before drawing again.
	 */
	private List<Marker> markers = new ArrayList<>();

	/**
	 * Read from the "single" extra, default true; while true, each drawMarkers call removes the
	 * markers drawn so far, so only the latest marker stays on the map.
	 */
	private boolean singleDri = true;

	/**
	 * Driver drawn with the large icon and centred by drawCurrentOne; drawAll falls back to the
	 * first driver, so it is set whenever drivers is non-empty when drawAll runs.
	 */
	private Driver currentDriver;

	/**
	 * Built from intent extras in onCreate; in hideSearch mode it is the only driver shown,
	 * otherwise its keyId picks which loaded driver drawAll treats as current.
	 */
	private Driver singleDriver = new Driver();
	/**
	 * Boolean.parseBoolean yields true only for the text "true" in any case, so a missing or other
	 * value selects list mode with search.
	 */
	private boolean hideSearch = false;
	private LinearLayout driver_lin11;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		singleDri = getIntent().getBooleanExtra("single", true);

		showLoadingDialog();

		// 5s后关闭等待播放圈
		Handler h = new Handler();
		// The dialog closes after 5000 ms on this timer whether or not loadData has answered by
		// then.
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				closeLoadDialog();
			}
		}, 5000);
		// Each extra is cast to String, so a missing one gives null, while an extra of another
		// type would throw ClassCastException.
		String driverId = (String) getIntent().getSerializableExtra("driverId");
		String latitude = (String) getIntent().getSerializableExtra("latitude");
		String longitude = (String) getIntent().getSerializableExtra("longitude");
		String address = (String) getIntent().getSerializableExtra("address");
		String driverName = (String) getIntent().getSerializableExtra("driverName");
		String mobile = (String) getIntent().getSerializableExtra("mobile");
		String state = (String) getIntent().getSerializableExtra("state");
		hideSearch  = Boolean.parseBoolean((String) getIntent().getSerializableExtra("hideSearch"));

		singleDriver.setKeyId(driverId);
		singleDriver.setLatitude(latitude);
		singleDriver.setLongitude(longitude);
		singleDriver.setAddress(address);
		singleDriver.setName(driverName);
		singleDriver.setMobile(mobile);
		singleDriver.setState(state);

		// Runs before setContentView because the layout holds the MapView, which needs the SDK
		// initialized before it is inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.driver_map);
		
		mapView = (MapView) findViewById(R.id.driver_map);
		driver_dialog_name = (TextView) findViewById(R.id.driver_dialog_name);
		driver_dialog_mobile = (TextView) findViewById(R.id.driver_dialog_mobile);
		driver_dialog_map_type = (TextView) findViewById(R.id.driver_dialog_map_type);
		driver_dialog_map_lucheng = (TextView) findViewById(R.id.driver_dialog_map_lucheng);
		driver_map_search = (EditText) findViewById(R.id.driver_map_search);
		driver_map_search_fl = (FrameLayout) findViewById(R.id.driver_map_search_fl);

		// In hideSearch mode the search box is hidden and no watcher is attached, so the map only
		// ever shows singleDriver.
		if (hideSearch){
			driver_map_search_fl.setVisibility(View.GONE);
		}else {
			driver_map_search_fl.setVisibility(View.VISIBLE);
			driver_map_search.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Only an exact, case-sensitive match of a whole driver name triggers a
					// redraw. While typing "Wang Wei", nothing changes until the last letter
					// completes a name in drivers.
					String searchWords = ToolUtils.trim(driver_map_search);
					if (!TextUtils.isEmpty(searchWords)) {
						boolean finded = false;
						for (Driver driver : drivers) {
							if (driver.getName().equals(searchWords)) {
								finded = true;
								break;
							}
						}
						if (finded == true) {
							redrawAll(searchWords);
						}
					}
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}
		driver_lin11 = (LinearLayout) findViewById(R.id.driver_lin11);
		// The info panel stays hidden until showInfo makes it visible.
		driver_lin11.setVisibility(View.GONE);
		// initMap only registers the map-loaded callback; markers are drawn once the map reports
		// it has loaded.
		initMap();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Draws every loaded driver with coordinates as a small marker, holds back the one whose keyId
	 * equals singleDriver's, then draws that one large without opening the info panel.
	 */
	private void drawAll(){
		LogUtils.d("开始画图");
		for (Driver driver : drivers) {
			if (driver.getKeyId().equals(singleDriver.getKeyId())){
				currentDriver = driver;
				continue;
			}
			//解析坐标
			LogUtils.d(driver.getLatitude() + ":" + driver.getLongitude());
			if (!StringUtils.isEmpty(driver.getLatitude()) && !StringUtils.isEmpty(driver.getLongitude())){
				LatLng driverLatLng = new LatLng(Double.parseDouble(driver.getLatitude()), Double.parseDouble(driver.getLongitude()));
				//画点
				drawMarkers(driverLatLng,driver.getName(),driver.getKeyId(),false);
			}
		}
		// No loaded driver matched the keyId passed in, so the first one in the list becomes
		// current.
		if (currentDriver == null) {
			if (!drivers.isEmpty()) {
				currentDriver = drivers.get(0);
			}
		}
		drawCurrentOne(false);
	}

	/**
	 * Like drawAll but matches by name and opens the info panel. If several drivers share the
	 * name, none of them gets a small marker and the last one in list order becomes current.
	 */
	private void redrawAll(String searchWords) {
		//先清除
		for (Marker marker : markers) {
			marker.remove();
		}
		for (Driver driver : drivers) {
			//找出搜索的
			if (driver.getName().equals(searchWords)) {
				currentDriver = driver;
				continue;
			}
			if (StringUtils.isEmpty(driver.getLatitude()) || StringUtils.isEmpty(driver.getLongitude())) {
				continue;
			}
			LatLng driverLatLng = new LatLng(Double.parseDouble(driver.getLatitude()), Double.parseDouble(driver.getLongitude()));
			//画点
			drawMarkers(driverLatLng, driver.getName(), driver.getKeyId(),false);
		}
		//单独画出要搜索的
		drawCurrentOne();

	}

	/**
	 * Same redraw as redrawAll, but the current driver is chosen by keyId instead of name.
	 */
	private void redrawAllById(String driverId){
		//先清除
		for (Marker marker : markers) {
			marker.remove();
		}
		for (Driver driver : drivers) {
			//画出搜素的是哪一个
			if (driver.getKeyId().equals(driverId)) {
				currentDriver = driver;
				continue;
			}
			if (StringUtils.isEmpty(driver.getLatitude()) || StringUtils.isEmpty(driver.getLongitude())) {
				continue;
			}
			LatLng driverLatLng = new LatLng(Double.parseDouble(driver.getLatitude()), Double.parseDouble(driver.getLongitude()));
			//画点
			drawMarkers(driverLatLng, driver.getName(), driver.getKeyId(),false);
		}

		//单独画出要搜索的
		drawCurrentOne();

	}

	/**
	 * Variant used after a search, so the info panel opens.
	 */
	private void drawCurrentOne(){
		drawCurrentOne(true);
	}

	@SuppressWarnings("deprecation")
	private void drawCurrentOne(boolean showDetail) {
		LogUtils.d(currentDriver.toString());
		if(StringUtils.isNotEmpty(currentDriver.getLatitude()) && StringUtils.isNotEmpty(currentDriver.getLongitude())){
			LatLng currentDriverLatLng = new LatLng(Double.parseDouble(currentDriver.getLatitude()), Double.parseDouble(currentDriver.getLongitude()));
			//加大画点
			drawMarkers(currentDriverLatLng,currentDriver.getName(),currentDriver.getKeyId(),true);
			if (showDetail)
				showInfo(currentDriver);
			//定位到司机
			LogUtils.d("定位到司机");
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(currentDriverLatLng, 15);
			//地图动画移动到中心点
			aMap.animateMapStatus(u);
		}
	}

	/**
	 * Makes the panel visible and shows name, mobile, state label and address; state holds the
	 * load label built in loadData.
	 */
	protected void showInfo(Driver driver) {
		driver_lin11.setVisibility(View.VISIBLE);
		driver_dialog_name.setText(driver.getName());
		driver_dialog_mobile.setText(driver.getMobile());
		driver_dialog_map_type.setText(driver.getState());
		//司机附近地址
		driver_dialog_map_lucheng.setText(driver.getAddress());
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		// getMap and the map type are set only on the first call; the load callback is registered
		// on every call.
		if (aMap == null) {
			aMap = mapView.getMap();
			setMap();
		}
		registerListener();
	}

	/**
	 * map监听
	 */
	private void registerListener() {
		aMap.setOnMapLoadedCallback(this);
	}
	
	/**
	 * 设置地图
	 */
	private void setMap() {
		aMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The Baidu MapView must be told of each lifecycle change; these overrides forward
		// destroy, resume, pause and state saving to it.
		mapView.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 加载数据
	 */
	public void loadData(){

		// Only the first entry of results is read, and its "datalist" holds one map per driver.
		// The server's locationX becomes latitude and locationY longitude.
		OkHttpUtils.post(ConnactionConfig.GET_ONLINE_DRIVER_LIST, Common.getBaseParamMap(),new GGCallback<BaseResult>(new GsonParser<>(BaseResult.class)) {
			@Override
			public void onResponse(BaseResult baseResult) {

				List<Map<String, Object>> resultMapList = baseResult.getResults();
				if (CollectionUtils.isNotEmpty(resultMapList)) {
					List<Map<String, Object>> driverList = (List<Map<String, Object>>) resultMapList.get(0).get("datalist");
						if (CollectionUtils.isNotEmpty(driverList)) {
							for (Map<String, Object> driverMap : driverList) {
								Driver driver = new Driver();
								driver.setKeyId(MapUtils.getString(driverMap, "customerId"));
								driver.setName(MapUtils.getString(driverMap, "staffName"));
								driver.setMobile(MapUtils.getString(driverMap, "telNo"));
								driver.setLatitude(MapUtils.getString(driverMap, "locationX"));
								driver.setLongitude(MapUtils.getString(driverMap, "locationY"));
								driver.setAddress(MapUtils.getString(driverMap, "address"));
								String transportState = MapUtils.getString(driverMap, "transportState");
								// A transportState of "01" becomes the loaded label and any other
								// non-empty value the empty label; an empty or missing value is
								// stored unchanged.
								if (StringUtils.isNotEmpty(transportState)) {
									if ("01".equals(transportState)) {
										transportState = "重载";
									} else {
										transportState = "空载";
									}
								}
								driver.setState(transportState);
								LogUtils.d("获取到的点：" + driver.getLatitude() + ":" + driver.getLongitude());
								drivers.add(driver);
							}
							// Called once after the whole list is parsed; an empty or missing list
							// draws nothing.
							drawAll();
						}
				}
			}

			@Override
			public void onFailure(IOException e) {
				// A failed request only runs the base callback handling; no markers are drawn and
				// the loading dialog closes on its 5-second timer.
				super.onFailure(e);

			}
		});
	}

	
	/**
	 * 处理司机对象  触发画点
	 */
	public void drawMarkers(LatLng latlng,String driverNameTemp,String driverId,boolean bigTag) {
		
		// Clearing here means that in single mode drawAll's loop keeps only the most recently
		// drawn marker.
		if (singleDri && markers != null && !markers.isEmpty()) {
			for (Marker marker : markers) {
				marker.remove();
			}
		}

		// Only positive latitudes are drawn, so a driver reporting "0" parses to 0.0 and gets no
		// marker.
		if (latlng.latitude > 0) {

			MarkerOptions markerOptions = new MarkerOptions();
			LinearLayout myView = new LinearLayout(this);
			myView.setOrientation(LinearLayout.VERTICAL);
			myView.setGravity(Gravity.CENTER);
			TextView textView = new TextView(this);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(0, 0, 0, 10);
			textView.setText(driverNameTemp);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			textView.setTextColor(Color.BLACK);
			textView.setBackgroundResource(R.drawable.map_fudong);
			myView.addView(textView);
			ImageView iv = new ImageView(this);
			if (bigTag) {
				iv.setImageResource(R.drawable.red_ico);
			} else {
				iv.setImageResource(R.drawable.red_ico_s);
			}
			myView.addView(iv);

			// Renders the name label stacked over the pin image into one bitmap used as the marker
			// icon.
			BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(myView);

			markerOptions.position(latlng).icon(markerIcon).draggable(false);
			// 设置地图上显示的位置复制到地图
			Marker marker = (Marker) aMap.addOverlay(markerOptions);// 添加覆盖物
			Bundle bundle = new Bundle();
			bundle.putString("id", driverId);
			// The driver id is stored on the marker under the key "id".
			marker.setExtraInfo(bundle);
			markers.add(marker);
		}
		
	}

	/**
	 * 获得设置文字的bitmap
	 * @return
	 */
	protected Bitmap getMyBitmap(String pm_val) {
		// decodeResource returns an immutable bitmap, so it is copied as mutable ARGB_8888 before
		// a Canvas draws on it. The text is drawn at size 82 with its start at x 17 and baseline y
		// 65.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.red_ico_s).copy(Bitmap.Config.ARGB_8888, true);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight());
		Canvas canvas = new Canvas(bitmap);
		TextPaint textPaint = new TextPaint();

		textPaint.setAntiAlias(true);

		textPaint.setTextSize(82);
		textPaint.setColor(getResources().getColor(
				R.color.black));

		// 画布 画字符串 字符串 x坐标，y坐标 使用的画笔
		canvas.drawText(pm_val, 17, 65, textPaint);
		return bitmap;
	}

	/**
	 * 获得自定义导航图标bitmap
	 * 
	 * @param resId
	 * @return
	 */
	public static Bitmap getMyBitmap(int resId) {
		// Returns a new bitmap covering the full width and height of the descriptor's bitmap.
		Bitmap bitmap = BitmapDescriptorFactory.fromResource(resId).getBitmap();
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	public void onMapLoaded() {
		// Both modes wait for this callback so that markers and camera moves target a loaded map.
		// In single mode a driver whose coordinates are empty or exactly "0" gets no marker, but
		// the info panel is still shown.
		if (hideSearch) {
			if (StringUtils.isNotEmpty(singleDriver.getLongitude()) && StringUtils.isNotEmpty(singleDriver.getLatitude())
					&& !"0".equals(singleDriver.getLongitude()) && !"0".equals(singleDriver.getLatitude())
					) {
				LatLng driverLatLng = new LatLng(Double.parseDouble(singleDriver.getLatitude()), Double.parseDouble(singleDriver.getLongitude()));
				//画点
				drawMarkers(driverLatLng, singleDriver.getName(), singleDriver.getKeyId(), true);
				//地图动画移动到中心点
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(driverLatLng, 15);
				aMap.animateMapStatus(u);
			}
			showInfo(singleDriver);
		}else {
			loadData();
		}
	}
}
