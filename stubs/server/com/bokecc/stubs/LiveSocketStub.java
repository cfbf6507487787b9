package com.bokecc.stubs;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.ConnectListener;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;

import io.socket.client.IO;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Stand-in for the video cloud's live room socket (not the real service): a socket.io server on 127.0.0.1
 * over TLS (the library always connects with https), one namespace per seeded room plus /replay. A client
 * must bring the session key of a login to its room; it is then authorized, every client of the room gets
 * the room's user count, and a chat message is kept in the room's chat log and sent to the whole room.
 * A viewer's question is kept in the room and sent to the whole room; the teacher's answers (answer(), the
 * teacher's action) go to the whole room, a private one marked so. The teacher's roll calls and votes
 * (startRollcall/startVote/stopVote), practice (publishPractice) and page turns (changePage, kept for the room's history) go to the room; sign-ins and one vote per viewer are kept and counted. The room's teacher takes a viewer's request to speak (连麦) at once: accepts, lists the speakers,
 * answers the viewer's offer, and keeps who is speaking until the viewer hangs up.
 * It makes the socket.io client trust its own certificate, as a device would trust an installed one.
 */
public final class LiveSocketStub {

    private static final String STORE_PASSWORD = "stubstore";
    private static final String STORE_PROPERTY = "bokecc.stub.livesocket.keystore";
    private static int port;
    /** socket session -> [roomid, viewer id, viewer name] */
    private static final Map<UUID, String[]> viewers = new ConcurrentHashMap<UUID, String[]>();
    private static final Map<String, SocketIONamespace> namespaces = new ConcurrentHashMap<String, SocketIONamespace>();
    /** roomid -> questions asked in the room (seeded ones first) */
    private static final Map<String, List<JSONObject>> questions = new ConcurrentHashMap<String, List<JSONObject>>();
    /** roomid -> the teacher's page turns, as the room's history lists them */
    private static final Map<String, List<JSONObject>> pages = new ConcurrentHashMap<String, List<JSONObject>>();
    /** rollcall id -> viewer ids signed in */
    private static final Map<String, List<String>> rollcalls = new ConcurrentHashMap<String, List<String>>();
    /** vote id -> viewer id -> options chosen */
    private static final Map<String, Map<String, List<Integer>>> votes = new ConcurrentHashMap<String, Map<String, List<Integer>>>();
    /** viewer id -> the SDP offer of a viewer speaking with the teacher */
    public static final Map<String, String> speakers = new ConcurrentHashMap<String, String>();
    private static final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor();

    private LiveSocketStub() {
    }

    /**
     * Picks the port, makes the client trust the certificate, and starts the server in the background
     * (clients that come before it is up retry, as the library's socket options say).
     */
    static void start(final Iterable<String> roomIds) throws IOException {
        final File store = keyStore();
        ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        port = probe.getLocalPort();
        probe.close();
        try {
            trust(store);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Configuration config = new Configuration();
                    config.setHostname("127.0.0.1");
                    config.setPort(port);
                    config.setKeyStoreFormat("PKCS12");
                    config.setKeyStore(new FileInputStream(store));
                    config.setKeyStorePassword(STORE_PASSWORD);
                    SocketIOServer server = new SocketIOServer(config);
                    for (String roomId : roomIds) {
                        SocketIONamespace namespace = server.addNamespace("/" + roomId);
                        room(namespace, roomId);
                        speak(namespace, roomId);
                        ask(namespace, roomId);
                        poll(namespace);
                    }
                    server.addNamespace("/replay");
                    server.start();
                } catch (IOException e) {
                    throw new IllegalStateException("直播间socket服务启动失败", e);
                }
            }
        }, "live-socket-stub");
        starter.setDaemon(true);
        starter.start();
    }

    static String address() {
        return "127.0.0.1:" + port;
    }

    /** The server's key and certificate for 127.0.0.1, made once per run by the JDK's keytool. */
    private static File keyStore() throws IOException {
        String made = System.getProperty(STORE_PROPERTY);
        if (made != null && new File(made).exists()) {
            return new File(made);
        }
        File store = new File(Files.createTempDirectory("live-socket").toFile(), "stub.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        System.setProperty(STORE_PROPERTY, store.getPath());
        return store;
    }

    private static void room(final SocketIONamespace namespace, final String roomId) {
        namespace.addConnectListener(new ConnectListener() {
            @Override
            public void onConnect(SocketIOClient client) {
                String[] session = LiveCloudStub.sessions.get(String.valueOf(client.getHandshakeData().getSingleUrlParam("sessionid")));
                if (session == null || !session[0].equals(roomId)) {
                    client.disconnect();
                    return;
                }
                viewers.put(client.getSessionId(), session);
                // sent once the client has its namespace's connect packet (the 1.0.0 client hands events
                // that come before it to listeners with the event name as first argument)
                final SocketIOClient joined = client;
                later.schedule(new Runnable() {
                    @Override
                    public void run() {
                        joined.sendEvent("authorized");
                        namespace.getBroadcastOperations().sendEvent("room_user_count", String.valueOf(count(roomId)));
                    }
                }, 200, TimeUnit.MILLISECONDS);
            }
        });
        namespace.addDisconnectListener(new DisconnectListener() {
            @Override
            public void onDisconnect(SocketIOClient client) {
                if (viewers.remove(client.getSessionId()) != null) {
                    namespace.getBroadcastOperations().sendEvent("room_user_count", String.valueOf(count(roomId)));
                }
            }
        });
        namespace.addEventListener("room_user_count", Object.class, new DataListener<Object>() {
            @Override
            public void onData(SocketIOClient client, Object data, AckRequest ack) {
                client.sendEvent("room_user_count", String.valueOf(count(roomId)));
            }
        });
        namespace.addEventListener("chat_message", String.class, new DataListener<String>() {
            @Override
            public void onData(SocketIOClient client, String msg, AckRequest ack) throws JSONException {
                String[] viewer = viewers.get(client.getSessionId());
                if (viewer == null) {
                    return;
                }
                String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
                String chatId = UUID.randomUUID().toString().replace("-", "");
                LiveCloudStub.chatLog(roomId).add(new JSONObject().put("chatId", chatId).put("userId", viewer[1])
                        .put("userName", viewer[2]).put("content", msg).put("userAvatar", "").put("time", time)
                        .put("userRole", "student"));
                namespace.getBroadcastOperations().sendEvent("chat_message", new JSONObject().put("chatId", chatId)
                        .put("userid", viewer[1]).put("username", viewer[2]).put("msg", msg).put("time", time)
                        .put("userrole", "student").toString());
            }
        });
    }

    /** Questions: kept in the room and sent to the whole room. */
    private static void ask(final SocketIONamespace namespace, final String roomId) {
        namespaces.put(roomId, namespace);
        List<JSONObject> asked = new CopyOnWriteArrayList<JSONObject>();
        JSONArray seeded = LiveCloudStub.room(roomId).optJSONArray("questions");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            asked.add(seeded.optJSONObject(i));
        }
        questions.put(roomId, asked);
        namespace.addEventListener("question", String.class, new DataListener<String>() {
            @Override
            public void onData(SocketIOClient client, String data, AckRequest ack) throws JSONException {
                String[] viewer = viewers.get(client.getSessionId());
                JSONObject value = new JSONObject(data).getJSONObject("value");
                if (viewer == null || !viewer[1].equals(value.getString("userId"))) {
                    return;
                }
                JSONObject question = new JSONObject().put("id", "Q" + (questions.get(roomId).size() + 1))
                        .put("userId", viewer[1]).put("userName", viewer[2]).put("content", value.getString("content"))
                        .put("time", new SimpleDateFormat("HH:mm:ss").format(new Date()));
                questions.get(roomId).add(question);
                namespace.getBroadcastOperations().sendEvent("question", new JSONObject().put("action", "question")
                        .put("time", question.getString("time")).put("value", new JSONObject(question, new String[]{"id", "userId", "userName", "content"})
                                .put("userAvatar", "")).toString());
            }
        });
    }

    /** The teacher answers a question of the room, to the whole room; a private answer is marked so. */
    public static void answer(String roomId, String questionId, String content, boolean isPrivate) throws JSONException {
        JSONObject teacher = LiveCloudStub.room(roomId).getJSONObject("teacher");
        for (JSONObject question : questions.get(roomId)) {
            if (question.getString("id").equals(questionId)) {
                namespaces.get(roomId).getBroadcastOperations().sendEvent("answer", new JSONObject().put("action", "answer")
                        .put("time", new SimpleDateFormat("HH:mm:ss").format(new Date()))
                        .put("value", new JSONObject().put("questionId", questionId).put("content", content)
                                .put("userId", teacher.getString("id")).put("userName", teacher.getString("name"))
                                .put("isPrivate", isPrivate ? 1 : 0).put("userAvatar", "").put("userRole", "publisher")
                                .put("questionUserId", question.getString("userId"))).toString());
            }
        }
    }

    /** The teacher turns the document to a page: the room sees it now, later viewers in the history. */
    public static void changePage(String roomId, String docId, String docName, int page, int totalPage) throws JSONException {
        String url = "http://" + address() + "/doc/" + docId + "/" + page + ".jpg";
        pages(roomId).add(new JSONObject().put("encryptDocId", docId).put("docName", docName).put("pageNum", page)
                .put("docTotalPage", totalPage).put("url", url).put("useSDK", false)
                .put("time", new SimpleDateFormat("HH:mm:ss").format(new Date())));
        namespaces.get(roomId).getBroadcastOperations().sendEvent("page_change", new JSONObject().put("value", new JSONObject()
                .put("docid", docId).put("fileName", docName).put("page", page).put("totalPage", totalPage)
                .put("url", url).put("useSDK", false)).toString());
    }

    static List<JSONObject> pages(String roomId) {
        if (!pages.containsKey(roomId)) {
            pages.putIfAbsent(roomId, new CopyOnWriteArrayList<JSONObject>());
        }
        return pages.get(roomId);
    }

    /** The teacher publishes the room's practice (随堂测); viewers fetch it from the live stand-in. */
    public static void publishPractice(String roomId) throws JSONException {
        namespaces.get(roomId).getBroadcastOperations().sendEvent("practice_publish",
                new JSONObject().put("practiceId", LiveCloudStub.publishPractice(roomId)).toString());
    }

    /** Sign-ins to a roll call and answers to a vote, each from a viewer on the room's socket. */
    private static void poll(SocketIONamespace namespace) {
        namespace.addEventListener("answer_rollcall", String.class, new DataListener<String>() {
            @Override
            public void onData(SocketIOClient client, String data, AckRequest ack) throws JSONException {
                String[] viewer = viewers.get(client.getSessionId());
                List<String> signed = rollcalls.get(new JSONObject(data).getString("rollcallId"));
                if (viewer != null && signed != null && !signed.contains(viewer[1])) {
                    signed.add(viewer[1]);
                }
            }
        });
        namespace.addEventListener("reply_vote", String.class, new DataListener<String>() {
            @Override
            public void onData(SocketIOClient client, String data, AckRequest ack) throws JSONException {
                String[] viewer = viewers.get(client.getSessionId());
                JSONObject reply = new JSONObject(data);
                Map<String, List<Integer>> answers = votes.get(reply.getString("voteId"));
                if (viewer == null || answers == null || answers.containsKey(viewer[1])) {
                    return;
                }
                List<Integer> options = new java.util.ArrayList<Integer>();
                JSONArray many = reply.optJSONArray("voteOption");
                for (int i = 0; many != null && i < many.length(); i++) {
                    options.add(many.getInt(i));
                }
                if (many == null) {
                    options.add(reply.getInt("voteOption"));
                }
                answers.put(viewer[1], options);
            }
        });
    }

    /** The teacher starts a roll call of the given seconds; returns its id. */
    public static String startRollcall(String roomId, int duration) throws JSONException {
        String rollcallId = "R" + (rollcalls.size() + 1);
        rollcalls.put(rollcallId, new CopyOnWriteArrayList<String>());
        namespaces.get(roomId).getBroadcastOperations().sendEvent("start_rollcall", new JSONObject().put("duration", duration)
                .put("rollcallId", rollcallId).put("publisherId", LiveCloudStub.room(roomId).getJSONObject("teacher").getString("id")).toString());
        return rollcallId;
    }

    /** Viewer ids signed in to a roll call. */
    public static List<String> signedIn(String rollcallId) {
        return rollcalls.get(rollcallId);
    }

    /** The teacher starts a vote (答题卡) with that many options; returns its id. */
    public static String startVote(String roomId, int voteCount, int voteType) throws JSONException {
        String voteId = "VT" + (votes.size() + 1);
        votes.put(voteId, new ConcurrentHashMap<String, List<Integer>>());
        namespaces.get(roomId).getBroadcastOperations().sendEvent("start_vote", new JSONObject().put("voteCount", voteCount)
                .put("voteType", voteType).put("voteId", voteId)
                .put("publisherId", LiveCloudStub.room(roomId).getJSONObject("teacher").getString("id")).toString());
        return voteId;
    }

    /** Viewers who answered a vote. */
    public static int answered(String voteId) {
        return votes.get(voteId).size();
    }

    /** The teacher stops a vote and sends the room how many viewers chose each option. */
    public static void stopVote(String roomId, String voteId, int voteCount) throws JSONException {
        int[] counts = new int[voteCount];
        for (List<Integer> options : votes.get(voteId).values()) {
            for (int option : options) {
                if (option >= 0 && option < voteCount) {
                    counts[option]++;
                }
            }
        }
        JSONArray statistics = new JSONArray();
        for (int i = 0; i < voteCount; i++) {
            statistics.put(new JSONObject().put("option", i).put("count", counts[i]));
        }
        SocketIONamespace namespace = namespaces.get(roomId);
        namespace.getBroadcastOperations().sendEvent("stop_vote", new JSONObject().put("voteId", voteId).toString());
        namespace.getBroadcastOperations().sendEvent("vote_result", new JSONObject().put("voteId", voteId)
                .put("answerCount", votes.get(voteId).size()).put("statistics", statistics).toString());
    }

    /** The teacher's side of 连麦: accept a request, answer an offer, end on hang-up. */
    private static void speak(final SocketIONamespace namespace, final String roomId) {
        namespace.addEventListener("request_speak", String.class, new DataListener<String>() {
            @Override
            public void onData(SocketIOClient client, String data, AckRequest ack) throws JSONException {
                JSONObject teacher = LiveCloudStub.room(roomId).optJSONObject("teacher");
                JSONObject request = new JSONObject(data);
                if (teacher == null || !viewers.containsKey(client.getSessionId())) {
                    return;
                }
                speakers.put(request.getString("viewerId"), "");
                client.sendEvent("accept_speak", new JSONObject().put("videosize", "640x480").toString());
                client.sendEvent("speak_peer_list", new JSONArray()
                        .put(new JSONObject().put("id", teacher.getString("id")).put("name", teacher.getString("name"))
                                .put("role", "publisher").put("isMainSpeaker", true))
                        .put(new JSONObject().put("id", request.getString("viewerId")).put("name", request.getString("viewerName"))
                                .put("role", "student").put("isMainSpeaker", false)).toString());
            }
        });
        namespace.addEventListener("speak_message", String.class, new DataListener<String>() {
            @Override
            public void onData(SocketIOClient client, String data, AckRequest ack) throws JSONException {
                JSONObject message = new JSONObject(data);
                JSONObject teacher = LiveCloudStub.room(roomId).optJSONObject("teacher");
                if (!"offer".equals(message.optString("event")) || teacher == null
                        || !speakers.containsKey(message.getString("fromid"))) {
                    return;
                }
                speakers.put(message.getString("fromid"), new JSONObject(message.getString("data")).getString("sdp"));
                String answer = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=" + teacher.getString("name") + "\r\nt=0 0\r\n";
                client.sendEvent("speak_message", new JSONObject().put("event", "answer").put("fromid", teacher.getString("id"))
                        .put("fromname", teacher.getString("name")).put("fromrole", "publisher").put("toid", message.getString("fromid"))
                        .put("data", new JSONObject().put("sdp", answer).toString()).toString());
            }
        });
        namespace.addEventListener("hangup_interaction", String.class, new DataListener<String>() {
            @Override
            public void onData(SocketIOClient client, String data, AckRequest ack) throws JSONException {
                String viewerId = new JSONObject(data).getString("viewerId");
                if (speakers.remove(viewerId) != null) {
                    namespace.getBroadcastOperations().sendEvent("speak_disconnect", client,
                            new JSONObject().put("disconnectid", viewerId).toString());
                }
            }
        });
    }

    /** Viewers of the room on its socket now. */
    private static int count(String roomId) {
        int count = 0;
        for (String[] viewer : viewers.values()) {
            if (viewer[0].equals(roomId)) {
                count++;
            }
        }
        return count;
    }

    /** The socket.io client's connections trust this server's own certificate. */
    private static void trust(File store) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(store);
        try {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        X509TrustManager trustManager = (X509TrustManager) factory.getTrustManagers()[0];
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new javax.net.ssl.TrustManager[]{trustManager}, null);
        OkHttpClient client = new OkHttpClient.Builder().sslSocketFactory(context.getSocketFactory(), trustManager).build();
        IO.setDefaultOkHttpWebSocketFactory(client);
        IO.setDefaultOkHttpCallFactory(client);
    }
}
