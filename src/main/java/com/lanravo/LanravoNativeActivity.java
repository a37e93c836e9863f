/*
 * Puts an OpenGL ES stage between the native code's drawing and the screen, and can copy each
 * rendered frame to a recording surface. The native side is given a wrapped holder whose surface
 * belongs to a SurfaceTexture, so its frames arrive on a private handler thread. There,
 * renderFrame draws them to the real window and, while recording, to a surface received by
 * broadcast. All EGL objects are created, used and released on that handler thread. Surface
 * callbacks pass through it before reaching NativeActivity on the UI thread, so EGL setup is
 * finished first.
 */
package com.lanravo;

import android.app.NativeActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.grafika.gles.EglCore;
import com.android.grafika.gles.FullFrameRect;
import com.android.grafika.gles.Texture2dProgram;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;

import net.ixvaza.streaming.rtp.RtpSocket;

public class LanravoNativeActivity extends NativeActivity {

    final static String TAG = "LanravoNativeActivity";

    IntentFilter intentFilter;
    ActivityBroadcastReceiver receiver;
    EglCore eglCore;
    EGLSurface windowSurface;
    EGLSurface recordingSurface;
    FullFrameRect fullFrameRect;
    /**
     * GL texture name created by FullFrameRect; the SurfaceTexture writes into it and every draw
     * reads from it.
     */
    int textureId;
    SurfaceTexture surfaceTexture;
    /**
     * Surface over the SurfaceTexture. The wrapped holder hands this out in place of the window
     * surface.
     */
    Surface textureSurface;
    /**
     * Real window surface from the system holder; EGL draws here to put frames on screen.
     */
    Surface holderSurface;

    int surfaceWidth;
    int surfaceHeight;
    int recordWidth;
    int recordHeight;
    int frameCount; //used to throttle recording framerates

    /**
     * Set only once the window surface exists and the native side has been told; cleared first
     * when the surface goes away.
     */
    volatile boolean surfaceReady;

    //if usePassthrough is enabled, we will not show recording surfaces
    boolean usePassthrough = false;

    /**
     * 4x4 texture transform from SurfaceTexture, reused for every draw so no array is allocated
     * per frame.
     */
    float[] transformMatrix = new float[16];

    SurfaceTextureListener frameListener = new SurfaceTextureListener();
    LanravoSurfaceHolder wrappedHolder;
    /**
     * Handler on a dedicated thread; every Runnable that touches EGL or GLES is posted here so one
     * thread owns the context.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        receiver = new ActivityBroadcastReceiver();

        // LocalBroadcastManager delivers these two actions to this process only. One carries a new
        // recording surface, the other stops recording.
        intentFilter = new IntentFilter("com.lanravo.replay.recording.new_recording_surface");
        intentFilter.addAction("com.lanravo.replay.recording.stop_recording_service");

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                receiver,
                intentFilter);

        // Both preference singletons are created from the application context so later no-argument
        // instance() calls find them ready.
        LanravoPreferences.instance(this.getApplicationContext());
        LanravoUserPreferences.instance(this.getApplicationContext());

        // The thread and handler exist before super.onCreate, so any surface callback that posts
        // to the handler finds it set.
        HandlerThread handlerThread = new HandlerThread("com.lanravo.LanravoActivity");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        super.onDestroy();

        // EGL objects are released on the handler thread, then its looper is ended.
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (LanravoNativeActivity.this) {
                    recording = false;
                    if (eglCore != null) {
                        if (recordingSurface != null)
                            eglCore.releaseSurface(recordingSurface);
                        recordingSurface = null;
                        if (windowSurface != null)
                            eglCore.releaseSurface(windowSurface);
                        windowSurface = null;
                        fullFrameRect.release(false);
                        textureSurface.release();
                        surfaceTexture.release();
                        eglCore.release();
                        eglCore = null;
                    }
                }
                handler.getLooper().quit();
            }
        });
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {

        surfaceWidth = width;
        surfaceHeight = height;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Buffers are sized to the window so native frames match the screen; the native
                // side is told only after this has run.
                surfaceTexture.setDefaultBufferSize(width, height);
                runOnUiThread(new Runnable() {
                    public void run() {
                        LanravoNativeActivity.super.surfaceChanged(wrappedHolder, format, width, height);
                    }
                });
            }
        });
    }

    @Override
    synchronized public void surfaceCreated(SurfaceHolder holder) {

        holderSurface = holder.getSurface();
        wrappedHolder = new LanravoSurfaceHolder(holder);

        // Native code receives the wrapper, so it draws into the texture surface unless
        // passthrough is on.
        super.surfaceCreated(wrappedHolder);

        //set up egl on the handler thread
        handler.post(new Runnable() {
            @Override
            public void run() {

                setupEgl();

                // After a destroy and re-create, setupEgl returns early because the core already
                // exists, and the new window surface is made here instead.
                if(windowSurface == null)
                    windowSurface = eglCore.createWindowSurface(holderSurface);

                //the window surface now exists, finish creation on the ui thread
                runOnUiThread(new Runnable() {
                    public void run() {
                        LanravoNativeActivity.super.surfaceCreated(wrappedHolder);
                        surfaceReady = true;
                    }
                });
            }
        });
    }

    @Override
    synchronized public void surfaceDestroyed(SurfaceHolder holder) {

        surfaceReady = false;

        // Runs on the UI thread under the activity lock, so renderFrame cannot be between its null
        // check and swapBuffers while the surface is released.
        eglCore.releaseSurface(windowSurface);
        windowSurface = null;

        super.surfaceDestroyed(wrappedHolder);
    }

    @Override
    public void surfaceRedrawNeeded(final SurfaceHolder holder) {

        // Routed through the handler thread so the redraw request reaches native code only after
        // EGL work already queued there.
        handler.post(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        LanravoNativeActivity.super.surfaceRedrawNeeded(wrappedHolder);
                    }
                });
            }
        });
    }

    /**
     * Only the first call does anything; the core, program, texture and SurfaceTexture then live
     * until onDestroy.
     */
    private synchronized void setupEgl() {

        if (eglCore != null)
            return;

        // The recordable flag asks for a config whose surfaces can feed a video encoder, which the
        // recording surface needs.
        eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);

        //create a main surface
        windowSurface = eglCore.createWindowSurface(holderSurface);
        //need to be current for GLES to work
        eglCore.makeCurrent(windowSurface);

        if (fullFrameRect == null) {
            fullFrameRect = new FullFrameRect(
                    new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
            textureId = fullFrameRect.createTextureObject();
            GLES20.glClearColor(0, 0, 0, 1.0f);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glDisable(GLES20.GL_CULL_FACE);

            surfaceTexture = new SurfaceTexture(textureId);
            // Passing the handler makes frame callbacks, and so renderFrame, run on the handler
            // thread.
            surfaceTexture.setOnFrameAvailableListener(frameListener, handler);
            textureSurface = new Surface(surfaceTexture);
        }
    }

    class SurfaceTextureListener implements
            SurfaceTexture.OnFrameAvailableListener {

        @Override
        public void onFrameAvailable(SurfaceTexture st) {
            renderFrame();
        }
    }

    /**
     * Runs on the handler thread for each frame the native side posts. It latches the newest
     * image, draws it full screen to the window, and then draws it again to the recording surface
     * when recording is on.
     */
    synchronized void renderFrame() {

        surfaceTexture.updateTexImage();

        // With no window, the image is still latched so the SurfaceTexture keeps accepting frames,
        // but nothing is drawn.
        if (windowSurface == null)
            return;

        eglCore.makeCurrent(windowSurface);

        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(transformMatrix);

        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        fullFrameRect.drawFrame(textureId, transformMatrix);

        long timestamp = surfaceTexture.getTimestamp();
        eglCore.swapBuffers(windowSurface);

        // Only even frameCount values are recorded, halving the rate: at 60 frames per second
        // about 30 go to the recording. Frames are also skipped while RtpSocket reports
        // throttling.
        if (recording && frameCount % 2 == 0 && recordingSurface != null && !RtpSocket.isThrottled()) {

            eglCore.makeCurrent(recordingSurface);
            GLES20.glViewport(0, 0, recordWidth, recordHeight);
            fullFrameRect.drawFrame(textureId, transformMatrix);

            // Set the presentation time stamp from the SurfaceTexture's time stamp.
            eglCore.setPresentationTime(recordingSurface, timestamp);

            eglCore.swapBuffers(recordingSurface);
        }


        frameCount++;
    }

    volatile boolean recording; //used to track recording state
    /**
     * Replaces any earlier recording surface. The height is derived from the requested width and
     * the screen aspect ratio, rounded to a multiple of 16, and written back into recordingSize.
     */
    private synchronized void startRecording(Surface surface, Point recordingSize) {

        ContraUtils.log(TAG, "d", "Recording STARTED");

        if(recordingSurface != null)
            eglCore.releaseSurface(recordingSurface);

        recordingSurface = eglCore.createWindowSurface(surface);

        // For example, width 720 on a 1920x1080 surface gives 720 * 1080 / 1920 = 405, which the
        // next line rounds to 25 * 16 = 400.
        recordingSize.y = (int) ((double) recordingSize.x * surfaceHeight / surfaceWidth);
        recordingSize.y = (int) Math.round(recordingSize.y / (double)16) * 16;

        recordWidth = recordingSize.x;
        recordHeight = recordingSize.y;
        recording = true;
    }

    private class ActivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // In passthrough mode, native code draws straight to the window and no frames pass
            // through renderFrame, so recording requests are ignored.
            if(usePassthrough)
                return;

            if (intent.getAction().equals("com.lanravo.replay.recording.new_recording_surface")) {

                final Surface surface = intent.getParcelableExtra("surface");
                final Point recordingSize = intent.getParcelableExtra("surface_size");

                // startRecording creates an EGL surface, so it must run on the handler thread that
                // owns the context.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        startRecording(surface, recordingSize);
                    }
                });

            } else if (intent.getAction().equals("com.lanravo.replay.recording.stop_recording_service")) {

                if(recording == false)
                    return;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (LanravoNativeActivity.this) {
                            if(recordingSurface != null)
                                eglCore.releaseSurface(recordingSurface);

                            recordingSurface = null;
                        }
                    }
                });

                ContraUtils.log(TAG, "d", "Recording STOPPED");
                // The flag is cleared right away, so renderFrame stops drawing to the recording
                // surface even before the queued release runs.
                recording = false;
            }
        }
    }

    /**
     * LanravoSurfaceHolder wraps the real holder. Unless passthrough is enabled it hands out
     * the texture surface instead of the holder surface.
     * Some methods are passed through, the rest do nothing.
     */
    class LanravoSurfaceHolder implements SurfaceHolder{

        /**
         * The system holder; frame size, fixed size, keep-screen-on and layout sizing are
         * forwarded to it.
         */
        SurfaceHolder holder;

        public LanravoSurfaceHolder(SurfaceHolder holder) {
            this.holder = holder;
        }

        @Override
        public void addCallback(Callback callback) {

        }

        @Override
        public Surface getSurface() {
            if(usePassthrough)
                return holder.getSurface();
            else
                return textureSurface;
        }

        @Override
        public Rect getSurfaceFrame() {
            return holder.getSurfaceFrame();
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public Canvas lockCanvas() {
            return null;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return null;
        }

        @Override
        public void removeCallback(Callback callback) {

        }

        @Override
        public void setFixedSize(int width, int height) {
            holder.setFixedSize(width, height);
        }

        @Override
        public void setFormat(int format) {

        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
            holder.setKeepScreenOn(screenOn);
        }

        @Override
        public void setSizeFromLayout() {
            holder.setSizeFromLayout();
        }

        @Override
        public void setType(int type) {

        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {

        }
    }
}
