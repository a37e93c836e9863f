// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here.
// Finds a font family in the app's assets (fonts/<family>.ttf or .otf), else among the system
// fonts, and keeps each typeface it made.
package com.facebook.react.views.text;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class ReactFontManager {
    private static ReactFontManager sInstance;
    private final Map<String, Typeface> mTypefaces = new HashMap<>();

    public static synchronized ReactFontManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReactFontManager();
        }
        return sInstance;
    }

    public synchronized Typeface getTypeface(String fontFamilyName, int style, AssetManager assetManager) {
        String key = fontFamilyName + "/" + style;
        Typeface typeface = mTypefaces.get(key);
        if (typeface == null) {
            for (String extension : new String[] {".ttf", ".otf"}) {
                try {
                    // Only fonts/<family>.ttf or .otf, while React Native also tries style
                    // suffixes such as _bold.
                    typeface = Typeface.create(Typeface.createFromAsset(assetManager, "fonts/" + fontFamilyName + extension), style);
                    break;
                } catch (RuntimeException e) {
                    // not in the assets under this extension
                }
            }
            if (typeface == null) {
                typeface = Typeface.create(fontFamilyName, style);
            }
            mTypefaces.put(key, typeface);
        }
        return typeface;
    }
}
