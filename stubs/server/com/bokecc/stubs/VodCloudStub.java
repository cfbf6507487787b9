package com.bokecc.stubs;

import com.bokecc.sdk.mobile.live.util.Md5Encrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the video cloud's VOD side (not the real service): server time, signed play info, media
 * addresses, pre-roll/pause ads and the play statistics. It keeps accounts (user id and signing key),
 * videos and ads, and answers from them and the request; statistics it receives are kept in order.
 */
public final class VodCloudStub {

    private static final Map<String, String> keys = new ConcurrentHashMap<String, String>();
    private static final Map<String, Video> videos = new ConcurrentHashMap<String, Video>();
    private static final List<String> statistics = new CopyOnWriteArrayList<String>();
    private static String address;

    private VodCloudStub() {
    }

    static final class Video {
        final String userId;
        final String title;
        final int status;
        final int[] videoQualities;
        final int[] audioQualities;
        final String subtitleName;
        int adId;
        int adSeconds;
        int skipSeconds;
        String adClickUrl;

        Video(String userId, String title, int status, int[] videoQualities, int[] audioQualities, String subtitleName) {
            this.userId = userId;
            this.title = title;
            this.status = status;
            this.videoQualities = videoQualities;
            this.audioQualities = audioQualities;
            this.subtitleName = subtitleName;
        }
    }

    static void register(HttpServer server) {
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/servlet/app/time", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                LiveCloudStub.reply(exchange, 200, String.valueOf(System.currentTimeMillis()));
            }
        });
        server.createContext("/servlet/app/playinfo", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                LiveCloudStub.reply(exchange, 200, playInfo(exchange.getRequestURI().getRawQuery()));
            }
        });
        server.createContext("/servlet/mobile/adloader", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                LiveCloudStub.reply(exchange, 200, ad(LiveCloudStub.query(exchange.getRequestURI().getRawQuery())));
            }
        });
        com.sun.net.httpserver.HttpHandler statistic = new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                statistics.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getRawQuery());
                LiveCloudStub.reply(exchange, 200, "ok");
            }
        };
        for (String path : new String[] {"/flash/playaction", "/flash/firstbufferfull", "/playlog.php", "/flash/playlog"}) {
            server.createContext(path, statistic);
        }
        server.createContext("/media/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String[] parts = exchange.getRequestURI().getPath().split("/");
                LiveCloudStub.reply(exchange, parts.length > 2 && videos.containsKey(parts[2]) ? 200 : 404, "");
            }
        });
    }

    public static void addAccount(String userId, String signingKey) {
        keys.put(userId, signingKey);
    }

    /** status 0 plays, 6 is a deleted video. */
    public static void addVideo(String userId, String videoId, String title, int status, int[] videoQualities,
            int[] audioQualities, String subtitleName) {
        videos.put(videoId, new Video(userId, title, status, videoQualities, audioQualities, subtitleName));
    }

    public static void setAd(String videoId, int adId, int adSeconds, int skipSeconds, String clickUrl) {
        Video video = videos.get(videoId);
        video.adId = adId;
        video.adSeconds = adSeconds;
        video.skipSeconds = skipSeconds;
        video.adClickUrl = clickUrl;
    }

    /** Statistics received so far, each as path?query. */
    public static List<String> statistics() {
        return Collections.unmodifiableList(new ArrayList<String>(statistics));
    }

    /** The request is signed: hash = upper-case md5(query before "&hash=" + "&salt=" + the user's key). */
    private static String playInfo(String rawQuery) {
        JSONObject response = new JSONObject();
        try {
            Map<String, String> q = LiveCloudStub.query(rawQuery);
            Video video = videos.get(q.get("videoid"));
            String key = keys.get(q.get("userid"));
            int hashAt = rawQuery == null ? -1 : rawQuery.lastIndexOf("&hash=");
            boolean signed = key != null && hashAt > 0
                    && Md5Encrypt.md5(rawQuery.substring(0, hashAt) + "&salt=" + key).toUpperCase().equals(q.get("hash"));
            if (!signed || video == null || !video.userId.equals(q.get("userid"))) {
                response.put("result", 0);
                response.put("errormsg", !signed ? "sign error" : "video not found");
                return new JSONObject().put("response", response).toString();
            }
            response.put("result", 1);
            response.put("upid", Md5Encrypt.md5(q.get("videoid") + q.get("time")));
            response.put("defaultquality", video.videoQualities.length > 0 ? video.videoQualities[0] : 0);
            response.put("video", new JSONObject().put("title", video.title).put("status", video.status)
                    .put("statusinfo", video.status == 0 ? "" : "video status " + video.status)
                    .put("questions", new JSONArray()));
            String mediaType = q.get("mediatype");
            JSONArray qualities = new JSONArray();
            if (!"2".equals(mediaType)) {
                addQualities(qualities, q.get("videoid"), video.videoQualities, "1");
            }
            if ("2".equals(mediaType) || "3".equals(mediaType)) {
                addQualities(qualities, q.get("videoid"), video.audioQualities, "2");
            }
            response.put("qualities", qualities);
            if (video.subtitleName != null) {
                response.put("subtitle", new JSONObject().put("subtitleName", video.subtitleName).put("sort", 1)
                        .put("url", address + "/subtitle/" + q.get("videoid") + ".srt").put("font", "").put("size", 16)
                        .put("color", "#FFFFFF").put("surroundColor", "#000000").put("bottom", 0.1).put("code", "zh"));
            }
            return new JSONObject().put("response", response).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    private static void addQualities(JSONArray qualities, String videoId, int[] values, String mediaType) throws Exception {
        for (int quality : values) {
            String extension = "2".equals(mediaType) ? ".m4a" : ".mp4";
            JSONObject copy = new JSONObject().put("playurl", address + "/media/" + videoId + "/" + quality + extension + "?q=" + quality)
                    .put("priority", 1);
            qualities.put(new JSONObject().put("quality", quality).put("mediatype", mediaType)
                    .put("desp", quality >= 20 ? "高清" : "清晰").put("copies", new JSONArray().put(copy)));
        }
    }

    /** type 1 is the pre-roll (a video), type 2 the pause ad (a picture); only the video's owner gets its ad. */
    private static String ad(Map<String, String> q) {
        try {
            Video video = videos.get(q.get("vid"));
            JSONObject response = new JSONObject();
            if (video == null || video.adId == 0 || !video.userId.equals(q.get("uid"))) {
                response.put("result", 0).put("err", video == null ? 1 : 2);
                return new JSONObject().put("response", response).toString();
            }
            String material = address + "/ads/" + video.adId + ("2".equals(q.get("type")) ? ".jpg" : ".mp4");
            JSONObject ad = new JSONObject().put("material", material).put("clickurl", video.adClickUrl).put("materialid", video.adId * 10);
            response.put("result", 1).put("adid", video.adId).put("time", video.adSeconds).put("canclick", 1)
                    .put("canskip", video.skipSeconds > 0 ? 1 : 0).put("skiptime", video.skipSeconds)
                    .put("ad", new JSONArray().put(ad.toString()));
            return new JSONObject().put("response", response).toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
