// Stand-in for WebRTC Android (not the real library, a plain device stand-in): a peer connection that answers offers and descriptions at once (no media flows).
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class PeerConnection {

    public enum IceConnectionState {
        CONNECTED, COMPLETED, FAILED
    }

    public enum SignalingState {
    }

    public enum IceGatheringState {
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        return localStreams.add(stream);
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        // WebRTC builds the offer from the added streams and calls back later on its own thread;
        // here the observer runs before createOffer returns, with a fixed SDP, and constraints are
        // ignored.
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER,
                "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        sdpObserver.onSetSuccess();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        sdpObserver.onSetSuccess();
        // WebRTC reports CONNECTED only after ICE checks succeed; here it follows every remote
        // description at once, and onIceCandidate is never called.
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        return remoteCandidates.add(candidate);
    }

    public void dispose() {
        localStreams.clear();
        remoteCandidates.clear();
    }
}
