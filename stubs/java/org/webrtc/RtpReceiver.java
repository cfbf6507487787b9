// Stand-in for WebRTC Android (not the real library, a plain device stand-in): an RTP receiver.
package org.webrtc;

public class RtpReceiver {
}
