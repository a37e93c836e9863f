/*
 * Stand-in for the replay streaming library's video track. It keeps its quality and source; starting
 * creates an H.264 encoder for that quality and hands it to the source before starting it, as the
 * library does, and stopping releases it. Nothing that is encoded is sent anywhere.
 */
package net.ixvaza.streaming.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;

import net.ixvaza.streaming.video.source.VideoSource;

public class VideoStream {
    private static final String TAG = "VideoStream";
    private static final String MIME_TYPE = "video/avc";

    private final VideoSource mVideoSource;
    private VideoQuality mVideoQuality = new VideoQuality();
    private MediaCodec mMediaCodec;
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
            try {
                MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mVideoQuality.resX, mVideoQuality.resY);
                format.setInteger(MediaFormat.KEY_BIT_RATE, mVideoQuality.bitrate);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, mVideoQuality.framerate);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
                mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                mVideoSource.beforeMediaCodecStart(mMediaCodec);
                mMediaCodec.start();
            } catch (IOException e) {
                Log.e(TAG, "No encoder for " + mVideoQuality, e);
            }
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
            if (mMediaCodec != null) {
                mMediaCodec.stop();
                mMediaCodec.release();
                mMediaCodec = null;
            }
            mVideoSource.afterStop();
        }
        mStreaming = false;
    }
}
