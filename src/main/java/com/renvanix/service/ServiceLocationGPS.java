/*
 * Runs a background service that gets periodic location fixes from the location client, saves the
 * last coordinates to preferences, uploads each fix and broadcasts it inside the app. onCreate
 * configures and starts the client and schedules a repeating alarm that starts this same service
 * again. The static startAlarmService and quitLoopService share the isServiceRuning flag and build
 * matching PendingIntents, so the cancel finds the alarm set earlier. Uploads are skipped when the
 * stored customerId is empty or isCYS is "true".
 */
package com.renvanix.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.android.utils.StringUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.renvanix.activity.MyApplication;
import com.renvanix.base.BaseResult;
import com.renvanix.callback.GGCallback;
import com.renvanix.entity.AppConfig;
import com.renvanix.param.GpsInParam;
import com.renvanix.param.GsonParser;
import com.renvanix.param.YhDriverState;
import com.renvanix.utils.BeanMapConverts;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.PreferenceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ServiceLocationGPS extends Service implements BDLocationListener {
	/**
	 * Action set on the alarm intent; start and stop both use it, so their PendingIntents compare
	 * equal.
	 */
	public static final String ACTION = "com.renvanix.service.ServiceLocationGPS";
	private LocationClient locationClient = null;
	private LocationClientOption locationOption = null;
	private Context context;

	/**
	 * Set by startAlarmService and cleared by quitLoopService, so it follows the alarm scheduling
	 * rather than onCreate.
	 */
	public static boolean isServiceRuning = false;
	public static final String gpsDistanctIntevalKey = "gpsDistanctInteval";

	/**
	 * Repeat period in seconds, multiplied by 1000 when scheduled: 60 gives 60000 ms.
	 */
	public static int MLOOP_INTERVAL_SECS=60; //默认一分钟
	public Integer period=10;
    public Integer count=0;

	/// 指定的更新上传间隔
	private String defaultUpdateGpsInteval = "900";
	/**
	 * Fallback distance for initConfig when the stored value is missing or empty, or parses to 0.
	 */
	private String defaultUpdateGpsDistance = "100";
	/**
	 * After initConfig this holds the distance divided by 10000, so the default 100 becomes 0.01.
	 */
	private double defaultUpdateGpsDistanceVal = 0.0;


	public ServiceLocationGPS() {

	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this.getApplicationContext();
		locationClient = new LocationClient(getApplicationContext());
		////声明LocationClient类
		locationClient.registerLocationListener(this);////注册监听函数
		locationOption = new LocationClientOption();
		locationOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);////设置定位模式
		// The options must be filled before setLocOption hands them to the client; start then
		// begins sending fixes to onReceiveLocation.
		initOption();
		locationClient.setLocOption(locationOption);
		LogUtils.d("Gps开启");
		locationClient.start();
		//启动
		startAlarmService(context);//启动AlarmService服务
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.d("onStartCommand");
		// Each alarm firing only logs here if the service is already running; START_STICKY asks
		// the system to recreate the service after it is killed.
		return Service.START_STICKY;
	}

	//启动轮询程序
	public static void startAlarmService(Context context) {
		// A null context does nothing and leaves isServiceRuning unchanged.
		if (context != null) {
			LogUtils.d("开启轮询服务，轮询间隔：" + MLOOP_INTERVAL_SECS + "s");
			AlarmManager manager = (AlarmManager) context.getApplicationContext()
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context.getApplicationContext(),
					ServiceLocationGPS.class);
			intent.setAction(ACTION);
			// Request code 1 plus the intent's action and component identify this alarm, and
			// FLAG_UPDATE_CURRENT reuses it, so repeated calls replace the alarm instead of adding
			// another.
			PendingIntent pendingIntent = PendingIntent.getService(
					context.getApplicationContext(), 1, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// RTC_WAKEUP with the current time fires at once, then every MLOOP_INTERVAL_SECS
			// seconds, and wakes the device to start this service.
			manager.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis(),
					MLOOP_INTERVAL_SECS * 1000, // millisecond
					pendingIntent);
			isServiceRuning = true;
		}
	}

	//关闭轮询程序
	public static void quitLoopService(Context context) {
		if (context != null) {
			LogUtils.d("关闭轮询服务...");
			AlarmManager manager = (AlarmManager) context.getApplicationContext()
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context.getApplicationContext(),
                    ServiceLocationGPS.class);
			intent.setAction(ACTION);
			// Must match the startAlarmService PendingIntent in request code, action and
			// component, or cancel would not find the alarm.
			PendingIntent pendingIntent = PendingIntent.getService(
					context.getApplicationContext(), 1, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			manager.cancel(pendingIntent);
			LogUtils.i("关闭轮询服务...");
			// Stopping the service leads to onDestroy, which stops the location client.
			context.stopService(intent);
			isServiceRuning = false;
		}
	}

	/**
	 * Reads the GPS time and distance settings from the AppConfig table; a DbException on either
	 * query is printed and that default is kept.
	 */
	private void initConfig() {
		Selector timeSelector = Selector.from(AppConfig.class).where(
				"configKey", "=", "gpsTimeInteval");
		Selector distanceSelector = Selector.from(AppConfig.class).where(
				"configKey", "=", gpsDistanctIntevalKey);
		AppConfig deviceTimeConfig;
		try {
			deviceTimeConfig = MyApplication.getDb().findFirst(timeSelector);

			if (deviceTimeConfig != null) {
				if (StringUtils.isNotEmpty(deviceTimeConfig.getConfigValue())) {
					defaultUpdateGpsInteval = StringUtils.trim(deviceTimeConfig
							.getConfigValue());
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		AppConfig deviceDistanctConfig;
		try {
			deviceDistanctConfig = MyApplication.getDb().findFirst(distanceSelector);

			if (deviceDistanctConfig != null) {
				if (StringUtils.isNotEmpty(deviceDistanctConfig.getConfigValue())) {
					defaultUpdateGpsDistanceVal = StringUtils
							.toDouble(deviceDistanctConfig.getConfigValue());
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		// Zero means there was no usable stored value, so a stored 0 is also replaced by the
		// default of 100.
		if (defaultUpdateGpsDistanceVal == 0.0) {
			defaultUpdateGpsDistanceVal = StringUtils
					.toDouble(defaultUpdateGpsDistance);
		}
		defaultUpdateGpsDistanceVal = defaultUpdateGpsDistanceVal / 10000;
	}

	private void initOption() {
		locationOption.setOpenGps(true); // 打开gps
		locationOption.setCoorType("bd09ll");  // 设置坐标类型
		locationOption.setScanSpan(1000 * 15); //设置发起定位请求的间隔时间为15000ms
		locationOption.setIsNeedAddress(true);////返回的定位结果包含地址信息
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		////服务销毁
		locationClient.unRegisterLocationListener(this); ////注销掉监听
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop(); //// 停止定位
			locationClient = null;
			locationOption = null;
		}
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means binding gives no interface, so the service is driven by start
		// commands.
		return null;
	}

	public class LocalBinder extends Binder {

		public ServiceLocationGPS getService() {

			return ServiceLocationGPS.this;
		}
	}

	////上传GPS
	public void uploadGpsInfo(final double latitude, final double longitude, String address) {
		// isCYS stored as the exact string "true" turns GPS upload off entirely.
		String isCYS = PreferenceUtils.getPrefString(MyApplication.context,"isCYS","");
		if ("true".equals(isCYS)) {
			return;
		}

		String customerId = PreferenceUtils.getPrefString(MyApplication.context,"customerId","");
		if (StringUtils.isEmpty(customerId)) {
			return;
		}

		GpsInParam inparam = new GpsInParam();
		inparam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());

		YhDriverState driverState = new YhDriverState();
		// Latitude goes into locationX and longitude into locationY.
		driverState.setLocationX(Double.toString(latitude));
		driverState.setLocationY(Double.toString(longitude));
		//添加Address
		driverState.setAddress(address);
		inparam.getMapParams().put("driverState", BeanMapConverts.transBean2Map(driverState, false));
		// The map goes into the list and the list is sent as "arguments", so the JSON is
		// arguments:[{deviceFlow, driverState}].
		inparam.getListParams().add(inparam.getMapParams());

		Map<String, Object> params = new HashMap<>();
		params.put("arguments", inparam.getListParams());
		// The response is parsed into a BaseResult by GsonParser; network failures are ignored,
		// and the next fix uploads again.
		OkHttpUtils.post(ConnactionConfig.UPLOAD_GPS_INFO,params,new GGCallback<BaseResult>(new GsonParser<>(BaseResult.class)){
			@Override
			public void onFailure(IOException e) {

			}

			@Override
			public void onResponse(BaseResult t) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = t;

				LogUtils.d(t.toString());
				// Records in preferences that a GPS upload got a response.
				PreferenceUtils.setPrefString(MyApplication.context,"isSendGPS","isSendGPS");
			}
		});
	}

	/*
	//// 重写百度接口中的回调函数，即定位函数
	*/
	@Override
	public void onReceiveLocation(BDLocation loc) {
		//	61 ： GPS定位结果，GPS定位成功；
		// 161： 网络定位结果，网络定位成功；
		if ((loc.getLocType()==61)||(loc.getLocType()==161)){
			double  lat = loc.getLatitude();
			double  lon = loc.getLongitude();
			String address = loc.getAddrStr();

			// Only a positive latitude is saved, uploaded and broadcast; a fix with latitude 0 or
			// below is dropped.
			if (lat > 0) {
				PreferenceUtils.setPrefString(MyApplication.context,"longitudeLast",Double.toString(lon));
				PreferenceUtils.setPrefString(MyApplication.context,"latitudeLast",Double.toString(lat));

				uploadGpsInfo(lat,lon,address);
				LogUtils.w("上传，位置,"+lat+","+lon);

				Intent intent = new Intent();
				intent.setAction("com.renvanix.action.receiverlocation");
				// Only this app's receivers of this action get the full BDLocation as the
				// LocationInfo extra.
				intent.setPackage(getPackageName());
				intent.putExtra("LocationInfo", loc);
				sendBroadcast(intent);
			}
		}else {
			LogUtils.d("定位出错，重新定位");
		}
	}

	@Override
	public void onConnectHotSpotMessage(String s, int i) {

	}
}
