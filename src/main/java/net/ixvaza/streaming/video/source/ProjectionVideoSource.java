/*
 * Hands a MediaCodec input surface to screen-recording receivers and takes it back when recording
 * stops. beforeMediaCodecStart reads the encoder's frame size, creates the input surface and
 * passes it to setSurface. setSurface announces the surface and its size by local broadcast and by
 * posting it to ReplayUtil's recording-surface value. beforeStop clears that value and
 * synchronously broadcasts a stop, and afterStop then releases the surface. Most other encoder
 * hooks do nothing here.
 */
package net.ixvaza.streaming.video.source;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanravo.util.ReplayUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

import net.ixvaza.streaming.hw.NV21Convertor;

public class ProjectionVideoSource extends VideoSource {

    private static String TAG = "ProjectionVideoSource";

    /**
     * Intent actions and extra keys shared with the receivers: a new surface goes out with both
     * keys, and a stop carries only the surface.
     */
    public static final String STOP_RECORDING_SURFACE = "com.lanravo.replay.recording.stop_recording_service";
    public static final String NEW_RECORDING_SURFACE = "com.lanravo.replay.recording.new_recording_surface";
    public static final String SUSPEND_RECORDING = "com.lanravo.replay.recording.suspend_recording";
    public static final String RESUME_RECORDING = "com.lanravo.replay.recording.resume_recording";
    public static final String SURFACE_KEY = "surface";
    public static final String SURFACE_SIZE_KEY = "surface_size";

    private static Surface sPersistentSurface;
    private static HandlerThread sHandlerThread;
    private static Handler staticHandler;

    /**
     * Holds the application context, not the caller's, so this source never keeps an Activity
     * alive; every broadcast reads it back through get().
     */
    private WeakReference<Context> mApplication;
    /**
     * Filled in beforeMediaCodecStart and sent beside each new surface, so it must be set before
     * setSurface runs.
     */
    private Point mVideoSize;

    /**
     * The encoder's current input surface; afterStop sets it back to null.
     */
    private Surface mSurface;
    private Intent mSurfaceIntent;

    public ProjectionVideoSource(Context application, int resultCode, Intent data) {
        mApplication = new WeakReference<>(application
            .getApplicationContext());
    }

    @Override public void startPreview() {

    }

    @Override public void stopPreview() {

    }

    @Override public void afterStart() {

    }

    @Override public void beforeStart() {

    }

    /**
     * Posts null before the stop broadcast. Because sendBroadcastSync runs the receivers before
     * returning, they have dropped the surface before afterStop releases it.
     */
    @Override public void beforeStop() {
        mSurfaceIntent = new Intent(STOP_RECORDING_SURFACE);
        mSurfaceIntent.putExtra(SURFACE_KEY, mSurface);
        ReplayUtil.getRecordingSurface().postValue(null);
        LocalBroadcastManager.getInstance(mApplication.get()).sendBroadcastSync(mSurfaceIntent);
    }

    @Override public void afterStop() {
        // Runs after beforeStop's broadcast, and releases on the main thread after the null that
        // beforeStop posted has reached the recording-surface observers; releasing earlier would
        // leave receivers drawing into a dead surface.
        final Surface surface = mSurface;
        if (surface != null) new Handler(Looper.getMainLooper()).post(surface::release);
        mSurface = null;
    }

    @Override public void initializeMediaRecorder(MediaRecorder recorder) {

    }

    @Override public void beforeMediaRecorder() {

    }

    @Override public void afterTestMediaRecorderApi(Map<String, Object> args) {

    }

    @Override public Map<String, Object> afterTestMediaRecorderApiPrepared(Map<String, Object> args,
        MediaRecorder recorder) {
        return null;
    }

    @Override public Map<String, Object> beforeTestMediaRecorderApi() {
        return null;
    }

    @Override public void afterMediaRecorder(MediaRecorder recorder) {

    }

    @Override public Map<String, Object> afterTestMediaRecorderApiStarted(Map<String, Object> args,
        MediaRecorder recorder) {
        return null;
    }

    @Override public void beforeMediaCodecStart(MediaCodec codec) {
        // The width and height come from the codec's configured format; for example, 1280 by 720
        // becomes Point(1280, 720).
        final MediaFormat codecFormat = codec.getOutputFormat();
        mVideoSize = new Point(codecFormat.getInteger(MediaFormat.KEY_WIDTH),
            codecFormat.getInteger(MediaFormat.KEY_HEIGHT));
        // MediaCodec allows createInputSurface only between configure and start, which is why this
        // runs just before start.
        final Surface surface = codec.createInputSurface();
        setSurface(surface);
    }

    @Override public void beforeTestMediaCodecApi() {

    }

    /**
     * Rejects every color format, because frames reach the encoder through the input surface
     * rather than through buffers.
     */
    @Override public boolean isColorFormatValid(int colorFormat) {
        return false;
    }

    @Override public void initializeMediaFormat(MediaFormat format) {

    }

    @Override public void beforeEncodeWithMediaCodecMethod1() {

    }

    @Override
    public void afterEncodeWithMediaCodecMethod1(NV21Convertor convertor, MediaCodec codec) {

    }

    @Override public void beforeEncodeWithMediaCodecMethod2() {

    }

    @Override public void afterEncodeWithMediaCodecMethod2(MediaCodec codec) {

    }

    @Override public void resetMediaCodec(MediaCodec codec) {

    }

    /**
     * A null surface only clears the field and announces nothing. A non-null one is sent by queued
     * broadcast, with whatever size mVideoSize holds at the time, and is then posted to the
     * recording-surface value.
     */
    public void setSurface(Surface surface){
        mSurface = surface;
        if(mSurface != null) {
            mSurfaceIntent = new Intent(NEW_RECORDING_SURFACE);
            mSurfaceIntent.putExtra(SURFACE_KEY, surface);
            mSurfaceIntent.putExtra(SURFACE_SIZE_KEY, mVideoSize);
            LocalBroadcastManager.getInstance(mApplication.get()).sendBroadcast(mSurfaceIntent);
            ReplayUtil.getRecordingSurface().postValue(surface);
        }
    }
}
