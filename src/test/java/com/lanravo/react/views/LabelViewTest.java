package com.lanravo.react.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The home UI's SKZLabel shrinks its text to fit its box (measured with real fonts). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelViewTest {
    private static final String SHORT = "Play";
    private static final String LONG = "Play the weekly championship tournament";

    /**
     * One activity serves every label in a test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A label the way JS sets it up: font size 20, a line count and a text, in a 200 x 60 box. */
    private LabelView label(int lines, String text) {
        LabelViewManager manager = new LabelViewManager();
        LabelView view = manager.createViewInstance(new ThemedReactContext(new ReactApplicationContext(activity), activity));
        manager.setFontSize(view, 20);
        manager.setNumberOfLines(view, lines);
        manager.setText(view, text);
        // EXACTLY fixes the box at 200 x 60 px whatever the text, so shrinking works against a
        // known size.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 60);
        return view;
    }

    @Test
    public void longTextGetsASmallerSizeThatFitsAndShortTextKeepsItsOwn() {
        LabelView shortLabel = label(1, SHORT);
        LabelView longLabel = label(1, LONG);
        // The label rounds the pixel size up, so the comparisons use no tolerance; at density 1
        // this is 20 px.
        float requested = (float) Math.ceil(PixelUtil.toPixelFromDIP(20));
        assertEquals(requested, shortLabel.getTextSize(), 0f);
        assertTrue(longLabel.getTextSize() < requested);
        // On one line the whole text must fit the 200 px width at the shrunk size.
        assertTrue(longLabel.getPaint().measureText(LONG) <= 200);

        // On two lines the long text needs less shrinking than on one.
        LabelView twoLines = label(2, LONG);
        assertTrue(twoLines.getTextSize() > longLabel.getTextSize());
        // Shrinking only ever lowers the size, never raises it above the one asked for.
        assertTrue(twoLines.getTextSize() <= requested);
    }
}
