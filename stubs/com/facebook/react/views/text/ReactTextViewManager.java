// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here.
// Makes plain text views and puts the text of a ReactTextUpdate into them.
package com.facebook.react.views.text;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

public class ReactTextViewManager extends ViewManager<ReactTextView> {
    @Override
    public String getName() {
        return "RCTText";
    }

    @Override
    public ReactTextView createViewInstance(ThemedReactContext context) {
        return new ReactTextView(context);
    }

    public void updateExtraData(ReactTextView view, Object extraData) {
        view.setText(((ReactTextUpdate) extraData).getText());
    }
}
