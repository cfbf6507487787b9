// Stand-in for WebRTC Android (not the real library, a plain device stand-in): an audio source.
package org.webrtc;

public class AudioSource {

    public void dispose() {
    }
}
