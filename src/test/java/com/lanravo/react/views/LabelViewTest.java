package com.lanravo.react.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.ArrayList;
import java.util.List;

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

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private final LabelViewManager manager = new LabelViewManager();

    private LabelView newLabel() {
        return manager.createViewInstance(new ThemedReactContext(new ReactApplicationContext(activity), activity));
    }

    /** A label the way JS sets it up: font size 20, a line count and a text, in a 200 x 60 box. */
    private LabelView label(int lines, String text) {
        LabelView view = newLabel();
        manager.setFontSize(view, 20);
        manager.setNumberOfLines(view, lines);
        manager.setText(view, text);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 60);
        return view;
    }

    @Test
    public void longTextGetsASmallerSizeThatFitsAndShortTextKeepsItsOwn() {
        LabelView shortLabel = label(1, SHORT);
        LabelView longLabel = label(1, LONG);
        float requested = (float) Math.ceil(PixelUtil.toPixelFromDIP(20));
        assertEquals(requested, shortLabel.getTextSize(), 0f);
        assertTrue(longLabel.getTextSize() < requested);
        assertTrue(longLabel.getPaint().measureText(LONG) <= 200);

        // On two lines the long text needs less shrinking than on one.
        LabelView twoLines = label(2, LONG);
        assertTrue(twoLines.getTextSize() > longLabel.getTextSize());
        assertTrue(twoLines.getTextSize() <= requested);
    }

    @Test
    public void aLabelThatDoesNotFitItsTextTakesTheSizeItIsGiven() {
        LabelView view = newLabel();
        manager.setAdjustsFontSizeToFit(view, false);
        manager.setFontSize(view, 20);
        assertEquals((float) Math.ceil(PixelUtil.toPixelFromDIP(20)), view.getTextSize(), 0f);
    }

    @Test
    public void aShadowedOutlinedLabelStrokesAtItsOwnSizeAndBlursItsInnerShadow() {
        LabelView view = label(1, SHORT);
        manager.setStrokeColor(view, Color.BLACK);
        manager.setStrokeWidth(view, 2);
        manager.setTextShadowColor(view, Color.GRAY);
        manager.setTextInnerShadowColor(view, Color.RED);
        manager.setTextInnerShadowRadius(view, 3);
        // The outline and the inner shadow are each drawn as one run of text over the fill.
        List<Paint> passes = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                passes.add(new Paint(paint));
                super.drawText(text, x, y, paint);
            }
        });

        assertEquals(2, passes.size());
        assertEquals(view.getTextSize(), passes.get(0).getTextSize(), 0f);
        assertEquals(Paint.Style.STROKE, passes.get(0).getStyle());
        assertEquals(view.getTextSize(), passes.get(1).getTextSize(), 0f);
        assertNotNull(passes.get(1).getMaskFilter());
    }
}
