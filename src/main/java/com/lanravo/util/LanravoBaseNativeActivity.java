/*
 * Runs a game's view off-screen on a virtual display and copies each of its frames with OpenGL
 * onto an on-screen SurfaceView, and also onto an encoder surface while a replay recording is
 * active. setContentViewDelegate wraps the game view in a holder that a Presentation shows on the
 * virtual display. surfaceChanged creates that display and posts GL setup to a background handler
 * thread, where the SurfaceTexture listener calls drawFrame for every frame. Input the activity
 * receives is forwarded to the holder, with touch coordinates scaled by a matrix taken from the
 * touch device's motion ranges. Local broadcasts start and stop recording by passing in or
 * dropping the encoder surface on the handler thread. In pass-through mode the content, input and
 * surface paths defer to plain NativeActivity, and the handler thread, receiver and GL objects are
 * never created.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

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

/**
 * Implements the frame listener so the virtual display's SurfaceTexture can hand frames to this
 * activity on mHandler's thread, and the layout listener so the off-screen holder can follow the
 * SurfaceView's bounds.
 */
public class LanravoBaseNativeActivity extends NativeActivity implements SurfaceTexture.OnFrameAvailableListener,
        View.OnLayoutChangeListener {

    private static final String TAG = "LanravoActivity";

    /** Intent extra signalling the Lanravo Android SDK that it should finish the current match. */
    public final static String EXIT_MATCH_INTENT_EXTRA = "com.lanravo.sdk.EXIT_MATCH";

    public static final String RECORD_REPLAY_ENABLED = "com.lanravo.sdk.RECORD_REPLAY_ENABLED";

    /** Intent extra signalling the Lanravo Android SDK that it should start the current match. */
    public final static String START_MATCH_INTENT_EXTRA = "com.lanravo.sdk.START_MATCH";

    /** Intent extra marking the activity as a transient activity. */
    public static final String TRANSIENT_ACTIVITY_FLAG = "com.lanravo.sdk.TRANSIENT_ACTIVITY_FLAG";

    /**
     * Encoder surface from a recording broadcast that is still waiting to be wrapped in
     * mEncoderGLSurface; it is set back to null as soon as an EGL core exists to wrap it.
     */
    private Surface mRecordingSurface;

    /**
     * Size of the output frames.
     */
    private int mWidthPixels, mHeightPixels;

    /**
     * Off-screen display that the game's Presentation renders into; it is created at most once
     * until resetOpengl releases it.
     */
    private VirtualDisplay mVirtualDisplay;
    /**
     * Physical display metrics
     */
    private int mPhysicalWidth, mPhysicalHeight;
    /**
     * Viewport for encoder frames: the width comes from the broadcast, and the height follows the
     * SurfaceView's aspect ratio, rounded to a multiple of 16.
     */
    private int mVideoWidth, mVideoHeight;
    /**
     * Refresh rate of the default display; at 48 fps or more, drawFrame records only frames with
     * an odd mFrameNum.
     */
    private double mDisplayFps;
    /**
     * Nanoseconds per refresh, for example round(1e9 / 60) = 16666667 at 60 Hz.
     */
    private long mRefreshPeriodNanos;

    /**
     * Created with FLAG_RECORDABLE so its surfaces can feed a video encoder; it is built and
     * released on mHandler's thread.
     */
    private EglCore mEglCore;
    /**
     * EGL window surface over the SurfaceView's surface, which is the on-screen target of every
     * drawn frame.
     */
    private WindowSurface mOutputGLSurface;
    /**
     * EGL window surface over the recording surface; it is non-null only while a recording is
     * running.
     */
    private WindowSurface mEncoderGLSurface;

    private SurfaceView mSurfaceView;

    /**
     * External texture behind mVDSurfaceTexture, sampled by mFullFrameBlit for both output
     * targets.
     */
    private int mTextureId;
    /**
     * Producer surface handed to the virtual display, so everything the Presentation draws lands
     * in mTextureId.
     */
    private Surface mVDSurface;
    private SurfaceTexture mVDSurfaceTexture;
    private FullFrameRect mFullFrameBlit;

    private long mPauseTime;
    /**
     * Total time spent stopped and then restarted, subtracted from encoder timestamps so the
     * recording shows no gap; a stop-recording broadcast sets it back to zero.
     */
    private long mPresentationTimeDelta;
    /**
     * Counts frames drawn to the screen; its low bit picks which frames get recorded on
     * high-refresh displays.
     */
    private long mFrameNum;

    /**
     * Looper of a dedicated thread; all EGL and GL calls are posted here so they share the thread
     * that owns the context.
     */
    private Handler mHandler;

    private IntentFilter mIntentFilter;
    private ActivityBroadcastReceiver mBroadcastReceiver;

    /**
     * Volatile because the broadcast receiver writes it on the main thread while drawFrame reads
     * it on the handler thread.
     */
    private volatile boolean mIsRecording;
    /**
     * True between surfaceChanged and surfaceDestroyed; while false, frames are consumed without
     * being drawn.
     */
    private volatile boolean mIsDrawing;

    private View mContentView;
    private ViewGroup mSurfaceViewHolder;
    private ViewGroup mGameViewHolder;
    private View mGameView;
    /**
     * Scale from raw touch-device units to display pixels, applied to each touch event before it
     * is forwarded.
     */
    private Matrix mEventMatrix = new Matrix();
    private GamePresentation mGamePresentation;

    /**
     * A subclass may set this before onCreate to skip all off-screen rendering; onCreate can also
     * set it for some devices and API levels.
     */
    protected boolean mPassThrough = false;

    /**
     * Inflated even in pass-through mode, because onPause adds it during a match whatever the
     * mode.
     */
    private View mPauseOverlay;
    private boolean mIsPaused;
    private static boolean sIsPortraitOrientation;
    /**
     * Static, so the flag and the overlay below are shared by every instance of this activity.
     */
    private static boolean mIsSyncMatchInProgress;

    /**
     * Overlay view shown during sync matches.
     */
    private static View mSyncOverlayView;

    /**
     * Transform matrix of the virtual display's surface texture.
     */
    private final float[] mTempMatrix = new float[16];

    // This holder will be used to notify us of when the surface is created, and when it is changed
    private SurfaceListener mSurfaceListener = new SurfaceListener();

    static NativeActivity dummy;

    protected LanravoBaseNativeActivity() {}

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the requested orientation right after super.onCreate and exposed through
        // isPortraitOrientation.
        sIsPortraitOrientation = isPortrait();

        mPauseOverlay = View.inflate(this, R.layout.background, null);

        // A subclass that already chose pass-through skips the device checks and all setup.
        if (mPassThrough) {
            return;
        }
        // The first matching branch wins. LG H9 models and pre-Lollipop devices always pass
        // through. Without the TRANSIENT_ACTIVITY_FLAG extra the mode is forced off, so the
        // "appium" package check applies only when that extra is true.
        if (Build.MANUFACTURER.equalsIgnoreCase("LGE") &&
            Build.MODEL.startsWith("LG-H9")) {
            mPassThrough = true;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mPassThrough = true;
        } else if (!getIntent().getBooleanExtra (TRANSIENT_ACTIVITY_FLAG, false)) {
            mPassThrough = false;
        } else if (getPackageName().contains("appium")) {
            mPassThrough = true;
        }

        if (mPassThrough) {
            return;
        }

        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process
        // arrive.
        mBroadcastReceiver = new ActivityBroadcastReceiver();
        mIntentFilter = new IntentFilter("com.lanravo.replay.recording.new_recording_surface");
        mIntentFilter.addAction("com.lanravo.replay.recording.stop_recording_service");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mBroadcastReceiver, mIntentFilter);

        // Creates the GL thread once; ensureEglCore is queued first, so the EGL core exists before
        // any setupOpenGL posted later by surfaceChanged.
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("com.lanravo.LanravoActivity");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
            mHandler.post(this::ensureEglCore);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPassThrough) {
            return;
        }

        // Dismissed on the main thread before the GL teardown is queued, so the Presentation stops
        // drawing into the display that is about to be released.
        if(mGamePresentation != null){
            mGamePresentation.dismiss();
            mGamePresentation = null;
		}

		mGameViewHolder = null;
		mSurfaceView = null;

		if (mHandler == null) {
            if (getPackageName().contains("appium")) {
                return;
            }
        }
        if(mHandler != null) {
			// Teardown runs on the GL thread so each EGL object is released on the thread that
			// created it; quitting the looper last ends that thread, and any work posted later is
			// dropped.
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

					LocalBroadcastManager.getInstance(LanravoBaseNativeActivity.this).unregisterReceiver(mBroadcastReceiver);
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
					mHandler.getLooper().quit();
				}
			});
		}

    }

    private void checkEGLCore() {
        // Lazily creates the core with no shared context; resetOpengl nulls it so the next call
        // builds a fresh one.
        if (mEglCore == null) {
            mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
        }
    }

    @Override
    protected synchronized void onPause() {
        if(Lanravo.isMatchInProgress()) {
            ViewUtils.addToDecorView(this, mPauseOverlay);
        }

        super.onPause();
        // Start of the stop interval that onRestart adds to mPresentationTimeDelta.
        mPauseTime = System.nanoTime();
        mIsPaused = true;
        // Notify YojimboSync of the pause while a sync match is running.
        if (mIsSyncMatchInProgress) YojimboSyncBridge.onActivityPaused();
        ContraUtils.log(TAG, "d","PAUSE");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!mPassThrough) {
            // onRestart follows only onStop, so a pause that never stops adds nothing. Example:
            // paused at nanoTime 10 s and restarted at 13 s, the delta grows by 3e9 ns.
            mPresentationTimeDelta += System.nanoTime() - mPauseTime;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ViewUtils.removeFromDecorView(this, mPauseOverlay);
        mIsPaused = false;

        // Notify YojimboSync of the resume while a sync match is running.
        if (mIsSyncMatchInProgress) YojimboSyncBridge.onActivityResumed();

        ContraUtils.log(TAG, "d","RESUME");
    }

    @Override
    public void setContentView(View view) {
        if (mPassThrough) {
            super.setContentView(view);
            return;
        }

        // Kept so postSetContentView can detach it and set it again.
        this.mContentView = view;
        super.setContentView(view);
        mContentView.invalidate();
        // A Handler on the calling thread's looper with zero delay runs postSetContentView only
        // after the current message finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                postSetContentView();
            }
        }, 0);
    }

    // Detaches the content view from its parent and sets it on the activity again.
    private void postSetContentView() {
        ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        // The view must be removed from its parent first, because Android refuses to add a view
        // that already has a parent.
        super.setContentView(mContentView);
    }

    public void setContentViewInternal(int id) {
        // Both internal variants call Activity's own setContentView, bypassing this class's
        // pass-through overrides.
        super.setContentView(id);
    }

    public void setContentViewInternal(View view) {
        super.setContentView(view);
    }

    public void setContentViewDelegate(View view) {
        if (mPassThrough) {
            setContentViewInternal(view);
            return;
        }

        // The game view goes into a FrameLayout that is never added to the activity; the activity
        // shows only the SurfaceView, and GamePresentation later shows the holder on the virtual
        // display.
        mGameView = view;
        mSurfaceViewHolder = new FrameLayout(this);
        mSurfaceView = new SurfaceView(this);
        mSurfaceView.getHolder().addCallback(mSurfaceListener);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup fl = new FrameLayout(this);
        fl.setLayoutParams(params);
		fl.addView(view);

		mGameViewHolder = fl;

        // The overlay and analytics start only when a sync match is flagged and the stored
        // analytics status is positive.
        if (mIsSyncMatchInProgress && LanravoPreferences.instance().getSyncAnalyticsStatus() > 0) {
            // When a sync match is in progress, add an overlay view.
            mSyncOverlayView = SyncOverlayView.getInstance(this, fl);
            YojimboSyncBridge.startAnalytics();
        }

        mSurfaceViewHolder.addView(mSurfaceView);
        setContentViewInternal(mSurfaceViewHolder);

        // Lets onLayoutChange keep the off-screen holder sized like the SurfaceView whenever the
        // SurfaceView is laid out again.
        mSurfaceView.addOnLayoutChangeListener(this);

        GameUtils.gameIsReady();
    }

    public void setContentViewDelegate(int resId) {
        if (mPassThrough) {
            setContentViewInternal(resId);
            return;
        }

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent, so the root's layout params are dropped before the view is
        // wrapped.
        View inflated = inflater.inflate(resId, null);
        setContentViewDelegate(inflated);
    }

    // Layout params are ignored unless passing through
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        if (mPassThrough) {
            super.setContentView(view, layoutParams);
            return;
        }

        setContentView(view);
    }

    @Override
    public void setContentView(int resId) {
        if (mPassThrough) {
            super.setContentView(resId);
            return;
        }

        // Inflating here routes resource layouts through the View overload, so they get the same
        // detach-and-reset treatment.
        LayoutInflater inflater = getLayoutInflater();
        View inflated = inflater.inflate(resId, null);
        setContentView(inflated);
    }

    /**
     * Creates the EGL core on the handler thread.
     */
    private void ensureEglCore() {
        checkEGLCore();
    }

    /**
     * Creates the virtual display.
     */
    private void createVirtualDisplay (boolean isLandscapeGame) {
        // Runs only while no display exists; resetOpengl nulls mVirtualDisplay so it can be
        // rebuilt.
        if( mVirtualDisplay == null && !mPassThrough) {
            DisplayManager disMgr = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);

            Display display = disMgr.getDisplay(Display.DEFAULT_DISPLAY);

            Point point = new Point();
            // These real-size values are overwritten below by the orientation-adjusted metrics.
            display.getRealSize(point);

            mWidthPixels = point.x;
            mHeightPixels = point.y;

            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);

            mDisplayFps = display.getRefreshRate();
            mRefreshPeriodNanos = Math.round(1000000000f/mDisplayFps);

            // The game's orientation decides which side is longer. Example: metrics of 1080x2340
            // give 2340x1080 for a landscape game and 1080x2340 for a portrait one.
            mPhysicalWidth = isLandscapeGame ? ( Math.max(metrics.heightPixels, metrics.widthPixels)) : (  Math.min(metrics.heightPixels, metrics.widthPixels) );
            mWidthPixels = mPhysicalWidth;
            mPhysicalHeight = isLandscapeGame ? Math.min(metrics.heightPixels, metrics.widthPixels) : Math.max(metrics.heightPixels, metrics.widthPixels);
            mHeightPixels = mPhysicalHeight;

            int [] ids = InputDevice.getDeviceIds();
            // A touchscreen that reports motion ranges is preferred; otherwise any device with
            // motion ranges is used.
            InputDevice device = findTouchScreenDevice(ids);
            if (device == null) {
                device = findMotionRangeDevice(ids);
            }
            if (device != null) {
                // A device without X and Y motion ranges makes m0 or m1 null.
                InputDevice.MotionRange m0 = device.getMotionRange(MotionEvent.AXIS_X);
                InputDevice.MotionRange m1 = device.getMotionRange(MotionEvent.AXIS_Y);
                InputDevice.MotionRange m;
                InputDevice.MotionRange n;
                // m becomes the axis whose raw range fits the display width. For landscape that is
                // the larger-range axis, and for portrait the smaller one; n takes the other axis.
                if(isLandscapeGame){
                    // Check if landscape matches Motion Range, adjust accordingly if not
                    if (m0.getMax() > m1.getMax()) {
                        m = device.getMotionRange(MotionEvent.AXIS_X);
                        n = device.getMotionRange(MotionEvent.AXIS_Y);
                    } else {
                        m = device.getMotionRange(MotionEvent.AXIS_Y);
                        n = device.getMotionRange(MotionEvent.AXIS_X);
                    }
                } else {
                    if (m1.getMax() > m0.getMax()) {
                        m = device.getMotionRange(MotionEvent.AXIS_X);
                        n = device.getMotionRange(MotionEvent.AXIS_Y);
                    } else {
                        m = device.getMotionRange(MotionEvent.AXIS_Y);
                        n = device.getMotionRange(MotionEvent.AXIS_X);
                    }
                }

                // Only scaling is applied, with no axis swap. Example: a raw X range of 0..4095 on
                // a 1080-pixel width gives 1080 / 4096 ≈ 0.264.
                float xScale = mWidthPixels / (m.getMax() + 1f);
                float yScale = mHeightPixels / (n.getMax() + 1f);

                mEventMatrix.setScale(xScale,yScale);
            }

            // PRESENTATION lets a Presentation be shown on this display, and OWN_CONTENT_ONLY
            // keeps it from mirroring other content; mVDSurface may still be null here, and
            // setupOpenGL attaches it later.
            mVirtualDisplay = disMgr.createVirtualDisplay("lanravo" , mPhysicalWidth, mPhysicalHeight, metrics.densityDpi, mVDSurface,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY);
        }
    }

    private void setupOpenGL(Surface textureSurface) {
        // Runs on the GL thread; nothing is set up once surfaceDestroyed has cleared mIsDrawing.
        if( !mIsDrawing) {
            return;
        }

        checkEGLCore();

        if (mOutputGLSurface == null) {
            try {
                mOutputGLSurface = new WindowSurface(mEglCore, textureSurface, false);
                // Making the window current is needed before the texture and program below can be
                // created on this thread; after a failure the field stays null and the next call
                // tries again.
                mOutputGLSurface.makeCurrent();
            } catch (RuntimeException e) {
                ContraUtils.log(TAG,"i","instantiating mOutputGLSurface failed");
            }
        }

        if (mFullFrameBlit == null) {
            try {
                // TEXTURE_EXT samples the external OES texture that a SurfaceTexture fills.
                mFullFrameBlit = new FullFrameRect( new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));

                mTextureId = mFullFrameBlit.createTextureObject();

                mVDSurfaceTexture = new SurfaceTexture(mTextureId);
                mVDSurfaceTexture.setDefaultBufferSize(mWidthPixels, mPhysicalHeight);
                // Passing mHandler makes onFrameAvailable run on this GL thread.
                mVDSurfaceTexture.setOnFrameAvailableListener(this, mHandler);
                mVDSurface = new Surface(mVDSurfaceTexture);

                if( mVirtualDisplay != null) {
                    mVirtualDisplay.setSurface(mVDSurface);
                }
            } catch (RuntimeException e) {
                ContraUtils.log(TAG,"i","instantiating mFullFrameBlit failed");
            }
        }

        // Wraps a recording surface that arrived before an EGL core existed, then starts
        // recording.
        if( mRecordingSurface != null) {
            mEncoderGLSurface = new WindowSurface(mEglCore, mRecordingSurface, false);
            mRecordingSurface = null;
            mIsRecording = true;
        }
    }

    /**
     * Releases the GL and virtual display state and sets them up again.
     */
    private void resetOpengl() {
        // Called after a draw failure. The encoder's EGL surface is dropped but its object is
        // kept, so it can be recreated on the new core below.
        if (mEncoderGLSurface != null) {
            mEncoderGLSurface.releaseEglSurface();
        }
        if( mEglCore != null) {
            mEglCore.release();
        }
        mEglCore = null;
        if( mVirtualDisplay != null) {
            mVirtualDisplay.release();
        }
        mVirtualDisplay = null;
        mOutputGLSurface = null;
        mFullFrameBlit = null;
        mRecordingSurface = null;
        ContraUtils.log("REPLAY", "i", "createVirtualDisplay: resetOpenGl: mHeightPixels: " + mHeightPixels + " mWidthPixels: " + mWidthPixels);
        // Orientation is inferred from the stored sizes. Example: surfaceChanged set the height to
        // 1080 and the width is 2340, so 1080 < 2340 gives landscape.
        createVirtualDisplay( mHeightPixels < mWidthPixels );

        // checkEGLCore inside setupOpenGL builds the new core, which mEncoderGLSurface.recreate
        // then needs.
        setupOpenGL(mSurfaceView.getHolder().getSurface());
        if ((mEncoderGLSurface != null) && (mEglCore != null)) {
            mEncoderGLSurface.recreate(mEglCore);
        }

        // Views and Presentations must be touched on the UI thread, so the new Presentation for
        // the rebuilt display is created there.
        mSurfaceView.post(new Runnable() {
            @Override
            public void run() {
                mGameView.requestFocus();
                Display display = mVirtualDisplay.getDisplay();
                mGamePresentation = new GamePresentation(LanravoBaseNativeActivity.this, display);
                mGamePresentation.show();
            }
        });
    }
  
    /**
     * Draws the latest virtual display frame to the output surface and,
     * while recording, to the encoder surface.
     */
    private void drawFrame(SurfaceTexture st) {
        // The screen viewport uses the SurfaceView's current height with mWidthPixels as the
        // width.
        int height = mSurfaceView.getHeight();

        try {
            mOutputGLSurface.makeCurrent();
            // Latches the newest virtual-display frame into mTextureId; the transform must be read
            // after this call to match that frame.
            st.updateTexImage();
            st.getTransformMatrix(mTempMatrix);

            GLES20.glViewport(0, 0, mWidthPixels, height);
            mFullFrameBlit.drawFrame(mTextureId, mTempMatrix);
            mOutputGLSurface.setPresentationTime(st.getTimestamp());
            if (!mOutputGLSurface.swapBuffers()) {
                GlUtil.checkGlError("swapBuffers");
            }

            // On displays of 48 fps or more, only every other frame is recorded
            if ( mIsRecording && (mDisplayFps < 48.0 || (mFrameNum & 1L) != 0) &&
                    mEncoderGLSurface != null && !RtpSocket.isThrottled()) {
                mEncoderGLSurface.makeCurrent();
                // Clearing to black fills whatever part of the encoder surface the viewport does
                // not cover.
                GLES20.glClearColor(0f, 0f, 0f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                GLES20.glViewport(0, 0, mVideoWidth, mVideoHeight);
                mFullFrameBlit.drawFrame(mTextureId, mTempMatrix);

                // Shifts encoder timestamps back by the time spent stopped, so the video stays
                // continuous.
                mEncoderGLSurface.setPresentationTime(st.getTimestamp() - mPresentationTimeDelta);

                if (!mEncoderGLSurface.swapBuffers()) {
                    GlUtil.checkGlError("swapBuffers");
                }
            }

            mFrameNum++;
        } catch (RuntimeException e) {
            // Any runtime failure while drawing triggers a full rebuild of EGL, the display and
            // the Presentation.
            resetOpengl();
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if( mPassThrough) {
            return super.dispatchTouchEvent(event);
        }

        // The event is scaled in place and goes to the off-screen holder, not to the activity's
        // own view tree; returning true reports it as consumed.
        event.transform(mEventMatrix);
        mGameViewHolder.dispatchTouchEvent(event);
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if( mPassThrough) {
            return super.dispatchKeyEvent(event);
        }

        // Keys, generic motion and trackball events are forwarded the same way, without any
        // coordinate transform.
        mGameViewHolder.dispatchKeyEvent(event);
        return true;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if( mPassThrough) {
            return super.dispatchGenericMotionEvent(event);
        }

        mGameViewHolder.dispatchGenericMotionEvent(event);
        return true;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        if( mPassThrough) {
            return super.dispatchTrackballEvent(event);
        }

        mGameViewHolder.dispatchTrackballEvent(event);
        return true;
    }

    public View findViewByIdInternal(int rId) {
        return super.findViewById(rId);
	}
    
	/**
     * Draws a red rectangle with a scissor-limited clear.
     */
    private static void drawExtra(long frameNum, int width, int height, int xNum) {
        // Draws nothing while bits 29-30 of frameNum are zero, for example for every frameNum
        // below 536870912.
        if ((frameNum >> 29) % 4 == 0) {
            return;
        }
        GLES20.glClearColor(0.78f, 0.0f, 0.0f, 1.0f);
        // Example: height 100 and xNum 1000 put the scissor box at (50, 850), sized width x 100.
        int xpos = height/ 2;
        int ypos = (int) (height * 1.5);
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(xpos, xNum - ypos, width , height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture st) {
        // When not drawing or paused, the frame is still latched so the queued buffer is consumed
        // and the virtual display can keep producing.
        if( mIsDrawing && !mIsPaused ) {
            drawFrame(st);
        } else {
            st.updateTexImage();
        }
    }

    public static boolean isPortraitOrientation() {
        return sIsPortraitOrientation;
    }

    private boolean isPortrait()
    {
        // Only the four landscape constants give false; unspecified, sensor and all other values
        // count as portrait.
        int o = getRequestedOrientation();

        if(o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        {
            return false;
        }
        else if(o == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
        {
            return false;
        }
        else if(o == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        {
            return false;
        }
        else if(o == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE)
        {
            return false;
        }
        return true;
    }

    public static void setSyncMatchInProgress() {
        mIsSyncMatchInProgress = true;
    }

    public static void cleanupSyncMatchState() {
        // Hides the shared overlay before SyncOverlayView drops its instance.
        mIsSyncMatchInProgress = false;
        if (mSyncOverlayView != null) {
            mSyncOverlayView.setVisibility(View.GONE);
        }
        SyncOverlayView.clearInstance();
    }

    // Keeps the game view holder aligned with the surface view's layout
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The holder gets the SurfaceView's vertical bounds, and the game view gets the width and
        // height measured from its own origin.
        mGameViewHolder.setTop(top);
        mGameViewHolder.setBottom(bottom);
        mGameView.setRight(right - left);
        mGameView.setBottom(bottom - top);
    }

    // Handles broadcasts about starting and stopping a replay recording; the work runs on mHandler
    private class ActivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // LocalBroadcastManager delivers on the main thread, so the surface handling is posted
            // to the GL thread that owns the EGL core.
            if(intent.getAction().equals("com.lanravo.replay.recording.new_recording_surface")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mRecordingSurface = intent.getParcelableExtra("surface");
                            Point surface_disp = intent.getParcelableExtra("surface_size");
                            // The height follows the SurfaceView's aspect ratio and is rounded to
                            // a multiple of 16. Example: x = 720 on a 1080x2340 view gives 1560,
                            // and 1560 / 16 = 97.5 rounds to 98, so the height is 1568.
                            surface_disp.y = (int) ( ( (double) surface_disp.x * mSurfaceView.getHeight()) / mSurfaceView.getWidth());
                            surface_disp.y = (int) (Math.round(surface_disp.y/16d) * 16);

                            mVideoWidth = surface_disp.x; mVideoHeight = surface_disp.y;

                            // With no core yet, the surface stays in mRecordingSurface until
                            // setupOpenGL wraps it.
                            if (mEglCore !=null) {
                                mEncoderGLSurface = new WindowSurface(mEglCore, mRecordingSurface, false);
                                mRecordingSurface = null;
                                mIsRecording = true;
                            }
                        } catch (RuntimeException e) {
                            ContraUtils.log(TAG, "e", e, "starting a replay recording");
                        }
                    }
                });
            } else if(intent.getAction().equals("com.lanravo.replay.recording.stop_recording_service")) {
                if (! mIsRecording) {
                    return;
                }

                // Cleared at once on the main thread so drawFrame stops encoding on the next
                // frame; the release itself is queued on the GL thread.
                mIsRecording = false;

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Locked like onFrameAvailable, so the encoder surface is never released
                        // in the middle of a frame.
                        synchronized (LanravoBaseNativeActivity.this) {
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

    // Listens for changes to the surface view's holder
    class SurfaceListener implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
            if (mPassThrough) {
                return;
            }

            // Set before GL setup is posted; otherwise setupOpenGL would return without doing
            // anything.
            mIsDrawing = true;

            // The surface height replaces the display height and later sets the screen viewport
            // and resetOpengl's orientation test.
            mHeightPixels = height;

            ContraUtils.log("REPLAY", "i", "Surface Changed: width: " + width + " height: " + height);
            if (mVirtualDisplay == null) {
                ContraUtils.log("REPLAY", "i", "Surface Changed, create display");
                createVirtualDisplay( width > height );
            }

            int [] location = new int[2];
            mSurfaceView.getLocationInWindow(location);
            // Aligns the holder with the SurfaceView's vertical position in the window.
            mGameViewHolder.setTop(location[1]);

            // Set up OpenGL on the handler thread
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setupOpenGL(holder.getSurface());

                    // Posted back to the UI thread after GL setup, and only if no Presentation
                    // exists yet, so repeated surface changes reuse the one already shown.
                    mSurfaceView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGamePresentation == null && mVirtualDisplay != null) {
                                Display display = mVirtualDisplay.getDisplay();
                                if (display != null) {
                                    mGamePresentation = new GamePresentation(LanravoBaseNativeActivity.this, display);
                                    mGamePresentation.show();
                                }
                            }
                        }
                    });
                   }
            });
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mPassThrough) {
                return;
            }

            // Cleared right away so later frames are only latched; the window surface is released
            // on the GL thread and rebuilt by the next surfaceChanged.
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

    private InputDevice findTouchScreenDevice(int[] ids) {
        // Returns the first device with a touchscreen source and non-empty motion ranges, logging
        // each device it rejects; returns null if none qualifies.
        for (int id : ids) {
            InputDevice device = InputDevice.getDevice(id);
            int sourceMask = device.getSources();
            // Test if input devices are enabled for touch.. If not, continue
            if ((sourceMask & InputDevice.SOURCE_TOUCHSCREEN) == 0 || device.getMotionRanges() == null || device.getMotionRanges().isEmpty()) {
                ContraUtils.log("REPLAY", "i", "InputDevice failed TouchScreen Test: " + device.toString());
            } else {
                ContraUtils.log("REPLAY", "i", "InputDevice passed TouchScreen and MotionRange Test: " + device.toString());
                return device;
            }
        }

        return null;
    }

    private InputDevice findMotionRangeDevice(int[] ids) {
        // Fallback: returns the first device with any motion ranges, or null.
        for (int id : ids) {
            InputDevice device = InputDevice.getDevice(id);
            if (device.getMotionRanges() != null && !device.getMotionRanges().isEmpty()) {
                return device;
            }
        }

        return null;
    }

    /**
     * Dialog shown on the virtual display that hosts mGameViewHolder; its key handling routes back
     * through the activity.
     */
    private class GamePresentation extends Presentation {
        public GamePresentation(Context context, Display display) {
            super(context, display);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Sends keys to the activity's dispatchKeyEvent, which passes them on to the holder
            // outside pass-through mode.
            LanravoBaseNativeActivity.this.dispatchKeyEvent(event);
            return true;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            LanravoBaseNativeActivity.this.onKeyDown(keyCode, event);
            return true;
        }
        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            LanravoBaseNativeActivity.this.onKeyUp(keyCode, event);
            return true;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The holder may still sit in an earlier Presentation, for example after resetOpengl,
            // and a view can have only one parent.
            ViewParent parent = mGameViewHolder.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mGameViewHolder);
            }
            setContentView(mGameViewHolder);

            // Sizes the holder to match the on-screen SurfaceView that mirrors it.
            mGameViewHolder.setTop(0);
            mGameViewHolder.setBottom(mSurfaceView.getHeight());
            mGameViewHolder.setRight(mSurfaceView.getWidth());

            // Not cancelable, so the back key cannot dismiss the game's window.
            setCancelable(false);
        }
    }

}
