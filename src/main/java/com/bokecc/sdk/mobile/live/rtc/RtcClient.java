/*
 * Runs the viewer side of a WebRTC speak session and carries its signaling over a Socket.IO
 * socket. startRtcConnect builds a peer connection factory and a local audio stream, adding camera
 * video for AUDIOVIDEO, then starts a 60-second apply timer and emits request_speak. onAcceptSpeak
 * answers the host's acceptance with speak_enter. onSpeakPeerList starts a 30-second connect
 * timeout and sends an offer to the main host. onSpeakMessage applies the answer and ICE
 * candidates, buffering candidates that arrive before the answer. Negotiation and release are
 * queued on one single-thread executor so they run in order, and every teardown path ends in
 * releaseResources on that executor.
 */
package com.bokecc.sdk.mobile.live.rtc;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import com.bokecc.sdk.mobile.live.logging.LogHelper;
import com.bokecc.sdk.mobile.live.pojo.Viewer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class RtcClient {
    private final String TAG = "rtcclient";

    /**
     * The type string is sent as "type" in request_speak and in the offer message; only AUDIOVIDEO
     * opens the camera and renders remote video, and VIDEO matches neither branch in
     * onSpeakPeerList, so it never creates an offer.
     */
    public enum RtcConnectType {
        AUDIO("audio"), VIDEO("video"), AUDIOVIDEO("audiovideo");
        private RtcConnectType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        private String type;
    }

    /**
     * Static, so the flag is shared by every instance; startApplyTimer sets it, the disconnect
     * paths clear it, and dispose reads it to decide whether to also emit hangup_interaction.
     */
    public static boolean isSpeaking = false;
    private boolean allowSpeak;
    /**
     * Taken from the first supported camera format in initLocalVideo and not reset by
     * startRtcConnect, so an audio-only session reports the previous video size, or 0x0 if no
     * video session ran yet.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * One Timer runs both the apply task and the connect-timeout task; it is created lazily and
     * recreated after destroy nulls it.
     */
    private Timer timer;
    private VideoCapturerAndroid videoCapturer;
    private Socket signaling;
    private Context context;
    private Viewer viewer;
    private PeerConnectionFactory peerConnectionFactory;
    private SurfaceViewRenderer localView;
    private SurfaceViewRenderer remoteView;
    private RtcConnectType connectType;
    private VideoSource localVideoSource;

    private VideoRenderer localRenderer;
    private VideoRenderer remoteRenderer;

    /**
     * Filled only once per instance, on the executor, by initPeerOptions; if the constructor
     * returned early because a view was null, these lists stay empty.
     */
    private LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<PeerConnection.IceServer>();
    private MediaConstraints peerConstraints = new MediaConstraints();
    private MediaConstraints audioConstraints = new MediaConstraints();

    private MediaStream remoteStream;
    private MediaConstraints sdpMediaConstraints;
    private PeerConnection peerConnection;
    
    private TimerTask applyTimerTask;
    private TimerTask connectTimeoutTask;

    /**
     * Set by updatePeerInfo; peerId is the "toid" of every outgoing offer and candidate and is
     * matched in onSpeakDisconnect.
     */
    private String peerId;
    private String peerName;
    private String peerRole;

    /**
     * A single thread, so tasks run strictly in submission order; awaitPendingRelease relies on
     * this.
     */
    private ScheduledExecutorService executor;

    private MediaStream localStream;
    private AudioSource localAudioSource;
    private AudioTrack localAudioTrack;
    private VideoTrack localVideoTrack;

    MediaConstraints mediaConstraints = new MediaConstraints();
    private RtcClientListener listener;

    /**
     * Each callback is invoked directly on the thread that triggers it, which may be the caller of
     * startRtcConnect, the signaling callback thread, the executor or the Timer thread.
     */
    public interface RtcClientListener {
        void onCameraOpen(int videoWidth, int videoHeight);

        void onAllowSpeakStatus(boolean isAllow);

        void onSpeakError(Exception e);

        void onDisconnectSpeak();

        void onEnterSpeak(String videosize);
    }

    /**
     * The executor is created before the view check so that release and await calls still have a
     * thread to run on; initPeerOptions only queues its work.
     */
    public RtcClient(Context cxt, RtcClientListener listener, Socket signaling, Viewer viewer,
                     SurfaceViewRenderer localView, SurfaceViewRenderer remoteView) {
        this.signaling = signaling;
        this.listener = listener;
        this.viewer = viewer;
        this.context = cxt;
        this.localView = localView;
        this.remoteView = remoteView;
        executor = Executors.newSingleThreadScheduledExecutor();
        if (localView == null || remoteView == null) {
            return;
        }
        initPeerOptions();
    }

    /**
     * Two message shapes exist: a relayed message that carries "data" identifies its sender with
     * from* keys, and a plain peer-list entry uses id/name/role; a missing key throws
     * JSONException to the caller.
     */
    private void updatePeerInfo(JSONObject object) throws JSONException {
        Log.d("rtcclient", object.toString());
        if (object.has("data")) {
            peerId = object.getString("fromid");
            peerName = object.getString("fromname");
            peerRole = object.getString("fromrole");
        } else {
            peerId = object.getString("id");
            peerName = object.getString("name");
            peerRole = object.getString("role");
        }
    }

    /**
     * 主播端接受连麦后进入连麦
     */
    public Emitter.Listener onAcceptSpeak = new Emitter.Listener() {
        // Called on the signaling thread when the host accepts the request.
        @Override
        public void call(Object... args) {
            LogHelper.getInstance().writeLog("主播端接受连麦");
            // Resets candidate buffering for a new session, so candidates from an earlier session
            // are not replayed and new ones are held until the answer arrives.
            remoteDescriptionSet = false;
            pendingIceCandidates.clear();
            // The default stays in place when the payload has no usable "videosize"; the
            // JSONException is only logged.
            String videoSize = "600x400";
            try {
                JSONObject jsonObject = new JSONObject(args[0].toString());
                videoSize = jsonObject.getString("videosize");
            } catch (JSONException e) {
                Log.e(TAG, e.getLocalizedMessage());
            }

            // If camera setup left no video source, this returns without speak_enter and without
            // cancelling the apply timer, so the 60-second task still ends the attempt.
            if (connectType.getType().equals(RtcConnectType.AUDIOVIDEO.getType()) &&
                    localVideoSource == null) {
                Log.e(TAG, "localVideoSource == null");
                return;
            }
            cancelApplyTimerTask();
            signaling.emit("speak_enter", new Object[]{""});
            if (listener != null) {
                LogHelper.getInstance().writeLog("通知对端和用户进入连麦，连麦中.....");
                listener.onEnterSpeak(videoSize);
            }
        }
    };

    public Emitter.Listener onSpeakPeerList = new Emitter.Listener() {
        // The timeout starts at once on the signaling thread, while parsing and offer creation run
        // on the executor after any queued work.
        @Override
        public void call(final Object... args) {
            startConnectTimeoutTimer();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONArray jsonArray = new JSONArray(args[0].toString());
                        // peerId/peerName/peerRole are overwritten for every entry scanned, and
                        // the first non-self entry with role publisher or host and isMainSpeaker
                        // true gets the offer. For [self, {id:"b", role:"host",
                        // isMainSpeaker:true}], self is skipped and the offer goes to "b". A
                        // missing isMainSpeaker aborts the whole scan.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            boolean isMainSpeaker = jsonObject.getBoolean("isMainSpeaker");
                            updatePeerInfo(jsonObject);
                            if (!peerId.equals(viewer.getId())) {
                                if (RtcConnectType.AUDIOVIDEO.getType().equals(connectType.getType())) {
                                    //如果是视频且是主播
                                    boolean isHost = peerRole.equals("publisher") || peerRole.equals("host");
                                    if (isHost && isMainSpeaker) {
                                        createOffer();
                                        break;
                                    }
                                } else if (RtcConnectType.AUDIO.getType().equals(connectType.getType())) {
                                    //如果是音频且是主播
                                    boolean isHost = peerRole.equals("publisher") || peerRole.equals("host");
                                    if (isHost && isMainSpeaker) {
                                        createOffer();
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            });
        }
    };

    /**
     * Runs on the executor and needs the factory and local stream from startRtcConnect and the
     * options from initPeerOptions; it asks to receive both audio and video even for AUDIO, and
     * the result arrives in sdpObserver.onCreateSuccess.
     */
    private void createOffer() {
        Log.d("rtcclient", "initAndCreatOffer");
        peerConnection = peerConnectionFactory.createPeerConnection(
                iceServers, peerConstraints, peerConnectionObserver);
        peerConnection.addStream(localStream);
        sdpMediaConstraints = new MediaConstraints();
        sdpMediaConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        sdpMediaConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        peerConnection.createOffer(sdpObserver, sdpMediaConstraints);
    }

    private PeerConnection.Observer peerConnectionObserver = new PeerConnection.Observer() {
        // Kept so onRemoveStream can remove the same track it rendered.
        private VideoTrack remoteVideoTrack;

        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
            Log.d("rtcclient", "onSignalingChange");
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
            Log.d("rtcclient", "onIceConnectionChange" + iceConnectionState);
            // CONNECTED or COMPLETED stops the 30-second connect timeout. FAILED goes through
            // dispose, which releases everything and, while isSpeaking is set, also hangs up.
            switch (iceConnectionState) {
                case CONNECTED:
                case COMPLETED:
                    cancelConnectTimeoutTimerTask();
                    break;

                case FAILED:
                    dispose();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean b) {
            Log.d("rtcclient", "onIceConnectionReceivingChange");
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
            Log.d("rtcclient", "onIceGatheringChange");
        }

        // Each local candidate is sent at once, addressed to peerId, with event "" (the same empty
        // event onSpeakMessage treats as ICE) and the candidate fields nested as a JSON string in
        // "data".
        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {
            try {
                JSONObject json = new JSONObject();
                json.put("candidate", iceCandidate.sdp);
                json.put("sdpMid", iceCandidate.sdpMid);
                json.put("sdpMLineIndex", iceCandidate.sdpMLineIndex);

                JSONObject innerJson = new JSONObject();
                innerJson.put("fromname", viewer.getName());
                innerJson.put("fromid", viewer.getId());
                innerJson.put("fromrole", "student");
                innerJson.put("toid", peerId);
                innerJson.put("event", "");
                innerJson.put("data", json.toString());
                signaling.emit("speak_message", new Object[]{innerJson.toString()});
            } catch (JSONException e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        }

        @Override
        public void onAddStream(MediaStream mediaStream) {
            // Remote video is kept and rendered only for AUDIOVIDEO; the remote stream is expected
            // to carry at least one video track.
            if (!RtcConnectType.AUDIOVIDEO.getType().equals(connectType.getType())) {
                return;
            }
            remoteStream = mediaStream;
            remoteRenderer = new VideoRenderer(remoteView);
            remoteVideoTrack = remoteStream.videoTracks.get(0);
            remoteVideoTrack.addRenderer(remoteRenderer);
        }

        @Override
        public void onRemoveStream(MediaStream mediaStream) {
            mediaStream.removeTrack(remoteVideoTrack);
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
            Log.d("rtcclient", "onDataChannel");
        }

        @Override
        public void onRenegotiationNeeded() {
            Log.d("rtcclient", "onRenegotiationNeeded");
        }

        @Override
        public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
        }
    };

    /**
     * One observer serves both create and set calls; set success and set failure, for both local
     * and remote descriptions, are only logged.
     */
    private SdpObserver sdpObserver = new SdpObserver() {
        @Override
        public void onCreateSuccess(final SessionDescription sessionDescription) {
            Log.d("rtcclient", peerId + ":onCreateSuccess");
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    peerConnection.setLocalDescription(sdpObserver, sessionDescription);
                    sendOffer(sessionDescription, peerId);
                }
            });
        }

        @Override
        public void onSetSuccess() {
            Log.d("rtcclient", peerId + ":onSetSuccess");
        }

        @Override
        public void onCreateFailure(String s) {
            Log.d("rtcclient", peerId + ":onCreateFailure");
        }

        @Override
        public void onSetFailure(String s) {
            Log.d("rtcclient", "onSetFailure:" + s);
        }

        // The description is serialized as a JSON string inside "data", the same nesting
        // buildSessionDescription unwraps from the answer.
        private void sendOffer(SessionDescription sessionDescription, String id) {
            try {
                JSONObject json = new JSONObject();
                json.put("type", sessionDescription.type.canonicalForm());
                json.put("sdp", sessionDescription.description);
                JSONObject inner_json = new JSONObject();
                inner_json.put("fromname", viewer.getName());
                inner_json.put("fromid", viewer.getId());
                inner_json.put("fromrole", "student");
                inner_json.put("toid", id);
                inner_json.put("event", "offer");
                inner_json.put("type", connectType.getType());
                inner_json.put("data", json.toString());
                signaling.emit("speak_message", new Object[]{inner_json.toString()});
            } catch (JSONException e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
    };

    private void initPeerOptions() {
        // Queued on the executor so it finishes before any createOffer queued later on the same
        // thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                iceServers.add(new PeerConnection.IceServer("turn:turn.media.example:3478", "YOUR_TURN_USERNAME", "YOUR_TURN_PASSWORD"));
                iceServers.add(new PeerConnection.IceServer("stun:turn.media.example:3478", "YOUR_TURN_USERNAME", "YOUR_TURN_PASSWORD"));
                // DTLS-SRTP key agreement is requested as an optional constraint, so the
                // connection is not refused when it can't be honored.
                peerConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));

                // 设置关闭回声消除、自动增益控制、噪声消除或高通滤波
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "false"));
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "false"));
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "false"));
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "false"));
                // Level control is the one audio processing option switched on here.
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("levelControl", "true"));
            }
        });
    }

    /**
     * User-initiated hangup: timers are cancelled first so neither fires during teardown, then
     * hangup_interaction carries this viewer's id. Release is only queued, so this returns before
     * resources are freed. The connect-timeout task also calls this method from the Timer thread.
     */
    public void disConnectSpeak() {
        cancelApplyTimerTask();
        cancelConnectTimeoutTimerTask();
        try {
            JSONObject innerJson = new JSONObject();
            innerJson.put("viewerId", viewer.getId());
            signaling.emit("hangup_interaction", new Object[]{innerJson.toString()});
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        releaseAsync();
        isSpeaking = false;
        if (listener != null) {
            listener.onDisconnectSpeak();
        }
    }

    /**
     * Blocks until any queued release has run. Otherwise a late releaseResources could dispose the
     * new factory and stream after the fields below are reassigned. The fields are then nulled
     * rather than disposed, since a release has already handled them.
     */
    public void startRtcConnect(RtcConnectType type) {
        awaitPendingRelease();
        connectType = type;
        localAudioTrack = null;
        localVideoSource = null;
        peerConnectionFactory = null;
        localStream = null;
        localAudioSource = null;
        localVideoTrack = null;
        videoCapturer = null;
        // Camera setup runs on the calling thread. Any exception here skips the apply timer and
        // request_speak and goes to onSpeakError instead.
        try {
            initLocalStream();
            if (listener != null) {
                listener.onCameraOpen(videoWidth, videoHeight);
            }
            startApplyTimer();
            JSONObject innerJson = new JSONObject();
            innerJson.put("viewerId", viewer.getId());
            innerJson.put("viewerName", viewer.getName());
            innerJson.put("type", type.getType());
            LogHelper.getInstance().
                    writeLog("发送request_speak事件，申请连麦，数据：" + innerJson.toString());
            signaling.emit("request_speak", new Object[]{innerJson.toString()});
        } catch (Exception e) {
            if (listener != null) {
                listener.onSpeakError(e);
            }
        }
    }

    private void initLocalStream() {
        LogHelper.getInstance().writeLog("初始化RTC模块和本地流(采集摄像头)");
        // A false result is reported to the listener, but setup still continues.
        if (!PeerConnectionFactory.initializeAndroidGlobals(context, true, true, true)) {
            if (listener != null) {
                listener.onSpeakError(new Exception("initializeAndroidGolobals false"));
            }
        }

        peerConnectionFactory = new PeerConnectionFactory(new PeerConnectionFactory.Options());
        localStream = peerConnectionFactory.createLocalMediaStream("ARDAMS");
        // Video is added before audio, and only for AUDIOVIDEO.
        if (RtcConnectType.AUDIOVIDEO.getType().equals(connectType.getType())) {
            initLocalVideo();
        }

        localAudioSource = peerConnectionFactory.createAudioSource(audioConstraints);
        localAudioTrack = peerConnectionFactory.createAudioTrack("ARDAMSa0", localAudioSource);
        localStream.addTrack(localAudioTrack);
        localAudioTrack.setEnabled(true);
    }

    private void initLocalVideo() {
        // Camera index 1 names both the capturer and the format query, so both refer to the same
        // device.
        videoCapturer = VideoCapturerAndroid.create(getCameraName(1), new CameraVideoCapturer.CameraEventsHandler() {
            @Override
            public void onCameraError(String s) {
                if (listener != null) {
                    listener.onSpeakError(new Exception("摄像头打开失败"));
                }
            }

            @Override
            public void onCameraDisconnected() {
                Log.e(TAG, "onCameraDisconnected");
            }

            @Override
            public void onCameraFreezed(String s) {
                Log.e(TAG, "onCameraFreezed" + s);
            }

            @Override
            public void onCameraOpening(String s) {
                Log.e(TAG, "onCameraOpening" + s);
            }

            @Override
            public void onFirstFrameAvailable() {
                Log.d("rtcclient", "onFirstFrameAvailable");
            }

            @Override
            public void onCameraClosed() {
                Log.d("rtcclient", "onCameraClosed");
            }
        });
        if (videoCapturer == null) {
            Log.e(TAG, "videoCapturerAndroid = null");
        }
        localVideoSource = peerConnectionFactory.createVideoSource(videoCapturer);
        // The first supported format sets the capture size. If it is 1280x720, videoWidth becomes
        // 1280 and videoHeight 720, and capture starts at 30 fps.
        List<CameraEnumerationAndroid.CaptureFormat> captureFormatList = new Camera1Enumerator().getSupportedFormats(getCameraName(1));
        videoHeight = captureFormatList.get(0).height;
        videoWidth = captureFormatList.get(0).width;
        videoCapturer.startCapture(videoWidth, videoHeight, 30);

        if (localVideoSource == null) {
            Log.e(TAG, "localVideoSource = null");
        }

        localVideoTrack = peerConnectionFactory.createVideoTrack("ARDAMSv0", localVideoSource);
        localVideoTrack.setEnabled(true);
        localRenderer = new VideoRenderer(localView);
        localVideoTrack.addRenderer(localRenderer);
        // Aspect-fill scaling crops the preview to fill the local view instead of letterboxing it.
        localView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        localStream.addTrack(localVideoTrack);
    }

    /**
     * Revoking permission clears isSpeaking and queues a release but leaves the timers running and
     * sends no hangup; the listener is told in either case.
     */
    public void updateAllowSpeakStatus(boolean speakStatus) {
        allowSpeak = speakStatus;
        if (!allowSpeak) {
            RtcClient.isSpeaking = false;
            releaseAsync();
        }
        if (listener != null) {
            listener.onAllowSpeakStatus(allowSpeak);
        }
    }


    /**
     * Replaces any earlier timeout task. After 30 seconds without ICE reaching CONNECTED or
     * COMPLETED, disConnectSpeak runs on the Timer thread.
     */
    private void startConnectTimeoutTimer() {
        if (connectTimeoutTask != null) {
            connectTimeoutTask.cancel();
        }
        connectTimeoutTask = new TimerTask() {
            @Override
            public void run() {
                disConnectSpeak();
            }
        };
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(connectTimeoutTask, 30 * 1000);
    }

    public void cancelConnectTimeoutTimerTask() {
        if (connectTimeoutTask != null) {
            connectTimeoutTask.cancel();
        }
    }

    /**
     * Holds the parsed "data" objects of candidates that arrive before the answer. onSpeakMessage
     * adds to it and replays it on the executor, and onAcceptSpeak clears it.
     */
    private ArrayList<JSONObject> pendingIceCandidates = new ArrayList<>();
    private boolean remoteDescriptionSet = false;


    public Emitter.Listener onSpeakMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Runs on the executor so an answer is handled only after the createOffer queued
            // before it.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(args[0].toString());
                        String event = jsonObject.getString("event");
                        // 缺少fromid时抛出异常
                        jsonObject.getString("fromid");
                        // An answer needs the peerConnection made by createOffer. The flag is set
                        // right after setRemoteDescription is called, not when its success
                        // callback arrives. Buffered candidates are then replayed in arrival
                        // order, and the list is left as it is until the next onAcceptSpeak.
                        if ("answer".equals(event)) {
                            // 处理SDP数据
                            peerConnection.setRemoteDescription(sdpObserver, buildSessionDescription(event, jsonObject));
                            // 先标记SDP数据处理完成
                            remoteDescriptionSet = true;
                            if (pendingIceCandidates.size() > 0) {
                                Log.e("RTC", "处理了SDP数据后，发现有缓存的ICE数据，开始处理之前缓存的ICE数据");
                                // A buffered entry missing a key throws, which stops the replay
                                // and drops the entries after it.
                                for (JSONObject mjsonObject : pendingIceCandidates) {
                                    IceCandidate iceCandidate =
                                            new IceCandidate(mjsonObject.getString("sdpMid"),
                                                    mjsonObject.getInt("sdpMLineIndex"), mjsonObject.getString("candidate"));
                                    peerConnection.addIceCandidate(iceCandidate);
                                }
                            }

                        } else if ("".equals(event)) {
                            // 先判断是否处理过SDP数据，如果没有处理过，则先缓存ICE的数据
                            if (remoteDescriptionSet) {
                                Log.e("RTC", "处理ICE数据");
                                JSONObject iceJSONobject = new JSONObject(jsonObject.getString("data"));
                                IceCandidate iceCandidate =
                                        new IceCandidate(iceJSONobject.getString("sdpMid"),
                                                iceJSONobject.getInt("sdpMLineIndex"), iceJSONobject.getString("candidate"));
                                peerConnection.addIceCandidate(iceCandidate);
                            } else {
                                Log.e("RTC", "还没收到收到SDP数据，就获取到ICE数据，进行缓存操作");
                                pendingIceCandidates.add(new JSONObject(jsonObject.getString("data")));
                            }
                        } else if ("offer".equals(event)) {
                            // 不处理offer
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "JSON:" + e.getMessage());
                    }
                }
            });
        }
    };

    /**
     * Reacts only when the disconnected id is this viewer or the current peer; other ids are
     * ignored.
     */
    public Emitter.Listener onSpeakDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                String disconnectId = new JSONObject(args[0].toString()).getString("disconnectid");
                if (disconnectId.equals(viewer.getId()) || disconnectId.equals(peerId)) {
                    cancelApplyTimerTask();
                    cancelConnectTimeoutTimerTask();
                    RtcClient.isSpeaking = false;
                    releaseAsync();
                    if (listener != null) {
                        listener.onDisconnectSpeak();
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
    };

    // 从data中截取sdp内容，并还原转义的换行和斜杠
    private SessionDescription buildSessionDescription(String event, JSONObject obj) throws JSONException {
        JSONObject jsonObject = new JSONObject(obj.getString("data"));
        String jsonR = jsonObject.toString();
        String sdp = jsonR.substring(jsonR.indexOf(":") + 2, jsonR.length() - 2);
        sdp = new StringBuilder(sdp).toString();
        sdp = sdp.replaceAll("\\\\r\\\\n", "\r\n");
        sdp = sdp.replaceAll("\\\\/", "/");
        // The event name, "answer" here, is used as the SDP type.
        SessionDescription.Type type = SessionDescription.Type.
                fromCanonicalForm(event);
        SessionDescription sessionDescription = new
                SessionDescription(type, sdp);
        return sessionDescription;
    }

    /**
     * Does nothing when no capturer exists, as in audio-only mode or after release; switch results
     * are only logged.
     */
    public void switchCamera() {
        if (videoCapturer == null) {
            return;
        }
        videoCapturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean b) {
                Log.d("rtcclient", "onCameraSwitchDone" + b);
            }

            @Override
            public void onCameraSwitchError(String s) {
                Log.e("rtcclient", "" + s);
            }
        });
    }

    /**
     * Sets isSpeaking at once and gives the request 60 seconds. On expiry the flag is cleared
     * before dispose, so dispose only releases and emits no hangup_interaction.
     */
    public void startApplyTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (applyTimerTask != null) {
            applyTimerTask.cancel();
        }
        applyTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDisconnectSpeak();
                }
                RtcClient.isSpeaking = false;
                dispose();
            }
        };
        timer.schedule(applyTimerTask, 1000 * 60);
        RtcClient.isSpeaking = true;
    }

    /**
     * If no apply task was ever created, this returns without cancelling the connect timeout
     * either.
     */
    public void cancelTimer() {
        if (timer == null || applyTimerTask == null) {
            return;
        }
        applyTimerTask.cancel();
        cancelConnectTimeoutTimerTask();
    }

    public void cancelApplyTimerTask() {
        if (timer == null || applyTimerTask == null) {
            return;
        }
        applyTimerTask.cancel();
    }

    /**
     * Detaches only the local preview; the track and stream stay in place.
     */
    public void removeLocalRender() {
        if (localRenderer != null) {
            localVideoTrack.removeRenderer(localRenderer);
        }
    }

    /**
     * Release is queued first. If a session is marked active, the flag is cleared and
     * disConnectSpeak emits the hangup and queues a second release, which finds the fields already
     * null.
     */
    public void dispose() {
        releaseAsync();
        if (RtcClient.isSpeaking) {
            RtcClient.isSpeaking = false;
            disConnectSpeak();
        }

    }

    /**
     * Queued rather than run inline so it cannot overlap negotiation steps already on the
     * executor.
     */
    private void releaseAsync() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                releaseResources();
            }
        });
    }

    /**
     * Submits an empty task and waits for it, so on the single thread every earlier task has
     * finished. After destroy the submit is rejected, and that exception is only logged.
     */
    private void awaitPendingRelease() {
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getLocalizedMessage());
        }
    }

    private void disposePeerConnection() {
        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
        }
    }

    /**
     * When a peer connection exists, the local stream is not disposed directly and only the
     * connection is disposed. The factory is disposed last because every other object here was
     * created from it. An interrupt while stopping capture is rethrown unchecked on the executor
     * thread.
     */
    private void releaseResources() {
        if (peerConnection == null && localStream != null) {
            localStream.dispose();
        }
        localStream = null;
        localAudioTrack = null;
        localVideoTrack = null;
        disposePeerConnection();
        Log.d("rtcclient", "Closing audio source.");
        if (localAudioSource != null) {
            localAudioSource.dispose();
            localAudioSource = null;
        }
        Log.d("rtcclient", "Stopping capture.");
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            videoCapturer.dispose();
            videoCapturer = null;
        }
        Log.d("rtcclient", "Closing video source.");
        if (localVideoSource != null) {
            localVideoSource.dispose();
            localVideoSource = null;
        }
        Log.d("rtcclient", "Closing peerConnection connection factory.");
        if (peerConnectionFactory != null) {
            peerConnectionFactory.dispose();
            peerConnectionFactory = null;
        }
    }

    /**
     * Builds the capturer's device name from the camera's facing and orientation; for example, a
     * front camera at 270 degrees gives "Camera 1, Facing front, Orientation 270".
     */
    private String getCameraName(int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        String front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
        StringBuilder builder = new StringBuilder();
        builder.append("Camera ").append(id).append(", ").append("Facing ").append(front)
                .append(", Orientation ").append(info.orientation);
        return builder.toString();
    }

    /**
     * Drops the view and listener references and stops the timer and executor threads. Later callbacks skip notification because they
     * check listener for null, but media objects are not released here.
     */
    public void destroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Tasks already queued still run. After this, any call that queues work on the executor is
        // rejected.
        executor.shutdown();
        localView = null;
        remoteView = null;
        listener = null;
    }
}
