/*
 * Stand-in for the replay streaming library's video track. It keeps its quality and source;
 * starting and stopping run the source's start and stop hooks, and no frame is encoded or sent.
 */
package net.ixvaza.streaming.video;

import net.ixvaza.streaming.video.source.VideoSource;

public class VideoStream {
    private final VideoSource mVideoSource;
    private VideoQuality mVideoQuality = new VideoQuality();
    private boolean mStreaming;

    public VideoStream(VideoSource videoSource) {
        mVideoSource = videoSource;
    }

    public void setVideoQuality(VideoQuality videoQuality) {
        mVideoQuality = videoQuality;
    }

    public synchronized void start() {
        if (mStreaming) {
            return;
        }
        if (mVideoSource != null) {
            mVideoSource.beforeStart();
            mVideoSource.afterStart();
        }
        mStreaming = true;
    }

    public synchronized void stop() {
        if (!mStreaming) {
            return;
        }
        if (mVideoSource != null) {
            mVideoSource.beforeStop();
            mVideoSource.afterStop();
        }
        mStreaming = false;
    }
}
