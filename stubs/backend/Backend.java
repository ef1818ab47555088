// Backend replacement: a small JDK HTTP server over a JSON store (seed.json) that answers the app's platform API in runs and tests.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start with start(port) (0 = a free port) or main (port from args[0], default 8080). The store is
 * the parsed seed.json (all values strings), read and changed by the requests; tests may read or
 * change it through store, list and find. smsCode(phone) gives the last code sent to a phone.
 * Tests may also drop requests (down) or hold them until a latch opens (held), by the path's end.
 */
public class Backend implements HttpHandler {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String DEV = "/rest/baseApi/device/v17/";
    static final String PROV = "/rest/baseApi/deviceProv/v17/";

    public final Map<String, Object> store;
    final Map<String, String> codes = new HashMap<String, String>();
    final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private final DriverApi driverApi = new DriverApi(this);
    private final CarrierApi carrierApi = new CarrierApi(this);
    public final Set<String> down = ConcurrentHashMap.newKeySet();
    public final Map<String, CountDownLatch> held = new ConcurrentHashMap<String, CountDownLatch>();
    private HttpServer server;
    private int seq = 100;

    Backend(Map<String, Object> store) {
        this.store = store;
    }

    public static Backend start(int port) throws IOException {
        Backend backend = new Backend(loadSeed());
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.server.createContext("/", backend);
        backend.server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend replacement on http://127.0.0.1:" + backend.getPort()
                + " (run the app with -Dyunli.backend=http://127.0.0.1:" + backend.getPort() + ")");
    }

    /** Puts the store back to the seed, for tests that each start from it. */
    public synchronized void reset() throws IOException {
        store.clear();
        store.putAll(loadSeed());
        codes.clear();
        images.clear();
        down.clear();
        for (CountDownLatch latch : held.values()) {
            latch.countDown();
        }
        held.clear();
    }

    public synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) store.get(name);
    }

    public Map<String, Object> find(String list, String key, String value) {
        for (Map<String, Object> item : list(list)) {
            if (s(item.get(key)).equals(value)) {
                return item;
            }
        }
        return null;
    }

    /** The push text (JPush EXTRA_EXTRA) the platform sends a carrier for a waybill offered to it (state 0P). */
    public synchronized String carrierOfferPush(String taskId) {
        Map<String, Object> t = find("tasks", "taskId", taskId);
        long load = millis(t.get("planLoadDate") + "" + t.get("planLoadTime"), "yyyyMMddHHmmss");
        long unload = millis(t.get("planUnloadDate") + "" + t.get("planUnloadTime"), "yyyyMMddHHmmss");
        return GSON.toJson(m("data", m("stationInfo", strings(find("stations", "stationSid", s(t.get("stationSid")))),
                "sourceInfo", strings(find("sources", "sourceId", s(t.get("sourceId")))),
                "taskInfo", m("taskId", taskId, "waybillId", taskId, "planLoadTime", format(load, "MM-dd HH:mm"),
                        "planUnloadTime", format(unload, "MM-dd HH:mm"), "planLoadWeight", s(num(t.get("planLoadWeight")) / 1000),
                        "refUnitPrice", t.get("refUnitPrice"), "refKm", t.get("refKm"), "refAmtMode", t.get("refAmtMode"), "refAmt", "0"),
                "appointJrn", m())));
    }

    /** The push text (JPush EXTRA_EXTRA) the platform sends a driver for a task offered to him (state 0I). */
    public synchronized String driverOfferPush(String taskId) {
        Map<String, Object> t = find("tasks", "taskId", taskId);
        Map<String, Object> info = strings(t);
        info.put("planLoadTime", s(t.get("planLoadDate")) + t.get("planLoadTime"));
        info.put("planUnloadTime", s(t.get("planUnloadDate")) + t.get("planUnloadTime"));
        return GSON.toJson(m("messageType", "TASK_ACCEPT", "appointJrn", GSON.toJson(m("jrnId", "J" + taskId, "taskId", taskId)),
                "stationInfo", GSON.toJson(strings(find("stations", "stationSid", s(t.get("stationSid"))))),
                "sourceInfo", GSON.toJson(strings(find("sources", "sourceId", s(t.get("sourceId"))))), "taskInfo", GSON.toJson(info)));
    }

    /** seed.json as a class path resource beside this class, else stubs/backend/seed.json under the working directory. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> loadSeed() throws IOException {
        InputStream in = Backend.class.getResourceAsStream("seed.json");
        if (in == null) {
            in = new FileInputStream(new File("stubs/backend/seed.json"));
        }
        try {
            Map<String, Object> seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
            return (Map<String, Object>) days(seed);
        } finally {
            in.close();
        }
    }

    private static final Pattern DAY = Pattern.compile("D([+-]\\d+)(.*)");

    /** Turns "D+n" into the date n days from today: yyyyMMdd, or yyyy-MM-dd when a time follows. */
    @SuppressWarnings("unchecked")
    private static Object days(Object value) {
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                e.setValue(days(e.getValue()));
            }
        } else if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            for (int i = 0; i < list.size(); i++) {
                list.set(i, days(list.get(i)));
            }
        } else if (value instanceof String) {
            Matcher m = DAY.matcher((String) value);
            if (m.matches()) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1)));
                String rest = m.group(2);
                return new SimpleDateFormat(rest.isEmpty() ? "yyyyMMdd" : "yyyy-MM-dd").format(c.getTime()) + rest;
            }
        }
        return value;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Req r = new Req(ex);
        for (Map.Entry<String, CountDownLatch> e : held.entrySet()) {
            if (r.path.endsWith(e.getKey())) {
                try {
                    e.getValue().await();
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        for (String end : down) {
            if (r.path.endsWith(end)) {
                ex.close();
                return;
            }
        }
        Object out;
        try {
            synchronized (this) {
                out = route(r);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = fail("请求参数错误");
        }
        byte[] bytes;
        String type;
        if (out instanceof byte[]) {
            bytes = (byte[]) out;
            type = "image/jpeg";
        } else if (out instanceof String) {
            bytes = ((String) out).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            bytes = out == null ? new byte[0] : GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().add("Content-Type", type);
        if (r.setCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
        }
        ex.sendResponseHeaders(out == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private Object route(Req r) {
        String p = r.path;
        if (p.equals("/hqw/login")) {
            return login(r);
        } else if (p.equals(DEV + "getPwd")) {
            return getPwd(r);
        } else if (p.equals("/certificateimg/readImg")) {
            return images.get(r.q("path"));
        } else if (p.equals("/certificateimg/uploadImg")) {
            return upload(r);
        } else if (p.equals("/haoqiwang/moneyNote.html")) {
            return s(store.get("moneyNote"));
        } else if (p.endsWith("/haoqiwangdownload/androidApp.html")) {
            return rest(store.get("appVersion"));
        } else if (p.endsWith("/wapStateQueryController/stateQuerySearch")) {
            int n = ((List<?>) store.get("parkingQueue")).indexOf(r.q("driverPhone")) + 1;
            return "<html><head><meta charset=\"utf-8\"><title>排号查询</title></head><body><h3>排号查询</h3><p>手机号："
                    + r.q("driverPhone") + "</p><p>" + (n > 0 ? "当前排号：第" + n + "位" : "未查询到排号信息") + "</p></body></html>";
        }
        r.user = auth(r);
        if (r.user == null) {
            return m("state", "2222", "stateDescribe", "登录失效，请重新登录", "code", "FAILED", "message", "登录失效，请重新登录");
        }
        Object out = driverApi.route(r);
        return out != null ? out : carrierApi.route(r);
    }

    private Object getPwd(Req r) {
        String phone = s(sub(r.arg, "staffInfo").get("telNo"));
        if (find("users", "phone", phone) == null) {
            return fail("手机号未注册");
        }
        String code = String.format("%06d", new Random().nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[backend] SMS code for " + phone + ": " + code);
        return ok();
    }

    @SuppressWarnings("unchecked")
    private Object login(Req r) {
        String phone = r.q("phone");
        Map<String, Object> u = find("users", "phone", phone);
        List<String> roles = u == null ? null : (List<String>) u.get("roles");
        if (roles == null || roles.isEmpty()) {
            return m("code", "FAILED", "message", "用户不存在");
        }
        boolean byPassword = u.containsKey("password");
        String expected = byPassword ? s(u.get("password")) : codes.get(phone);
        if (!r.q("password").equals(expected)) {
            return m("code", "FAILED", "message", byPassword ? "密码错误" : "验证码错误");
        }
        if (s(u.get("token")).isEmpty()) {
            u.put("token", UUID.randomUUID().toString().replace("-", ""));
        }
        r.setCookie = "SESSION=" + u.get("token");
        return m("code", "SUCCESS", "message", "登录成功", "userInfo", m("userId", u.get("userId"), "phone", phone,
                "token", u.get("token"), "hqwRoleId", roles));
    }

    /** The caller named by deviceFlow (customerId + sessionId), or else by the SESSION cookie. */
    private Map<String, Object> auth(Req r) {
        Map<String, Object> flow = sub(r.arg, "deviceFlow");
        if (!flow.isEmpty()) {
            Map<String, Object> u = find("users", "userId", s(flow.get("customerId")));
            return u != null && !s(u.get("token")).isEmpty() && s(u.get("token")).equals(s(flow.get("sessionId"))) ? u : null;
        }
        List<String> cookies = r.ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String c : header.split(";")) {
                    c = c.trim();
                    if (c.startsWith("SESSION=") && c.length() > 8) {
                        Map<String, Object> u = find("users", "token", c.substring(8));
                        if (u != null) {
                            return u;
                        }
                    }
                }
            }
        }
        return null;
    }

    private Object upload(Req r) {
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        int part = body.indexOf("name=\"imageFile\"");
        if (type == null || !type.contains("boundary=") || part < 0) {
            return m("code", "ERROR", "message", "没有上传图片");
        }
        String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        int from = body.indexOf("\r\n\r\n", part) + 4;
        int to = body.indexOf(boundary, from);
        if (to <= from) {
            return m("code", "ERROR", "message", "图片为空");
        }
        String path = "upload/" + nextId() + ".jpg";
        images.put(path, Arrays.copyOfRange(r.body, from, to));
        return m("code", "SUCCESS", "message", "上传成功", "data", m("path", path));
    }

    // ---- helpers shared by the handlers ----

    String nextId() {
        return String.valueOf(++seq);
    }

    Map<String, Object> user(Object id) {
        return find("users", "userId", id(id));
    }

    String name(Object userId) {
        Map<String, Object> u = user(userId);
        return u == null ? "" : s(u.get("name"));
    }

    String phone(Object userId) {
        Map<String, Object> u = user(userId);
        return u == null ? "" : s(u.get("phone"));
    }

    String plate(Object truckId) {
        Map<String, Object> t = find("trucks", "id", id(truckId));
        return t == null ? "" : s(t.get("no"));
    }

    /** Rows of a store list whose key has the given value. */
    public List<Map<String, Object>> where(String list, String key, String value) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> item : list(list)) {
            if (s(item.get(key)).equals(value)) {
                out.add(item);
            }
        }
        return out;
    }

    static String s(Object o) {
        if (o instanceof Double && (Double) o == Math.floor((Double) o)) {
            return String.valueOf(((Double) o).longValue());
        }
        return o == null ? "" : o.toString();
    }

    /** An id as the app may send it ("12", 12.0 or "12.0") in its plain form. */
    static String id(Object o) {
        String v = s(o);
        return v.endsWith(".0") ? v.substring(0, v.length() - 2) : v;
    }

    static double num(Object o) {
        try {
            return Double.parseDouble(s(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> sub(Map<String, Object> map, String key) {
        Object v = map == null ? null : map.get(key);
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<String, Object>();
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /** Copy of the string values of a store record (what the app casts to String). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> strings(Object record) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        if (record instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) record).entrySet()) {
                if (e.getValue() instanceof String) {
                    out.put(e.getKey(), e.getValue());
                }
            }
        }
        return out;
    }

    static Map<String, Object> ok(Object... results) {
        return ok(Arrays.asList(results));
    }

    static Map<String, Object> ok(List<?> results) {
        return m("state", "1000", "stateDescribe", "成功", "results", results);
    }

    static Map<String, Object> fail(String describe) {
        return m("state", "2000", "stateDescribe", describe, "results", Collections.emptyList());
    }

    static Map<String, Object> rest(Object data) {
        return m("code", "SUCCESS", "message", "", "data", data);
    }

    /** One page as asked by pageUtils {currentPage, recordsOfPage}; everything when there is none. */
    static <T> List<T> page(List<T> all, Map<String, Object> pageUtils) {
        int size = (int) num(pageUtils.get("recordsOfPage"));
        int from = (Math.max(1, (int) num(pageUtils.get("currentPage"))) - 1) * size;
        if (size <= 0) {
            return new ArrayList<T>(all);
        } else if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static long millis(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** One request: path, query and form values, body, arguments[0] of a JSON body, the caller. */
    static class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<String, String>();
        final byte[] body;
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        Map<String, Object> arg = new LinkedHashMap<String, Object>();
        Map<String, Object> user;
        String setCookie;

        @SuppressWarnings("unchecked")
        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            body = buf.toByteArray();
            decode(ex.getRequestURI().getRawQuery());
            String text = new String(body, StandardCharsets.UTF_8).trim();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (text.startsWith("{")) {
                json = GSON.fromJson(text, new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
                Object args = json.get("arguments");
                if (args instanceof List && !((List<?>) args).isEmpty() && ((List<?>) args).get(0) instanceof Map) {
                    arg = (Map<String, Object>) ((List<?>) args).get(0);
                }
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                decode(text);
            }
        }

        private void decode(String raw) throws IOException {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                query.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        String q(String key) {
            String v = query.get(key);
            return v == null ? "" : v;
        }

        String uid() {
            return s(user.get("userId"));
        }
    }
}
