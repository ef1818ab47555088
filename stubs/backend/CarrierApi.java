// Backend replacement: the carrier's API (/rest/baseApi/deviceProv/v17/*, persons, trucks, dispatch checks, offers, plan reports).
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.PROV;
import static backend.Backend.fail;
import static backend.Backend.id;
import static backend.Backend.m;
import static backend.Backend.millis;
import static backend.Backend.num;
import static backend.Backend.ok;
import static backend.Backend.page;
import static backend.Backend.rest;
import static backend.Backend.s;
import static backend.Backend.strings;
import static backend.Backend.sub;
import static backend.DriverApi.ACTIVE;

class CarrierApi {
    static final List<String> BUSY_LADING = Arrays.asList("DISPATCHED", "ARRIVING", "LOADED");

    private final Backend b;
    private final DriverApi tasks;

    CarrierApi(Backend b) {
        this.b = b;
        this.tasks = new DriverApi(b);
    }

    @SuppressWarnings("unchecked")
    Object route(Backend.Req r) {
        String p = r.path;
        String uid = r.uid();
        Map<String, Object> u = r.user;
        if (p.equals("/dispatchInfo/validate")) {
            long from = (long) num(r.q("loadTime"));
            long to = Math.max(from, (long) num(r.q("unloadTime")));
            return rest(m("driver", free("driverId", "driverId", r.q("driverId"), from, to),
                    "tractor", free("truckTouId", "tractorId", r.q("tractorId"), from, to),
                    "semitrailer", free("truckPaiId", "semitrailerId", r.q("semitrailerId"), from, to)));
        } else if (p.equals("/persons/waybillOfNamePhone")) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> person : b.where("users", "providerId", uid)) {
                if ((r.q("posts").isEmpty() || r.q("posts").equals(person.get("post"))) && (s(person.get("name")).contains(r.q("queryValue"))
                        || s(person.get("phone")).contains(r.q("queryValue")))) {
                    Map<String, Object> rel = b.find("relations", "driverId", s(person.get("userId")));
                    out.add(m("id", person.get("userId"), "person", m("name", person.get("name"), "phone", person.get("phone"),
                            "certificateStatus", s(person.get("certificateStatus")), "lat", s(person.get("locationX")),
                            "lng", s(person.get("locationY")), "position", s(person.get("address")), "zsStatus", s(person.get("zsStatus"))),
                            "truckTouId", rel == null ? "" : rel.get("tractorId"), "truckTouNo", rel == null ? "" : b.plate(rel.get("tractorId")),
                            "truckPaiId", rel == null ? "" : rel.get("semitrailerId"), "truckPaiNo", rel == null ? "" : b.plate(rel.get("semitrailerId")),
                            "transportState", transportState(person)));
                }
            }
            return rest(out);
        } else if (p.equals("/truck/findLicensePlates")) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> truck : b.where("trucks", "providerId", uid)) {
                if (r.q("type").equals(truck.get("type")) && s(truck.get("no")).contains(r.q("queryValue"))) {
                    out.add(m("id", truck.get("id"), "name", truck.get("no"), "truckInfo", m("id", Long.valueOf(s(truck.get("id"))),
                            "truckType", truck.get("type"), "certificateStatus", truck.get("certificateStatus"), "zsStatus", truck.get("zsStatus"))));
                }
            }
            return rest(out);
        } else if (p.equals("/truck/findTruckRelations")) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> rel : b.where("relations", "providerId", uid)) {
                out.add(m("tractorId", rel.get("tractorId"), "semitrailerId", rel.get("semitrailerId"),
                        "semitrailerLicensePlate", b.plate(rel.get("semitrailerId")), "driverId", rel.get("driverId"),
                        "driverName", b.name(rel.get("driverId")), "supercargoId", rel.get("supercargoId"),
                        "supercargoName", b.name(rel.get("supercargoId"))));
            }
            return rest(out);
        } else if (p.startsWith("/haoqiwang/waybill/mobile/carrierOnWaybill/")) {
            String[] seg = p.substring(43).split("/");
            Map<String, Object> t = b.find("tasks", "taskId", seg[0]);
            if (t == null || !uid.equals(t.get("providerId")) || !"0P".equals(t.get("taskState")) || seg.length < 2) {
                return m("code", "FAIL", "message", "运单已处理");
            }
            t.put("taskState", "true".equals(seg[1]) ? "0" : "0R");
            return rest(null);
        } else if (p.equals("/haoqiwang/planreport/query/app")) {
            return reportOf(uid, s(r.json.get("avaliableDate")));
        } else if (p.equals("/haoqiwang/planreport/app")) {
            return report(uid, s(r.json.get("avaliableDate")), (List<Map<String, Object>>) sub(r.json, "reportInfo").get("areaList"));
        } else if (!p.startsWith(PROV)) {
            return null;
        }
        String name = p.substring(PROV.length());
        Map<String, Object> flow = sub(r.arg, "deviceFlow");
        if (name.equals("getProviderInfo")) {
            return ok(m("customerExt", m("staffName", s(u.get("name")), "companyName", s(u.get("companyName"))),
                    "customerInfo", m("customerIconPath", s(u.get("headImg"))), "receiveModeName", ""));
        } else if (name.equals("getProviderScheduleList") || name.equals("getProviderReScheduleList")) {
            boolean running = name.equals("getProviderReScheduleList");
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> t : b.where("tasks", "providerId", uid)) {
                if (running ? ACTIVE.contains(s(t.get("taskState"))) : "0".equals(t.get("taskState"))) {
                    rows.add(scheduleRow(t));
                }
            }
            return ok(m("datalist", page(rows, sub(r.arg, "pageUtils"))));
        } else if (name.equals("getProviderScheduleCount")) {
            int running = 0;
            for (Map<String, Object> t : b.where("tasks", "providerId", uid)) {
                running += ACTIVE.contains(s(t.get("taskState"))) ? 1 : 0;
            }
            return ok(m("reScheduleCount", String.valueOf(running), "competeCount", String.valueOf(competes(uid, true).size())));
        } else if (name.equals("confirmSchedule")) {
            Map<String, Object> info = sub(r.arg, "taskInfo");
            Map<String, Object> t = b.find("tasks", "taskId", s(info.get("taskId")));
            String error = t == null || !uid.equals(t.get("providerId")) ? "运单不存在"
                    : assign(t, uid, info.get("driverId"), info.get("truckTouId"), info.get("truckPaiId"));
            if (error != null) {
                return fail(error);
            }
            t.put("supercargoId", id(info.get("supercargoId")));
            if (!s(info.get("standardRouteId")).isEmpty()) {
                t.put("standardRouteId", id(info.get("standardRouteId")));
                t.put("standardMileage", s(info.get("standardMileage")));
            }
            return ok();
        } else if (name.equals("getOnlineDriverList")) {
            return ok(m("datalist", online(uid)));
        } else if (name.equals("getCompeteList")) {
            return ok(m("taskCompeteList", competes(uid, false)));
        } else if (name.equals("commitCompete")) {
            Map<String, Object> offer = sub(r.arg, "taskCompete");
            Map<String, Object> c = b.find("competes", "competeId", s(offer.get("competeId")));
            if (c == null || closed(c)) {
                return fail("竞价已结束");
            } else if (sub(c, "bids").containsKey(uid)) {
                return fail("已报价，请勿重复提交");
            } else if (num(offer.get("costAmt")) <= 0) {
                return fail("运价不正确");
            }
            Map<String, Object> bid = strings(offer);
            bid.put("jrnId", "CJ" + b.nextId());
            ((Map<String, Object>) c.get("bids")).put(uid, bid);
            return ok();
        } else if (name.equals("exitCompete")) {
            String jrnId = s(sub(r.arg, "competeJrn").get("jrnId"));
            for (Map<String, Object> c : b.list("competes")) {
                if (jrnId.equals(sub(sub(c, "bids"), uid).get("jrnId"))) {
                    sub(c, "bids").remove(uid);
                    return ok();
                }
            }
            return fail("报价不存在");
        } else if (name.equals("setPushRegistId")) {
            u.put("staffPushId", s(sub(r.arg, "staffInfo").get("staffPushId")));
            return ok();
        } else if (name.equals("billlading/")) {
            boolean current = "current".equals(flow.get("requestType"));
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> l : b.where("ladings", "providerId", uid)) {
                if (current == "SUBMITED".equals(l.get("status")) && !"DELETED".equals(l.get("status"))) {
                    out.add(tasks.ladingResult(l));
                }
            }
            return ok(out);
        } else if (name.startsWith("billlading/dispatch/")) {
            String[] seg = name.substring(20).split("/");
            return dispatchLading(uid, b.find("ladings", "ladingId", id(seg[0])), seg.length > 1 ? id(seg[1]) : null, sub(r.arg, "dispatch"));
        } else if (name.equals("billlading/match/dispatch")) {
            Map<String, Object> d = sub(r.arg, "dispatch");
            Map<String, Object> l = b.find("ladings", "ladingId", id(d.get("ladingId")));
            Map<String, Object> t = b.find("tasks", "taskId", s(d.get("waybillId")));
            if (l == null || !uid.equals(l.get("providerId")) || !"LOADED".equals(l.get("status")) || num(l.get("notAssociatedWeight")) <= 0) {
                return fail("提货单不可关联");
            }
            String error = t == null || !uid.equals(t.get("providerId")) ? "运单不存在" : assign(t, uid, d.get("driverId"), d.get("tractorId"), d.get("semitrailerId"));
            if (error != null) {
                return fail(error);
            }
            double left = Math.max(0, num(l.get("notAssociatedWeight")) - num(t.get("planLoadWeight")));
            l.put("notAssociatedWeight", s(left));
            l.put("status", "ASSOCIATED");
            l.put("waybillId", t.get("taskId"));
            return ok();
        } else if (name.startsWith("billlading/match/") && name.endsWith("/check")) {
            String driverId = id(sub(r.arg, "matchInfo").get("driverId"));
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> l : b.where("ladings", "providerId", uid)) {
                if ("LOADED".equals(l.get("status")) && driverId.equals(sub(l, "dispatch").get("driverId")) && num(l.get("notAssociatedWeight")) > 0) {
                    out.add(tasks.ladingResult(l));
                }
            }
            return ok(out);
        } else if (name.startsWith("billlading/")) {
            Map<String, Object> l = b.find("ladings", "ladingId", id(name.substring(11)));
            return l == null || !uid.equals(l.get("providerId")) ? fail("提货单不存在") : ok(tasks.ladingResult(l));
        } else if (name.startsWith("cancel/")) {
            Map<String, Object> l = b.find("ladings", "ladingId", id(name.substring(7)));
            if (l == null || !uid.equals(l.get("providerId"))) {
                return fail("提货单不存在");
            } else if (!Arrays.asList("SUBMITED", "DISPATCHED", "ARRIVING").contains(s(l.get("status")))) {
                return fail("提货单当前状态不能取消");
            }
            l.put("status", "CANCELED");
            l.put("cancelReason", s(r.arg.get("cancelReason")));
            return ok();
        }
        return null;
    }

    /** Puts a driver and trucks of this carrier on a waybill; a new driver gets it offered (state 0I), or given (state 1) if he takes no offers ("01"). */
    private String assign(Map<String, Object> t, String uid, Object driverId, Object tractorId, Object trailerId) {
        Map<String, Object> driver = b.user(driverId);
        Map<String, Object> tractor = b.find("trucks", "id", id(tractorId));
        Map<String, Object> trailer = b.find("trucks", "id", id(trailerId));
        String state = s(t.get("taskState"));
        if (!Arrays.asList("0", "0I", "1").contains(state)) {
            return "运单状态不允许派车";
        } else if (driver == null || !uid.equals(driver.get("providerId")) || !"DRIVER".equals(driver.get("post"))) {
            return "司机不存在";
        } else if (tractor == null || !uid.equals(tractor.get("providerId")) || !"TRACTOR".equals(tractor.get("type"))
                || trailer == null || !uid.equals(trailer.get("providerId")) || !"SEMITRAILER".equals(trailer.get("type"))) {
            return "车辆不存在";
        }
        if (state.equals("0") || !id(driverId).equals(t.get("driverId"))) {
            t.put("taskState", "01".equals(driver.get("taskAcceptType")) ? "1" : "0I");
        }
        t.put("driverId", id(driverId));
        t.put("truckTouId", id(tractorId));
        t.put("truckPaiId", id(trailerId));
        return null;
    }

    private Object dispatchLading(String uid, Map<String, Object> l, String dispatchId, Map<String, Object> d) {
        if (l == null || !uid.equals(l.get("providerId"))) {
            return fail("提货单不存在");
        } else if ("CANCELED".equals(l.get("status"))) {
            return fail("提货单已取消");
        } else if (dispatchId == null ? !"SUBMITED".equals(l.get("status"))
                : !BUSY_LADING.contains(s(l.get("status"))) || !dispatchId.equals(sub(l, "dispatch").get("id"))) {
            return fail(dispatchId == null ? "提货单已派车" : "派车单不存在");
        }
        Map<String, Object> driver = b.user(d.get("driverId"));
        if (driver == null || !uid.equals(driver.get("providerId")) || b.find("trucks", "id", id(d.get("tractorId"))) == null
                || b.find("trucks", "id", id(d.get("semitrailerId"))) == null) {
            return fail("司机或车辆不存在");
        }
        l.put("dispatch", m("id", dispatchId == null ? b.nextId() : dispatchId, "driverId", id(d.get("driverId")),
                "tractorId", id(d.get("tractorId")), "tractorPlate", b.plate(d.get("tractorId")),
                "semitrailerId", id(d.get("semitrailerId")), "semitrailerPlate", b.plate(d.get("semitrailerId"))));
        if (dispatchId == null) {
            l.put("status", "DISPATCHED");
        }
        return ok();
    }

    /** False when the driver or truck is on another running waybill or lading inside [from, to]. */
    private boolean free(String taskKey, String dispatchKey, String value, long from, long to) {
        String wanted = id(value);
        for (Map<String, Object> t : b.list("tasks")) {
            if (ACTIVE.contains(s(t.get("taskState"))) && wanted.equals(t.get(taskKey))
                    && millis(t.get("planLoadDate") + "" + t.get("planLoadTime"), "yyyyMMddHHmmss") <= to
                    && millis(t.get("planUnloadDate") + "" + t.get("planUnloadTime"), "yyyyMMddHHmmss") >= from) {
                return false;
            }
        }
        for (Map<String, Object> l : b.list("ladings")) {
            long at = millis(s(sub(l, "loading").get("requestLoadingTime")), "yyyy-MM-dd HH:mm:ss");
            if (BUSY_LADING.contains(s(l.get("status"))) && wanted.equals(sub(l, "dispatch").get(dispatchKey)) && at >= from && at <= to) {
                return false;
            }
        }
        return true;
    }

    private String transportState(Map<String, Object> driver) {
        for (Map<String, Object> t : b.where("tasks", "driverId", s(driver.get("userId")))) {
            if ("2".equals(t.get("taskState"))) {
                return "01";
            }
        }
        return "02";
    }

    /** This carrier's drivers that have sent a position. */
    private List<Map<String, Object>> online(String uid) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> d : b.where("users", "providerId", uid)) {
            if ("DRIVER".equals(d.get("post")) && !s(d.get("locationX")).isEmpty()) {
                out.add(m("customerId", d.get("userId"), "staffName", d.get("name"), "telNo", d.get("phone"), "locationX", d.get("locationX"),
                        "locationY", d.get("locationY"), "address", s(d.get("address")), "transportState", transportState(d)));
            }
        }
        return out;
    }

    private static boolean closed(Map<String, Object> c) {
        return millis(s(c.get("endTime")), "yyyy/MM/dd HH:mm:ss") < System.currentTimeMillis();
    }

    /** Open competes with this carrier's bid merged in; onlyUnbid keeps those it has not bid on. */
    private List<Map<String, Object>> competes(String uid, boolean onlyUnbid) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : b.list("competes")) {
            Map<String, Object> bid = sub(sub(c, "bids"), uid);
            if (!closed(c) && !(onlyUnbid && !bid.isEmpty())) {
                Map<String, Object> row = strings(c);
                row.putAll(m("isOffer", bid.isEmpty() ? "02" : "01", "jrnId", "", "costAmt", "", "costMode", "", "diffProcMode", "",
                        "diffRangeQt", "", "diffRangeYt", "", "supTime", "", "supPrice", ""));
                row.putAll(strings(bid));
                out.add(row);
            }
        }
        return out;
    }

    /** A carrier-list row (MapUtils.getString reads every value): plan times "yyyy/MM/dd HH:mm", mileage in metres. */
    private Map<String, Object> scheduleRow(Map<String, Object> t) {
        Map<String, Object> row = new LinkedHashMap<String, Object>(sub(tasks.taskResult(t), "taskInfo"));
        row.put("standardMileage", s(t.get("standardMileage")));
        row.put("planLoadTime", slash(t.get("planLoadDate"), t.get("planLoadTime")));
        row.put("planUnloadTime", slash(t.get("planUnloadDate"), t.get("planUnloadTime")));
        row.put("unloadRelationships", t.get("unloadRelationships"));
        return row;
    }

    private static String slash(Object date, Object time) {
        return Backend.format(millis(s(date) + s(time), "yyyyMMddHHmmss"), "yyyy/MM/dd HH:mm");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> reportOf(String uid, String date) {
        Map<String, Object> report = sub(sub(b.store, "reports"), uid + "/" + date);
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> filled = new ArrayList<Map<String, Object>>();
        for (Object area : (List<Object>) b.store.get("areas")) {
            List<Object> trucks = report.get(area) instanceof List ? (List<Object>) report.get(area) : new ArrayList<Object>();
            Map<String, Object> row = m("areaName", area, "truckCount", trucks.size(), "reportTrucks", trucks);
            all.add(row);
            if (!trucks.isEmpty()) {
                filled.add(row);
            }
        }
        return ok(m("reportStatus", report.isEmpty() ? 0 : 1, "latestTime", s(report.get("submittedAt")), "latestAvail", filled, "reportList", all));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> report(String uid, String date, List<Map<String, Object>> areas) {
        if (!date.matches("\\d{8}") || areas == null) {
            return fail("上报日期不正确");
        }
        Map<String, Object> report = m("submittedAt", Backend.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        List<Object> seen = new ArrayList<Object>();
        for (Map<String, Object> area : areas) {
            String areaName = s(area.get("name"));
            if (!((List<Object>) b.store.get("areas")).contains(areaName)) {
                return fail("区域不存在：" + areaName);
            }
            List<Map<String, Object>> trucks = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> in : (List<Map<String, Object>>) area.get("reportTrucks")) {
                Map<String, Object> tractor = b.find("trucks", "id", id(in.get("tractorId")));
                if (tractor == null || !uid.equals(tractor.get("providerId"))) {
                    return fail("车辆不存在");
                }
                if (seen.contains(tractor.get("id"))) {
                    return fail("车辆" + tractor.get("no") + "不能重复上报");
                }
                seen.add(tractor.get("id"));
                String arrive = s(in.get("requireArriveTime"));
                if (areaName.contains("舟山") && (id(in.get("supercargoId")).isEmpty() || arrive.isEmpty())) {
                    return fail("舟山区域需填写押运员和预计到达时间");
                }
                Map<String, Object> truck = m("tractorId", tractor.get("id"), "tractorLicensePlate", tractor.get("no"),
                        "semitrailerId", id(in.get("semitrailerId")), "semitrailerLicensePlate", b.plate(in.get("semitrailerId")),
                        "driverId", id(in.get("driverId")), "driverName", b.name(in.get("driverId")),
                        "supercargoId", id(in.get("supercargoId")), "supercargoName", b.name(in.get("supercargoId")));
                if (!arrive.isEmpty()) {
                    truck.put("requireArriveTime", arrive.matches("[\\d.E]+") ? (long) num(arrive) : millis(arrive, "yyyy-MM-dd HH:mm"));
                }
                trucks.add(truck);
            }
            report.put(areaName, trucks);
        }
        sub(b.store, "reports").put(uid + "/" + date, report);
        return ok();
    }
}
