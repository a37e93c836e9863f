// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here.
// The text view is a plain Android TextView.
package com.facebook.react.views.text;

import android.content.Context;
import android.widget.TextView;

public class ReactTextView extends TextView {
    public ReactTextView(Context context) {
        super(context);
    }
}
