/*
 * Stand-in for the replay streaming library's video source (net.ixvaza.streaming.video.source.VideoSource):
 * the hooks a source gives the library around starting, stopping and encoding. The stand-in
 * library calls the start and stop hooks and hands its encoder to beforeMediaCodecStart.
 */
package net.ixvaza.streaming.video.source;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.util.Map;

import net.ixvaza.streaming.hw.NV21Convertor;

public abstract class VideoSource {
    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract void beforeStart();

    public abstract void afterStart();

    public abstract void beforeStop();

    public abstract void afterStop();

    public abstract void initializeMediaRecorder(MediaRecorder recorder);

    public abstract void beforeMediaRecorder();

    public abstract void afterMediaRecorder(MediaRecorder recorder);

    public abstract Map<String, Object> beforeTestMediaRecorderApi();

    public abstract void afterTestMediaRecorderApi(Map<String, Object> args);

    public abstract Map<String, Object> afterTestMediaRecorderApiPrepared(Map<String, Object> args,
        MediaRecorder recorder);

    public abstract Map<String, Object> afterTestMediaRecorderApiStarted(Map<String, Object> args,
        MediaRecorder recorder);

    public abstract void beforeTestMediaCodecApi();

    public abstract void beforeMediaCodecStart(MediaCodec codec);

    public abstract boolean isColorFormatValid(int colorFormat);

    public abstract void initializeMediaFormat(MediaFormat format);

    public abstract void beforeEncodeWithMediaCodecMethod1();

    public abstract void afterEncodeWithMediaCodecMethod1(NV21Convertor convertor, MediaCodec codec);

    public abstract void beforeEncodeWithMediaCodecMethod2();

    public abstract void afterEncodeWithMediaCodecMethod2(MediaCodec codec);

    public abstract void resetMediaCodec(MediaCodec codec);
}
