// Backend replacement: the driver's device API (/rest/baseApi/device/v17/*) and the route and message pages both sides read.
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static backend.Backend.DEV;
import static backend.Backend.fail;
import static backend.Backend.id;
import static backend.Backend.m;
import static backend.Backend.money;
import static backend.Backend.num;
import static backend.Backend.ok;
import static backend.Backend.page;
import static backend.Backend.rest;
import static backend.Backend.s;
import static backend.Backend.strings;
import static backend.Backend.sub;

class DriverApi {
    /** Task states: on the driver's current list, dispatched but not finished, finished (history). */
    static final List<String> EXECUTING = Arrays.asList("1", "2", "3", "12A", "12B");
    static final List<String> ACTIVE = Arrays.asList("0I", "1", "2", "3", "12A", "12B");
    static final List<String> DONE = Arrays.asList("4", "4I", "5", "6", "7", "8", "9", "9A", "9B", "10", "11", "99");
    static final List<String> TO_LOAD = Arrays.asList("DISPATCHED", "ARRIVING");

    private final Backend b;

    DriverApi(Backend b) {
        this.b = b;
    }

    @SuppressWarnings("unchecked")
    Object route(Backend.Req r) {
        String p = r.path;
        Map<String, Object> u = r.user;
        if (p.startsWith("/waybillRouteDrawPoints/")) {
            Map<String, Object> t = b.find("tasks", "taskId", p.substring(24));
            Map<String, Object> line = t == null ? null : b.find("routes", "id", s(t.get("standardRouteId")));
            return rest(line == null ? new ArrayList<Object>() : Collections.singletonList(points(line)));
        } else if (p.startsWith("/routedrawpoints/mobile/routeid/")) {
            Map<String, Object> line = b.find("routes", "id", id(p.substring(32)));
            return rest(m("routeDrawPoints", line == null ? new ArrayList<Object>() : Collections.singletonList(points(line))));
        } else if (p.startsWith("/routepaths/routeid/")) {
            Map<String, Object> line = b.find("routes", "id", id(p.substring(20)));
            return rest(m("routePaths", line == null ? new ArrayList<Object>() : line.get("routePaths")));
        } else if (p.startsWith("/landmarkposs/routeid/")) {
            Map<String, Object> line = b.find("routes", "id", id(p.substring(22)));
            return rest(line == null ? new ArrayList<Object>() : line.get("landmarks"));
        } else if (p.startsWith("/routes/dropdownlist/mobile")) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> line : b.list("routes")) {
                if (matches(line, "status", r.q("status")) && matches(line, "sourceId", r.q("sourceId"))
                        && matches(line, "desId", r.q("desId"))) {
                    out.add(m("id", line.get("id"), "name", line.get("name"), "mile", line.get("mile")));
                }
            }
            return rest(out);
        } else if (p.startsWith("/messages/findAppMessages")) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> msg : b.list("messages")) {
                if ((s(msg.get("userId")).isEmpty() || s(msg.get("userId")).equals(r.uid()))
                        && matches(msg, "source", s(r.json.get("source")))) {
                    out.add(strings(msg));
                }
            }
            Collections.reverse(out);
            return rest(page(out, m("currentPage", r.json.get("startPage"), "recordsOfPage", r.json.get("size"))));
        } else if (!p.startsWith(DEV)) {
            return null;
        }
        String uid = r.uid();
        Map<String, Object> flow = sub(r.arg, "deviceFlow");
        String name = p.substring(DEV.length());
        if (name.equals("getDriverInfo")) {
            Map<String, Object> provider = b.user(u.get("providerId"));
            return ok(m("staffInfo", m("staffName", s(u.get("name")), "providerName", provider == null ? "" : s(provider.get("companyName")),
                    "headImg", s(u.get("headImg"))), "taskAcceptType", s(u.get("taskAcceptType"))));
        } else if (name.equals("getDriverState")) {
            return ok(m("taskAcceptType", s(u.get("taskAcceptType")), "driverState", m("acceptState", s(u.get("acceptState")))));
        } else if (name.equals("sendDriverAcceptState")) {
            String state = s(sub(r.arg, "driverState").get("acceptState"));
            if (!state.equals("01") && !state.equals("02")) {
                return fail("接单状态不正确");
            }
            u.put("acceptState", state);
            return ok();
        } else if (name.equals("getScoreSum")) {
            BigDecimal sum = BigDecimal.ZERO;
            for (Map<String, Object> score : b.where("scores", "driverId", uid)) {
                sum = sum.add(new BigDecimal(s(score.get("cCreditsObtain"))));
            }
            return ok(m("scoreInfo", m("sumScore", sum.stripTrailingZeros().toPlainString())));
        } else if (name.equals("getScoreList")) {
            List<Map<String, Object>> scores = b.where("scores", "driverId", uid);
            Collections.reverse(scores);
            return ok(m("scoreInfo", m("scoreList", page(scores, sub(r.arg, "pageUtils")))));
        } else if (name.equals("getExecuteTaskList") || name.equals("getHistoryTaskList")) {
            boolean history = name.equals("getHistoryTaskList");
            String since = s(sub(r.arg, "taskInfo").get("planLoadDate"));
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> t : b.where("tasks", "driverId", uid)) {
                if (history ? DONE.contains(s(t.get("taskState"))) && s(t.get("planLoadDate")).compareTo(since) >= 0
                        : EXECUTING.contains(s(t.get("taskState")))) {
                    out.add(taskResult(t));
                }
            }
            return ok(out);
        } else if (name.equals("getTaskInfo") || name.equals("getMapDirection")) {
            Map<String, Object> t = visibleTask(r, sub(r.arg, "taskInfo").get("taskId"));
            if (t == null) {
                return fail("任务不存在");
            } else if (name.equals("getTaskInfo")) {
                return ok(taskResult(t));
            }
            Map<String, Object> src = b.find("sources", "sourceId", s(t.get("sourceId")));
            Map<String, Object> st = b.find("stations", "stationSid", s(t.get("stationSid")));
            String line = Backend.GSON.toJson(m("route", m("origin", src.get("sourceLocationX") + "," + src.get("sourceLocationY"),
                    "destination", st.get("stationLocationX") + "," + st.get("stationLocationY"))));
            // mapDirectionInfo carries the same route as "longitude,latitude" (the offer dialogs read it so).
            String lngLat = Backend.GSON.toJson(m("route", m("origin", src.get("sourceLocationY") + "," + src.get("sourceLocationX"),
                    "destination", st.get("stationLocationY") + "," + st.get("stationLocationX"))));
            return ok(m("lineDirectionInfo", line, "mapDirectionInfo", m("lineDirectionInfo", lngLat)));
        } else if (name.equals("getTaskAppointJrnList")) {
            List<Map<String, Object>> offers = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> t : b.where("tasks", "driverId", uid)) {
                if ("0I".equals(t.get("taskState"))) {
                    offers.add(m("jrnId", "J" + t.get("taskId"), "taskId", t.get("taskId")));
                }
            }
            return offers.isEmpty() ? ok() : ok(m("appointJrn", offers));
        } else if (name.equals("sendTaskAcceptResult")) {
            Map<String, Object> jrn = sub(r.arg, "appointJrn");
            Map<String, Object> t = b.find("tasks", "taskId", s(jrn.get("taskId")));
            if (t == null || !"0I".equals(t.get("taskState")) || !uid.equals(t.get("driverId"))
                    || !("J" + t.get("taskId")).equals(s(jrn.get("jrnId")))) {
                return fail("该任务已处理");
            }
            if (num(jrn.get("aptResult")) == 1) {
                Map<String, Object> trucks = sub(r.arg, "taskInfo");
                if (!s(trucks.get("truckTouId")).isEmpty()) {
                    t.put("truckTouId", id(trucks.get("truckTouId")));
                    t.put("truckPaiId", id(trucks.get("truckPaiId")));
                }
                t.put("taskState", "1");
            } else {
                t.put("taskState", "0");
                t.put("driverId", "");
            }
            return ok();
        } else if (name.equals("addDriverRedAmtJrn")) {
            Map<String, Object> jrn = sub(r.arg, "driverMoneyJrn");
            for (Map<String, Object> red : b.where("redPackets", "driverId", uid)) {
                if (s(red.get("operType")).equals(s(jrn.get("operType")))) {
                    return ok();
                }
            }
            return reward(uid, "firstInstallRedAmt", s(jrn.get("ordNo")), "首次安装红包", s(jrn.get("operType")), s(jrn.get("auditState")));
        } else if (name.equals("getDriverTotalAmt")) {
            return ok(m("totalAmt", money(total(uid, "3"))));
        } else if (name.equals("getDriverRedAmtList")) {
            int tab = (int) num(sub(r.arg, "driverMoneyJrn").get("auditState"));
            List<String> states = tab == 1 ? Arrays.asList("1") : tab == 2 ? Arrays.asList("2", "3") : Arrays.asList("4", "5");
            List<Map<String, Object>> reds = new ArrayList<Map<String, Object>>();
            BigDecimal sum = BigDecimal.ZERO;
            for (Map<String, Object> red : b.where("redPackets", "driverId", uid)) {
                if (states.contains(s(red.get("auditState")))) {
                    reds.add(0, strings(red));
                    sum = "2".equals(red.get("auditState")) ? sum : sum.add(new BigDecimal(s(red.get("redAmt"))));
                }
            }
            return ok(m("redAmount", money(sum), "redAmtList", page(reds, sub(r.arg, "pageUtils"))));
        } else if (name.equals("isBindWechat")) {
            List<String> wechat = u.get("wechat") == null ? new ArrayList<String>() : (List<String>) u.get("wechat");
            return ok(m("resultCode", wechat.isEmpty() ? "400901" : wechat.size() > 1 ? "400909" : "000000",
                    "wechatUserId", wechat.size() == 1 ? wechat.get(0) : ""));
        } else if (name.equals("driverMoneyApply")) {
            Map<String, Object> apply = sub(r.arg, "driverApply");
            List<String> wechat = u.get("wechat") == null ? new ArrayList<String>() : (List<String>) u.get("wechat");
            BigDecimal total = total(uid, "3");
            if (wechat.size() != 1 || !wechat.get(0).equals(s(apply.get("wechatUserId")))) {
                return fail("未绑定微信");
            } else if (total.compareTo(new BigDecimal(50)) < 0 || total.compareTo(new BigDecimal(s(apply.get("pickupAmt")))) != 0) {
                return fail("提现金额不正确");
            }
            for (Map<String, Object> red : b.where("redPackets", "driverId", uid)) {
                if ("3".equals(red.get("auditState"))) {
                    red.put("auditState", "4");
                }
            }
            return ok();
        } else if (name.equals("getTruckList")) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> truck : b.where("trucks", "providerId", s(u.get("providerId")))) {
                out.add(m("truckInfo", m("truckId", truck.get("id"), "truckNo", truck.get("no"),
                        "truckType", "SEMITRAILER".equals(truck.get("type")) ? "2" : "1")));
            }
            return ok(out);
        } else if (name.equals("setPushRegistId")) {
            u.put("staffPushId", s(sub(r.arg, "staffInfo").get("staffPushId")));
            return ok();
        } else if (name.equals("sendDriverLocation")) {
            Map<String, Object> state = sub(r.arg, "driverState");
            u.put("locationX", s(state.get("locationX")));
            u.put("locationY", s(state.get("locationY")));
            u.put("address", s(state.get("address")));
            return ok();
        } else if (name.equals("sendLoadAll") || name.equals("sendUnLoadAll")) {
            boolean load = name.equals("sendLoadAll");
            Map<String, Object> info = sub(r.arg, load ? "loadInfo" : "unloadInfo");
            Map<String, Object> t = b.find("tasks", "taskId", s(info.get("taskId")));
            if (t == null || !uid.equals(t.get("driverId"))
                    || !(load ? Arrays.asList("1") : Arrays.asList("2", "3")).contains(s(t.get("taskState")))) {
                return fail(load ? "运单状态不允许装车" : "运单状态不允许卸车");
            }
            t.put(load ? "loadInfo" : "unloadInfo", strings(info));
            t.put("taskState", load ? "2" : "4I");
            return reward(uid, load ? "loadRedAmt" : "unloadRedAmt", s(t.get("ordNo")), load ? "装车红包" : "卸车红包", "2", "1");
        } else if (name.equals("refuseReceive")) {
            Map<String, Object> t = b.find("tasks", "taskId", s(sub(r.arg, "taskInfo").get("taskId")));
            if (t == null || !uid.equals(t.get("driverId")) || !"4I".equals(t.get("taskState"))) {
                return fail("运单状态不允许提交");
            }
            sub(t, "unloadInfo").put("unreceiveExplain", s(r.arg.get("unreceiveExplain")));
            return ok();
        } else if (name.equals("billlading")) {
            boolean current = "current".equals(flow.get("requestType"));
            String since = s(sub(r.arg, "taskInfo").get("planLoadDate"));
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> l : b.list("ladings")) {
                String day = s(sub(l, "loading").get("requestLoadingTime")).replace("-", "");
                if (uid.equals(sub(l, "dispatch").get("driverId")) && (current ? TO_LOAD.contains(s(l.get("status")))
                        : !TO_LOAD.contains(s(l.get("status"))) && day.compareTo(since) >= 0)) {
                    out.add(ladingResult(l));
                }
            }
            return ok(out);
        } else if (name.equals("billlading/loading")) {
            Map<String, Object> info = sub(r.arg, "loadingInfo");
            Map<String, Object> l = b.find("ladings", "ladingId", id(info.get("ladingId")));
            Map<String, Object> loading = sub(l, "loading");
            if (l == null || !uid.equals(sub(l, "dispatch").get("driverId")) || !TO_LOAD.contains(s(l.get("status")))
                    || !s(loading.get("id")).equals(id(info.get("loadingId")))) {
                return fail("提货单状态不允许装车");
            }
            loading.put("loadingEndTime", times(info.get("loadingEndTime")));
            loading.put("arriveLoadingTime", times(info.get("arriveLoadingTime")));
            loading.put("afterLoadingWeight", s(info.get("afterLoadingWeight")));
            loading.put("beforeLoadingWeight", s(info.get("beforeLoadingWeight")));
            loading.put("suttle", s(info.get("suttle")));
            loading.put("poundImg", s(info.get("poundImg")));
            l.put("notAssociatedWeight", s(info.get("suttle")));
            l.put("status", "LOADED");
            return ok();
        } else if (name.equals("billlading/detail")) {
            Map<String, Object> l = b.find("ladings", "ladingId", id(flow.get("ladingId")));
            return l == null || !uid.equals(sub(l, "dispatch").get("driverId")) ? fail("提货单不存在") : ok(ladingResult(l));
        }
        return null;
    }

    private static boolean matches(Map<String, Object> item, String key, String wanted) {
        return wanted.isEmpty() || wanted.equals("null") || wanted.equals(s(item.get(key)));
    }

    private static Map<String, Object> points(Map<String, Object> line) {
        return m("coordinateX", line.get("coordinateX"), "coordinateY", line.get("coordinateY"), "routeId", line.get("id"));
    }

    private static String times(Object millis) {
        return s(millis).isEmpty() ? "" : Backend.format((long) num(millis), "yyyy-MM-dd HH:mm");
    }

    /** A task the caller drives or whose carrier the caller is. */
    Map<String, Object> visibleTask(Backend.Req r, Object taskId) {
        Map<String, Object> t = b.find("tasks", "taskId", s(taskId));
        return t != null && (r.uid().equals(t.get("driverId")) || r.uid().equals(t.get("providerId"))) ? t : null;
    }

    private BigDecimal total(String uid, String auditState) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, Object> red : b.where("redPackets", "driverId", uid)) {
            if (auditState.equals(red.get("auditState"))) {
                sum = sum.add(new BigDecimal(s(red.get("redAmt"))));
            }
        }
        return sum;
    }

    /** Records the red packet named in redRules (none when it is 0) and answers with its amount. */
    private Map<String, Object> reward(String uid, String rule, String ordNo, String operName, String operType, String auditState) {
        String amount = s(Backend.sub(b.store, "redRules").get(rule));
        if (num(amount) <= 0) {
            return ok(m("driverMoneyJrn", m("redAmt", "0")));
        }
        b.list("redPackets").add(m("id", "R" + b.nextId(), "driverId", uid, "operType", operType, "operName", operName, "ordNo", ordNo,
                "redAmt", amount, "auditState", auditState, "auditComment", "", "auditFlag", "",
                "timeStamp", Backend.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")));
        return ok(m("driverMoneyJrn", m("redAmt", amount)));
    }

    /** A task as the detail and list callers read it: every taskInfo value a string, mileage in km. */
    Map<String, Object> taskResult(Map<String, Object> t) {
        Map<String, Object> info = strings(t);
        Map<String, Object> src = strings(b.find("sources", "sourceId", s(t.get("sourceId"))));
        Map<String, Object> st = strings(b.find("stations", "stationSid", s(t.get("stationSid"))));
        Map<String, Object> line = b.find("routes", "id", s(t.get("standardRouteId")));
        Map<String, Object> provider = b.user(t.get("providerId"));
        info.put("driverName", b.name(t.get("driverId")));
        info.put("driverPhone", b.phone(t.get("driverId")));
        info.put("supercargoName", b.name(t.get("supercargoId")));
        info.put("supercargoPhone", b.phone(t.get("supercargoId")));
        info.put("truckTouNo", b.plate(t.get("truckTouId")));
        info.put("truckPaiNo", b.plate(t.get("truckPaiId")));
        info.put("standardRouteName", line == null ? "" : s(line.get("name")));
        info.put("standardMileage", s(t.get("standardMileage")).isEmpty() ? ""
                : new BigDecimal(s(t.get("standardMileage"))).movePointLeft(3).stripTrailingZeros().toPlainString());
        info.put("providerName", provider == null ? "" : s(provider.get("companyName")));
        info.put("orderNo", s(t.get("ordNo")));
        info.put("sourceName", s(src.get("sourceName")));
        info.put("stationName", s(st.get("stationName")));
        return m("taskInfo", info, "orderInfo", m("ordNo", t.get("ordNo"), "source", t.get("source")), "stationInfo", st,
                "sourceInfo", src, "unloadShips", m("unloadRelationshipFlag", t.get("unloadRelationshipFlag"),
                        "unloadRelationships", t.get("unloadRelationships")),
                "loadInfo", strings(t.get("loadInfo")), "unloadInfo", strings(t.get("unloadInfo")));
    }

    /** A lading with its three parts, all values strings. */
    Map<String, Object> ladingResult(Map<String, Object> l) {
        Map<String, Object> dispatch = strings(l.get("dispatch"));
        dispatch.put("driverName", b.name(dispatch.get("driverId")));
        if (!dispatch.containsKey("tractorPlate")) {
            dispatch.put("tractorPlate", "");
            dispatch.put("semitrailerPlate", "");
        }
        return m("ladingInfo", strings(l), "loadingInfo", strings(l.get("loading")), "dispatchInfo", dispatch);
    }
}
