/*
 * Defines every server endpoint as a static string assembled once at class initialization. The
 * build type chooses between the release and staging bases. host lets the yunli.backend system
 * property replace the scheme and host of a base while keeping its path. Most endpoints are a base
 * plus a fixed path, or one of two service prefixes plus a method name. Those ending in a slash,
 * an equals sign or a question mark expect the caller to append an identifier or query value.
 */
package com.renvanix.utils;

import com.dallelin.yunli.BuildConfig;

public class ConnactionConfig {
    /**
     * Not passed through host, so the backend property leaves this URL unchanged.
     */
    public static final String URI_APPDOWNLOAD = "https://app.cargo-platform.example/";

    // The system property yunli.backend (e.g. "http://127.0.0.1:8080") replaces the host of the base URLs.
    private static String host(String url) {
        // The property is read on each call, but every caller here is a static initializer, so it
        // has an effect only if it is set before the class loads.
        String backend = System.getProperty("yunli.backend");
        // The regex removes the scheme and everything up to the first slash after the host; for a
        // base with no path the result is the property value alone, and for one ending in
        // /haoqiwang/ it is the property value followed by /haoqiwang/.
        return backend == null ? url : backend + url.replaceFirst("^https?://[^/]+", "");
    }

    private static final String SEVER_URL_HTTP_DEV = "https://api-dev.cloud-host.example";
    private static final String SEVER_URL_HTTP_DEBUG = "https://test.cargo-platform-staging.example";//测试环境
    private static final String SEVER_URL_HTTP_RELEASE = "https://www.cargo-platform.example";

    /**
     * Any build type other than exactly release, for example debug, selects the staging base.
     */
    private static final String SEVER_URL_HTTP_BASE = host("release".equals(BuildConfig.BUILD_TYPE)? SEVER_URL_HTTP_RELEASE: SEVER_URL_HTTP_DEBUG);
    /**
     * Same value as SEVER_URL_HTTP_BASE; the endpoints below use the two names interchangeably.
     */
    private static final String SEVER_URL_HTTP = SEVER_URL_HTTP_BASE;

    /**
     * Two service prefixes, the device path and the deviceProv path, both ending in a slash; some
     * method names, such as setPushRegistId, appear under both.
     */
    private static final String SEVER_SERVICE = SEVER_URL_HTTP + "/rest/baseApi/device/v17/";
    private static final String SEVER_PRO_SERVIE = SEVER_URL_HTTP + "/rest/baseApi/deviceProv/v17/";
    /**
     * host rewrites only the download host and keeps its /haoqiwang/ path; then produce or test is
     * appended by build type, so a release update page ends in
     * /haoqiwang/produce/haoqiwangdownload/androidApp.html.
     */
    public static String URI_VERSION = host("https://app.cargo-platform.example/haoqiwang/") + ("release".equals(BuildConfig.BUILD_TYPE)?"produce":"test");
    //检查APP版本更新
    public static String URI_APPUPDATE = URI_VERSION
            + "/haoqiwangdownload/androidApp.html";

    /**
     * URI_VERSION is public and not final, but URI_APPUPDATE and URI_SHARE copy its value at
     * initialization, so reassigning it later does not change them.
     */
    public static String URI_SHARE = URI_VERSION
            + "/haoqiwangdownload/haoqiwangdownload.html";

    /**
     * Identical to LUCKY_DESCRIPTION further down.
     */
    public static String URI_MONEYNOTE = SEVER_URL_HTTP_BASE
            + "/haoqiwang/moneyNote.html";//奖励金规则

    // 路线检查
    public static String URI_CHECKROUTES = SEVER_URL_HTTP_BASE
            + "/waybillRouteDrawPoints/";
    //route下拉常用路线
    public static String URI_ROUTEDRAWPOINTS = SEVER_URL_HTTP_BASE
            + "/routedrawpoints/mobile/routeid/";
    /**
     * Trailing-slash endpoints such as this one expect an identifier appended by the caller.
     */
    public static String URI_ROUTENOTE = SEVER_URL_HTTP_BASE
            + "/routepaths/routeid/";
    public static String URI_ROUTEINFO = SEVER_URL_HTTP_BASE
            + "/routes/waybillId/";
    // 注销后获取消息
    public static String URI_FINDAPPMESSAGES = SEVER_URL_HTTP_BASE
            + "/messages/findAppMessages/";
    //获取路线收费站信息
    public static String URI_LANDMARKPOSS = SEVER_URL_HTTP_BASE
            + "/landmarkposs/routeid/";

    /**
     * 查询驻车口排号
     */
    public static final String QUERYPAIHAOINFO_TEST = "http://test.parking-host.example/jedidiah.framework.parking/wapStateQueryController/stateQuerySearch?parkingId=953764D8E13F5F6A92FEEF78706202A6&driverPhone=";
    /**
     * The parking query URLs end with driverPhone=, so the caller appends the phone number; the
     * parkingId value is fixed in the string.
     */
    public static final String QUERYPAIHAOINFO_RELEASE = "http://iot.parking-host.example/parking/wapStateQueryController/stateQuerySearch?parkingId=953764D8E13F5F6A92FEEF78706202A6&driverPhone=";
    /**
     * This also goes through host, so when the backend property is set, the parking host is
     * replaced by the same backend as the main API.
     */
    public static final String QUERYPAIHAOINFO = host("release".equals(BuildConfig.BUILD_TYPE)?QUERYPAIHAOINFO_RELEASE:QUERYPAIHAOINFO_TEST);
    /**
     * Ends with path=, so the image path is appended as the query value and must be URL-encoded if
     * it contains reserved characters.
     */
    public static final String IMG_BASE_PATH = SEVER_URL_HTTP_BASE
            + "/certificateimg/readImg?path=";

    public static final String LOGIN_URL = SEVER_URL_HTTP_BASE
            + "/hqw/login";
    // version表里的信息
    public static final String GET_APP_CONFIGS = SEVER_URL_HTTP
            + "/rest/supportApi/config/getAppConfigs";

    public static final String UPLOAD_IMG = SEVER_URL_HTTP
            + "/certificateimg/uploadImg";

    public static final String GET_RECEIPT_MESS = SEVER_URL_HTTP
            + "/rest/transaction/order/getReceiptMess";

    /**
     * SEVER_SERVICE endpoints are the device prefix plus a bare method name; no slash is added
     * because the prefix already ends in one.
     */
    public static final String GET_PASSWORD = SEVER_SERVICE
            + "getPwd";

    /**
     * 司机拒绝接单
     */

    public static final String REFUSE_RECEIVE = SEVER_SERVICE + "refuseReceive";

    /***
     * gps上传
     */
    public static final String UPLOAD_GPS_INFO = SEVER_SERVICE + "sendDriverLocation";
    /**
     * 绑定车
     */
    public static final String UPLOAD_BINDING = SEVER_SERVICE + "bindTruck";
    /**
     * 获取车辆列表
     */
    public static final String GET_TRUCK_LIST = SEVER_SERVICE + "getTruckList";

    /**
     * 一键加载
     */
    public static final String SEND_LOAD_ALL = SEVER_SERVICE + "sendLoadAll";
    /**
     * 一键卸货
     */
    public static final String SEND_UNLOAD_ALL = SEVER_SERVICE + "sendUnLoadAll";
    /***
     * 订单详情
     */
    public static final String GET_TASK_DETAIL = SEVER_SERVICE + "getTaskInfo";
    /***
     * 订单列表
     */
    public static final String GET_TASK_LIST = SEVER_SERVICE + "getExecuteTaskList";
    /**
     * 历史订单
     */
    public static final String GET_HISTORY_TASK_LIST = SEVER_SERVICE + "getHistoryTaskList";
    /**
     * 司机是否空闲上传
     */
    public static final String SEND_DRIVER_ACCEPT_STATE = SEVER_SERVICE + "sendDriverAcceptState";
    /**
     * 司机是否空闲获取
     */
    public static final String GET_DRIVER_ACCEPT_STATE = SEVER_SERVICE + "getDriverState";
    /**
     * 是否已接受任务
     */
    public static final String SEND_TASK_ACCEPT_RESULT = SEVER_SERVICE + "sendTaskAcceptResult";
    /***
     * 将pushid发送服务器
     */
    public static final String SEND_TASK_PUSHID = SEVER_SERVICE + "setPushRegistId";
    public static final String GET_MAP_DIRECTION = SEVER_SERVICE + "getMapDirection";
    public static final String GET_TASK_APPOINT_JRN_LIST = SEVER_SERVICE + "getTaskAppointJrnList";
    /***
     * 获取当前司机信息
     */
    public static final String GET_DRIVER_INFO = SEVER_SERVICE + "getDriverInfo";
    /**
     * 登陸服務
     */
    public static final String LOGON = SEVER_SERVICE + "logon";

    //下拉线路

    public static final String ROUTEMANAGER = SEVER_URL_HTTP_BASE + "/routes/dropdownlist/mobile/";

    /**
     * 司机端奖励金页
     */
    public static final String GET_SCORE_SUM = SEVER_SERVICE + "getScoreSum";//获取司机奖励金

    public static final String GET_SCORE_LIST = SEVER_SERVICE + "getScoreList";//获取司机奖励金列表

    public static final String GET_DRIVER_RED_AMT_LIST = SEVER_SERVICE + "getDriverRedAmtList";//获取提现记录列表

    public static final String ADD_DRIVER_RED_AMT_JRN = SEVER_SERVICE + "addDriverRedAmtJrn";//提现

    public static final String GET_DRIVER_TOTAL_AMT = SEVER_SERVICE + "getDriverTotalAmt";//获取司机总奖励金

    public static final String UPDATE_DRIVER_MONEY_JRN_STATE = SEVER_SERVICE + "updateDriverMoneyJrnState";//更新交易记录状态

    public static final  String IS_BIND_WECHAT = SEVER_SERVICE + "isBindWechat";//查看是否绑定了微信

    public static final  String DRIVER_MONEY_APPLY = SEVER_SERVICE + "driverMoneyApply";//提交提现申请

    public static final  String LUCKY_DESCRIPTION = SEVER_URL_HTTP_BASE + "/haoqiwang/moneyNote.html";//奖励金规则说明

    /**
     * 物流商 --竞价
     */
    public static final String GET_JING_JIA_LIST = SEVER_PRO_SERVIE + "getCompeteList";
    /**
     * These lookups end with queryValue=, so the search text is appended directly; the posts and
     * type parameters are fixed per endpoint, and posts is empty for the supercargo list.
     */
    public static final String GET_PROVIDER_DRIVER_LIST = SEVER_URL_HTTP_BASE + "/persons/waybillOfNamePhone?posts=DRIVER&queryValue=";
    public static final String GET_PROVIDER_SUPERCARGO_LIST = SEVER_URL_HTTP_BASE + "/persons/waybillOfNamePhone?posts=&queryValue=";
    public static final String GET_PROVIDER_INFO = SEVER_PRO_SERVIE + "getProviderInfo";
    public static final String GET_ONLINE_DRIVER_LIST = SEVER_PRO_SERVIE + "getOnlineDriverList";
    public static final String GET_PROVIDER_TRUCK_LIST = SEVER_URL_HTTP_BASE + "/truck/findLicensePlates?type=TRACTOR&queryValue=";
    public static final String GET_PROVIDER_SEM_LIST = SEVER_URL_HTTP_BASE + "/truck/findLicensePlates?type=SEMITRAILER&queryValue=";
    public static final String GET_PROVIDER_SCHEDULE_LIST = SEVER_PRO_SERVIE + "getProviderScheduleList";
    public static final String GET_PROVIDER_RE_SCHEDULE_LIST = SEVER_PRO_SERVIE + "getProviderReScheduleList";
    public static final String CONFIRM_SCHEDULE = SEVER_PRO_SERVIE + "confirmSchedule";
    public static final String COMMIT_COMPETE = SEVER_PRO_SERVIE + "commitCompete";
    public static final String EXIT_COMPETE = SEVER_PRO_SERVIE + "exitCompete";
    /**
     * Same method name as SEND_TASK_PUSHID, but under the deviceProv prefix instead of the device
     * prefix.
     */
    public static final String SENT_CYS_PUSH_REGIST_ID = SEVER_PRO_SERVIE + "setPushRegistId";
    public static final String GET_PROVIDER_SCHEDULE_COUNT = SEVER_PRO_SERVIE + "getProviderScheduleCount";
    public static final String SEND_PROVIDER_ACCEPT_RESULT = SEVER_URL_HTTP_BASE + "/haoqiwang/waybill/mobile/carrierOnWaybill/";

    /**
     * 计划数报
     */
    public static final String GET_AREA_DATA = SEVER_URL_HTTP_BASE + "/haoqiwang/planreport/query/app";
    /**
     * GET_AREA_DATA and POST_AREA_DATA differ only by the /query segment; the URL fixes no HTTP
     * method, so the caller chooses it.
     */
    public static final String POST_AREA_DATA = SEVER_URL_HTTP_BASE + "/haoqiwang/planreport/app";

    /***
     * 提货
     */
    public static final String BILLLOADINGLIST = SEVER_URL_HTTP_BASE + "/rest/baseApi/device/v17/billlading";
    /**
     * Built from the base with the device path written out, which gives the same prefix as
     * SEVER_SERVICE.
     */
    public static final String BILLLOADING = SEVER_URL_HTTP_BASE + "/rest/baseApi/device/v17/billlading/loading";
    public static final String BILLLOADINGDETAIL = SEVER_URL_HTTP_BASE + "/rest/baseApi/device/v17/billlading/detail";
    /***
     * 当前的提货单
     */
    public static final String CURRENT_TIHUO_ORDER = SEVER_URL_HTTP_BASE + "/rest/baseApi/deviceProv/v17/billlading/"; //某一单
    /**
     * Contains a literal {waybillId} placeholder that the caller must replace before sending;
     * nothing here substitutes it.
     */
    public static final String CHEXK_TIHUO_PIPEI = SEVER_URL_HTTP_BASE + "/rest/baseApi/deviceProv/v17/billlading/match/{waybillId}/check";
    /***
     * 筛选已匹配的订单
     */
    public static final String CHEXK_TIHUO_CHONGFU = SEVER_URL_HTTP_BASE + "/dispatchInfo/validate?"; //重复派车
    /***
     * cys选择的
     */
    public static final String TIHUO_CYSZHIPAI = SEVER_URL_HTTP_BASE + "/rest/baseApi/deviceProv/v17/billlading/dispatch/";
    /***
     * 是否仓关联订单
     */
    public static final String CHECK_HASTIHUO = SEVER_URL_HTTP_BASE + "/rest/baseApi/deviceProv/v17/billlading/match/";
    /***
     * 关联订单
     */
    public static final String GUANLIAN_TIHUO = SEVER_URL_HTTP_BASE + "/rest/baseApi/deviceProv/v17/billlading/match/dispatch";
    /***
     * 取消订单
     */
    public static final String QUXIAO_TIHUO = SEVER_URL_HTTP_BASE + "/rest/baseApi/deviceProv/v17/cancel/";
    public static final String FINDTRUCKRELATIONS = SEVER_URL_HTTP_BASE + "/truck/findTruckRelations";

    /**
     * Public, not final, and built once from the base; it ends in a slash so a path segment can be
     * appended.
     */
    public static String URI_THIRDPARTYEXTENSION = SEVER_URL_HTTP_BASE
            + "/thirdPartyExtension/";

}
