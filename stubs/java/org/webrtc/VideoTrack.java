// Stand-in for WebRTC Android (not the real library, a plain device stand-in): a video track with its renderers.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack {

    private final List<VideoRenderer> renderers = new ArrayList<>();
    private boolean enabled;

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }

    public void removeRenderer(VideoRenderer renderer) {
        renderers.remove(renderer);
    }
}
