// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here.
// The styled text that the host hands a text view manager.
package com.facebook.react.views.text;

import android.text.Spannable;

public class ReactTextUpdate {
    private final Spannable mText;

    public ReactTextUpdate(Spannable text) {
        mText = text;
    }

    public Spannable getText() {
        return mText;
    }
}
