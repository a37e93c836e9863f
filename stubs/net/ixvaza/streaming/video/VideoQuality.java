/*
 * Stand-in for the replay streaming library's video quality (net.ixvaza.streaming.video.VideoQuality):
 * size, frame rate and bit rate of the stream.
 */
package net.ixvaza.streaming.video;

public class VideoQuality {
    public int resX;
    public int resY;
    public int framerate;
    public int bitrate;

    public VideoQuality() {
    }

    @Override
    public String toString() {
        return resX + "x" + resY + " " + framerate + " fps " + bitrate + " bps";
    }
}
