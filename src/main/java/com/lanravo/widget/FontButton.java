/*
 * Button whose typeface comes from the fontName attribute of the Lanravo_FontTextView styleable,
 * looked up through the shared FontManager; setFont can change it later.
 */
package com.lanravo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.lanravo.R;
import com.lanravo.util.FontManager;

/**
 * FontButton is a button that applies the font named in its fontName attribute
 */
public class FontButton extends androidx.appcompat.widget.AppCompatButton {

    FontManager manager;

    public FontButton(Context context) {
        super(context);
        init(null);
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        manager = FontManager.instance(getContext());

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Lanravo_FontTextView);
            // A missing attribute yields null, which setFont ignores, keeping the default
            // typeface.
            setFont(a.getString(R.styleable.Lanravo_FontTextView_fontName));
            // The TypedArray must be recycled once read.
            a.recycle();
        }

    }

    public void setFont(String font) {
        // Skipped in the layout editor preview, where isInEditMode is true.
        if (font != null && !isInEditMode()) {
            setTypeface(manager.getFont(font));
        }
    }
}
