/*
 * Holds app-wide constants and static settings, and builds the device-flow block that requests
 * carry. getBaseParamMap wraps the result of getDeviceParamMap, which reads the saved session from
 * preferences. When that session is missing, getDeviceParamMap clears the stored login data and
 * opens the login screen as a side effect, then returns an empty map so the request can still be
 * built. The other methods are small input checks and helpers based on whole-string regex
 * matching.
 */
package com.renvanix.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.android.utils.StringUtils;
import com.renvanix.activity.LoginActivity;
import com.renvanix.activity.MyApplication;
import com.renvanix.param.BaseParam;
import com.renvanix.param.YhTerminalDeviceFlow;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Common {

    public static final String gpsTimeIntevalKey = "gpsTimeInteval";
    public static final String gpsTimeIntevalVal = "900";
    public static final String gpsDistanctIntevalKey = "gpsDistanctInteval";
    public static final String gpsDistanctIntevalVal = "100";//100米
    public static final String configModule = "order.cost.costMode";
    public static final String frequency = "frequency";
    public static final String androidVersion = "androidVersion";
    public static final String androidUrl = "androidUrl";
    public static final String androidDecription = "androidDecription";
    public static final String truckTimeout = "truck_timeout";
    /**
     * These response codes are static but not final, so any code can reassign them at run time;
     * VARIFY_ERROR_CODE and PARMS_ERROR_CODE hold the same value, so a comparison against one also
     * matches the other.
     */
    public static String SUCCESS_CODE = "1000";
    public static String COOKIE_STR = "cookieStr";
    public static String VARIFY_ERROR_CODE = "2000";
    public static String PARMS_ERROR_CODE = "2000";
    public static String INNER_ERROR_CODE = "8888";
    public static String SYSTEM_ERROR_CODE = "9999";
    public static final String ACTION_RECVER_LOCATION = "com.renvanix.action.receiverlocation";
    public final static int recordsOfPage = 10;
    public static final int ANDROID_CLIENT_VERSION = 26;
    public static String CLIENT_VERSION;
    public static final String DeviceType = "01";
    public static final String encrypt = "false";
    public static final String validatorCode = "23723";
    public static final boolean debug = true;
    public static final String LogTag = "yunliHttp";
    public static final String CRASH_LOG = "crashlog.txt";
    public static final int connTimeOut = 100;
    public static final int readTimeOut = 100;
    public static final int writeTimeOut = 100;
    /**
     * Evaluated once, when the class is first initialized.
     */
    public static final String DEFAULT_PATH = Environment.getExternalStorageDirectory().getPath();
    public static int lineWidth = 7;

    public static int lineColor = Color.rgb(13, 199, 42);

    public static String USER_ID = "";
    public static String mDir;
    /**
     * Screen metrics start at zero; nothing in this class assigns them.
     */
    public static float mCurDensity = 0;
    public static int mCurWidthPixels = 0;
    public static int mCurHeightPixels = 0;
    public static int scale = 0;

    /**
     * 构建device对象Map
     */
    public static Map<String, Object> getDeviceParamMap() {
        String customerId = PreferenceUtils.getPrefString(MyApplication.context, "customerId", "");
        String sessionId = PreferenceUtils.getPrefString(MyApplication.context, "sessionId", "");
        // Both values must be non-empty; if either is missing there is no session, and the else
        // branch forces a new login.
        if (!StringUtils.isEmpty(customerId) && !StringUtils.isEmpty(sessionId)) {
            // Date and time come from one Date instance, so the two fields cannot fall on opposite
            // sides of a midnight or second boundary.
            Date date = Calendar.getInstance().getTime();
            String requestDate = DateUtils.getDateStr(date);
            String requestTime = DateUtils.getTimeStr(date);
            YhTerminalDeviceFlow yhTerminalDeviceFlow = new YhTerminalDeviceFlow();
            yhTerminalDeviceFlow.setSessionId(sessionId);
            yhTerminalDeviceFlow.setCustomerId(customerId);
            String isCYS = PreferenceUtils.getPrefString(MyApplication.context, "isCYS", "");
            // staffType is "2" only when the stored isCYS value is exactly the string "true"; a
            // missing or any other value gives "1".
            if ("true".equals(isCYS)) {
                yhTerminalDeviceFlow.setStaffType("2");
            } else {
                yhTerminalDeviceFlow.setStaffType("1");
            }

            yhTerminalDeviceFlow.setDeviceId(PreferenceUtils.getPrefString(MyApplication.context, "deviceId", ""));
            yhTerminalDeviceFlow.setDeviceType(Common.DeviceType);
            yhTerminalDeviceFlow.setRequestDate(requestDate);
            yhTerminalDeviceFlow.setRequestTime(requestTime);
            // haveNullValue false drops every field whose getter returns null, so the map holds
            // only the fields that were set.
            return BeanMapConverts.transBean2Map(yhTerminalDeviceFlow, false);
        } else {
            //重新登入
            PreferenceUtils.removePref(MyApplication.context, "userName");
            PreferenceUtils.removePref(MyApplication.context, "password");
            PreferenceUtils.removePref(MyApplication.context, "customerId");
            PreferenceUtils.removePref(MyApplication.context, "sessionId");
            PreferenceUtils.removePref(MyApplication.context, "isSendGPS");
            PreferenceUtils.removePref(MyApplication.context, "issend");
            PreferenceUtils.removePref(MyApplication.context, "staffName");
            PreferenceUtils.removePref(MyApplication.context, "companyName");
            PreferenceUtils.removePref(MyApplication.context, "headImg");
            PreferenceUtils.removePref(MyApplication.context, "isCYS");
            PreferenceUtils.removePref(MyApplication.context, "issend");
            PreferenceUtils.removePref(MyApplication.context, "jpushId");
            PreferenceUtils.removePref(MyApplication.context, "jpushTime");//极光的
            PreferenceUtils.removePref(MyApplication.context, "isCYSMode");
            PreferenceUtils.removePref(MyApplication.context, "autoLogin");
            MyApplication.setLogined(false);
            MyApplication.removeExcept("LoginActivity");
            Intent it = new Intent(MyApplication.context, LoginActivity.class);
            // NEW_TASK lets the activity start from a context that is not an Activity.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.context.startActivity(it);
            // Callers get an empty map rather than null, so getBaseParamMap can nest it without a
            // null check.
            return new HashMap<>();
        }
    }

    /**
     * 构建请求参数列表
     */
    public static Map<String, Object> getBaseParamMap() {
        // Result shape: a map whose arguments key holds a list containing gpsInParam's own map, in
        // which deviceFlow maps to the device map; calling this can therefore also trigger the
        // logout path above.
        BaseParam gpsInParam = new BaseParam();
        gpsInParam.getMapParams().put("deviceFlow", getDeviceParamMap());
        gpsInParam.getListParams().add(gpsInParam.getMapParams());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("arguments", gpsInParam.getListParams());

        return params;
    }

    /**
     * 打电话
     */
    public static void callDial(final String call, final Context mContext) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + call));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 判断字符串是否只是数字
     *
     * @param str 字符串
     * @param min 长度最小值
     * @param max 长度最大值
     */
    public static boolean isCheckNumber(String str, int min, int max) {
        // Builds a bounded quantifier and matches the whole string, so with min 4 and max 6,
        // "12345" passes while "123" and "1234567" fail; str must not be null.
        String regex = "\\d{" + min + "," + max + "}";

        return str.matches(regex);
    }

    /**
     * 验证手机号
     *
     * @param mobiles 手机号
     */
    public static boolean isMobileNO(String mobiles) {
        // Accepts exactly 11 digits with 1 as the first; spaces, a plus sign or a country prefix
        // make the match fail.
        String telRegex = "[1]\\d{10}";

        return mobiles.matches(telRegex);
    }

    /**
     * 验证密码
     */
    public static boolean isPassword(String passw) {
        // Allows 6 to 20 characters from ASCII letters, digits and the listed symbols; any other
        // character, such as a space, rejects the whole string.
        String regex = "^[A-Za-z0-9!@#$%^&*.,~]{6,20}$";

        return passw.matches(regex);
    }

    /**
     * Returns an empty string for null input; otherwise replaces every literal occurrence of key,
     * giving no regex meaning to its characters.
     */
    public static String replace(String oldStr, String key, String newStr) {
        if (oldStr == null) {
            return "";
        }
        return oldStr.replace(key, newStr);
    }


}
