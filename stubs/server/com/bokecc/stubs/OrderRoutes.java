/*
 * Order, refund and pay state is rebuilt lazily from stubs/seed.json whenever the backend's seed
 * object differs from the one last seen; each rebuild restarts order ids at 1001 plus the seeded
 * count and clears refunds. Handlers are bound by install, which must run before get returns
 * anything but null. Expiry is applied only when an order is looked up, so an unpaid order turns
 * to status 3 on the first read after its 30 minutes. Most order handlers synchronize on this
 * object, while profile edits lock the backend's seed.
 */
package com.bokecc.stubs;

import com.bokecc.stubs.BackendStub.Reply;
import com.bokecc.stubs.BackendStub.Req;
import com.bokecc.stubs.BackendStub.User;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backend stand-in's order and profile side (not the real service): orders per user created from a seed
 * course at its price (number, state, 30-minute pay deadline, cancel), pay methods per school, a pay signature
 * computed for the order, the pay result, refund requests with their reason and state; profile fields, avatar
 * uploads, the password change with an SMS code, logout, the week timetable.
 * Seed keys of its own in stubs/seed.json: paySettings, orders (user, course, state, minutes ago); courses and
 * teachers are read from the course side's keys. An order becomes paid only through
 * {@link #markPaid(String)} and a refund is decided only through {@link #auditRefund}: calls only a test makes.
 */
public final class OrderRoutes {

    static final long PAY_WINDOW = 30 * 60 * 1000L;

    /** An order as the app reads it (UserOrderInfo). */
    public static final class Order {
        public String id;
        public String number;
        public String orgId;
        public String studentId;
        public String studentName;
        public String phone;
        public String productId;
        public String productName;
        public String coverPicture;
        public String teacherName;
        public int type;
        public double actualAmount;
        public String totalAmount;
        /** 0 unpaid, 1 paid, 2 cancelled, 3 expired (unpaid past the deadline) */
        public int status;
        public long createTime;
        public long payTime;
        public int payType;
        /** 0 none, 1 under review, 2 refunded, 3 rejected */
        public int refundStatus;
        public int validType;
        public int validPeriod;
        public String validTime;
    }

    /** A refund request (RefundStatsInfo): status 0 under review, 1 approved, 2 rejected. */
    public static final class Refund {
        public String id;
        public String orderId;
        public String orgId;
        public String studentId;
        public String applyInstructions;
        public String auditInstructions;
        public double refundAmount;
        public int status;
    }

    public static final class PaySetting {
        public String id;
        public String orgId;
        /** 1 WeChat, 2 Alipay */
        public int type;
        public String appId;
        /** Key the pay signature is computed with. */
        public String signKey;
    }

    static final class MySeed {
        List<PaySetting> paySettings = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
        List<JsonObject> teachers = new ArrayList<>();
    }

    private static OrderRoutes instance;

    private final BackendStub backend;
    private final Gson gson = new Gson();
    private Object seenSeed;
    private MySeed state;
    private int nextOrderId;
    private final Map<String, Refund> refunds = new ConcurrentHashMap<>();
    /** uploaded file name -> bytes, served under /uploads/ */
    private static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    private OrderRoutes(BackendStub backend) {
        this.backend = backend;
    }

    /** Called once from BackendStub's constructor. */
    static void install(BackendStub b) {
        OrderRoutes r = new OrderRoutes(b);
        instance = r;
        b.authRoute("GET", "courseDetails/submitOrder", r::submitOrder);
        b.authRoute("GET", "student/myOrder/queryOrder", r::queryOrder);
        b.authRoute("GET", "student/myOrder/showOrderDetail", r::orderDetail);
        b.authRoute("GET", "student/myOrder/cancelOrder", r::cancelOrder);
        b.authRoute("POST", "student/myOrder/applyRefund", r::applyRefund);
        b.authRoute("GET", "student/myOrder/showRefundDetail", r::refundDetail);
        b.authRoute("GET", "pay/queryPaySettingByOrgId", r::payMethods);
        b.authRoute("GET", "pay/judgeOrderValidById", r::orderValid);
        b.authRoute("GET", "pay/getPaySign", r::paySign);
        b.authRoute("GET", "pay/payResult", r::payResult);
        b.authRoute("POST", "student/updateStudentInfo", r::updateInfo);
        b.authRoute("POST", "student/uploadHeadImg", r::uploadAvatar);
        b.authRoute("POST", "student/updatePassword", r::updatePassword);
        b.authRoute("GET", "student/loginOut", r::logout);
        b.authRoute("GET", "myCourse/timetable", r::timetable);
    }

    public static OrderRoutes get() {
        return instance;
    }

    /** Own state follows BackendStub.reset(): a new seed object means back to the seed file. */
    private synchronized MySeed state() throws IOException {
        if (seenSeed != backend.seed) {
            JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(BackendStub.projectFile("stubs/seed.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            MySeed s = new MySeed();
            if (all.has("paySettings")) {
                for (JsonElement e : all.getAsJsonArray("paySettings")) {
                    s.paySettings.add(gson.fromJson(e, PaySetting.class));
                }
            }
            if (all.has("teachers")) {
                for (JsonElement e : all.getAsJsonArray("teachers")) {
                    s.teachers.add(e.getAsJsonObject());
                }
            }
            if (all.has("orders")) {
                // a seed order names its user, course, state and age; the rest comes from the course
                for (JsonElement e : all.getAsJsonArray("orders")) {
                    JsonObject seedOrder = e.getAsJsonObject();
                    User user = null;
                    for (User u : backend.seed.users) {
                        user = u.id.equals(str(seedOrder, "studentId")) ? u : user;
                    }
                    Order o = newOrder(s, String.valueOf(1001 + s.orders.size()), user, course(str(seedOrder, "productId")),
                            System.currentTimeMillis() - num(seedOrder, "minutesAgo") * 60000L);
                    o.status = num(seedOrder, "status");
                    if (o.status == 1) {
                        o.payTime = o.createTime + 60000L;
                        o.payType = 2;
                    }
                    s.orders.add(o);
                }
            }
            state = s;
            nextOrderId = 1001 + s.orders.size();
            refunds.clear();
            seenSeed = backend.seed;
        }
        return state;
    }

    // ---- test-only calls (nothing in the app or the start command makes them) ----

    /** The payment arrived for the order (what the pay provider's notice would do). */
    public synchronized void markPaid(String orderId) throws IOException {
        Order o = find(orderId);
        o.status = 1;
        o.payTime = System.currentTimeMillis();
        o.payType = 2;
        CourseRoutes.get().signUp(o.studentId, o.productId, o.totalAmount);
    }

    /** The school decides a refund request: approved (refunded) or rejected, with its note. */
    public synchronized void auditRefund(String orderId, boolean approved, String note) throws IOException {
        Order o = find(orderId);
        Refund r = refunds.get(orderId);
        r.status = approved ? 1 : 2;
        r.auditInstructions = note;
        o.refundStatus = approved ? 2 : 3;
    }

    /** The user's orders, newest first. */
    public synchronized List<Order> orders(String userId) throws IOException {
        List<Order> list = new ArrayList<>();
        for (Order o : state().orders) {
            if (o.studentId.equals(userId)) {
                expire(o);
                list.add(0, o);
            }
        }
        return list;
    }

    private Order find(String orderId) throws IOException {
        for (Order o : state().orders) {
            if (o.id.equals(orderId)) {
                expire(o);
                return o;
            }
        }
        return null;
    }

    private Order findOwn(String orderId, User user) throws IOException {
        Order o = find(orderId);
        return o != null && o.studentId.equals(user.id) ? o : null;
    }

    /** An unpaid order past its 30-minute deadline is expired. */
    private static void expire(Order o) {
        if (o.status == 0 && System.currentTimeMillis() >= o.createTime + PAY_WINDOW) {
            o.status = 3;
        }
    }

    /** The course side's seed course. */
    private static JsonObject course(String courseId) throws IOException {
        return CourseRoutes.get().course(courseId);
    }

    /** The course's cover, as the course side answers it. */
    private Order withCover(Req req, Order o) {
        o.coverPicture = backend.baseUrl(req) + "/app/img/course/" + o.productId + ".png";
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    // ---- orders ----

    private synchronized Reply submitOrder(Req req, User user) throws IOException {
        JsonObject c = course(req.param("courseId"));
        if (c == null) {
            return Reply.fail(404, "课程不存在");
        }
        BigDecimal price = new BigDecimal(str(c, "currentPrice") == null ? "0" : str(c, "currentPrice"));
        if (price.signum() <= 0) {
            return Reply.fail(400, "免费课程无需购买");
        }
        if (CourseRoutes.get().findSignUp(user.id, str(c, "id")) != null) {
            return Reply.fail(400, "您已购买该课程");
        }
        Order o = newOrder(state(), String.valueOf(nextOrderId++), user, c, System.currentTimeMillis());
        state().orders.add(withCover(req, o));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", o.id);
        data.put("coverPicture", o.coverPicture);
        data.put("courseName", o.productName);
        data.put("courseId", o.productId);
        data.put("actualAmount", o.actualAmount);
        return Reply.ok("订单提交成功", data);
    }

    /** An unpaid order for the course at its price, created at the given time. */
    private static Order newOrder(MySeed s, String id, User user, JsonObject c, long createTime) {
        Order o = new Order();
        o.id = id;
        o.number = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(createTime)) + o.id;
        o.orgId = user.orgId;
        o.studentId = user.id;
        o.studentName = user.name;
        o.phone = user.phone;
        o.productId = str(c, "id");
        o.productName = str(c, "name");
        for (JsonObject t : s.teachers) {
            if (t.get("id").getAsString().equals(str(c, "teacherId"))) {
                o.teacherName = str(t, "name");
            }
        }
        o.type = num(c, "type");
        BigDecimal price = new BigDecimal(str(c, "currentPrice"));
        o.actualAmount = price.doubleValue();
        o.totalAmount = price.toPlainString();
        o.createTime = createTime;
        o.validType = num(c, "validType");
        o.validPeriod = num(c, "validPeriod");
        o.validTime = str(c, "validDate");
        return o;
    }

    private synchronized Reply queryOrder(Req req, User user) throws IOException {
        List<Order> list = new ArrayList<>();
        for (Order o : orders(user.id)) {
            if (req.param("status") == null || req.param("status").equals(String.valueOf(o.status))) {
                list.add(withCover(req, o));
            }
        }
        int pageNum = req.param("pageNum") == null ? 1 : Integer.parseInt(req.param("pageNum"));
        int pageSize = req.param("pageSize") == null ? 10 : Integer.parseInt(req.param("pageSize"));
        int from = Math.min((pageNum - 1) * pageSize, list.size());
        int to = Math.min(from + pageSize, list.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", list.size());
        data.put("pageNum", pageNum);
        data.put("hasNextPage", to < list.size());
        data.put("list", list.subList(from, to));
        return Reply.ok("成功", data);
    }

    private synchronized Reply orderDetail(Req req, User user) throws IOException {
        Order o = findOwn(req.param("id"), user);
        return o == null ? Reply.fail(404, "订单不存在") : Reply.ok("成功", withCover(req, o));
    }

    private synchronized Reply cancelOrder(Req req, User user) throws IOException {
        Order o = findOwn(req.param("id"), user);
        if (o == null) {
            return Reply.fail(404, "订单不存在");
        }
        if (o.status != 0) {
            return Reply.fail(400, "该订单不能取消");
        }
        o.status = 2;
        return Reply.ok("订单已取消", null);
    }

    private synchronized Reply applyRefund(Req req, User user) throws IOException {
        Order o = findOwn(req.param("orderId"), user);
        if (o == null || !user.id.equals(req.param("studentId"))) {
            return Reply.fail(404, "订单不存在");
        }
        String reason = req.param("applyInstructions");
        if (reason == null || reason.trim().isEmpty()) {
            return Reply.fail(400, "请填写退款原因");
        }
        if (o.status != 1 || o.refundStatus != 0) {
            return Reply.fail(400, "该订单不能申请退款");
        }
        Refund r = new Refund();
        r.id = "R" + o.id;
        r.orderId = o.id;
        r.orgId = o.orgId;
        r.studentId = o.studentId;
        r.applyInstructions = reason;
        r.refundAmount = o.actualAmount;
        refunds.put(o.id, r);
        o.refundStatus = 1;
        return Reply.ok("退款申请已提交", null);
    }

    private synchronized Reply refundDetail(Req req, User user) throws IOException {
        Order o = findOwn(req.param("id"), user);
        Refund r = o == null ? null : refunds.get(o.id);
        return r == null ? Reply.fail(404, "没有退款记录") : Reply.ok("成功", r);
    }

    // ---- pay ----

    private synchronized Reply payMethods(Req req, User user) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (PaySetting p : state().paySettings) {
            if (p.orgId.equals(user.orgId)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", p.id);
                m.put("type", p.type);
                list.add(m);
            }
        }
        return Reply.ok("成功", list);
    }

    private synchronized Reply orderValid(Req req, User user) throws IOException {
        Order o = findOwn(req.param("orderId"), user);
        if (o == null) {
            return Reply.fail(404, "订单不存在");
        }
        return o.status == 0 ? Reply.ok("订单有效", null) : Reply.fail(500, "订单已失效");
    }

    /** The order string the pay client takes, signed with the pay setting's key. */
    private synchronized Reply paySign(Req req, User user) throws IOException {
        Order o = findOwn(req.param("orderId"), user);
        if (o == null || o.status != 0) {
            return Reply.fail(500, "订单已失效");
        }
        PaySetting setting = null;
        for (PaySetting p : state().paySettings) {
            if (p.id.equals(req.param("paySettingId")) && p.orgId.equals(user.orgId) && p.type == 2) {
                setting = p;
            }
        }
        if (setting == null) {
            return Reply.fail(400, "支付方式不可用");
        }
        String content = "app_id=" + setting.appId + "&out_trade_no=" + o.number + "&subject=" + o.productName
                + "&total_amount=" + o.totalAmount;
        return Reply.ok("成功", content + "&sign=" + BackendStub.md5(content + "&key=" + setting.signKey));
    }

    private synchronized Reply payResult(Req req, User user) throws IOException {
        Order o = findOwn(req.param("orderId"), user);
        if (o == null || o.status != 1) {
            return Reply.fail(400, "订单未支付");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("courseId", o.productId);
        data.put("courseType", String.valueOf(o.type));
        data.put("orderId", o.id);
        return Reply.ok("支付成功", data);
    }

    // ---- profile, password, logout ----

    private Reply updateInfo(Req req, User user) {
        String[] keys = {"name", "birthday", "sex", "province", "provinceName", "city", "cityName", "district", "districtName"};
        synchronized (backend.seed) {
            for (String key : keys) {
                String v = req.param(key);
                if (v == null) {
                    continue;
                }
                if (key.equals("name") && v.trim().isEmpty()) {
                    return Reply.fail(400, "昵称不能为空");
                }
                switch (key) {
                    case "name": user.name = v; break;
                    case "birthday": user.birthday = v; break;
                    case "sex": user.sex = Integer.valueOf(v); break;
                    case "province": user.province = v; break;
                    case "provinceName": user.provinceName = v; break;
                    case "city": user.city = v; break;
                    case "cityName": user.cityName = v; break;
                    case "district": user.district = v; break;
                    default: user.districtName = v; break;
                }
            }
        }
        return Reply.ok("修改成功", null);
    }

    /** Multipart part "file": its bytes are kept and served under /uploads/; the answer is their URL. */
    private Reply uploadAvatar(Req req, User user) {
        String type = req.header("Content-Type");
        int b = type.indexOf("boundary=");
        byte[] body = req.body;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(b + "boundary=".length()).replace("\"", "");
        int part = text.indexOf("name=\"file\"");
        if (b < 0 || part < 0) {
            return Reply.fail(400, "请选择图片");
        }
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        if (end <= start) {
            return Reply.fail(400, "请选择图片");
        }
        byte[] file = java.util.Arrays.copyOfRange(body, start, end);
        String name = "head-" + user.id + "-" + BackendStub.md5(new String(file, StandardCharsets.ISO_8859_1)).substring(0, 12) + ".jpg";
        uploads.put(name, file);
        user.headimage = backend.baseUrl(req) + "/uploads/" + name;
        return Reply.ok("上传成功", user.headimage);
    }

    /** Serves an uploaded file (registered on the StubServers front). */
    public static void serveUpload(HttpExchange exchange) throws IOException {
        byte[] file = uploads.get(exchange.getRequestURI().getPath().substring("/uploads/".length()));
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (file != null) {
                out.write(file);
            }
        }
    }

    /** The logged-in user changes the password with an SMS code sent to the user's phone; sessions end. */
    private Reply updatePassword(Req req, User user) {
        String code = req.param("authCode");
        if (code == null || !backend.smsCodes.remove(user.phone, code)) {
            return Reply.fail(400, "验证码错误");
        }
        String password = req.param("password");
        if (password == null || password.isEmpty()) {
            return Reply.fail(400, "密码不能为空");
        }
        // this screen sends the password as typed; it is kept in the form the login sends (MD5 hex)
        user.password = BackendStub.md5(password);
        backend.tokens.values().removeIf(u -> u == user);
        return Reply.ok("密码修改成功", null);
    }

    private Reply logout(Req req, User user) {
        backend.tokens.remove(req.header("authorization"));
        return Reply.ok("退出成功", null);
    }

    // ---- timetable ----

    /** The lessons on the date (yyyy-MM-dd) of the live and interactive courses the user holds, by start time. */
    private Reply timetable(Req req, User user) throws IOException {
        String date = req.param("date");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject l : CourseRoutes.get().lessonsOf(user.id)) {
            if (new SimpleDateFormat("yyyy-MM-dd").format(new Date(l.get("startTime").getAsLong())).equals(date)) {
                JsonObject c = course(str(l, "courseId"));
                JsonObject t = new JsonObject();
                t.addProperty("id", str(c, "id"));
                t.addProperty("name", str(c, "name"));
                t.addProperty("type", num(c, "type"));
                t.addProperty("coverPicture", backend.baseUrl(req) + "/app/img/course/" + str(c, "id") + ".png");
                t.addProperty("courseLiveId", str(l, "id"));
                t.addProperty("courseLiveName", str(l, "name"));
                t.addProperty("startTime", l.get("startTime").getAsLong());
                t.addProperty("endTime", l.get("endTime").getAsLong());
                t.addProperty("buttonStatus", num(l, "buttonStatus"));
                t.addProperty("liveStatus", num(l, "status"));
                t.addProperty("roomId", str(l, "roomId"));
                t.addProperty("recordId", str(l, "recordId"));
                t.addProperty("teacherId", str(l, "teacherId"));
                t.addProperty("teacherName", str(l, "teacherName"));
                list.add(t);
            }
        }
        list.sort(java.util.Comparator.comparingLong(t -> t.get("startTime").getAsLong()));
        return Reply.ok("成功", list);
    }
}
