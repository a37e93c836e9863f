/*
 * Registers SpotlightMaskedView with React as RNSpotlightMaskedView, forwards its props to the
 * view and checks touches against its cutout. onSpotlightMaskTouch validates its arguments and
 * queues a UI block that resolves the view by tag, converts the touch from points to pixels and
 * compares it with the stored cutout. mReactContext holds the context of the most recently created
 * view and must be set by createViewInstance before any touch or density lookup.
 */
package com.lanravo.react.views;

import android.content.Context;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

public class SpotlightMaskedViewManager extends ViewGroupManager<SpotlightMaskedView> {

    static public final String X_COORDINATE = "x";
    static public final String Y_COORDINATE = "y";

    private static ThemedReactContext mReactContext;

    /**
     * One flag shared by every view; while true, startAnimationAfterInterval and stopRepeatingTask
     * refuse to start new work.
     */
    private static boolean mDidTouchCTA;

    public static boolean getDidTouchCTA() {
        return mDidTouchCTA;
    }

    /**
     * Reads the application context's default display, so the same density applies to every view.
     */
    private static float getDisplayDensity() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)mReactContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.density;
    }

    public static void onSpotlightMaskTouch(final int ref, final ReadableMap location, final boolean isContinuing, final Callback callback) {
        // Returns silently for a zero tag, a missing location, a missing x or y, or no callback.
        if (ref == 0 || location == null || (!location.hasKey(X_COORDINATE) || !location.hasKey(Y_COORDINATE)) || callback == null) {
            return;
        }

        mReactContext.getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                try {
                    // Resolution failures are printed and the touch is dropped without invoking
                    // the callback.
                    SpotlightMaskedView spotlightMaskedView = (SpotlightMaskedView)nativeViewHierarchyManager.resolveView(ref);
                    verifyTouchLocation(spotlightMaskedView, location, isContinuing, callback);
                } catch (IllegalViewOperationException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void setDidTouchCTA(boolean didTouchCTA) {
        mDidTouchCTA = didTouchCTA;
    }

    private static void verifyTouchLocation(SpotlightMaskedView spotlightMaskedView, ReadableMap location, boolean isContinuing, Callback callback) {

        if (spotlightMaskedView == null) {
            return;
        }

        // Touch coordinates arrive in points; e.g. x 100 at density 2.75 becomes 275 px.
        float displayDensity = getDisplayDensity();

        double touchXPt = location.getDouble(X_COORDINATE);
        double touchYPt = location.getDouble(Y_COORDINATE);
        float touchX = (float)(touchXPt * displayDensity);
        float touchY = (float)(touchYPt * displayDensity);

        // This call only queues a refresh when the view has a React context, so the test below
        // uses the cutout stored by the last resolve.
        spotlightMaskedView.updateMaskLayout(false);
        RectF lastMaskRect = spotlightMaskedView.getMaskCutoutRectF();

        // Without animation a hit just invokes the callback and leaves the view's state untouched.
        if (!spotlightMaskedView.getShowAnimation() && lastMaskRect.contains(touchX, touchY)) {
            callback.invoke();

        } else if ((lastMaskRect != null) && (lastMaskRect.contains(touchX, touchY))) {
            // With animation a hit records whether to continue, stops and fades, then invokes the
            // callback.
            spotlightMaskedView.setContinueAnimating(isContinuing);
            spotlightMaskedView.stopRepeatingTask(true);
            callback.invoke();
        } else {
            // call stopRepeatingTask(false) so that upon tapping
            //  outside the cutout, the animation will resume
            spotlightMaskedView.stopRepeatingTask(false);
        }

    }

    @Override
    protected SpotlightMaskedView createViewInstance(ThemedReactContext reactContext) {
        mReactContext = reactContext;
        return(new SpotlightMaskedView(reactContext));
    }

    @Override
    public String getName() {
        return "RNSpotlightMaskedView";
    }


    @ReactProp(name = "continueAnimating")
    public void setContinueAnimating(SpotlightMaskedView spotlightMaskedView, boolean isContinuing) {
        spotlightMaskedView.setContinueAnimating(isContinuing);
    }

    @ReactProp(customType = "insets", name = "insets")
    public void setInsets(SpotlightMaskedView spotlightMaskedView, ReadableMap insets) {
        spotlightMaskedView.setInsets(insets);
    }

    @ReactProp(name = "cornerRadius", defaultFloat = 0)
    public void setMaskCornerRadius(SpotlightMaskedView spotlightMaskedView, float cornerRadius) {
        spotlightMaskedView.setMaskCornerRadius(cornerRadius);
    }

    /**
     * maskRef arrives as an int view tag, and setting it resets the view's animation state.
     */
    @ReactProp(customType = "viewArray", name = "maskRef")
    public void setMaskRef(SpotlightMaskedView spotlightMaskedView, int maskRef) {
        spotlightMaskedView.setMaskRef(maskRef);
    }

    @ReactProp(name = "showAnimation", defaultBoolean = true)
    public void setShowAnimation(SpotlightMaskedView spotlightMaskedView, boolean showAnimation) {
        spotlightMaskedView.setShowAnimation(showAnimation);
    }

    @ReactProp(name = "spotlightKey")
    public void setSpotlightKey(SpotlightMaskedView spotlightMaskedView, String spotlightKey) {
        // The key's value is ignored; any change just triggers a remeasure of the target.
        spotlightMaskedView.remeasure();
    }

}
