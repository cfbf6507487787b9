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
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the video cloud's live side (not the real service): the live room login. Rooms come from
 * stubs/live-seed.json; a login checks the room and the viewer token (time$md5(time + token salt)[9,24)),
 * gives each viewer name of a room one viewer id and each login a new session key, and answers from them.
 */
public final class LiveCloudStub {

    private static final Map<String, JSONObject> rooms = new ConcurrentHashMap<String, JSONObject>();
    /** session key -> "roomid/viewer id" of every login */
    static final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private static final Map<String, String> viewerIds = new ConcurrentHashMap<String, String>();
    private static String tokenSalt;
    private static String pusherNode;

    private LiveCloudStub() {
    }

    static void register(HttpServer server) throws IOException {
        JSONObject seed = parse(new String(Files.readAllBytes(new File("stubs/live-seed.json").toPath()), StandardCharsets.UTF_8));
        tokenSalt = seed.optString("tokenSalt");
        JSONArray list = seed.optJSONArray("rooms");
        for (int i = 0; list != null && i < list.length(); i++) {
            rooms.put(list.optJSONObject(i).optString("roomid"), list.optJSONObject(i));
        }
        pusherNode = "127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/api/room/login", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, login(query(exchange.getRequestURI().getRawQuery())));
            }
        });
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
            String name = isEmpty(q.get("viewername")) ? "游客" : q.get("viewername");
            String viewerKey = room.getString("roomid") + "/" + name;
            String viewerId = viewerIds.get(viewerKey);
            if (viewerId == null) {
                viewerId = "V" + (viewerIds.size() + 1);
                viewerIds.put(viewerKey, viewerId);
            }
            String sessionKey = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sessionKey, room.getString("roomid") + "/" + viewerId);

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
            JSONObject datas = new JSONObject()
                    .put("pusherNode", new JSONObject().put("primary", pusherNode))
                    .put("pusher", new JSONObject().put("nsp", room.getString("roomid")))
                    .put("template", room.getJSONObject("template"))
                    .put("room", roomInfo)
                    .put("viewer", viewer);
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
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
