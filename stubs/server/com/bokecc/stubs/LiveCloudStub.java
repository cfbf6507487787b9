/*
 * Serves HTTP endpoints that read a seed file of rooms and recordings once, in register, which
 * must run before any handler or token check because it also loads the token salt, sets the pusher
 * node from the server's port and starts the room socket. Each handler decodes the raw query into
 * a map and passes it to a static method that answers with a JSON string, sent with status 200.
 * Logins (live and replay) go through roomData, which stores a random session key in sessions;
 * practice, history and questionnaire later look the viewer and room up by that key, taken from
 * the query or the Cookie header. Practice answers show a practice only after publishPractice has
 * recorded its id. Practice and questionnaire answers, chat logs and viewer ids live in static
 * concurrent maps for the life of the process, and report paths only append the path and query to
 * reports.
 */
package com.bokecc.stubs;

import com.bokecc.sdk.mobile.live.util.Md5Encrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the video cloud's live side (not the real service): the live room and replay logins, the
 * live play address, a recording's play address, main info (broadcasts, pages), chat/Q&A and draws by time
 * range, the room's practice (随堂测: the published one, each viewer's one answer, marked, and its statistics),
 * its questionnaires (one answer per viewer, counted per option), seeded documents, the live's elapsed time, and the
 * play statistics. Rooms and their recordings come from stubs/live-seed.json; a login checks the room (and
 * recording) and the viewer token (time$md5(time + token salt)[9,24)), gives each viewer name of a room one
 * viewer id and each login a new session key, and answers from them. Statistics it receives are kept in order.
 */
public final class LiveCloudStub {

    private static final Map<String, JSONObject> rooms = new ConcurrentHashMap<String, JSONObject>();
    /** session key -> [roomid, viewer id, viewer name] of every login */
    static final Map<String, String[]> sessions = new ConcurrentHashMap<String, String[]>();
    private static final Map<String, List<JSONObject>> chatLogs = new ConcurrentHashMap<String, List<JSONObject>>();
    /** practice id -> its publish time, once the teacher published it */
    private static final Map<String, String> published = new ConcurrentHashMap<String, String>();
    /** practice id -> viewer id -> option ids chosen */
    private static final Map<String, Map<String, List<String>>> practiceAnswers = new ConcurrentHashMap<String, Map<String, List<String>>>();
    private static final Map<String, String> viewerIds = new ConcurrentHashMap<String, String>();
    private static final Map<String, JSONObject> records = new ConcurrentHashMap<String, JSONObject>();
    public static final List<String> reports = new CopyOnWriteArrayList<String>();
    private static String tokenSalt;
    /** "roomid/questionnaire id" -> viewer id -> answers */
    private static final Map<String, Map<String, JSONObject>> questionnaireAnswers = new ConcurrentHashMap<String, Map<String, JSONObject>>();
    private static String pusherNode;

    private LiveCloudStub() {
    }

    static JSONObject room(String roomId) {
        return rooms.get(roomId);
    }

    static void register(HttpServer server) throws IOException {
        JSONObject seed = parse(new String(Files.readAllBytes(new File("stubs/live-seed.json").toPath()), StandardCharsets.UTF_8));
        tokenSalt = seed.optString("tokenSalt");
        JSONArray list = seed.optJSONArray("rooms");
        for (int i = 0; list != null && i < list.length(); i++) {
            rooms.put(list.optJSONObject(i).optString("roomid"), list.optJSONObject(i));
        }
        list = seed.optJSONArray("records");
        for (int i = 0; list != null && i < list.length(); i++) {
            records.put(list.optJSONObject(i).optString("recordid"), list.optJSONObject(i));
        }
        pusherNode = "127.0.0.1:" + server.getAddress().getPort();
        LiveSocketStub.start(rooms.keySet());
        server.createContext("/api/live/time", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, liveTime(query(exchange.getRequestURI().getRawQuery())));
            }
        });
        server.createContext("/api/questionnaire/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                reply(exchange, questionnaire(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()),
                        cookie == null ? null : cookie.substring(cookie.indexOf('=') + 1)));
            }
        });
        server.createContext("/api/room/login", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, login(query(exchange.getRequestURI().getRawQuery())));
            }
        });
        server.createContext("/api/rtmp/play", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, play(query(exchange.getRequestURI().getRawQuery())));
            }
        });
        server.createContext("/api/practice/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                reply(exchange, practice(exchange.getRequestURI().getPath().substring("/api/practice/".length()),
                        query(exchange.getRequestURI().getRawQuery()), cookie == null ? "" : cookie.replace("sessionId=", "")));
            }
        });
        server.createContext("/api/view/callback/info", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, replayMeta("callback/info", query(exchange.getRequestURI().getRawQuery())));
            }
        });
        server.createContext("/api/view/info", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, history(query(exchange.getRequestURI().getRawQuery())));
            }
        });
        server.createContext("/api/room/docs", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, docs(query(exchange.getRequestURI().getRawQuery())));
            }
        });
        server.createContext("/api/callback/login", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, replayLogin(query(exchange.getRequestURI().getRawQuery())));
            }
        });
        server.createContext("/api/vod/v2/play/mobilesdk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, replayPlay(query(exchange.getRequestURI().getRawQuery())));
            }
        });
        server.createContext("/api/view/replay/v2/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                reply(exchange, replayMeta(path.substring(path.lastIndexOf("/v2/") + 4),
                        query(exchange.getRequestURI().getRawQuery())));
            }
        });
        HttpHandler report = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reports.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getRawQuery());
                reply(exchange, "{\"success\":true}");
            }
        };
        server.createContext("/api/live/", report);
        server.createContext("/api/replay/", report);
    }

    static String login(Map<String, String> q) {
        JSONObject room = rooms.get(String.valueOf(q.get("roomid")));
        if (room == null || isEmpty(q.get("userid"))) {
            return fail("直播间不存在");
        }
        if (!tokenValid(q.get("viewertoken"))) {
            return fail("观看者令牌校验失败");
        }
        try {
            JSONObject datas = roomData(room, q, UUID.randomUUID().toString().replace("-", ""));
            datas.put("pusher", new JSONObject().put("nsp", room.getString("roomid")));
            for (String key : new String[]{"announcement", "publishInfo", "live"}) {
                if (room.has(key)) {
                    datas.put(key, room.get(key));
                }
            }
            return new JSONObject().put("success", true).put("msg", "登录成功").put("datas", datas).toString();
        } catch (JSONException e) {
            return fail("直播间数据错误");
        }
    }

    /** The room's live state and where its stream plays (media hosts are this machine, plain http only; the player device needs no bytes). */
    static String play(Map<String, String> q) {
        JSONObject room = rooms.get(String.valueOf(q.get("roomid")));
        try {
            if (room == null) {
                return new JSONObject().put("result", "FAIL").put("msg", "直播间不存在").toString();
            }
            // two lines of this machine: the HTTP front and the room socket
            JSONArray hosts = new JSONArray().put(pusherNode).put(LiveSocketStub.address());
            String stream = room.optString("stream", room.getString("roomid"));
            JSONObject live = new JSONObject()
                    .put("status", room.optInt("liveStatus", 1))
                    .put("stream", stream)
                    .put("host", hosts)
                    .put("secureHosts", hosts)
                    .put("audioStream", new JSONArray().put("http://" + pusherNode + "/live/" + stream + "_audio.flv")
                            .put("http://" + LiveSocketStub.address() + "/live/" + stream + "_audio.flv"))
                    .put("quality", room.has("quality") ? room.getJSONArray("quality")
                            : new JSONArray().put(new JSONObject().put("app", "live").put("desc", "原画").put("suffix", "")));
            if (room.has("liveId")) {
                live.put("liveId", room.getString("liveId"));
            }
            return new JSONObject().put("result", "OK").put("upid", UUID.randomUUID().toString().replace("-", ""))
                    .put("live", live).toString();
        } catch (JSONException e) {
            return fail("直播间数据错误");
        }
    }

    /** The teacher publishes the room's practice; returns its id. */
    static String publishPractice(String roomId) throws JSONException {
        String practiceId = rooms.get(roomId).getJSONObject("practice").getString("id");
        published.put(practiceId, new java.text.SimpleDateFormat("HH:mm:ss").format(new java.util.Date()));
        practiceAnswers.putIfAbsent(practiceId, new ConcurrentHashMap<String, List<String>>());
        return practiceId;
    }

    /** info: the published practice of the viewer's room; submit: the viewer's one answer, marked. */
    static String practice(String what, Map<String, String> q, String cookieSession) {
        String[] session = sessions.get(String.valueOf(q.get("sessionId")));
        try {
            if (session == null || !cookieSession.equals(q.get("sessionId"))) {
                return fail("会话已失效");
            }
            JSONObject practice = rooms.get(session[0]).optJSONObject("practice");
            if (practice == null || !published.containsKey(practice.getString("id"))
                    || (q.containsKey("practiceId") && !practice.getString("id").equals(q.get("practiceId")))) {
                return new JSONObject().put("success", true).put("datas", new JSONObject().put("isExist", 0).toString()).toString();
            }
            Map<String, List<String>> answers = practiceAnswers.get(practice.getString("id"));
            JSONArray options = practice.getJSONArray("options");
            if (what.equals("info")) {
                JSONArray shown = new JSONArray();
                for (int i = 0; i < options.length(); i++) {
                    shown.put(new JSONObject(options.getJSONObject(i), new String[]{"id", "index"}));
                }
                return new JSONObject().put("success", true).put("datas", new JSONObject().put("isExist", 1)
                        .put("practice", new JSONObject().put("id", practice.getString("id")).put("type", practice.getInt("type"))
                                .put("status", 1).put("publishTime", published.get(practice.getString("id")))
                                .put("isAnswered", answers.containsKey(session[1])).put("options", shown)).toString()).toString();
            }
            if (what.equals("statis")) {
                return practiceStatis(practice, answers);
            }
            if (!what.equals("submit") || answers.containsKey(session[1])) {
                return fail("已经提交过了");
            }
            answers.put(session[1], java.util.Arrays.asList(String.valueOf(q.get("options")).split(",")));
            boolean right = true;
            JSONArray marked = new JSONArray();
            for (int i = 0; i < options.length(); i++) {
                JSONObject option = options.getJSONObject(i);
                int count = 0;
                for (List<String> chosen : answers.values()) {
                    count += chosen.contains(option.getString("id")) ? 1 : 0;
                }
                right &= answers.get(session[1]).contains(option.getString("id")) == option.getBoolean("correct");
                marked.put(new JSONObject(option, new String[]{"id", "index"}).put("count", count)
                        .put("percent", (100 * count / answers.size()) + "%").put("isCorrect", option.getBoolean("correct") ? 1 : 0));
            }
            return new JSONObject().put("success", true).put("datas", new JSONObject().put("practice", new JSONObject()
                    .put("id", practice.getString("id")).put("type", practice.getInt("type")).put("answerResult", right ? 1 : 0)
                    .put("options", marked)).toString()).toString();
        } catch (JSONException e) {
            return fail("随堂测数据错误");
        }
    }

    /** statis: how many answered, how many of them right, and each option's count. */
    private static String practiceStatis(JSONObject practice, Map<String, List<String>> answers) throws JSONException {
        JSONArray options = practice.getJSONArray("options");
        int right = 0;
        for (List<String> chosen : answers.values()) {
            boolean all = true;
            for (int i = 0; i < options.length(); i++) {
                all &= chosen.contains(options.getJSONObject(i).getString("id")) == options.getJSONObject(i).getBoolean("correct");
            }
            right += all ? 1 : 0;
        }
        JSONArray counted = new JSONArray();
        for (int i = 0; i < options.length(); i++) {
            int count = 0;
            for (List<String> chosen : answers.values()) {
                count += chosen.contains(options.getJSONObject(i).getString("id")) ? 1 : 0;
            }
            counted.put(new JSONObject().put("index", options.getJSONObject(i).getInt("index")).put("count", count)
                    .put("percent", (answers.isEmpty() ? 0 : 100 * count / answers.size()) + "%")
                    .put("isCorrect", options.getJSONObject(i).getBoolean("correct") ? 1 : 0));
        }
        return new JSONObject().put("success", true).put("datas", new JSONObject().put("practice", new JSONObject()
                .put("id", practice.getString("id")).put("type", practice.getInt("type")).put("status", 2)
                .put("answerPersonNum", answers.size()).put("correctPersonNum", right)
                .put("correctRate", (answers.isEmpty() ? 0 : 100 * right / answers.size()) + "%").put("options", counted)).toString()).toString();
    }

    /** The room's chat log, kept from the chat messages sent on its socket. */
    static List<JSONObject> chatLog(String roomId) {
        List<JSONObject> log = chatLogs.get(roomId);
        if (log == null) {
            chatLogs.putIfAbsent(roomId, new CopyOnWriteArrayList<JSONObject>());
            log = chatLogs.get(roomId);
        }
        return log;
    }

    /** What happened in the room so far, for a viewer of a login to it: whether it is live, its page turns and chat log. */
    static String history(Map<String, String> q) {
        String[] session = sessions.get(String.valueOf(q.get("key")));
        JSONObject room = rooms.get(String.valueOf(q.get("roomid")));
        if (session == null || room == null || !session[0].equals(q.get("roomid"))) {
            return fail("会话已失效");
        }
        try {
            JSONObject meta = new JSONObject().put("isPublishing", room.optInt("liveStatus", 1) == 0 ? "1" : "0");
            meta.put("animation", new JSONArray());
            LiveSocketStub.history(session[0], meta);
            meta.put("pageChange", new JSONArray(LiveSocketStub.pages(session[0])));
            meta.put("chatLog", new JSONArray(chatLog(session[0])));
            return new JSONObject().put("success", true).put("msg", "ok").put("datas", new JSONObject().put("meta", meta)).toString();
        } catch (JSONException e) {
            return fail("直播间数据错误");
        }
    }

    /** Seconds since the room's live started. */
    static String liveTime(Map<String, String> q) {
        JSONObject room = rooms.get(String.valueOf(q.get("roomid")));
        try {
            if (room == null || !room.has("live")) {
                return new JSONObject().put("result", "FAIL").toString();
            }
            long start = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .parse(room.getJSONObject("live").getString("liveStartTime")).getTime();
            return new JSONObject().put("result", "OK").put("time", (System.currentTimeMillis() - start) / 1000).toString();
        } catch (JSONException | java.text.ParseException e) {
            return fail("直播间数据错误");
        }
    }

    private static JSONObject find(JSONArray list, String id) throws JSONException {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(id)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** Questionnaire info, submit (answers: subject id -> option id, once per viewer) and statistics; questionnaires come from the room's seed. */
    static String questionnaire(String path, Map<String, String> q, String sessionKey) {
        try {
            String id = q.containsKey("questionnaireId") ? q.get("questionnaireId") : q.get("questionnaireid");
            String[] session = sessions.get(String.valueOf(sessionKey));
            String roomId = q.containsKey("roomid") ? q.get("roomid") : session == null ? null : session[0];
            JSONObject questionnaire = roomId == null || !rooms.containsKey(roomId) ? null : find(rooms.get(roomId).optJSONArray("questionnaires"), id);
            if (questionnaire == null) {
                return new JSONObject().put("success", false).put("msg", "问卷不存在").put("errorCode", 1).toString();
            }
            Map<String, JSONObject> answers = questionnaireAnswers.get(roomId + "/" + id);
            if (answers == null) {
                answers = new ConcurrentHashMap<String, JSONObject>();
                questionnaireAnswers.put(roomId + "/" + id, answers);
            }
            if (path.endsWith("/submit")) {
                if (answers.containsKey(q.get("viewerid"))) {
                    return new JSONObject().put("success", false).put("msg", "您已提交过问卷").toString();
                }
                answers.put(q.get("viewerid"), new JSONObject(q.get("answers")));
                return new JSONObject().put("success", true).put("msg", "提交成功").toString();
            }
            JSONObject out = new JSONObject(questionnaire.toString());
            if (path.endsWith("/statis/info")) {
                out.put("submitAnswerViewerCount", answers.size());
                JSONArray subjects = out.getJSONArray("subjects");
                for (int i = 0; i < subjects.length(); i++) {
                    JSONArray options = subjects.getJSONObject(i).getJSONArray("options");
                    for (int j = 0; j < options.length(); j++) {
                        int count = 0;
                        for (JSONObject answer : answers.values()) {
                            count += options.getJSONObject(j).getString("id").equals(answer.optString(subjects.getJSONObject(i).getString("id"))) ? 1 : 0;
                        }
                        options.getJSONObject(j).put("selectedCount", count).put("correct", options.getJSONObject(j).optInt("correct"));
                    }
                }
                return ok(out.toString());
            }
            return ok(new JSONObject().put("questionnaire", out).toString());
        } catch (JSONException e) {
            return fail("问卷数据错误");
        }
    }

    /** success reply; datas is a JSON string, as the library parses it again */
    private static String ok(String datas) throws JSONException {
        return new JSONObject().put("success", true).put("msg", "").put("datas", datas).toString();
    }

    /** a viewer token made as the app makes it */
    static String viewerToken() {
        long time = System.currentTimeMillis();
        return time + "$" + Md5Encrypt.md5(time + tokenSalt).substring(9, 24);
    }

    /** The room's documents, from the seed. */
    static String docs(Map<String, String> q) {
        try {
            if (!rooms.containsKey(String.valueOf(q.get("roomid")))) {
                return fail("直播间不存在");
            }
            return new JSONObject().put("success", true).put("msg", "ok")
                    .put("datas", new JSONObject().put("docs", rooms.get(q.get("roomid")).has("docs")
                            ? rooms.get(q.get("roomid")).getJSONArray("docs") : new JSONArray())).toString();
        } catch (JSONException e) {
            return fail("直播间数据错误");
        }
    }

    static String replayLogin(Map<String, String> q) {
        JSONObject room = rooms.get(String.valueOf(q.get("roomid")));
        JSONObject record = records.get(String.valueOf(q.get("recordid")));
        if (room == null || record == null || !record.optString("roomid").equals(q.get("roomid"))) {
            return fail("回放不存在");
        }
        if (!tokenValid(q.get("viewertoken"))) {
            return fail("观看者令牌校验失败");
        }
        try {
            String sessionId = UUID.randomUUID().toString().replace("-", "");
            JSONObject datas = roomData(room, q, sessionId);
            datas.getJSONObject("room").put("encryptId", encrypt(room.getString("roomid")));
            datas.put("sessionId", sessionId)
                    .put("encryptRecordId", encrypt(record.getString("recordid")))
                    .put("live", new JSONObject().put("encryptRecordvideoId", encrypt(record.getString("videoid")))
                            .put("startTime", record.optString("startTime")).put("endTime", record.optString("endTime")))
                    .put("drawRequestTime", 1);
            return new JSONObject().put("success", true).put("msg", "登录成功").put("datas", datas).toString();
        } catch (JSONException e) {
            return fail("回放数据错误");
        }
    }

    /** A recording by its id or its encrypted id (the replay sends either). */
    private static JSONObject record(String id) {
        for (JSONObject record : records.values()) {
            String recordId = record.optString("recordid");
            if (recordId.equals(id) || encrypt(recordId).equals(id)) {
                return record;
            }
        }
        return null;
    }

    static String replayPlay(Map<String, String> q) {
        JSONObject record = record(q.get("recordid"));
        try {
            if (record == null || !encrypt(record.getString("videoid")).equals(q.get("videoid"))) {
                return new JSONObject().put("isValid", "false").put("errorMsg", "视频不存在").toString();
            }
            JSONObject video = new JSONObject()
                    .put("playurl", "http://" + pusherNode + "/replay/" + record.getString("videoid") + ".mp4")
                    .put("secureplayurl", "")
                    .put("pcmtoken", Md5Encrypt.md5(record.getString("videoid") + q.get("userid")).substring(8, 24))
                    .put("duration", String.valueOf(record.getInt("duration")));
            return new JSONObject().put("isValid", "true").put("video", new JSONArray().put(video)).toString();
        } catch (JSONException e) {
            return fail("回放数据错误");
        }
    }

    /** info: broadcasts and pages; chatqa/info: chat and Q&A; callback/info: chat, Q&A, draws and pages; draw/range: the draws from starttime to endtime */
    static String replayMeta(String what, Map<String, String> q) {
        JSONObject record = record(q.get("recordid"));
        if (record == null || !record.optString("roomid").equals(q.get("roomid"))) {
            return fail("回放不存在");
        }
        try {
            JSONObject meta = new JSONObject();
            if (what.equals("info")) {
                meta.put("broadcast", record.getJSONArray("broadcast")).put("pageChange", record.getJSONArray("pageChange"))
                        .put("animation", record.getJSONArray("animation"));
            } else if (what.equals("callback/info")) {
                for (String key : new String[]{"chatLog", "question", "answer", "draw", "pageChange", "animation"}) {
                    meta.put(key, record.getJSONArray(key));
                }
            } else if (what.equals("chatqa/info")) {
                meta.put("chatLog", record.getJSONArray("chatLog")).put("question", record.getJSONArray("question"))
                        .put("answer", record.getJSONArray("answer"));
            } else if (what.equals("draw/range")) {
                int start = Integer.parseInt(q.get("starttime"));
                int end = Integer.parseInt(q.get("endtime"));
                JSONArray draws = new JSONArray();
                JSONArray all = record.getJSONArray("draw");
                for (int i = 0; i < all.length(); i++) {
                    int time = all.getJSONObject(i).getInt("time");
                    if (time >= start && time <= end) {
                        draws.put(all.getJSONObject(i));
                    }
                }
                meta.put("draw", draws);
            } else {
                return fail("接口不存在");
            }
            return new JSONObject().put("success", true).put("datas", new JSONObject().put("meta", meta)).toString();
        } catch (JSONException | NumberFormatException e) {
            return fail("参数错误");
        }
    }

    /** template, room, viewer (one id per viewer name of a room, key = the new session) and pusher node of a login */
    private static JSONObject roomData(JSONObject room, Map<String, String> q, String sessionKey) throws JSONException {
        String name = isEmpty(q.get("viewername")) ? "游客" : q.get("viewername");
        String viewerKey = room.getString("roomid") + "/" + name;
        String viewerId = viewerIds.get(viewerKey);
        if (viewerId == null) {
            viewerId = "V" + (viewerIds.size() + 1);
            viewerIds.put(viewerKey, viewerId);
        }
        sessions.put(sessionKey, new String[]{room.getString("roomid"), viewerId, name});

        JSONObject roomInfo = new JSONObject();
        for (String key : new String[]{"name", "desc", "barrage", "playPass", "dvr", "delayTime",
                "multiQuality", "documentDisplayMode"}) {
            if (room.has(key)) {
                roomInfo.put(key, room.get(key));
            }
        }
        roomInfo.put("id", room.getString("roomid"));
        JSONObject viewer = new JSONObject().put("id", viewerId).put("name", name).put("key", sessionKey);
        if (!isEmpty(q.get("groupid"))) {
            viewer.put("groupId", q.get("groupid"));
        }
        return new JSONObject()
                .put("pusherNode", new JSONObject().put("primary", LiveSocketStub.address()))
                .put("template", room.getJSONObject("template"))
                .put("room", roomInfo)
                .put("viewer", viewer);
    }

    /** the cloud's encrypted form of an id, as the replay login hands it out */
    private static String encrypt(String id) {
        return Md5Encrypt.md5(id).substring(0, 16);
    }

    private static boolean tokenValid(String token) {
        int split = token == null ? -1 : token.indexOf('$');
        if (split < 0) {
            return false;
        }
        String time = token.substring(0, split);
        return token.substring(split + 1).equals(Md5Encrypt.md5(time + tokenSalt).substring(9, 24));
    }

    private static String fail(String msg) {
        try {
            return new JSONObject().put("success", false).put("msg", msg).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject parse(String text) throws IOException {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        reply(exchange, 200, body);
    }

    /** Also VodCloudStub's: an empty body (its media answers) is sent as none. */
    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
