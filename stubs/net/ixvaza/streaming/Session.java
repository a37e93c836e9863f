/*
 * Stand-in for the replay streaming library's session (net.ixvaza.streaming.Session): it keeps
 * the settings it was built with and its video track, and starts and stops that track. No audio
 * or video is encoded or sent.
 */
package net.ixvaza.streaming;

import android.content.Context;

import net.ixvaza.streaming.video.VideoStream;

public class Session {
    private final Context mContext;
    private final int mAudioEncoder;
    private final int mVideoEncoder;
    private final int mPreviewOrientation;
    private final VideoStream mVideoTrack;

    Session(Context context, int audioEncoder, int videoEncoder, int previewOrientation,
            VideoStream videoTrack) {
        mContext = context;
        mAudioEncoder = audioEncoder;
        mVideoEncoder = videoEncoder;
        mPreviewOrientation = previewOrientation;
        mVideoTrack = videoTrack;
    }

    public VideoStream getVideoTrack() {
        return mVideoTrack;
    }

    public void start() {
        mVideoTrack.start();
    }

    public void stop() {
        mVideoTrack.stop();
    }
}
