/*
 * Stand-in for the replay streaming library's session builder (net.ixvaza.streaming.SessionBuilder):
 * one shared builder that keeps the settings given to it and builds a Session from them.
 */
package net.ixvaza.streaming;

import android.content.Context;

import net.ixvaza.streaming.video.VideoStream;
import net.ixvaza.streaming.video.source.VideoSource;

public class SessionBuilder {
    public static final int AUDIO_NONE = 0;
    public static final int VIDEO_H264 = 1;

    private static SessionBuilder sInstance;

    private Context mContext;
    private int mAudioEncoder = AUDIO_NONE;
    private int mVideoEncoder = VIDEO_H264;
    private int mPreviewOrientation;
    private VideoSource mVideoSource;

    private SessionBuilder() {
    }

    public static synchronized SessionBuilder getInstance() {
        if (sInstance == null) {
            sInstance = new SessionBuilder();
        }
        return sInstance;
    }

    public SessionBuilder setContext(Context context) {
        mContext = context;
        return this;
    }

    public SessionBuilder setAudioEncoder(int audioEncoder) {
        mAudioEncoder = audioEncoder;
        return this;
    }

    public SessionBuilder setVideoEncoder(int videoEncoder) {
        mVideoEncoder = videoEncoder;
        return this;
    }

    public SessionBuilder setPreviewOrientation(int previewOrientation) {
        mPreviewOrientation = previewOrientation;
        return this;
    }

    public SessionBuilder setVideoSource(VideoSource videoSource) {
        mVideoSource = videoSource;
        return this;
    }

    public Session build() {
        return new Session(mContext, mAudioEncoder, mVideoEncoder, mPreviewOrientation,
                new VideoStream(mVideoSource));
    }
}
