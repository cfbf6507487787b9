package com.bokecc.stubs;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.ConnectListener;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the video cloud's live room socket (not the real service): a socket.io server on 127.0.0.1 with
 * one namespace per room of stubs/live-seed.json. A viewer joins with the session key of its login (the room hears
 * the new online count, as on a leave); the server
 * keeps each room's chat, questions, answers, broadcasts, pages, draws and interactions, relays what viewers send
 * (built from the sender's session) and computes vote results and lottery winners from the replies. The teacher's
 * side is the static calls below. Payloads go out as JSON strings, as the library reads them.
 * The room's pusher address is https (the library's fixed scheme); the socket client's OkHttp factories set here
 * reach this plain loopback server for it, as AppCore.resolveUrl does for the HTTP addresses.
 */
public final class LiveRoomServer {

    /** One room's state. */
    public static final class Room {
        final String id;
        final Map<String, SocketIOClient> viewers = new ConcurrentHashMap<String, SocketIOClient>();
        final Map<String, String> names = new ConcurrentHashMap<String, String>();
        final List<JSONObject> chatLog = Collections.synchronizedList(new ArrayList<JSONObject>());
        final List<JSONObject> questions = Collections.synchronizedList(new ArrayList<JSONObject>());
        final List<JSONObject> answers = Collections.synchronizedList(new ArrayList<JSONObject>());
        final List<JSONObject> broadcasts = Collections.synchronizedList(new ArrayList<JSONObject>());
        final List<JSONObject> pageChanges = Collections.synchronizedList(new ArrayList<JSONObject>());
        final List<Object> draws = Collections.synchronizedList(new ArrayList<Object>());
        /** rollcall id -> viewer ids who answered; vote id -> viewer id -> options */
        public final Map<String, List<String>> rollcalls = new ConcurrentHashMap<String, List<String>>();
        public final Map<String, Map<String, Object>> votes = new ConcurrentHashMap<String, Map<String, Object>>();
        /** viewer ids asking to speak, in order */
        public final List<String> speakRequests = Collections.synchronizedList(new ArrayList<String>());
        /** viewer ids in a call with the teacher (their offer answered) */
        public final java.util.Set<String> speaking = java.util.Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
        SocketIONamespace namespace;

        Room(String id) {
            this.id = id;
        }

        public int viewerCount() {
            return viewers.size();
        }
    }

    static final Map<String, Room> rooms = new ConcurrentHashMap<String, Room>();
    private static SocketIOServer server;
    private static final java.util.concurrent.ScheduledExecutorService later = java.util.concurrent.Executors.newSingleThreadScheduledExecutor();
    private static int port;

    private LiveRoomServer() {
    }

    /** Starts the server (once) with a namespace per room and returns its host:port. */
    static synchronized String start(Iterable<String> roomIds) throws IOException {
        if (server == null) {
            ServerSocket probe = new ServerSocket(0);
            port = probe.getLocalPort();
            probe.close();
            Configuration config = new Configuration();
            config.setHostname("127.0.0.1");
            config.setPort(port);
            // netty takes this JVM for Android (java.vm.name) and would compress with a zlib it lacks here
            config.setHttpCompression(false);
            config.setWebsocketCompression(false);
            server = new SocketIOServer(config);
            for (String id : roomIds) {
                Room room = new Room(id);
                rooms.put(id, room);
                room.namespace = server.addNamespace("/" + id);
                listen(room);
            }
            server.start();
            final String pusher = "127.0.0.1:" + port;
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    if (request.url().isHttps() && pusher.equals(request.url().host() + ":" + request.url().port())) {
                        request = request.newBuilder().url(request.url().newBuilder().scheme("http").build()).build();
                    }
                    return chain.proceed(request);
                }
            }).build();
            IO.setDefaultOkHttpCallFactory(client);
            IO.setDefaultOkHttpWebSocketFactory(client);
        }
        return "127.0.0.1:" + port;
    }

    public static Room room(String roomId) {
        return rooms.get(roomId);
    }

    private static String time() {
        return new java.text.SimpleDateFormat("HH:mm:ss").format(new java.util.Date());
    }

    private static void on(Room room, String event, final Handler handler) {
        room.namespace.addEventListener(event, String.class, new DataListener<String>() {
            @Override
            public void onData(SocketIOClient client, String data, AckRequest ack) throws Exception {
                handler.handle(client, client.get("viewerId"), data);
            }
        });
    }

    private interface Handler {
        void handle(SocketIOClient client, String viewerId, String data) throws Exception;
    }

    private static void listen(final Room room) {
        room.namespace.addConnectListener(new ConnectListener() {
            @Override
            public void onConnect(final SocketIOClient client) {
                String session = LiveCloudStub.sessions.get(String.valueOf(client.getHandshakeData().getSingleUrlParam("sessionid")));
                if (session == null || !session.startsWith(room.id + "/")) {
                    client.disconnect();
                    return;
                }
                String viewerId = session.substring(room.id.length() + 1);
                client.set("viewerId", viewerId);
                room.viewers.put(viewerId, client);
                room.names.put(viewerId, LiveCloudStub.sessionNames.get(client.getHandshakeData().getSingleUrlParam("sessionid")));
                // the server answers once the namespace's connect has reached the client (the 1.x client hands events
                // that arrive before it on with the event name as first argument)
                later.schedule(new Runnable() {
                    @Override
                    public void run() {
                        client.sendEvent("authorized");
                        toAll(room, "room_user_count", room.viewers.size());
                    }
                }, 200, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
        });
        room.namespace.addDisconnectListener(new DisconnectListener() {
            @Override
            public void onDisconnect(SocketIOClient client) {
                String viewerId = client.get("viewerId");
                if (viewerId != null && room.viewers.get(viewerId) == client) {
                    room.viewers.remove(viewerId);
                    toAll(room, "room_user_count", room.viewers.size());
                }
            }
        });
        on(room, "room_user_count", new Handler() {
            @Override
            public void handle(SocketIOClient client, String viewerId, String data) {
                client.sendEvent("room_user_count", String.valueOf(room.viewers.size()));
            }
        });
        on(room, "chat_message", new Handler() {
            @Override
            public void handle(SocketIOClient client, String viewerId, String data) throws JSONException {
                JSONObject msg = new JSONObject().put("userid", viewerId).put("username", room.names.get(viewerId))
                        .put("msg", data).put("time", time()).put("userrole", "student")
                        .put("chatId", String.valueOf(room.chatLog.size() + 1));
                room.chatLog.add(new JSONObject().put("userId", viewerId).put("userName", room.names.get(viewerId))
                        .put("content", data).put("userAvatar", "").put("time", msg.getString("time")).put("userRole", "student"));
                room.namespace.getBroadcastOperations().sendEvent("chat_message", msg.toString());
            }
        });
        on(room, "private_chat", new Handler() {
            @Override
            public void handle(SocketIOClient client, String viewerId, String data) throws JSONException {
                JSONObject msg = new JSONObject(data).put("fromuserid", viewerId).put("fromusername", room.names.get(viewerId));
                String to = msg.getString("touserid");
                msg.put("tousername", room.names.containsKey(to) ? room.names.get(to) : "老师");
                SocketIOClient target = room.viewers.get(to);
                if (target != null) {
                    target.sendEvent("private_chat", msg.toString());
                }
                client.sendEvent("private_chat_self", msg.toString());
            }
        });
        on(room, "question", new Handler() {
            @Override
            public void handle(SocketIOClient client, String viewerId, String data) throws JSONException {
                JSONObject value = new JSONObject(data).getJSONObject("value");
                String id = "Q" + (room.questions.size() + 1);
                room.questions.add(new JSONObject().put("encryptId", id).put("time", room.questions.size())
                        .put("content", value.getString("content")).put("questionUserId", viewerId)
                        .put("questionUserName", room.names.get(viewerId)).put("questionUserAvatar", ""));
                JSONObject question = new JSONObject().put("action", "question").put("time", time())
                        .put("value", new JSONObject().put("id", id).put("content", value.getString("content"))
                                .put("userId", viewerId).put("userName", room.names.get(viewerId)).put("userAvatar", ""));
                room.namespace.getBroadcastOperations().sendEvent("question", question.toString());
            }
        });
        on(room, "answer_rollcall", new Handler() {
            @Override
            public void handle(SocketIOClient client, String viewerId, String data) throws JSONException {
                List<String> answered = room.rollcalls.get(new JSONObject(data).getString("rollcallId"));
                if (answered != null) {
                    answered.add(viewerId);
                }
            }
        });
        on(room, "reply_vote", new Handler() {
            @Override
            public void handle(SocketIOClient client, String viewerId, String data) throws JSONException {
                JSONObject reply = new JSONObject(data);
                Map<String, Object> replies = room.votes.get(reply.getString("voteId"));
                if (replies != null) {
                    replies.put(viewerId, reply.get("voteOption"));
                }
            }
        });
        on(room, "request_speak", new Handler() {
            @Override
            public void handle(SocketIOClient client, String viewerId, String data) {
                room.speakRequests.add(viewerId);
            }
        });
        on(room, "cancel_request_speak", new Handler() {
            @Override
            public void handle(SocketIOClient client, String viewerId, String data) {
                room.speakRequests.remove(viewerId);
            }
        });
        on(room, "hangup_interaction", new Handler() {
            @Override
            public void handle(SocketIOClient client, String viewerId, String data) throws JSONException {
                room.speakRequests.remove(viewerId);
                room.speaking.remove(viewerId);
                client.sendEvent("speak_disconnect", new JSONObject().put("disconnectid", viewerId).toString());
            }
        });
        on(room, "speak_message", new Handler() {
            @Override
            public void handle(SocketIOClient client, String viewerId, String data) throws JSONException {
                JSONObject message = new JSONObject(data);
                if ("offer".equals(message.optString("event"))) {
                    // the teacher's side takes the offer and answers with its own description
                    String sdp = new JSONObject(message.getString("data")).getString("sdp");
                    room.speaking.add(viewerId);
                    client.sendEvent("speak_message", new JSONObject().put("event", "answer").put("fromid", "teacher")
                            .put("data", new JSONObject().put("sdp", sdp.replace("a=setup:actpass", "a=setup:active")).toString()).toString());
                }
            }
        });
    }

    /** Sends an event with a JSON payload (as a string) to every viewer of the room. */
    static void toAll(Room room, String event, Object payload) {
        room.namespace.getBroadcastOperations().sendEvent(event, payload.toString());
    }

    // ---------------- the teacher's side ----------------

    public static void announce(String roomId, String text) throws JSONException {
        toAll(rooms.get(roomId), "announcement", new JSONObject().put("action", text == null ? "remove" : "release")
                .put("announcement", text == null ? "" : text));
    }

    public static void broadcast(String roomId, String content) throws JSONException {
        Room room = rooms.get(roomId);
        room.broadcasts.add(new JSONObject().put("content", content).put("time", room.broadcasts.size()));
        toAll(room, "broadcast_msg", new JSONObject().put("value", new JSONObject().put("content", content).toString()));
    }

    public static void kickOut(String roomId, String viewerId) throws JSONException {
        SocketIOClient client = rooms.get(roomId).viewers.get(viewerId);
        client.sendEvent("kick_out", new JSONObject().put("kick_out_type", "1").toString());
    }

    /** Answers a question of the room; a private answer goes only to the one who asked. */
    public static void answer(String roomId, String questionId, String content, boolean isPrivate) throws JSONException {
        Room room = rooms.get(roomId);
        String asker = null;
        synchronized (room.questions) {
            for (JSONObject q : room.questions) {
                if (q.getString("encryptId").equals(questionId)) {
                    asker = q.getString("questionUserId");
                }
            }
        }
        room.answers.add(new JSONObject().put("isPrivate", isPrivate ? 1 : 0).put("encryptId", questionId)
                .put("time", room.answers.size()).put("content", content).put("answerUserId", "teacher")
                .put("answerUserName", "老师").put("answerUserAvatar", "").put("answerUserRole", "publisher"));
        JSONObject answer = new JSONObject().put("action", "answer").put("time", time())
                .put("value", new JSONObject().put("questionId", questionId).put("content", content).put("userId", "teacher")
                        .put("userName", "老师").put("isPrivate", isPrivate ? 1 : 0).put("userAvatar", "")
                        .put("userRole", "publisher").put("questionUserId", asker));
        if (isPrivate) {
            SocketIOClient client = room.viewers.get(asker);
            if (client != null) {
                client.sendEvent("answer", answer.toString());
            }
        } else {
            toAll(room, "answer", answer);
        }
    }

    public static void privateChat(String roomId, String toViewerId, String msg) throws JSONException {
        rooms.get(roomId).viewers.get(toViewerId).sendEvent("private_chat", new JSONObject().put("fromuserid", "teacher")
                .put("fromusername", "老师").put("fromuserrole", "publisher").put("touserid", toViewerId)
                .put("msg", msg).put("time", time()).toString());
    }

    public static String startRollcall(String roomId, int duration) throws JSONException {
        Room room = rooms.get(roomId);
        String id = "RC" + (room.rollcalls.size() + 1);
        room.rollcalls.put(id, Collections.synchronizedList(new ArrayList<String>()));
        toAll(room, "start_rollcall", new JSONObject().put("duration", duration).put("rollcallId", id).put("publisherId", "teacher"));
        return id;
    }

    public static String startVote(String roomId, int count, int type) throws JSONException {
        Room room = rooms.get(roomId);
        String id = "VOTE" + (room.votes.size() + 1);
        room.votes.put(id, new LinkedHashMap<String, Object>());
        toAll(room, "start_vote", new JSONObject().put("voteCount", count).put("voteType", type).put("voteId", id).put("publisherId", "teacher"));
        return id;
    }

    /** Ends a vote and sends its result: how many chose each option. */
    public static void stopVote(String roomId, String voteId, int count) throws JSONException {
        Room room = rooms.get(roomId);
        int[] counts = new int[count];
        for (Object option : room.votes.get(voteId).values()) {
            if (option instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) option).length(); i++) {
                    counts[((JSONArray) option).getInt(i)]++;
                }
            } else {
                counts[((Number) option).intValue()]++;
            }
        }
        JSONArray statis = new JSONArray();
        for (int i = 0; i < count; i++) {
            statis.put(new JSONObject().put("option", i).put("count", counts[i]));
        }
        toAll(room, "stop_vote", "{}");
        toAll(room, "vote_result", new JSONObject().put("voteId", voteId).put("voteCount", count)
                .put("answerCount", room.votes.get(voteId).size()).put("statisics", statis));
    }

    /** Starts a lottery and draws the first viewer who joined the room as its winner. */
    public static String lottery(String roomId) throws JSONException {
        Room room = rooms.get(roomId);
        String id = "LOT" + UUID.randomUUID().toString().substring(0, 8);
        toAll(room, "start_lottery", new JSONObject().put("lotteryId", id));
        String winner = room.viewers.keySet().iterator().next();
        toAll(room, "win_lottery", new JSONObject().put("remainNum", 0).put("lotteryCode", id.substring(3))
                .put("viewerId", winner).put("viewerName", room.names.get(winner)).put("lotteryId", id));
        return winner;
    }

    public static void sendPrize(String roomId, String viewerId, int type) throws JSONException {
        Room room = rooms.get(roomId);
        toAll(room, "prize_send", new JSONObject().put("viewerId", viewerId).put("viewerName", room.names.get(viewerId)).put("type", type));
    }

    public static void changePage(String roomId, String docId, String fileName, int page, int totalPage) throws JSONException {
        Room room = rooms.get(roomId);
        JSONObject value = new JSONObject().put("docid", docId).put("fileName", fileName).put("page", page)
                .put("totalPage", totalPage).put("url", "https://image.livecloud.example/doc/" + docId + "/" + page + ".jpg")
                .put("useSDK", false);
        room.pageChanges.add(new JSONObject().put("encryptDocId", docId).put("docName", fileName).put("pageNum", page)
                .put("docTotalPage", totalPage).put("url", value.getString("url")).put("useSDK", false).put("time", room.pageChanges.size()));
        toAll(room, "page_change", new JSONObject().put("value", value));
    }

    public static void draw(String roomId, JSONObject stroke) {
        Room room = rooms.get(roomId);
        room.draws.add(stroke);
        toAll(room, "draw", stroke);
    }

    public static void publishPractice(String roomId, String practiceId) throws JSONException {
        LiveCloudStub.publishedPractice.put(roomId, practiceId);
        toAll(rooms.get(roomId), "practice_publish", new JSONObject().put("practiceId", practiceId));
    }

    public static void stopPractice(String roomId, String practiceId) throws JSONException {
        LiveCloudStub.publishedPractice.remove(roomId);
        toAll(rooms.get(roomId), "practice_stop", new JSONObject().put("practiceId", practiceId));
    }

    public static void publishQuestionnaire(String roomId, String questionnaireId) throws JSONException {
        toAll(rooms.get(roomId), "questionnaire_publish", new JSONObject().put("questionnaireId", questionnaireId));
    }

    public static void questionnaireStatis(String roomId, String questionnaireId) throws JSONException {
        toAll(rooms.get(roomId), "questionnaire_publish_statis", new JSONObject().put("questionnaireId", questionnaireId));
    }

    /** Accepts the viewer's request to speak: tells it the video size and the teacher as the peer to call. */
    public static void acceptSpeak(String roomId, String viewerId) throws JSONException {
        SocketIOClient client = rooms.get(roomId).viewers.get(viewerId);
        client.sendEvent("accept_speak", new JSONObject().put("videosize", "640x480").toString());
        client.sendEvent("speak_peer_list", new JSONArray().put(new JSONObject().put("id", "teacher").put("name", "老师")
                .put("role", "publisher").put("isMainSpeaker", true)).toString());
    }

    /** Id of the room's latest question with this content. */
    public static String questionId(String roomId, String content) throws JSONException {
        String id = null;
        synchronized (rooms.get(roomId).questions) {
            for (JSONObject q : rooms.get(roomId).questions) {
                id = q.getString("content").equals(content) ? q.getString("encryptId") : id;
            }
        }
        return id;
    }

    /** Another viewer of a room, outside the app: logs in like the app, joins the room socket and keeps what it receives ("event payload"). */
    public static final class OtherViewer {
        public final String id;
        public final java.util.concurrent.BlockingQueue<String> received = new java.util.concurrent.LinkedBlockingQueue<String>();
        final Socket socket;

        OtherViewer(String id, Socket socket) {
            this.id = id;
            this.socket = socket;
        }

        public void send(String event, String payload) {
            socket.emit(event, payload);
        }

        public void leave() {
            socket.disconnect();
        }
    }

    public static OtherViewer join(String roomId, String name) throws Exception {
        Map<String, String> q = new java.util.HashMap<String, String>();
        q.put("roomid", roomId);
        q.put("userid", "2");
        q.put("viewername", name);
        q.put("viewertoken", LiveCloudStub.viewerToken());
        JSONObject datas = new JSONObject(LiveCloudStub.login(q)).getJSONObject("datas");
        IO.Options options = new IO.Options();
        options.forceNew = true;
        Socket socket = IO.socket("https://127.0.0.1:" + port + "/" + roomId + "?sessionid=" + datas.getJSONObject("viewer").getString("key"), options);
        final OtherViewer viewer = new OtherViewer(datas.getJSONObject("viewer").getString("id"), socket);
        final java.util.concurrent.CountDownLatch authorized = new java.util.concurrent.CountDownLatch(1);
        for (final String event : new String[]{"chat_message", "private_chat", "private_chat_self", "question", "answer", "authorized"}) {
            socket.on(event, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    viewer.received.add(event + " " + (args.length > 0 ? args[0] : ""));
                    if ("authorized".equals(event)) {
                        authorized.countDown();
                    }
                }
            });
        }
        socket.connect();
        if (!authorized.await(10, java.util.concurrent.TimeUnit.SECONDS)) {
            throw new IOException("room socket not joined");
        }
        return viewer;
    }

    /** The room's history as the view info reports it. */
    static JSONObject meta(String roomId, boolean publishing) throws JSONException {
        Room room = rooms.get(roomId);
        return new JSONObject().put("isPublishing", publishing ? "1" : "0")
                .put("pageChange", new JSONArray(room.pageChanges)).put("animation", new JSONArray())
                .put("draw", new JSONArray(room.draws)).put("broadcast", new JSONArray(room.broadcasts))
                .put("question", new JSONArray(room.questions)).put("answer", new JSONArray(room.answers))
                .put("chatLog", new JSONArray(room.chatLog));
    }
}
