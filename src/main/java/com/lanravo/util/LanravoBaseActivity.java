/*
 * Runs the app's game view off screen on a private virtual display, then copies each frame of that
 * display onto a visible SurfaceView with OpenGL ES, and optionally onto a recording encoder
 * surface as well. setContentViewDelegate wraps the game view in a holder and shows only a
 * SurfaceView. That view's surfaceChanged creates the virtual display, builds the GL objects on a
 * background handler thread, and then shows a Presentation that moves the holder onto the virtual
 * display. Each new frame arrives in onFrameAvailable on the handler thread, which blits it. Input
 * the activity receives is forwarded into the holder, and local broadcasts start and stop
 * recording. In pass-through mode every override defers to AppCompatActivity, and none of this
 * machinery is built.
 */
package com.lanravo.util;

import android.app.NativeActivity;
import android.app.Presentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.grafika.gles.EglCore;
import com.android.grafika.gles.FullFrameRect;
import com.android.grafika.gles.GlUtil;
import com.android.grafika.gles.Texture2dProgram;
import com.android.grafika.gles.WindowSurface;
import com.lanravo.R;
import com.lanravo.Lanravo;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.sync.YojimboSyncBridge;

import net.ixvaza.streaming.rtp.RtpSocket;

public class LanravoBaseActivity extends AppCompatActivity
        implements SurfaceTexture.OnFrameAvailableListener, View.OnLayoutChangeListener {
    /**
     * Of these intent keys, this class reads only TRANSIENT_ACTIVITY_FLAG, in onCreate.
     */
    public static final String RECORD_REPLAY_ENABLED = "com.lanravo.sdk.RECORD_REPLAY_ENABLED";
    public static final String TRANSIENT_ACTIVITY_FLAG = "com.lanravo.sdk.TRANSIENT_ACTIVITY_FLAG";
    public static final String START_MATCH_INTENT_EXTRA = "com.lanravo.sdk.START_MATCH";
    public static final String EXIT_MATCH_INTENT_EXTRA = "com.lanravo.sdk.EXIT_MATCH";
    static NativeActivity dummy;
    private static final String TAG = "LanravoActivity";
    /**
     * Static, so it is shared by every instance. It is set by setSyncMatchInProgress and cleared
     * by cleanupSyncMatchState, and it gates the sync bridge calls in onPause and onResume and the
     * overlay in setContentViewDelegate.
     */
    private static boolean mIsSyncMatchInProgress = false;
    private static View mSyncOverlayView;
    /**
     * Captured in onCreate from the requested orientation and exposed through
     * isPortraitOrientation.
     */
    private static boolean sIsPortraitOrientation;
    /**
     * Scales raw touch coordinates into virtual display pixels; it stays the identity matrix when
     * createVirtualDisplay finds no input device with motion ranges.
     */
    private Matrix mEventMatrix = new Matrix();
    /**
     * Looper of a dedicated thread that owns all EGL work; frame callbacks, GL setup, recording
     * changes and teardown are all posted here.
     */
    private Handler mHandler;
    private EglCore mEglCore;
    private WindowSurface mOutputGLSurface;
    private WindowSurface mEncoderGLSurface;
    /**
     * Input surface of the virtual display, backed by mVDSurfaceTexture, whose frames land in the
     * external texture mTextureId.
     */
    private Surface mVDSurface;
    private SurfaceTexture mVDSurfaceTexture;
    /**
     * Encoder surface from a broadcast that arrived before the EGL core existed; setupOpenGL wraps
     * it and then clears it.
     */
    private Surface mRecordingSurface;
    private View mGameView;
    private SurfaceView mSurfaceView;
    private FullFrameRect mFullFrameBlit;
    private int mTextureId;
    /**
     * Virtual display size, oriented by createVirtualDisplay; mWidthPixels and mHeightPixels start
     * from the same values, but surfaceChanged overwrites the height with the surface height.
     */
    private int mPhysicalWidth;
    private int mPhysicalHeight;
    private int mWidthPixels;
    private int mHeightPixels;
    /**
     * Encoder viewport size, set from the new-recording broadcast.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Chooses the encoding rate in drawFrame: below 48 fps every frame is encoded, otherwise only
     * odd-numbered ones.
     */
    private double mDisplayFps;
    private long mRefreshPeriodNanos;
    private long mFrameNum;
    private long mPauseTime;
    /**
     * Total time spent stopped, subtracted from encoder timestamps so the recording shows no gap;
     * reset to zero when recording stops.
     */
    private long mPresentationTimeDelta;
    private boolean mIsPaused;
    private IntentFilter mIntentFilter;
    /**
     * Written on the main thread and read on the handler thread, hence volatile.
     */
    private volatile boolean mIsRecording;
    /**
     * True between surfaceChanged and surfaceDestroyed; setupOpenGL does nothing and frames are
     * discarded while it is false.
     */
    private volatile boolean mIsDrawing;
    private ActivityBroadcastReceiver mBroadcastReceiver;
    private GamePresentation mGamePresentation;
    private VirtualDisplay mVirtualDisplay;
    private ViewGroup mGameViewHolder;
    private ViewGroup mSurfaceViewHolder;
    private View mPauseOverlay;
    private View mContentView;
    /**
     * Subclasses may set this in their constructor; onCreate checks it first so that no render
     * thread is started.
     */
    protected boolean mPassThrough;

    protected LanravoBaseActivity() {
        mPassThrough = false;
    }

    /**
     * Reused on every frame to receive the SurfaceTexture transform without allocating.
     */
    private final float[] mTempMatrix = new float[16];

    public static boolean isPortraitOrientation() {
        return sIsPortraitOrientation;
    }

    private SurfaceListener mSurfaceListener = new SurfaceListener();

    /**
     * Posted once in onCreate so that the EGL core is created on the handler thread, where every
     * later GL call runs.
     */
    private void ensureEglCore() {
        checkEGLCore();
    }

    /**
     * Lazily creates the core with FLAG_RECORDABLE so that its config can also back the encoder's
     * input surface.
     */
    private void checkEGLCore() {
        if (mEglCore == null) {
            mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
        }
    }

    /**
     * Static reset of the shared sync state; the overlay is hidden, not removed, before
     * SyncOverlayView drops its instance.
     */
    public static void cleanupSyncMatchState() {
        mIsSyncMatchInProgress = false;
        if (mSyncOverlayView != null) {
            mSyncOverlayView.setVisibility(View.GONE);
        }
        SyncOverlayView.clearInstance();
    }

    /**
     * Does nothing if a display already exists or in pass-through. It orients the real screen
     * metrics, fits the touch scale, and creates the display. Example: with 1080x2400 metrics and
     * landscape true, the size is 2400x1080; with landscape false, it is 1080x2400.
     */
    private void createVirtualDisplay(boolean landscape) {
        if ((mVirtualDisplay == null) && (!mPassThrough)) {
            DisplayManager dm = (DisplayManager) getSystemService(DISPLAY_SERVICE);
            Display display = dm.getDisplay(Display.DEFAULT_DISPLAY);
            Point size = new Point();
            display.getRealSize(size);
            mWidthPixels = size.x;
            mHeightPixels = size.y;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getRealMetrics(displayMetrics);
            // For example, a 60 Hz panel gives a refresh period of round(1e9 / 60) = 16,666,667
            // ns.
            mDisplayFps = display.getRefreshRate();
            mRefreshPeriodNanos = Math.round(1.0e9 / mDisplayFps);
            // These values replace the getRealSize results above, picking the longer side as width
            // when landscape.
            mPhysicalWidth = landscape ? Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels)
                    : Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
            mWidthPixels = mPhysicalWidth;
            mPhysicalHeight = landscape ? Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels)
                    : Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);
            mHeightPixels = mPhysicalHeight;
            // A touchscreen with motion ranges is preferred; otherwise the first device reporting
            // any motion range is used.
            int[] deviceIds = android.view.InputDevice.getDeviceIds();
            InputDevice touchScreen = findTouchScreenDevice(deviceIds);
            if (touchScreen == null) {
                touchScreen = findMotionRangeDevice(deviceIds);
            }
            if (touchScreen != null) {
                InputDevice.MotionRange xRange;
                InputDevice.MotionRange yRange;

                // The raw axis with the larger maximum is treated as the long side, so a panel
                // that reports rotated axes is swapped to match the requested orientation.
                if (landscape) {
                    if (touchScreen.getMotionRange(MotionEvent.AXIS_X)
                            .getMax() > touchScreen.getMotionRange(MotionEvent.AXIS_Y)
                            .getMax()) {
                        xRange = touchScreen.getMotionRange(MotionEvent.AXIS_X);
                        yRange = touchScreen.getMotionRange(MotionEvent.AXIS_Y);
                    } else {
                        xRange = touchScreen.getMotionRange(MotionEvent.AXIS_Y);
                        yRange = touchScreen.getMotionRange(MotionEvent.AXIS_X);
                    }
                } else {
                    if (touchScreen.getMotionRange(MotionEvent.AXIS_Y)
                            .getMax() > touchScreen.getMotionRange(MotionEvent.AXIS_X)
                            .getMax()) {
                        xRange = touchScreen.getMotionRange(MotionEvent.AXIS_X);
                        yRange = touchScreen.getMotionRange(MotionEvent.AXIS_Y);
                    } else {
                        xRange = touchScreen.getMotionRange(MotionEvent.AXIS_Y);
                        yRange = touchScreen.getMotionRange(MotionEvent.AXIS_X);
                    }
                }

                // getMax is the last valid raw coordinate, so adding 1 gives the count. Example: a
                // width of 2400 with a raw max of 4095 gives 2400 / 4096 ≈ 0.586.
                float xScale = mWidthPixels / (xRange.getMax() + 1.f);
                float yScale = mHeightPixels / (yRange.getMax() + 1.f);
                mEventMatrix.setScale(xScale, yScale);
            }
            // mVDSurface may still be null on the first surfaceChanged, because setupOpenGL runs
            // afterwards on the handler and attaches it with setSurface. PRESENTATION lets a
            // Presentation target this display, and OWN_CONTENT_ONLY keeps it from mirroring other
            // displays.
            mVirtualDisplay = dm.createVirtualDisplay("lanravo",
                    mPhysicalWidth, mPhysicalHeight, displayMetrics.densityDpi,
                    mVDSurface, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION
                            | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY);
        }
    }

    private static void drawExtra(long frameNum, int width, int size, int height) {
        if (((frameNum >> 29) % 4) == 0) {
            return;
        }
        GLES20.glClearColor(0.78f, 0.0f, 0.0f, 1.0f);
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(size / 2, height - (int) (size * 1.5), width, size);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    /**
     * Runs on the handler thread from onFrameAvailable. It latches the newest virtual display
     * frame, draws it to the screen surface and swaps, and then may draw the same texture to the
     * encoder. Example at 60 fps: frames 0 through 3 are all shown, but only 1 and 3 are encoded,
     * which halves the rate. Any RuntimeException rebuilds the whole GL pipeline through
     * resetOpengl.
     */
    private void drawFrame(SurfaceTexture surfaceTexture) {
        int height = mSurfaceView.getHeight();
        try {
            mOutputGLSurface.makeCurrent();
            // updateTexImage needs the output context current, so makeCurrent must come first.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(mTempMatrix);
            // The height comes from the SurfaceView rather than the display, so the blit fills the
            // visible view.
            GLES20.glViewport(0, 0, mWidthPixels, height);
            mFullFrameBlit.drawFrame(mTextureId, mTempMatrix);
            mOutputGLSurface.setPresentationTime(surfaceTexture.getTimestamp());

            if (!mOutputGLSurface.swapBuffers()) {
                GlUtil.checkGlError("swapBuffers");
            }

            // Encoding also needs an encoder surface and an unthrottled RtpSocket; when any
            // condition fails, the frame is only shown on screen.
            if ((mIsRecording) && ((mDisplayFps < 48) || ((mFrameNum & 1) != 0)) && (mEncoderGLSurface != null)
                    && (!RtpSocket.isThrottled())) {
                mEncoderGLSurface.makeCurrent();
                GLES20.glClearColor(0, 0, 0, 1);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                GLES20.glViewport(0, 0, mVideoWidth, mVideoHeight);
                mFullFrameBlit.drawFrame(mTextureId, mTempMatrix);
                // Paused time is removed from the timestamp so the encoder sees continuous time
                // across a stop and restart.
                mEncoderGLSurface.setPresentationTime(surfaceTexture.getTimestamp() - mPresentationTimeDelta);

                if (!mEncoderGLSurface.swapBuffers()) {
                    GlUtil.checkGlError("swapBuffers");
                }
            }
            mFrameNum++;
        } catch (RuntimeException e) {
            resetOpengl();
        }
    }

    /**
     * Any requested orientation outside the four landscape values, including unspecified or
     * sensor, counts as portrait.
     */
    private boolean isPortrait() {
        int orientation = getRequestedOrientation();

        return (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                && (orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                && (orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                && (orientation != ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
    }

    /**
     * Runs from the zero-delay task in setContentView: it detaches the content view and sets it
     * again.
     */
    private void postSetContentView() {
        ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        super.setContentView(mContentView);
    }

    /**
     * Recovery after a GL failure. It releases the encoder's EGL surface while keeping the object,
     * then drops the core, the virtual display, the screen surface and the blit. It then rebuilds
     * them with the same steps as first setup. Orientation is inferred from the last stored size:
     * for example, width 2400 and height 1080 rebuild in landscape.
     */
    private void resetOpengl() {
        if (mEncoderGLSurface != null) {
            mEncoderGLSurface.releaseEglSurface();
        }
        if (mEglCore != null) {
            mEglCore.release();
        }
        mEglCore = null;

        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
        }
        mVirtualDisplay = null;

        mOutputGLSurface = null;
        mFullFrameBlit = null;
        mRecordingSurface = null;

        ContraUtils.log("REPLAY", "i", "createVirtualDisplay: resetOpenGl: mHeightPixels: " + mHeightPixels
                + " mWidthPixels: " + mWidthPixels);

        createVirtualDisplay(mHeightPixels < mWidthPixels);
        setupOpenGL(mSurfaceView.getHolder().getSurface());
        // The encoder surface is reattached to the new core, so a running recording continues.
        if ((mEncoderGLSurface != null) && (mEglCore != null)) {
            mEncoderGLSurface.recreate(mEglCore);
        }
        // The Presentation has to be created on the UI thread, and it must target the newly
        // created virtual display.
        mSurfaceView.post(new Runnable() {
            @Override
            public void run() {
                mGameView.requestFocus();
                mGamePresentation = new GamePresentation(LanravoBaseActivity.this, mVirtualDisplay.
                        getDisplay());
                mGamePresentation.show();
            }
        });
    }

    /**
     * Fallback for devices that do not report the touchscreen source; it returns the first device
     * with any motion range, or null.
     */
    private InputDevice findMotionRangeDevice(int[] ids) {
        for (int id : ids) {
            InputDevice inputDevice = InputDevice.getDevice(id);
            if ((inputDevice.getMotionRanges() != null) && (!inputDevice.getMotionRanges().isEmpty())) {
                return inputDevice;
            }
        }
        return null;
    }

    /**
     * Returns the first device that has both the touchscreen source bit and non-empty motion
     * ranges, logging each device it rejects.
     */
    private InputDevice findTouchScreenDevice(int[] ids) {
        for (int id : ids) {
            InputDevice inputDevice = InputDevice.getDevice(id);
            if ((inputDevice.getSources() & InputDevice.SOURCE_TOUCHSCREEN) != 0) {
                if ((inputDevice.getMotionRanges() != null) && (!inputDevice.getMotionRanges().isEmpty())) {
                    ContraUtils.log("REPLAY", "i", "InputDevice passed TouchScreen and MotionRange Test: "
                            + inputDevice.toString());
                    return inputDevice;
                } else {
                    ContraUtils.log("REPLAY", "i", "InputDevice failed TouchScreen Test: "
                            + inputDevice.toString());
                }
            } else {
                ContraUtils.log("REPLAY", "i", "InputDevice failed TouchScreen Test: "
                        + inputDevice.toString());
            }
        }
        return null;
    }

    public static void setSyncMatchInProgress() {
        mIsSyncMatchInProgress = true;
    }

    /**
     * Called on the handler thread. Each GL object is created only if it is currently null, so
     * repeat calls keep existing objects. Exceptions in the first two blocks are logged, not
     * rethrown.
     */
    private void setupOpenGL(Surface surface) {
        if (!mIsDrawing) {
            return;
        }
        checkEGLCore();

        if (mOutputGLSurface == null) {
            try {
                mOutputGLSurface = new WindowSurface(mEglCore, surface, false);
                mOutputGLSurface.makeCurrent();
            } catch (RuntimeException e) {
                ContraUtils.log(TAG, "i", "instantiating mOutputGLSurface failed");
            }
        }

        if (mFullFrameBlit == null) {
            try {
                mFullFrameBlit = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
                mTextureId = mFullFrameBlit.createTextureObject();
                mVDSurfaceTexture = new SurfaceTexture(mTextureId);
                // The texture buffer is sized to the virtual display, since mWidthPixels equals
                // mPhysicalWidth after createVirtualDisplay.
                mVDSurfaceTexture.setDefaultBufferSize(mWidthPixels, mPhysicalHeight);
                // Passing mHandler makes onFrameAvailable run on the handler thread, where the EGL
                // context is current.
                mVDSurfaceTexture.setOnFrameAvailableListener(this, mHandler);
                mVDSurface = new Surface(mVDSurfaceTexture);

                if (mVirtualDisplay != null) {
                    mVirtualDisplay.setSurface(mVDSurface);
                }
            } catch (RuntimeException e) {
                ContraUtils.log(TAG, "i", "instantiating mFullFrameBlit failed");
            }
        }

        // Picks up an encoder surface that arrived while the core did not yet exist, and turns
        // recording on.
        if (mRecordingSurface != null) {
            mEncoderGLSurface = new WindowSurface(mEglCore, mRecordingSurface, false);
            mRecordingSurface = null;
            mIsRecording = true;
        }
    }

    /**
     * Input reaches the activity window, but the game view lives in the Presentation, so events
     * are handed to its holder and always reported as consumed.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if(mPassThrough){
            return super.dispatchGenericMotionEvent(event);
        }
        mGameViewHolder.dispatchGenericMotionEvent(event);
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(mPassThrough){
            return super.dispatchKeyEvent(event);
        }
        mGameViewHolder.dispatchKeyEvent(event);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(mPassThrough){
            return super.dispatchTouchEvent(event);
        }
        // Converts touch coordinates in place from raw device units to virtual display pixels
        // before forwarding.
        event.transform(mEventMatrix);
        mGameViewHolder.dispatchTouchEvent(event);
        return true;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        if(mPassThrough){
            return super.dispatchTrackballEvent(event);
        }
        mGameViewHolder.dispatchTrackballEvent(event);
        return true;
    }

    /**
     * Looks up views in the activity's own window, which holds only the SurfaceView holder unless
     * in pass-through.
     */
    public View findViewByIdInternal(int viewId) {
        return super.findViewById(viewId);
    }

    /**
     * The orientation flag and the pause overlay are set up even in pass-through. Otherwise this
     * method settles the pass-through decision, registers for the recording broadcasts and starts
     * the handler thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        sIsPortraitOrientation = isPortrait();
        mPauseOverlay = View.inflate(this, R.layout.background, null);

        //We should bail here if we're going to be in passthrough so that we dont spin up a render thread.
        if(mPassThrough){
            return;
        }

        // Pass-through on LG H9 models, pre-Lollipop devices and appium packages launched as transient activities.
        if (Build.MANUFACTURER.equalsIgnoreCase("LGE") && Build.MODEL.startsWith("LG-H9")) {
            mPassThrough = true;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mPassThrough = true;
        } else {
            // A transient launch from a package without the test-package name keeps the current
            // value.
            boolean transientActivity = getIntent().getBooleanExtra(TRANSIENT_ACTIVITY_FLAG, false);
            if (!transientActivity) {
                mPassThrough = false;
            } else if (getPackageName().contains("appium")) {
                mPassThrough = true;
            }
        }

        if (mPassThrough) {
            return;
        }

        // Listens for two actions: a new encoder surface and a request to stop recording.
        mBroadcastReceiver = new ActivityBroadcastReceiver();
        mIntentFilter = new IntentFilter("com.lanravo.replay.recording.new_recording_surface");
        mIntentFilter.addAction("com.lanravo.replay.recording.stop_recording_service");
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(mBroadcastReceiver, mIntentFilter);

        // The thread is created once, and the EGL core is built as its first task.
        if (mHandler == null) {
            HandlerThread thread = new HandlerThread("com.lanravo." + TAG);
            thread.start();
            mHandler = new Handler(thread.getLooper());
            mHandler.post(this::ensureEglCore);
        }


    }

    /**
     * Dismisses the Presentation on the UI thread, then posts the release of every GL object, the
     * display, the texture surface and the receiver to the handler thread. That task quits the
     * looper last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mPassThrough) {
            return;
        }

        if (mGamePresentation != null) {
            mGamePresentation.dismiss();
            mGamePresentation = null;
        }

        mGameViewHolder = null;
        mSurfaceView = null;

        // Skips teardown when no handler was ever created for a test package.
        if ((mHandler == null) && (getPackageName().contains("appium"))) {
            return;
        }

        if (mHandler != null) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOutputGLSurface != null) {
                        mOutputGLSurface.release();
                        mOutputGLSurface = null;
                    }

                    if (mVirtualDisplay != null) {
                        mVirtualDisplay.release();
                    }

                    LocalBroadcastManager.getInstance(LanravoBaseActivity.this).
                            unregisterReceiver(mBroadcastReceiver);

                    if (mEncoderGLSurface != null) {
                        mEncoderGLSurface.release();
                        mEncoderGLSurface = null;
                        mIsRecording = false;
                    }

                    if (mFullFrameBlit != null) {
                        mFullFrameBlit.release(false);
                        mFullFrameBlit = null;
                    }

                    if (mVDSurface != null) {
                        mVDSurface.release();
                        mVDSurface = null;
                    }

                    if (mEglCore != null) {
                        mEglCore.release();
                    }

                    mEglCore = null;
                    // Quitting ends the handler thread once this task finishes, so later frame
                    // callbacks are not processed.
                    mHandler.getLooper().quit();
                }
            });
        }
    }

    /**
     * Synchronized on the activity, the same lock used by onPause and by the stop-recording task.
     * While drawing is off or the activity is paused, the frame is consumed without being drawn.
     */
    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if ((!mIsDrawing) || (mIsPaused)) {
            surfaceTexture.updateTexImage();
        } else {
            drawFrame(surfaceTexture);
        }
    }

    /**
     * Keeps the game view holder aligned with the SurfaceView. Example: top 100 and bottom 2300
     * with a width of 1080 give a game view 1080 wide and 2200 high.
     */
    @Override
    public void onLayoutChange(final View v, int left, final int top, final int right,
            final int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        mGameViewHolder.setTop(top);
        mGameViewHolder.setBottom(bottom);
        mGameView.setRight(right - left);
        mGameView.setBottom(bottom - top);
    }

    /**
     * A pause overlay is added only during a match. The pause time feeds the offset added in
     * onRestart, and mIsPaused makes onFrameAvailable discard frames.
     */
    @Override
    protected synchronized void onPause() {
        if (Lanravo.isMatchInProgress()) {
            ViewUtils.addToDecorView(this, mPauseOverlay);
        }
        super.onPause();
        mPauseTime = System.nanoTime();
        mIsPaused = true;
        if (mIsSyncMatchInProgress) {
            YojimboSyncBridge.onActivityPaused();
        }
        ContraUtils.log(TAG, "d", "PAUSE");
    }

    /**
     * onRestart follows only onStop, so a pause without a stop adds nothing. Example: stopped at
     * 10 s and restarted at 13 s adds 3 s, which shifts encoder timestamps back by 3 s.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (!mPassThrough) {
            mPresentationTimeDelta += System.nanoTime() - mPauseTime;
        }
    }

    /**
     * Removes the overlay added by onPause and clears the paused flag so that frames are drawn
     * again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ViewUtils.removeFromDecorView(this, mPauseOverlay);
        mIsPaused = false;
        if (mIsSyncMatchInProgress) {
            YojimboSyncBridge.onActivityResumed();
        }
        ContraUtils.log(TAG, "d", "RESUME");
    }

    /**
     * Sets the view immediately, then posts a zero-delay task on the calling thread's looper that
     * detaches it and sets it again on the next turn of the loop.
     */
    @Override
    public void setContentView(View view) {
        if (mPassThrough) {
            super.setContentView(view);
            return;
        }
        mContentView = view;
        super.setContentView(mContentView);

        mContentView.invalidate();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                postSetContentView();
            }
        }, 0);
    }

    /**
     * Main entry for the game view. The view is wrapped in a holder that is not added to this
     * window; the window shows only the SurfaceView. GamePresentation.onCreate later moves the
     * holder onto the virtual display.
     */
    public void setContentViewDelegate(View view) {
        if (mPassThrough) {
            setContentViewInternal(view);
            return;
        }

        mGameView = view;

        mSurfaceViewHolder = new FrameLayout(this);
        mSurfaceView = new SurfaceView(this);
        mSurfaceView.getHolder().addCallback(mSurfaceListener);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout gameViewHolder = new FrameLayout(this);
        gameViewHolder.setLayoutParams(params);
        gameViewHolder.addView(view);
        mGameViewHolder = gameViewHolder;
        // The sync overlay and analytics start only when a sync match is flagged and the analytics
        // status preference is positive.
        if ((mIsSyncMatchInProgress) && (LanravoPreferences.instance().getSyncAnalyticsStatus() > 0)) {
            mSyncOverlayView = SyncOverlayView.getInstance(this, gameViewHolder);
            YojimboSyncBridge.startAnalytics();
        }

        mSurfaceViewHolder.addView(mSurfaceView);
        setContentViewInternal(mSurfaceViewHolder);

        // From now on, onLayoutChange resizes the game view to follow the SurfaceView.
        mSurfaceView.addOnLayoutChangeListener(this);

        GameUtils.gameIsReady();
    }

    /**
     * Bypass of this class's setContentView overrides, used by the delegate methods.
     */
    public void setContentViewInternal(int layoutRedId) {
        super.setContentView(layoutRedId);
    }

    public void setContentViewInternal(View view) {
        super.setContentView(view);
    }

    /**
     * Outside pass-through, the layout params are dropped and the view goes through the
     * single-argument path.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (mPassThrough) {
            super.setContentView(view, params);
            return;
        }
        setContentView(view);
    }

    /**
     * Inflating with a null root means the layout's own root layout params are not applied.
     */
    @Override
    public void setContentView(int layoutResID) {
        if (mPassThrough) {
            super.setContentView(layoutResID);
            return;
        }
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    public void setContentViewDelegate(int layoutResID) {
        if (mPassThrough) {
            setContentViewInternal(layoutResID);
            return;
        }
        setContentViewDelegate(getLayoutInflater().inflate(layoutResID, null));
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so the GL work is posted to the handler
     * thread.
     */
    private class ActivityBroadcastReceiver extends BroadcastReceiver {
        private ActivityBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction().equals("com.lanravo.replay.recording.new_recording_surface")) {
                mHandler.post(new Runnable() {
                    public void run() {
                        try {
                            mRecordingSurface = intent.getParcelableExtra("surface");
                            // The requested width is kept, and the height is derived from the
                            // SurfaceView's aspect ratio and rounded to a multiple of 16. Example:
                            // width 720 with a 1080x2340 view gives 1560, and 1560 / 16 = 97.5
                            // rounds to 98, giving 1568.
                            Point resolution = intent.getParcelableExtra("surface_size");

                            resolution.y = (int) ((double) resolution.x * mSurfaceView.getHeight()
                                    / mSurfaceView.getWidth());
                            resolution.y = ((int) Math.round(resolution.y / 16.0) * 16);
                            mVideoWidth = resolution.x;
                            mVideoHeight = resolution.y;

                            // Without a core, the surface waits in mRecordingSurface until
                            // setupOpenGL wraps it.
                            if (mEglCore != null) {
                                mEncoderGLSurface = new WindowSurface(mEglCore, mRecordingSurface, false);
                                mRecordingSurface = null;
                                mIsRecording = true;
                            }
                        } catch (RuntimeException e) {
                            ContraUtils.log(TAG, "e", e, "starting a replay recording");
                        }
                    }
                });
            } else if (intent.getAction().equals("com.lanravo.replay.recording.stop_recording_service")) {
                // The flag is cleared right away so drawFrame stops encoding before the surface is
                // released on the handler thread.
                if (!mIsRecording) {
                    return;
                }
                mIsRecording = false;

                mHandler.post(new Runnable() {
                    public void run() {
                        // Holding the activity lock keeps the release from overlapping a draw in
                        // onFrameAvailable.
                        synchronized (LanravoBaseActivity.this) {
                            mPauseTime = 0;
                            mPresentationTimeDelta = 0;

                            if (mEncoderGLSurface != null) {
                                mEncoderGLSurface.release();
                            }

                            mEncoderGLSurface = null;
                        }
                    }
                });
            }
        }
    }

    /**
     * Dialog shown on the virtual display that hosts the game view holder. Keys it receives are
     * routed back through the activity, so they reach the holder the same way as other input.
     */
    private class GamePresentation extends Presentation {
        public GamePresentation(Context ctx, Display d) {
            super(ctx, d);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            LanravoBaseActivity.this.dispatchKeyEvent(event);
            return true;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The holder may still belong to an earlier Presentation after resetOpengl, and a view
            // can have only one parent, so it is detached first.
            ViewGroup viewHolder = mGameViewHolder;
            ViewParent parentViewHolder = viewHolder.getParent();
            if (parentViewHolder instanceof ViewGroup) {
                ((ViewGroup) parentViewHolder).removeView(viewHolder);
            }
            setContentView(viewHolder);
            mGameViewHolder.setTop(0);
            // The holder is sized to the visible SurfaceView. Making it non-cancelable keeps Back
            // from dismissing it.
            mGameViewHolder.setBottom(mSurfaceView.getHeight());
            mGameViewHolder.setRight(mSurfaceView.getWidth());
            setCancelable(false);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            LanravoBaseActivity.this.onKeyDown(keyCode, event);
            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            LanravoBaseActivity.this.onKeyUp(keyCode, event);
            return true;
        }
    }

    /**
     * The SurfaceView's lifecycle drives the GL pipeline: surfaceChanged builds it and
     * surfaceDestroyed releases the screen surface.
     */
    class SurfaceListener implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
            if (mPassThrough) {
                return;
            }

            // Enables drawing before setup is posted; setupOpenGL does nothing while this flag is
            // false.
            mIsDrawing = true;

            // The stored height now follows the surface, and resetOpengl compares it with the
            // width to pick the orientation.
            mHeightPixels = height;
            ContraUtils.log("REPLAY", "i", "Surface Changed: width: " + width + " height: " + height);
            if (mVirtualDisplay == null) {
                ContraUtils.log("REPLAY", "i", "Surface Changed, create display");
                createVirtualDisplay(width > height);
            }

            // Aligns the holder's top with the SurfaceView's position in the window.
            int[] location = new int[2];
            mSurfaceView.getLocationInWindow(location);
            mGameViewHolder.setTop(location[1]);

            // GL setup runs on the handler thread, and only afterwards does the UI thread create
            // the Presentation, at most once while one exists.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setupOpenGL(holder.getSurface());
                    mSurfaceView.post(new Runnable() {
                        @Override
                        public void run() {
                            if((mGamePresentation == null) && (mVirtualDisplay != null) && (mVirtualDisplay.getDisplay() != null)) {
                                mGamePresentation = new GamePresentation(LanravoBaseActivity.this, mVirtualDisplay.
                                        getDisplay());
                                mGamePresentation.show();
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        /**
         * Only the screen window surface is released. The virtual display, texture and core stay,
         * so the next surfaceChanged rebuilds just that surface.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mPassThrough) {
                return;
            }
            mIsDrawing = false;

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOutputGLSurface != null) {
                        mOutputGLSurface.release();
                        mOutputGLSurface = null;
                    }
                }
            });
        }
    }
}
