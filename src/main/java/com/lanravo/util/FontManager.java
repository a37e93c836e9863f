package com.lanravo.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the SDK's fonts from assets/fonts and keeps each one once loaded. A name without an
 * extension means fonts/&lt;name&gt;.otf, the form the theme styles use.
 */
public class FontManager {
    private static final String TAG = FontManager.class.getSimpleName();
    private static final String FONT_FOLDER = "fonts/";
    private static final String DEFAULT_EXTENSION = ".otf";

    private static FontManager sInstance;

    private final Context mContext;
    private final Map<String, Typeface> mFonts = new HashMap<>();

    private FontManager(Context context) {
        // The application context is kept, so the singleton never holds an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * The context matters only on the first call; later calls ignore it.
     */
    public static synchronized FontManager instance(Context context) {
        if (sInstance == null) {
            sInstance = new FontManager(context);
        }
        return sInstance;
    }

    /**
     * @return the font, or the default typeface when the asset is missing
     */
    public synchronized Typeface getFont(String name) {
        Typeface typeface = mFonts.get(name);
        if (typeface == null) {
            // For example, "Roboto" loads fonts/Roboto.otf and "Roboto.ttf" is used as is; any dot
            // counts as an extension.
            String file = name.contains(".") ? name : name + DEFAULT_EXTENSION;
            try {
                typeface = Typeface.createFromAsset(mContext.getAssets(), FONT_FOLDER + file);
            } catch (RuntimeException e) {
                ContraUtils.log(TAG, "e", e, "Font not found: " + file);
                // A failure is not cached, so a missing font is looked up and logged again on
                // every call.
                return Typeface.DEFAULT;
            }
            // Fonts are cached under the name given, so "Roboto" and "Roboto.otf" are separate
            // entries.
            mFonts.put(name, typeface);
        }
        return typeface;
    }
}
