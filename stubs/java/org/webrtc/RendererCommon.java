// Stand-in for WebRTC Android (not the real library, a plain device stand-in): renderer scaling types.
package org.webrtc;

public class RendererCommon {

    public enum ScalingType {
        SCALE_ASPECT_FILL
    }
}
