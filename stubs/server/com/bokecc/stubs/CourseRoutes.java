package com.bokecc.stubs;

import com.bokecc.stubs.BackendStub.Reply;
import com.bokecc.stubs.BackendStub.Req;
import com.bokecc.stubs.BackendStub.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The course side of the backend stand-in (not the real service): categories, courses of the three types
 * (1 VOD, 2 live, 3 interactive) with their teacher, lessons or chapters, banners, home modules and recent
 * lives, from the seed file's keys categories/teachers/courses/banners/homeModules/recentLive; and per user
 * the sign-ups (free ones made here, paid ones through signUp(...)) and pinned courses, from seed key signUps.
 * Live lesson times are minutes from the moment the seed is loaded; their state is computed from the clock.
 * VOD section ids are registered with the video cloud stand-in under the school's video-cloud account.
 */
public final class CourseRoutes {

    private static final long MINUTE = 60_000L;
    private static final long DAY = 24 * 60 * MINUTE;
    /** The top-level category "全部": every course. */
    private static final String ALL = "0";

    /** A user's sign-up: what was paid, when, and its pin order (0 = not pinned; a later pin is higher). */
    public static final class SignUp {
        public final String courseId;
        public final String actualAmount;
        public final long time;
        long topTime;

        SignUp(String courseId, String actualAmount, long time) {
            this.courseId = courseId;
            this.actualAmount = actualAmount;
            this.time = time;
        }
    }

    private static CourseRoutes instance;

    private final BackendStub backend;
    private Object loadedFor;
    private JsonObject seed;
    private long base;
    private final Map<String, JsonObject> courses = new HashMap<>();
    /** user id -> sign-ups, newest last */
    private final Map<String, List<SignUp>> signUps = new HashMap<>();
    private long pins;

    private CourseRoutes(BackendStub backend) {
        this.backend = backend;
    }

    /** Registers the course endpoints on the backend stand-in (one line in its constructor). */
    static void install(BackendStub backend) {
        CourseRoutes r = instance = new CourseRoutes(backend);
        backend.route("GET", "homePage/querySlideshow", req -> r.org(req, () -> r.banners(req)));
        backend.route("GET", "homePage/queryRecentLive", req -> r.org(req, () -> r.recentLives(req)));
        backend.route("GET", "homePage/queryHomeCourse", req -> r.org(req, () -> r.homeModules(req)));
        backend.route("GET", "courseCenter/queryCourseCenterSettingByOrgId", req -> r.org(req, r::categories));
        backend.route("GET", "courseCenter/searchCourse", req -> r.org(req, () -> r.search(req)));
        backend.route("GET", "courseDetails/showCourseDetail", r::detail);
        backend.authRoute("GET", "courseDetails/freeCourseApply", r::freeApply);
        backend.authRoute("GET", "myCourse/queryMyCourse", r::myCourses);
        backend.authRoute("GET", "myCourse/topCourse", r::top);
    }

    /** Pictures the answers name (/app/img/...): a plain placeholder each, one solid colour from its path, with its name. */
    static void registerImages(HttpServer server) {
        server.createContext("/app/img/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
            g.fillRect(0, 0, 320, 180);
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
            g.drawString(path.substring(path.lastIndexOf('/') + 1).replace(".png", ""), 20, 100);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
    }

    public static CourseRoutes get() {
        return instance;
    }

    // ---- state (reloaded when the backend goes back to its seed) ----

    private synchronized void state() throws IOException {
        if (loadedFor == backend.seed) {
            return;
        }
        loadedFor = backend.seed;
        seed = JsonParser.parseString(new String(Files.readAllBytes(BackendStub.projectFile("stubs/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        base = System.currentTimeMillis() / MINUTE * MINUTE;
        courses.clear();
        signUps.clear();
        BackendStub.Org org = backend.seed.orgs.get(0);
        VodCloudStub.addAccount(org.videoCloudSetting.ccUserId, org.videoCloudSetting.videoKey);
        for (JsonElement e : seed.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            courses.put(str(c, "id"), c);
            if (c.has("chapters")) {
                for (JsonElement ch : c.getAsJsonArray("chapters")) {
                    for (JsonElement s : ch.getAsJsonObject().getAsJsonArray("children")) {
                        VodCloudStub.addVideo(org.videoCloudSetting.ccUserId, str(s.getAsJsonObject(), "resourceId"),
                                str(s.getAsJsonObject(), "name"), 0, new int[] {10, 20}, new int[0], null);
                    }
                }
            }
        }
        for (JsonElement e : seed.getAsJsonArray("signUps")) {
            JsonObject s = e.getAsJsonObject();
            signUps(str(s, "userId")).add(new SignUp(str(s, "courseId"), str(s, "actualAmount"),
                    base - s.get("daysAgo").getAsLong() * DAY));
        }
    }

    private List<SignUp> signUps(String userId) {
        return signUps.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    /** The seed course with this id (its seed fields), or null. */
    public synchronized JsonObject course(String courseId) throws IOException {
        state();
        return courses.get(courseId);
    }

    /** Signs the user up for the course at the amount paid (the order side calls it once an order is paid). */
    public synchronized void signUp(String userId, String courseId, String actualAmount) throws IOException {
        state();
        if (findSignUp(userId, courseId) == null) {
            signUps(userId).add(new SignUp(courseId, actualAmount, System.currentTimeMillis()));
        }
    }

    /** The live lessons (times and state) of the courses the user is signed up for and still holds (the order side's timetable). */
    public synchronized List<JsonObject> lessonsOf(String userId) throws IOException {
        state();
        List<JsonObject> list = new ArrayList<>();
        for (SignUp s : signUps(userId)) {
            JsonObject c = courses.get(s.courseId);
            if (c.has("lessons") && expiry(c, s) > System.currentTimeMillis()) {
                for (JsonElement l : c.getAsJsonArray("lessons")) {
                    list.add(lesson(c, l.getAsJsonObject()));
                }
            }
        }
        return list;
    }

    /** Shows or hides a banner (what the school's admin would do). */
    public synchronized void setBannerEnabled(String bannerId, boolean enabled) throws IOException {
        state();
        for (JsonElement e : seed.getAsJsonArray("banners")) {
            if (str(e.getAsJsonObject(), "id").equals(bannerId)) {
                e.getAsJsonObject().addProperty("enabled", enabled ? 1 : 0);
            }
        }
    }

    /** The user's sign-up for the course, or null. */
    public synchronized SignUp findSignUp(String userId, String courseId) throws IOException {
        state();
        for (SignUp s : signUps(userId)) {
            if (s.courseId.equals(courseId)) {
                return s;
            }
        }
        return null;
    }

    /** Last moment of the sign-up's validity (Long.MAX_VALUE for permanent courses). */
    long expiry(JsonObject c, SignUp s) {
        switch (c.get("validType").getAsInt()) {
            case 1:
                return validDate(c);
            case 2:
                return s.time + c.get("validPeriod").getAsLong() * DAY;
            default:
                return Long.MAX_VALUE;
        }
    }

    private boolean owns(User user, JsonObject c) throws IOException {
        SignUp s = user == null ? null : findSignUp(user.id, str(c, "id"));
        return s != null && expiry(c, s) > System.currentTimeMillis();
    }

    // ---- endpoints ----

    private interface Answer {
        Reply get() throws Exception;
    }

    /** Answers for the school named in the orgId header only. */
    private Reply org(Req req, Answer answer) throws Exception {
        state();
        return backend.findOrg(req.header("orgId"), null) == null ? Reply.fail(404, "机构不存在") : answer.get();
    }

    private Reply banners(Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            if (b.get("enabled").getAsInt() != 1) {
                continue;
            }
            b.addProperty("orgId", req.header("orgId"));
            b.addProperty("slideshow", backend.baseUrl(req) + str(b, "slideshow"));
            JsonObject c = courses.get(str(b, "courseId"));
            if (c != null) {
                b.addProperty("courseName", str(c, "name"));
                b.addProperty("courseType", c.get("type").getAsInt());
                JsonArray cats = c.getAsJsonArray("categories");
                b.addProperty("firstCourseClassificationId", cats.get(0).getAsString());
                b.addProperty("secondCourseClassificationId", cats.get(1).getAsString());
                b.addProperty("thirdCourseClassificationId", cats.get(2).getAsString());
            }
            list.add(b);
        }
        list.sort(Comparator.comparingInt(b -> b.get("sequence").getAsInt()));
        return Reply.ok("成功", list);
    }

    /** Live lessons of live courses that have not ended, soonest first. */
    private Reply recentLives(Req req) {
        JsonObject setting = seed.getAsJsonObject("recentLive");
        Map<String, Object> data = new HashMap<>();
        data.put("isShow", setting.get("isShow").getAsInt());
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : courses.values()) {
            if (c.get("type").getAsInt() != 2) {
                continue;
            }
            for (JsonElement e : c.getAsJsonArray("lessons")) {
                JsonObject l = lesson(c, e.getAsJsonObject());
                if (l.get("status").getAsInt() != 3) {
                    JsonObject r = new JsonObject();
                    r.addProperty("id", str(c, "id"));
                    r.addProperty("name", str(c, "name"));
                    r.addProperty("courseLiveName", str(l, "name"));
                    r.addProperty("orgId", req.header("orgId"));
                    r.add("startTime", l.get("startTime"));
                    r.add("endTime", l.get("endTime"));
                    r.addProperty("liveStatus", String.valueOf(l.get("status").getAsInt()));
                    JsonObject t = teacher(str(c, "teacherId"));
                    r.addProperty("teacherId", str(t, "id"));
                    r.addProperty("teacherName", str(t, "name"));
                    r.addProperty("teacherHeadImg", backend.baseUrl(req) + str(t, "headimage"));
                    list.add(r);
                }
            }
        }
        list.sort(Comparator.comparingLong(r -> r.get("startTime").getAsLong()));
        data.put("data", list.subList(0, Math.min(list.size(), setting.get("count").getAsInt())));
        return Reply.ok("成功", data);
    }

    /** Each module lists the first showNumber courses of its category, type and ordering. */
    private Reply homeModules(Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("homeModules")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            int menu = m.get("menu").getAsInt();
            String[] levels = {"firstCourseClassificationId", "secondCourseClassificationId", "thirdCourseClassificationId"};
            Map<String, String> filter = new HashMap<>();
            filter.put("menu", String.valueOf(menu));
            filter.put("courseClassificationId", str(m, levels[menu - 1]));
            filter.put("courseType", String.valueOf(m.get("courseType").getAsInt()));
            filter.put("orderingRule", String.valueOf(m.get("orderingRule").getAsInt()));
            List<JsonObject> found = find(filter, req);
            m.addProperty("orgId", req.header("orgId"));
            JsonArray shown = new JsonArray();
            for (JsonObject c : found.subList(0, Math.min(found.size(), m.get("showNumber").getAsInt()))) {
                shown.add(c);
            }
            m.add("pageCourseDtoList", shown);
            list.add(m);
        }
        list.sort(Comparator.comparingInt(m -> m.get("sequence").getAsInt()));
        return Reply.ok("成功", list);
    }

    private Reply categories() {
        Map<String, Object> data = new HashMap<>();
        data.put("courseClassificationNodeTree", tree(seed.getAsJsonArray("categories"), 1, null));
        return Reply.ok("成功", data);
    }

    /**
     * Enabled categories with their level (menu) and parent id; each level starts with a "全部" node (on the
     * top level id "0", all courses; below, the parent's id, as the filter sends for its first tag).
     */
    private JsonArray tree(JsonArray nodes, int menu, String parentId) {
        JsonArray out = new JsonArray();
        if (nodes.size() > 0) {
            JsonObject all = new JsonObject();
            all.addProperty("id", parentId == null ? ALL : parentId);
            all.addProperty("name", "全部");
            all.addProperty("menu", menu);
            all.addProperty("enabled", 1);
            all.addProperty("parentId", parentId);
            all.add("children", new JsonArray());
            out.add(all);
        }
        for (JsonElement e : nodes) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("enabled").getAsInt() != 1) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.add("id", n.get("id"));
            o.add("name", n.get("name"));
            o.addProperty("menu", menu);
            o.addProperty("enabled", 1);
            o.addProperty("parentId", parentId);
            o.add("children", tree(n.has("children") ? n.getAsJsonArray("children") : new JsonArray(), menu + 1, str(n, "id")));
            out.add(o);
        }
        return out;
    }

    /** Course list and search: name, category (menu + id), courseType, orderingRule/sortOrder; paged. */
    private Reply search(Req req) {
        return Reply.ok("成功", page(find(req.params, req), req));
    }

    private List<JsonObject> find(Map<String, String> q, Req req) {
        String name = q.get("name");
        String menu = q.get("menu");
        String type = q.get("courseType");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : courses.values()) {
            boolean match = (name == null || str(c, "name").toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT)))
                    && (menu == null || ALL.equals(q.get("courseClassificationId")) || c.getAsJsonArray("categories").get(Integer.parseInt(menu) - 1).getAsString()
                            .equals(q.get("courseClassificationId")))
                    && (type == null || "0".equals(type) || String.valueOf(c.get("type").getAsInt()).equals(type));
            if (match) {
                list.add(c);
            }
        }
        String rule = q.get("orderingRule") == null ? "1" : q.get("orderingRule");
        Comparator<JsonObject> order;
        if ("2".equals(rule)) {
            order = Comparator.comparingInt((JsonObject c) -> c.get("falseData").getAsInt()).reversed();
        } else if ("4".equals(rule)) {
            order = Comparator.comparing((JsonObject c) -> new BigDecimal(str(c, "currentPrice")));
            if ("1".equals(q.get("sortOrder"))) {
                order = order.reversed();
            }
        } else {
            order = Comparator.comparingInt((JsonObject c) -> -c.get("isRecommend").getAsInt());
        }
        list.sort(order.thenComparingInt(c -> c.get("sequence").getAsInt()));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject c : list) {
            items.add(item(c, req));
        }
        return items;
    }

    /** PageHelper-like page: pageNum (from 1) and pageSize (20 when not given). */
    private static Map<String, Object> page(List<?> all, Req req) {
        int num = req.param("pageNum") == null ? 1 : Integer.parseInt(req.param("pageNum"));
        int size = req.param("pageSize") == null ? 20 : Integer.parseInt(req.param("pageSize"));
        int from = Math.min(all.size(), (num - 1) * size);
        int to = Math.min(all.size(), from + size);
        Map<String, Object> data = new HashMap<>();
        data.put("pageNum", num);
        data.put("pageSize", size);
        data.put("total", all.size());
        data.put("hasNextPage", to < all.size());
        data.put("list", all.subList(from, to));
        return data;
    }

    private JsonObject item(JsonObject c, Req req) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"id", "name", "type", "currentPrice", "description", "falseData", "isRecommend", "validType"}) {
            o.add(k, c.get(k));
        }
        o.addProperty("orgId", req.header("orgId"));
        o.addProperty("coverPicture", backend.baseUrl(req) + "/app/img/course/" + str(c, "id") + ".png");
        o.addProperty("validTime", c.has("validDate") ? str(c, "validDate") : null);
        return o;
    }

    /** Open to guests (no token: not signed up); an unknown token is answered 401. */
    private Reply detail(Req req) throws Exception {
        state();
        String token = req.header("authorization");
        User user = backend.authorizedUser(req);
        if (token != null && !token.isEmpty() && user == null) {
            return Reply.unauthorized();
        }
        JsonObject c = courses.get(req.param("courseId"));
        if (c == null) {
            return Reply.fail(404, "课程不存在");
        }
        JsonObject t = teacher(str(c, "teacherId"));
        JsonObject info = item(c, req);
        info.add("originalPrice", c.get("originalPrice"));
        info.add("introduction", c.get("introduction"));
        info.add("isAudition", c.get("isAudition"));
        info.addProperty("isValid", owns(user, c) ? 1 : 0);
        info.addProperty("teacherId", str(t, "id"));
        info.addProperty("teacherName", str(t, "name"));
        info.addProperty("title", str(t, "title"));
        info.addProperty("teacherInfo", str(t, "info"));
        info.addProperty("teacherHeadimage", backend.baseUrl(req) + str(t, "headimage"));
        info.addProperty("validPeriod", c.has("validPeriod") ? c.get("validPeriod").getAsInt() : 0);
        info.addProperty("validTime", c.has("validDate") ? validDate(c) : 0);
        JsonArray lessons = new JsonArray();
        JsonArray chapters = new JsonArray();
        int total = 0;
        int over = 0;
        if (c.has("lessons")) {
            for (JsonElement e : c.getAsJsonArray("lessons")) {
                JsonObject l = lesson(c, e.getAsJsonObject());
                lessons.add(l);
                total++;
                over += l.get("status").getAsInt() == 3 ? 1 : 0;
            }
        } else {
            int seq = 0;
            for (JsonElement e : c.getAsJsonArray("chapters")) {
                JsonObject ch = e.getAsJsonObject().deepCopy();
                ch.addProperty("courseId", str(c, "id"));
                ch.addProperty("orgId", req.header("orgId"));
                ch.addProperty("sequence", ++seq);
                int sub = 0;
                for (JsonElement s : ch.getAsJsonArray("children")) {
                    s.getAsJsonObject().addProperty("courseChapterId", str(ch, "id"));
                    s.getAsJsonObject().addProperty("sequence", ++sub);
                    s.getAsJsonObject().addProperty("auditionType", String.valueOf(s.getAsJsonObject().get("isAudition").getAsInt()));
                    total++;
                }
                chapters.add(ch);
            }
        }
        info.addProperty("totalPeriod", total);
        info.addProperty("overPeriodr", over);
        Map<String, Object> data = new HashMap<>();
        data.put("courseInfo", info);
        data.put("courseLiveInfoDtos", lessons);
        data.put("courseChapterInfoDtos", chapters);
        return Reply.ok("成功", data);
    }

    /** A live lesson with its times and state: 1 not started, 2 open (30 minutes before the start on), 3 ended. */
    private JsonObject lesson(JsonObject c, JsonObject seedLesson) {
        JsonObject l = seedLesson.deepCopy();
        long start = base + l.remove("startInMinutes").getAsLong() * MINUTE;
        long end = start + l.remove("minutes").getAsLong() * MINUTE;
        long now = System.currentTimeMillis();
        l.addProperty("courseId", str(c, "id"));
        l.addProperty("courseName", str(c, "name"));
        l.addProperty("startTime", start);
        l.addProperty("endTime", end);
        l.addProperty("buttonStatus", now >= end ? 3 : now >= start - 30 * MINUTE ? 2 : 1);
        l.addProperty("status", now >= end ? 3 : now >= start ? 2 : 1);
        JsonObject t = teacher(str(c, "teacherId"));
        l.addProperty("teacherId", str(t, "id"));
        l.addProperty("teacherName", str(t, "name"));
        return l;
    }

    /** apply=1 signs up for a free course; apply=0 cancels a free sign-up. */
    private Reply freeApply(Req req, User user) throws Exception {
        state();
        JsonObject c = courses.get(req.param("courseId"));
        if (c == null) {
            return Reply.fail(404, "课程不存在");
        }
        SignUp s = findSignUp(user.id, str(c, "id"));
        if ("0".equals(req.param("apply"))) {
            if (s == null) {
                return Reply.fail(400, "未报名该课程");
            }
            if (new BigDecimal(s.actualAmount).signum() != 0) {
                return Reply.fail(400, "付费课程不能取消报名");
            }
            signUps(user.id).remove(s);
            return Reply.ok("已取消报名", null);
        }
        if (new BigDecimal(str(c, "currentPrice")).signum() != 0) {
            return Reply.fail(400, "该课程需购买");
        }
        if (s != null && owns(user, c)) {
            return Reply.fail(400, "已报名该课程");
        }
        signUps(user.id).remove(s);
        signUps(user.id).add(new SignUp(str(c, "id"), "0", System.currentTimeMillis()));
        return Reply.ok("报名成功", null);
    }

    /** status 1: courses still valid, pinned first (latest pin on top), then latest sign-up; status 2: expired ones. */
    private Reply myCourses(Req req, User user) throws Exception {
        state();
        boolean valid = !"2".equals(req.param("status"));
        List<SignUp> mine = new ArrayList<>(signUps(user.id));
        mine.sort(Comparator.comparingLong((SignUp s) -> s.topTime).thenComparingLong(s -> s.time).reversed());
        List<JsonObject> list = new ArrayList<>();
        for (SignUp s : mine) {
            JsonObject c = courses.get(s.courseId);
            long expiry = expiry(c, s);
            if ((expiry > System.currentTimeMillis()) == valid) {
                JsonObject o = item(c, req);
                o.addProperty("actualAmount", s.actualAmount);
                o.addProperty("top", s.topTime > 0 ? 1 : 0);
                o.addProperty("validTime", expiry == Long.MAX_VALUE ? 0 : expiry);
                list.add(o);
            }
        }
        return Reply.ok("成功", page(list, req));
    }

    private Reply top(Req req, User user) throws Exception {
        SignUp s = findSignUp(user.id, req.param("courseId"));
        if (s == null) {
            return Reply.fail(400, "未报名该课程");
        }
        s.topTime = "1".equals(req.param("top")) ? ++pins : 0;
        return Reply.ok(s.topTime > 0 ? "置顶成功" : "已取消置顶", null);
    }

    // ---- helpers ----

    private JsonObject teacher(String id) {
        for (JsonElement e : seed.getAsJsonArray("teachers")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private static long validDate(JsonObject c) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(str(c, "validDate")).getTime() + DAY - 1;
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
