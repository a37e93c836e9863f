/*
 * Mirrors Unity's rendered frames into a recording surface supplied through ReplayUtil's
 * observable. The activity locates the first SurfaceView in its content tree and registers as its
 * holder callback, which tracks the Unity surface and its pixel format. When the observed
 * recording surface becomes valid, its canvas size is measured and a Choreographer frame loop
 * starts. Each throttled frame uses PixelCopy on a background handler thread to copy the Unity
 * surface into a pooled bitmap, draws that bitmap scaled onto the recording surface, and returns
 * it to the pool. Lifecycle pauses and resumes are forwarded to YojimboSyncBridge when the current
 * match uses server sync.
 */
package com.lanravo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import com.lanravo.Lanravo;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.MatchInfo;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.sync.YojimboSyncBridge;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.CrashlyticsUtils;
import com.lanravo.util.ReplayUtil;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class UnityGameActivity extends UnityPlayerActivity implements SurfaceHolder.Callback
{
    static final String TAG = "UnityGameActivity";

    private int mWidth;
    private int mHeight;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private Surface mSurface;
    private SurfaceView mSurfaceView;
    /**
     * Set only by onNewIntent carrying the START_MATCH extra; frames are copied only while both
     * this and mIsRecording are true.
     */
    private boolean mIsActive;
    private boolean mIsRecording;
    private int mFrameCount;
    private long mStartFrameNanos;
    /**
     * PixelFormat value from surfaceChanged, used to pick the bitmap config; stays 0 until the
     * first surfaceChanged.
     */
    private int mUnityBitmapFormat;
    /**
     * Written on the main thread by the observer, read on the PixelCopy handler thread, hence
     * volatile.
     */
    private volatile Surface mRecordingSurface;
    private Handler mHandler;

    /**
     * Pool of reusable copy targets: polled on the Choreographer (main) thread and refilled from
     * the handler thread, so it must be a concurrent queue.
     */
    private Queue<Bitmap> mBitmapQueue = new ConcurrentLinkedQueue<>();

    /**
     * Depth-first search in child order, returning the first SurfaceView found or null.
     */
    private SurfaceView findSurfaceView(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView)view;
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                SurfaceView surfaceView = findSurfaceView(viewGroup.getChildAt(i));
                if (surfaceView != null) {
                    return surfaceView;
                }
            }
        }
        return null;
    }

    private void postFrameCallback() {
        Choreographer.getInstance().postFrameCallback(mPostFrameCallback);
    }

    /**
     * Registers this activity as the holder callback only once per content view; setContentView
     * clears mSurfaceView to force a fresh search.
     */
    private void setupSurfaceView() {
        if (mSurfaceView == null) {
            View contentView = findViewById(android.R.id.content);
            ContraUtils.log(TAG, "d","SETUP SURFACE");
            mSurfaceView = findSurfaceView(contentView);
            mSurfaceView.getHolder().addCallback(this);
        }
    }

	static final double ONE_BILLION = 1e9;
	/**
	 * Target capture rate in frames per second, used by the throttle in doFrame.
	 */
	int mFrameRate = 30;
	private boolean mExceptionWasThrown = false;
	boolean mIsExiting;

    Choreographer.FrameCallback mPostFrameCallback = new Choreographer.FrameCallback() {
        // Guards against overlapping copies: set on the main thread before a request, cleared on
        // the handler thread when it completes.
        volatile boolean inPixelCopy;
        long lastFrameNanos;
        long lastProcessedFrameNanos;

        // Runs on the handler thread returned by getHandler. A bitmap goes back to the pool only
        // after a successful copy, so a failed copy's bitmap is dropped and a new one is allocated
        // later.
        private void onPixelCopyFinished(Bitmap bitmap, int copyResult) {
            if (copyResult == PixelCopy.SUCCESS) {
                mFrameCount++;
                if (mRecordingSurface != null && mRecordingSurface.isValid()) {
                    try {
                        Canvas canvas = mRecordingSurface.lockHardwareCanvas();
                        canvas.drawBitmap(bitmap, null,
                                new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
                                null);
                        mRecordingSurface.unlockCanvasAndPost(canvas);
                    } catch (RuntimeException re) {
                        // Only the first RuntimeException is logged, so a persistently failing
                        // surface does not flood the log.
                        if (!mExceptionWasThrown) {
                            mExceptionWasThrown = true;
                            ContraUtils.log(TAG, "e", re, "Pixel Copy Runtime exception");
                        }
                    }
                }
                mBitmapQueue.add(bitmap);
            }
            inPixelCopy = false;
        }

        @Override
        public void doFrame(long frameTimeNanos) {
            // Elapsed seconds since the last processed frame; on the first call
            // lastProcessedFrameNanos is 0, so the difference is large and the frame is processed.
            double lastFrameDiff = frameTimeNanos / ONE_BILLION - lastProcessedFrameNanos / ONE_BILLION;
            lastFrameNanos = frameTimeNanos;
            // Equivalent to diff * 1.5 < 1 / rate. At 30 fps on a 60 Hz display, one vsync gives
            // 0.0167 < 0.0333 - 0.0083, so the frame is skipped. Two vsyncs give 0.0333, which is
            // not below 0.0333 - 0.0167, so the frame is processed, yielding roughly 30 copies per
            // second.
            if (lastFrameDiff < (1 / (double) mFrameRate) - (lastFrameDiff / 2))
            {
            	// Skip this frame.
            	Choreographer.getInstance().postFrameCallback(this);
            	return;
            }
            lastProcessedFrameNanos = frameTimeNanos;
			if (mIsActive && mIsRecording) {
                // While a copy is still pending, no new copy starts, but the callback is still
                // reposted below.
                if (!inPixelCopy && mSurface != null) {
                    if (!mSurface.isValid())
                        return;
                    if (mRecordingSurface == null || mRecordingSurface.isValid() == false)
                        return;

                    // A pooled bitmap is reused when available; allocation happens only when the
                    // pool is empty, sized to the recording surface measured in the observer.
                    Bitmap bitmap = mBitmapQueue.poll();
                    if (bitmap == null) {
                        // Choose bitmap config from the surface's pixel format
                        switch (mUnityBitmapFormat) {
                            case PixelFormat.RGBA_8888:
                            case PixelFormat.RGBX_8888:
                            case PixelFormat.RGB_888:
                                bitmap = Bitmap.createBitmap(mWidth, mHeight,
                                        Bitmap.Config.ARGB_8888);
                                ContraUtils.log(TAG, "d","[REPLAY] Create Bitmap with pixel format : 1");
                                break;
                            case PixelFormat.RGB_565:
                                bitmap = Bitmap.createBitmap(mWidth, mHeight,
                                        Bitmap.Config.RGB_565);
                                ContraUtils.log(TAG, "d","[REPLAY] Create Bitmap with pixel format : 4");
                                break;
                            default:
                                bitmap = Bitmap.createBitmap(mWidth, mHeight,
                                        Bitmap.Config.RGB_565);
                                ContraUtils.log(TAG, "d","[REPLAY] NO BITMAP FORMAT SPECIFIED using default pixel format : 4");
                                break;
                        }
                    }
                    inPixelCopy = true;
                    // The lambda needs an effectively final reference, since bitmap is reassigned
                    // in the switch above.
                    final Bitmap finalBitmap = bitmap;
                    PixelCopy.request(mSurface, bitmap, copyResult -> onPixelCopyFinished(finalBitmap, copyResult), getHandler());
				}
				Choreographer.getInstance().postFrameCallback(this);
            }
        }
    };

    /**
     * True only when a match exists and reports Lanravo server sync.
     */
    private boolean shouldMakeYojimboCall() {
        MatchInfo match = Lanravo.getMatchInfo(this);
        return match != null && match.isLanravoServerSync();
    }

    /**
     * Posts the loop only while active; otherwise onNewIntent or surfaceChanged posts it once the
     * activity becomes active.
     */
    private void startRecording() {
        mIsRecording = true;
        if (mIsActive) {
            postFrameCallback();
        }
    }

    /**
     * Removing the callback stops the Choreographer loop; a copy already requested still finishes
     * on the handler thread.
     */
    private void stopRecording() {
        if (mIsRecording) {
            mIsRecording = false;
            Choreographer.getInstance().removeFrameCallback(mPostFrameCallback);
        }
    }

    Observer<Surface> mSurfaceObserver = new Observer<Surface>() {

        @Override
        public void onChanged(Surface surface) {
            CrashlyticsUtils.instance().log("UnityGameActivity onChanged() called");
            if (surface != null && surface.isValid()) {
                mRecordingSurface = surface;
                Canvas canvas = mRecordingSurface.lockHardwareCanvas();
                mWidth = canvas.getWidth();
                mHeight = canvas.getHeight();
                mRecordingSurface.unlockCanvasAndPost(canvas);
                startRecording();
            } else if (mRecordingSurface != null) {
                stopRecording();
                mRecordingSurface = null;
    			ContraUtils.log(TAG, "d", "Recording STOPPED");
				mIsExiting = true;
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Lazily creates one HandlerThread on first use; onDestroy quits its looper.
     */
    Handler getHandler() {
        if (mHandler == null) {
            // PixelCopy results are delivered on a dedicated background thread
            HandlerThread handlerThread = new HandlerThread("com.lanravo.LanravoActivity");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
        return mHandler;
    }

	@Override
	public void onBackPressed() {
        LanravoPreferences preferences = LanravoPreferences.instance(this);
        CrashlyticsUtils.instance().log("UnityGameActivity onBackPressed() called");
        // Back is swallowed unless preferences allow exit.
        if (preferences.isExitAllowed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CrashlyticsUtils.instance().log("UnityGameActivity onCreate() called");
        // Observer is attached with observeForever, so it stays registered regardless of lifecycle
        // until onDestroy removes it.
        ReplayUtil.getRecordingSurface().observeForever(mSurfaceObserver);
        super.onCreate(savedInstanceState);
    
        final Intent intent = getIntent();
    
        // Detects a launcher MAIN intent that reached an activity which is not its task's root,
        // and finishes this extra instance instead of stacking it over the existing task.
        if (!isTaskRoot()
                && intent != null
                && intent.getAction() != null
                && intent.getAction().equals(Intent.ACTION_MAIN)
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
          finish();
        }
    }

	@Override
	protected void onDestroy() {
        CrashlyticsUtils.instance().log("UnityGameActivity onDestroy() called");
		ReplayUtil.getRecordingSurface().removeObserver(mSurfaceObserver);
		if (mHandler != null) {
			mHandler.getLooper().quit();
		}
		super.onDestroy();
	}

    @Override
    public boolean onGenericMotionEvent(MotionEvent ev) {
        return super.onGenericMotionEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CrashlyticsUtils.instance().log("UnityGameActivity onNewIntent() called");
        // Any new intent without the START_MATCH extra deactivates capture. With the extra,
        // capture resumes if a recording surface is already set.
        mIsActive = false;
        if (intent.getBooleanExtra("com.lanravo.sdk.START_MATCH", false)) {
            mIsActive = true;
            if (mIsRecording) {
                startRecording();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CrashlyticsUtils.instance().log("UnityGameActivity onPause() called");
        // Without a current match, there is nothing to report to the sync bridge.
        if (LanravoContext.getCurrentMatch() == null) return;

        if (shouldMakeYojimboCall()) {
            ContraUtils.log(TAG, "d","onPause, notifying sync bridge");
            YojimboSyncBridge.onActivityPaused();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Finds the Unity SurfaceView once the content view exists after creation, unless
        // setContentView already did.
        if (mSurfaceView == null) {
            setupSurfaceView();
        }
    }

    @Override
    protected void onRestart() {
        CrashlyticsUtils.instance().log("UnityGameActivity onRestart() called");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CrashlyticsUtils.instance().log("UnityGameActivity onResume() called");
        if (LanravoContext.getCurrentMatch() == null) return;

        if (shouldMakeYojimboCall()) {
            ContraUtils.log(TAG, "d","onResume, notifying sync bridge");
            YojimboSyncBridge.onActivityResumed();
        }

    }

    @Override
    protected void onStart() {
        CrashlyticsUtils.instance().log("UnityGameActivity onStart() called");
        super.onStart();
    }

    @Override
    protected void onStop() {
        CrashlyticsUtils.instance().log("UnityGameActivity onStop() called");
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        CrashlyticsUtils.instance().log("UnityGameActivity onWindowFocusChanged() called");
    }


    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        mSurfaceView = null;
        setupSurfaceView();
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        mSurfaceView = null;
        setupSurfaceView();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        CrashlyticsUtils.instance().log("UnityGameActivity surfaceChanged() called");
        // The format is stored for the bitmap config choice in doFrame. Surface and size are
        // refreshed, and the loop is reposted if capture should be running.
        mUnityBitmapFormat = format;
        CrashlyticsUtils.instance().log("UnityGameActivity surfaceChanged()");
        ContraUtils.log(TAG, "d", "Surface CHANGED");
        mSurface = holder.getSurface();
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        if (mIsActive && mIsRecording) {
            postFrameCallback();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        CrashlyticsUtils.instance().log("UnityGameActivity surfaceCreated() called");
        mSurface = holder.getSurface();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CrashlyticsUtils.instance().log("UnityGameActivity surfaceDestroyed() called");
        // Clearing the surface and cancelling the pending callback keep doFrame from requesting
        // copies from a destroyed surface.
        mSurface = null;
        Choreographer.getInstance().removeFrameCallback(mPostFrameCallback);
    }
}
