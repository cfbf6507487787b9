package com.bokecc.stubs;

import com.bokecc.sdk.mobile.live.util.Md5Encrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the video cloud's replay side (not the real service): replay login, play address (with a
 * pcmtoken, so the media goes through the app's local DRM server), main info, chat and Q&A, draw ranges and
 * snapshots, the flexible replay's history, the media bytes and the replay play reports. Records come from
 * stubs/replay-seed.json, their rooms and the viewer-token salt from stubs/live-seed.json (read only); each
 * login gets a new session, each answer is computed from the record and the request.
 */
public final class ReplayCloudStub {

    private static final Map<String, JSONObject> records = new ConcurrentHashMap<String, JSONObject>();
    private static final Map<String, JSONObject> rooms = new ConcurrentHashMap<String, JSONObject>();
    /** session id -> record id of every login */
    private static final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private static final List<String> reports = new CopyOnWriteArrayList<String>();
    private static String tokenSalt;
    private static String address;

    private ReplayCloudStub() {
    }

    static void register(HttpServer server) throws IOException {
        JSONObject live = read("stubs/live-seed.json");
        JSONObject seed = read("stubs/replay-seed.json");
        tokenSalt = live.optString("tokenSalt");
        for (int i = 0; i < live.optJSONArray("rooms").length(); i++) {
            rooms.put(live.optJSONArray("rooms").optJSONObject(i).optString("roomid"), live.optJSONArray("rooms").optJSONObject(i));
        }
        for (int i = 0; i < seed.optJSONArray("records").length(); i++) {
            JSONObject record = seed.optJSONArray("records").optJSONObject(i);
            records.put(record.optString("recordid"), record);
        }
        address = "127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/api/callback/login", ex -> reply(ex, login(LiveCloudStub.query(ex.getRequestURI().getRawQuery()))));
        server.createContext("/api/vod/v2/play/mobilesdk", ex -> reply(ex, play(LiveCloudStub.query(ex.getRequestURI().getRawQuery()))));
        server.createContext("/api/view/replay/v2/info", ex -> reply(ex, meta(ex, "broadcast", "pageChange", "animation")));
        server.createContext("/api/view/replay/v2/chatqa/info", ex -> reply(ex, meta(ex, "chatLog", "question", "answer")));
        server.createContext("/api/view/callback/info", ex -> reply(ex, meta(ex, "chatLog", "question", "answer", "draw", "pageChange", "animation")));
        server.createContext("/api/view/replay/v2/draw/", ex -> reply(ex, draw(ex)));
        server.createContext("/api/replay/", ex -> {
            reports.add(ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getRawQuery());
            reply(ex, "{\"success\":true}");
        });
        server.createContext("/replay-media/", ReplayCloudStub::media);
    }

    /** Replay play reports received, in order: path?query */
    public static List<String> reports() {
        return reports;
    }

    /** The encrypted ids the cloud hands out for a record and its video. */
    static String encrypt(String id) {
        return Md5Encrypt.md5("replay" + id).substring(0, 16).toUpperCase();
    }

    private static JSONObject record(Map<String, String> q) {
        JSONObject record = q.get("recordid") == null ? null : records.get(q.get("recordid"));
        for (JSONObject r : records.values()) {
            if (record == null && encrypt(r.optString("recordid")).equals(q.get("recordid"))) {
                record = r;
            }
        }
        return record;
    }

    static String login(Map<String, String> q) {
        JSONObject record = record(q);
        if (record == null || !record.optString("roomid").equals(q.get("roomid"))) {
            return fail("回放不存在");
        }
        if (isEmpty(q.get("userid")) || !tokenValid(q.get("viewertoken"))) {
            return fail("观看者令牌校验失败");
        }
        try {
            JSONObject room = rooms.get(record.getString("roomid"));
            String sessionId = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sessionId, record.getString("recordid"));
            String name = isEmpty(q.get("viewername")) ? "游客" : q.get("viewername");
            JSONObject datas = new JSONObject()
                    .put("sessionId", sessionId)
                    .put("encryptRecordId", encrypt(record.getString("recordid")))
                    .put("template", room.getJSONObject("template"))
                    .put("room", roomInfo(room))
                    .put("viewer", new JSONObject().put("id", q.get("userid")).put("name", name).put("key", sessionId))
                    .put("live", new JSONObject().put("encryptRecordvideoId", encrypt(record.getString("videoid")))
                            .put("startTime", record.getString("startTime")).put("endTime", record.getString("endTime")))
                    .put("pusherNode", new JSONObject().put("primary", address))
                    .put("drawRequestTime", 1);
            return new JSONObject().put("success", true).put("datas", datas).toString();
        } catch (JSONException e) {
            return fail("回放数据错误");
        }
    }

    private static JSONObject roomInfo(JSONObject room) throws JSONException {
        JSONObject info = new JSONObject().put("id", room.getString("roomid")).put("encryptId", encrypt(room.getString("roomid")));
        for (String key : new String[]{"name", "desc", "barrage", "playPass", "dvr", "delayTime", "documentDisplayMode"}) {
            if (room.has(key)) {
                info.put(key, room.get(key));
            }
        }
        return info;
    }

    static String play(Map<String, String> q) {
        JSONObject record = record(q);
        try {
            if (record == null || !encrypt(record.getString("videoid")).equals(q.get("videoid"))) {
                return new JSONObject().put("isValid", "false").put("errorMsg", "视频不存在").toString();
            }
            String video = record.getString("videoid");
            JSONObject item = new JSONObject()
                    .put("playurl", "http://" + address + "/replay-media/" + video + ".mp4")
                    .put("secureplayurl", "")
                    .put("pcmtoken", Md5Encrypt.md5(video + q.get("userid")).substring(8, 24))
                    .put("duration", String.valueOf(record.getInt("duration")));
            return new JSONObject().put("isValid", "true").put("video", new JSONArray().put(item)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The record's meta lists named, for a replay found by recordid (or by the room's only record). */
    private static String meta(HttpExchange ex, String... keys) throws IOException {
        Map<String, String> q = LiveCloudStub.query(ex.getRequestURI().getRawQuery());
        JSONObject record = record(q);
        for (JSONObject r : records.values()) {
            if (record == null && isEmpty(q.get("recordid")) && r.optString("roomid").equals(q.get("roomid"))) {
                record = r;
            }
        }
        if (record == null) {
            return fail("回放不存在");
        }
        try {
            JSONObject meta = new JSONObject();
            for (String key : keys) {
                meta.put(key, record.getJSONObject("meta").optJSONArray(key) == null ? new JSONArray() : record.getJSONObject("meta").getJSONArray(key));
            }
            return new JSONObject().put("success", true).put("datas", new JSONObject().put("meta", meta)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** draw/range: draws with starttime <= time <= endtime; draw/snapshot: the draws of one page of a document. */
    private static String draw(HttpExchange ex) throws IOException {
        Map<String, String> q = LiveCloudStub.query(ex.getRequestURI().getRawQuery());
        JSONObject record = record(q);
        if (record == null) {
            return fail("回放不存在");
        }
        boolean snapshot = ex.getRequestURI().getPath().endsWith("/snapshot");
        try {
            JSONArray all = record.getJSONObject("meta").getJSONArray("draw");
            JSONArray draws = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject d = all.getJSONObject(i);
                boolean take = snapshot
                        ? String.valueOf(d.getInt("pageNum")).equals(q.get("currentpage"))
                                && new JSONObject(d.getString("data")).optString("docid").equals(q.get("docid"))
                        : d.getInt("time") >= Integer.parseInt(q.get("starttime")) && d.getInt("time") <= Integer.parseInt(q.get("endtime"));
                if (take) {
                    draws.put(d);
                }
            }
            JSONObject datas = snapshot ? new JSONObject().put("draw", draws) : new JSONObject().put("meta", new JSONObject().put("draw", draws));
            return new JSONObject().put("success", true).put("datas", datas).toString();
        } catch (JSONException | NumberFormatException e) {
            return fail("参数错误");
        }
    }

    /**
     * A record's download package, laid out as a downloaded replay is: c.mp4 (the media), meta.json (template,
     * room, times and the whole meta) and image/<docid>/<page>.jpg (one plain page picture each).
     */
    public static void writeDownload(String recordId, File dir) throws IOException {
        JSONObject record = records.get(recordId);
        try {
            Files.createDirectories(dir.toPath());
            Files.write(new File(dir, "c.mp4").toPath(), mediaBytes(record.getString("videoid") + ".mp4"));
            JSONObject room = rooms.get(record.getString("roomid"));
            JSONObject datas = new JSONObject().put("template", room.getJSONObject("template"))
                    .put("room", roomInfo(room))
                    .put("startTime", record.getString("startTime")).put("endTime", record.getString("endTime"))
                    .put("meta", record.getJSONObject("meta"));
            Files.write(new File(dir, "meta.json").toPath(),
                    new JSONObject().put("success", true).put("datas", datas).toString().getBytes(StandardCharsets.UTF_8));
            JSONArray pages = record.getJSONObject("meta").getJSONArray("pageChange");
            for (int i = 0; i < pages.length(); i++) {
                File image = new File(dir, "image/" + pages.getJSONObject(i).getString("encryptDocId") + "/"
                        + pages.getJSONObject(i).getInt("pageNum") + ".jpg");
                Files.createDirectories(image.getParentFile().toPath());
                java.awt.image.BufferedImage page = new java.awt.image.BufferedImage(1000, 600, java.awt.image.BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = page.getGraphics();
                g.setColor(new java.awt.Color(0x30 * (i + 1), 0x90, 0xE0));
                g.fillRect(0, 0, 1000, 600);
                javax.imageio.ImageIO.write(page, "jpg", image);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static byte[] mediaBytes(String fileName) {
        byte[] name = fileName.getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[64 * 1024];
        for (int i = 0; i < body.length; i++) {
            body[i] = name[i % name.length];
        }
        return body;
    }

    /** The replay's media: bytes made from the file name, from a Range start when one is asked. */
    private static void media(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = mediaBytes(path.substring(path.lastIndexOf('/') + 1));
        String range = ex.getRequestHeaders().getFirst("Range");
        int start = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        if (range != null) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
        }
        ex.sendResponseHeaders(range == null ? 200 : 206, body.length - start);
        OutputStream out = ex.getResponseBody();
        out.write(body, start, body.length - start);
        out.close();
    }

    private static boolean tokenValid(String token) {
        int split = token == null ? -1 : token.indexOf('$');
        return split > 0 && token.substring(split + 1).equals(Md5Encrypt.md5(token.substring(0, split) + tokenSalt).substring(9, 24));
    }

    private static String fail(String msg) {
        return "{\"success\":false,\"msg\":" + JSONObject.quote(msg) + "}";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject read(String file) throws IOException {
        try {
            return new JSONObject(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
