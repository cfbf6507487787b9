// Stand-in for WebRTC Android (not the real library, a plain device stand-in): a renderer bound to its view.
package org.webrtc;

public class VideoRenderer {

    public interface Callbacks {
    }

    final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
