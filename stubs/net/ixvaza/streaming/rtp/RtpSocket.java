/*
 * Stand-in for the replay streaming library's RTP socket (net.ixvaza.streaming.rtp.RtpSocket).
 * Nothing is sent here, so the stream is never throttled.
 */
package net.ixvaza.streaming.rtp;

public class RtpSocket {
    private RtpSocket() {
    }

    public static boolean isThrottled() {
        return false;
    }
}
