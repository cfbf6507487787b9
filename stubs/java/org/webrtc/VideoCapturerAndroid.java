// Stand-in for WebRTC Android (not the real library, a plain device stand-in): a camera capturer that reports the camera opening (no frames).
package org.webrtc;

public class VideoCapturerAndroid {

    private final String cameraName;
    private final CameraVideoCapturer.CameraEventsHandler eventsHandler;

    private VideoCapturerAndroid(String cameraName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
    }

    public static VideoCapturerAndroid create(String name, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new VideoCapturerAndroid(name, eventsHandler);
    }

    public void startCapture(int width, int height, int framerate) {
        if (eventsHandler != null) {
            eventsHandler.onCameraOpening(cameraName);
        }
    }

    public void stopCapture() throws InterruptedException {
        if (eventsHandler != null) {
            eventsHandler.onCameraClosed();
        }
    }

    public void switchCamera(CameraVideoCapturer.CameraSwitchHandler switchHandler) {
        if (switchHandler != null) {
            // Always reports a front camera and switches nothing, whereas WebRTC's capturer opens
            // the other camera and reports its real facing.
            switchHandler.onCameraSwitchDone(true);
        }
    }

    public void dispose() {
    }
}
