// Stand-in for WebRTC Android (not the real library, a plain device stand-in): a video source.
package org.webrtc;

public class VideoSource {

    public void dispose() {
    }
}
