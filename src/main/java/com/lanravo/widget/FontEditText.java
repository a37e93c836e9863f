/*
 * EditText with the same fontName handling as FontButton that also reports keys to an optional
 * listener before the input method sees them.
 */
package com.lanravo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.lanravo.R;
import com.lanravo.util.FontManager;

/**
 * @see FontButton
 */
public class FontEditText extends androidx.appcompat.widget.AppCompatEditText {

    FontManager manager;
    private KeyImeChange keyImeChangeListener;

    public FontEditText(Context context) {
        super(context);
        init(null);
    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        manager = FontManager.instance(getContext());
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Lanravo_FontTextView);
            setFont(a.getString(R.styleable.Lanravo_FontTextView_fontName));
            a.recycle();
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Runs before the IME handles the key, so the listener sees keys such as the back press
        // that closes the soft keyboard. The listener cannot consume the event, because the result
        // always comes from super.
        if (keyImeChangeListener != null) {
            keyImeChangeListener.onKeyIme(keyCode, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setFont(String font) {
        // Ignores a null font and the layout editor preview.
        if (font != null && !isInEditMode()) {
            setTypeface(manager.getFont(font));
        }
    }

    /**
     * Passing null stops the notifications.
     */
    public void setKeyImeChangeListener(KeyImeChange listener) {
        keyImeChangeListener = listener;
    }

    /**
     * Callback for keys seen in onKeyPreIme.
     */
    public interface KeyImeChange {
        void onKeyIme(int keyCode, KeyEvent event);
    }
}
