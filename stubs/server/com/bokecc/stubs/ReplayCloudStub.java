package com.bokecc.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the video cloud's replay side (not the real service), beside the replay login, play address, main
 * info, chat/Q&A, draw ranges and flexible history that LiveCloudStub answers: the recordings' media bytes (the
 * play address points here; the player reaches them through the app's local DRM server) and a recording's
 * download package. Recordings and rooms come from stubs/live-seed.json (read only).
 */
public final class ReplayCloudStub {

    private static final Map<String, JSONObject> records = new ConcurrentHashMap<String, JSONObject>();
    private static final Map<String, JSONObject> rooms = new ConcurrentHashMap<String, JSONObject>();

    private ReplayCloudStub() {
    }

    static void register(HttpServer server) throws IOException {
        JSONObject live = read("stubs/live-seed.json");
        for (int i = 0; i < live.optJSONArray("rooms").length(); i++) {
            rooms.put(live.optJSONArray("rooms").optJSONObject(i).optString("roomid"), live.optJSONArray("rooms").optJSONObject(i));
        }
        for (int i = 0; i < live.optJSONArray("records").length(); i++) {
            JSONObject record = live.optJSONArray("records").optJSONObject(i);
            records.put(record.optString("recordid"), record);
        }
        server.createContext("/replay/", ReplayCloudStub::media);
    }

    /**
     * A recording's download package, laid out as a downloaded replay is: c.mp4 (the media), meta.json (template,
     * room, times and the whole meta) and image/<docid>/<page>.jpg (one plain page picture each).
     */
    public static void writeDownload(String recordId, File dir) throws IOException {
        JSONObject record = records.get(recordId);
        try {
            JSONObject room = rooms.get(record.getString("roomid"));
            JSONObject roomInfo = new JSONObject().put("id", room.getString("roomid"));
            for (String key : new String[]{"name", "desc", "barrage", "playPass", "documentDisplayMode"}) {
                roomInfo.put(key, room.opt(key));
            }
            JSONObject meta = new JSONObject();
            for (String key : new String[]{"broadcast", "chatLog", "question", "answer", "pageChange", "draw"}) {
                meta.put(key, record.getJSONArray(key));
            }
            JSONObject datas = new JSONObject().put("template", room.getJSONObject("template")).put("room", roomInfo)
                    .put("startTime", record.getString("startTime")).put("endTime", record.getString("endTime"))
                    .put("meta", meta);
            Files.createDirectories(dir.toPath());
            Files.write(new File(dir, "c.mp4").toPath(), mediaBytes(record.getString("videoid") + ".mp4"));
            Files.write(new File(dir, "meta.json").toPath(),
                    new JSONObject().put("success", true).put("datas", datas).toString().getBytes(StandardCharsets.UTF_8));
            JSONArray pages = record.getJSONArray("pageChange");
            for (int i = 0; i < pages.length(); i++) {
                File image = new File(dir, "image/" + pages.getJSONObject(i).getString("encryptDocId") + "/"
                        + pages.getJSONObject(i).getInt("pageNum") + ".jpg");
                Files.createDirectories(image.getParentFile().toPath());
                BufferedImage page = new BufferedImage(1000, 600, BufferedImage.TYPE_INT_RGB);
                Graphics g = page.getGraphics();
                g.setColor(new Color(0x30 * (i + 1), 0x90, 0xE0));
                g.fillRect(0, 0, 1000, 600);
                ImageIO.write(page, "jpg", image);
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

    private static JSONObject read(String file) throws IOException {
        try {
            return new JSONObject(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
