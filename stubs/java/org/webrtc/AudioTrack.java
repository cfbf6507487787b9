// Stand-in for WebRTC Android (not the real library, a plain device stand-in): an audio track.
package org.webrtc;

public class AudioTrack {

    private boolean enabled;

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }
}
