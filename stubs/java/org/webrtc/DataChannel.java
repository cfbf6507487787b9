// Stand-in for WebRTC Android (not the real library, a plain device stand-in): a data channel (none are opened).
package org.webrtc;

public class DataChannel {
}
