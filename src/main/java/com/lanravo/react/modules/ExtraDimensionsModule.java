/*
 * Gives the JavaScript side, under the module name ExtraDimensions, three values computed each
 * time React asks for the constants. They are the full display height and width, which include
 * areas used by system decorations that the default display metrics subtract, and the status bar
 * height read from the platform's dimension resource.
 */
package com.lanravo.react.modules;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Exports the real window size and the status bar height, in pixels, as Float constants. The
 * window is the one of the activity given at construction, or of the application when there is
 * none.
 */
@ReactModule(name = ExtraDimensionsModule.REACT_CLASS)
public class ExtraDimensionsModule extends ReactContextBaseJavaModule {

    public static final String REACT_CLASS = "ExtraDimensions";
    private static final String REAL_WINDOW_HEIGHT = "REAL_WINDOW_HEIGHT";
    private static final String REAL_WINDOW_WIDTH = "REAL_WINDOW_WIDTH";
    private static final String STATUS_BAR_HEIGHT = "STATUS_BAR_HEIGHT";

    private final Activity mActivity;

    public ExtraDimensionsModule(ReactApplicationContext reactContext, Activity activity) {
        super(reactContext);
        mActivity = activity;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public Map<String, Object> getConstants() {
        final Context context = mActivity != null ? mActivity : getReactApplicationContext();
        // getRealMetrics fills this object in place. heightPixels and widthPixels then hold the
        // whole display, not only the area left for the app.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);

        final Map<String, Object> constants = new HashMap<>();
        constants.put(REAL_WINDOW_HEIGHT, (float) metrics.heightPixels);
        constants.put(REAL_WINDOW_WIDTH, (float) metrics.widthPixels);
        // The status bar height comes from a resource, not from the display, so it is the
        // platform's configured value whether or not a status bar is currently shown.
        constants.put(STATUS_BAR_HEIGHT, (float) getStatusBarHeight(context.getResources()));
        return constants;
    }

    private int getStatusBarHeight(Resources resources) {
        // The dimension is looked up by name in the android package at run time; getIdentifier
        // returns 0 when no such resource exists.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // A resource id of 0 means not found, so the height falls back to 0 instead of throwing
        // Resources.NotFoundException from getDimensionPixelSize.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
