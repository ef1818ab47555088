/*
 * Holds process-wide state for the app in static fields. onCreate stores the application in the
 * static context field, and getDb, initImageLoader, logout and resetJpush all read that field, so
 * they must not run before onCreate. onCreate also starts the map SDK, saves the device id when
 * phone-state permission is granted, starts analytics and crash reporting, and sets up the shared
 * image loader. Two static activity lists let removeExcept and exitApp finish open screens. logout
 * ties these pieces together: it can unregister the push id, then clears the saved session,
 * finishes screens and opens the login screen.
 */
package com.renvanix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.android.crash.CrashReportHandler;
import com.android.utils.StringUtils;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mapapi.SDKInitializer;
import com.dallelin.yunli.BuildConfig;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.renvanix.base.BaseActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.base.CYSBaseActivity;
import com.renvanix.callback.GGCallback;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.service.ServiceLocationGPS;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyApplication extends Application {

	/**
	 * Assigned in onCreate and null until then; it holds the application, not an activity, so it
	 * stays valid for the life of the process.
	 */
	public static Context context;

	/**
	 * Read by removeExcept, isExistActivity and exitApp, which loop over it directly and do not
	 * copy it first.
	 */
	private static List<BaseActivity> activities = new ArrayList<BaseActivity>();

	private static List<CYSBaseActivity> cysActivities = new ArrayList<CYSBaseActivity>();

	/**
	 * A shared scratch map; setTempMap replaces the whole map object rather than merging entries
	 * into it.
	 */
	private static Map<String, Object> tempMap = new HashMap<String, Object>();

	/**
	 * Kept only in memory, so a new process always starts with this flag set to false.
	 */
	private static boolean logined = false;

	/**
	 * Created lazily by getDb and reused on every later call.
	 */
	private static DbUtils db = null;

	/**
	 * Assigned by initImageLoader; null until that method runs.
	 */
	public static ImageLoader instance = null;

	public static boolean needRefreshHome = false;

	public static Map<String, Long> taskIdMap = new HashMap<String, Long>();

	public static Set<String> taskIdList = new HashSet<String>();

	public static boolean isNotShow = true;

	public static Map<String, Object> getTempMap() {
		return tempMap;
	}

	public static void setTempMap(Map<String, Object> tempMap) {
		MyApplication.tempMap = tempMap;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		LogUtils.i("MyApplication.onTerminate()");
		super.onTerminate();
		// Android calls onTerminate only in emulated process environments, so this shutdown path
		// does not run on a real device.
		exitApp();
	}

	public static DbUtils getDb() {
		// The first call builds the database from the stored context, so onCreate must already
		// have run. Every later call returns the same instance.
		if (db == null) {
			DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
			config.setDbName("transportdb");
			config.setDbVersion(1);
			db = DbUtils.create(config);
			db.configAllowTransaction(true);
		}
		return db;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		SDKInitializer.initialize(getApplicationContext());

		// Log printing is turned off only when the build type is exactly "release"; all other
		// builds keep logging.
		if ("release".equals(BuildConfig.BUILD_TYPE)) {
			LogUtils.disLogPrint();
		}

		try {
			// The device id is saved only when READ_PHONE_STATE is granted. Without it, nothing is
			// written and any earlier "deviceId" value stays in place. Any exception is caught, so
			// app startup goes on.
			TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				String imei = mTm.getDeviceId();
				// An empty or missing id is stored as "_", so the preference never holds an empty
				// value from this path.
				if (StringUtils.isEmpty(imei)) {
					imei = "_";
				}
				PreferenceUtils.setPrefString(context, "deviceId", imei);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");

		new CrashReportHandler(this).start();

		initImageLoader();
	}

	/**
	 * ImageLoader初始化
	 */
	public static void initImageLoader() {
		// Images are cached in memory and on disk. They are decoded at a size reduced by a power
		// of two, and ARGB_8888 uses 4 bytes per pixel.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false)
				.delayBeforeLoading(0)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer())
				.build();

		// Decoded images in the memory cache are capped at 480x800. Three loader threads run below
		// normal priority. LIFO order makes the newest request load first, which suits fast list
		// scrolling. The frequency-limited memory cache holds 2 MB, and downloads use a 10 s
		// connect timeout and a 30 s read timeout.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100) // 缓存的文件数量
				.defaultDisplayImageOptions(options)
				.imageDownloader(new BaseImageDownloader(context, 10 * 1000, 30 * 1000)) // connectTimeout
				// (10s), readTimeout (30s)超时时间
				.build();
		// 全局初始化此配置
		instance = ImageLoader.getInstance();
		instance.init(config);
	}

	/**
	 * Changed only by onServiceConnected; this class never resets it to null.
	 */
	private ServiceLocationGPS mGpsService = null;

	public void startGpsService() {

		class SmsServiceConnection implements ServiceConnection {

			public void onServiceConnected(ComponentName name, IBinder service) {
				// The binder is cast to ServiceLocationGPS.LocalBinder, so the service must return
				// that binder type.
				mGpsService = ((ServiceLocationGPS.LocalBinder) service).getService();
			}

			public void onServiceDisconnected(ComponentName name) {
				LogUtils.d("定位服务并没有被调用");
			}
		}
		SmsServiceConnection conn = new SmsServiceConnection();
		Intent service = new Intent(
				this.getApplicationContext(),
				ServiceLocationGPS.class);
		// startService returns before any connection callback could run, so mGpsService is not set
		// when this method returns.
		startService(service);
	}

	public static List<BaseActivity> getActivitys() {
		if (activities == null) {
			activities = new ArrayList<BaseActivity>();
		}
		return activities;
	}

	public static List<CYSBaseActivity> getCYSActivitys() {
		if (cysActivities == null) {
			cysActivities = new ArrayList<CYSBaseActivity>();
		}
		return cysActivities;
	}

	/**
	 * 销毁之前所有的 activity,除了传入的actiity
	 *
	 * @param activityname
	 */
	public static void removeExcept(String activityname) {
		for (BaseActivity activityitem : activities) {
			if (!activityitem.getClass().getName().endsWith(activityname)) {
				activityitem.finish();
			}
		}

		for (Activity activity : cysActivities) {
			if (activity != null) {
				activity.finish();
			}
		}
	}

	/**
	 * Uses exact class equality, so a subclass of cls does not count. The loop goes on after a
	 * match and logs each one.
	 */
	public static boolean isExistActivity(Class<?> cls) {
		boolean isExist = false;
		for (Activity activity : activities) {

			if (activity.getClass().equals(cls)) {
				isExist = true;
				LogUtils.e("activity " + cls);
			}
		}
		return isExist;
	}

	/**
	 * Finishes every non-null entry in both lists. It does not empty the lists or end the process.
	 */
	public static void exitApp() {
		for (Activity activity : activities) {
			if (activity != null) {
				activity.finish();
			}
		}
		for (Activity activity : cysActivities) {
			if (activity != null) {
				activity.finish();
			}
		}
	}

	public static boolean isLogined() {
		return MyApplication.logined;
	}

	public static boolean isNotLogined() {
		return !MyApplication.logined;
	}

	public static void setLogined(boolean logined) {
		MyApplication.logined = logined;
	}

	/**
	 * If no service is held, this starts the service and then returns the field straight away, so
	 * the first call can return null.
	 */
	public ServiceLocationGPS getService() {
		if (mGpsService == null) {
			this.startGpsService();
		}
		return mGpsService;
	}

	/**
	 * resetJpush runs first and reads "isCYS" before that preference is removed below, so it picks
	 * the right endpoint. The preferences are cleared and logined is set to false before the
	 * screens close. The login screen needs FLAG_ACTIVITY_NEW_TASK because context is the
	 * application, not an activity.
	 */
	public static void logout(boolean needResetJpush) {
		if (needResetJpush) {
			resetJpush();
		} else {
			LogUtils.w("异地登录，无需解除绑定");
		}
		PreferenceUtils.removePref(context, "userName");
		PreferenceUtils.removePref(context, "password");
		PreferenceUtils.removePref(context, "customerId");
		PreferenceUtils.removePref(context, "isSendGPS");
		PreferenceUtils.removePref(context, "issend");
		PreferenceUtils.removePref(context, "staffName");
		PreferenceUtils.removePref(context, "companyName");
		PreferenceUtils.removePref(context, "headImg");
		PreferenceUtils.removePref(context, "isCYS");
		PreferenceUtils.removePref(context, "issend");
		PreferenceUtils.removePref(context, "jpushId");
		PreferenceUtils.removePref(context, "jpushTime");
		PreferenceUtils.removePref(context, "isCYSMode");
		PreferenceUtils.removePref(context, "sessionId");
		PreferenceUtils.removePref(context, "autoLogin");
		LogUtils.w("clear pref values ");
		setLogined(false);
		MyApplication.removeExcept("LoginActivity");
		ServiceLocationGPS.quitLoopService(context);

		MobclickAgent.onProfileSignOff();
		PushManager.stopWork(MyApplication.context);

		Intent intent = new Intent(context, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * The endpoint is the CYS one only when the stored "isCYS" string equals "true". A missing or
	 * other value uses SEND_TASK_PUSHID.
	 */
	public static void resetJpush() {
		String isCYS = PreferenceUtils.getPrefString(context, "isCYS", "");
		String url = "";
		if ("true".equals(isCYS)) {
			url = ConnactionConfig.SENT_CYS_PUSH_REGIST_ID;
		} else {
			url = ConnactionConfig.SEND_TASK_PUSHID;
		}
		BaseParam gpsInParam = new BaseParam();
		// The body has the shape {"arguments":[{"deviceFlow":…, "staffInfo":{"staffPushId":…}}]}.
		// The map is put into the list after it is filled, and it is the same object.
		gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
		Map<String, Object> jpushParams = new HashMap<>();
		jpushParams.put("staffPushId", "");
		gpsInParam.getMapParams().put("staffInfo", jpushParams);
		gpsInParam.getListParams().add(gpsInParam.getMapParams());

		Map<String, Object> params = new HashMap<>();
		params.put("arguments", gpsInParam.getListParams());
		OkHttpUtils.post(url, params, new GGCallback<BaseResult>(
				new GsonParser<BaseResult>(BaseResult.class)) {
			@Override
			public void onFailure(IOException e) {
				LogUtils.d("解除绑定失败");
			}

			@Override
			public void onResponse(BaseResult baseResult) {
				// The outcome is only logged. Local logout goes ahead whether the unbind succeeds
				// or not.
				if (baseResult.getState().equals(Common.SUCCESS_CODE)) {
					LogUtils.w("解除绑定成功");
				} else {
					LogUtils.w("解除绑定失败");
				}
			}
		});
	}
}
