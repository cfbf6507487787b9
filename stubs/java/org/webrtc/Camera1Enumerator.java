// Stand-in for WebRTC Android (not the real library, a plain device stand-in): lists one capture format per camera.
package org.webrtc;

import java.util.Collections;
import java.util.List;

public class Camera1Enumerator {

    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
        return Collections.singletonList(new CameraEnumerationAndroid.CaptureFormat(640, 480));
    }
}
