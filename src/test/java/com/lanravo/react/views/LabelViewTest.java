/*
 * Exercises LabelView through LabelViewManager the way the JS side configures it. It checks that
 * the text size shrinks to fit a fixed box, how dp and sp sizes convert to pixels, and which
 * paints the outline, inner-shadow and gradient passes use. Native graphics mode makes text
 * measurement use real font metrics, so fitting depends on actual glyph widths. Each test lays a
 * label out in a 200 x 60 box and then either reads its size or draws it through a canvas that
 * records every text run.
 */
package com.lanravo.react.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.lanravo.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The home UI's SKZLabel shrinks its text to fit its box (measured with real fonts). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelViewTest {
    private static final String SHORT = "Play";
    private static final String LONG = "Play the weekly championship tournament";

    /**
     * JUnit runs each test method on a new instance of this class, so every test gets its own
     * freshly set-up activity.
     */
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
        layOut(view);
        return view;
    }

    private static void layOut(LabelView view) {
        // EXACTLY specs force the label to 200 x 60 whatever its text needs, giving font fitting a
        // fixed box to work against.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 60);
    }

    /** Draws the label, keeping the paint and place of each run that it draws itself over the text layout's. */
    private static List<Paint> drawnRuns(LabelView view, List<Paint> layoutRuns, List<PointF> places) {
        List<Paint> runs = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // The paint is copied at draw time because the view may change the same Paint
                // object for its next pass; a plain reference would record only its final state.
                runs.add(new Paint(paint));
                places.add(new PointF(x, y));
                super.drawText(text, x, y, paint);
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                float[] matrix = new float[9];
                // The layout's coordinates are relative to the canvas translation it draws under.
                // Adding the matrix's translation gives bitmap positions comparable with the
                // view's own runs. Only translation is read, so any scale is ignored.
                getMatrix().getValues(matrix);
                layoutRuns.add(new Paint(paint));
                places.add(new PointF(x + matrix[Matrix.MTRANS_X], y + matrix[Matrix.MTRANS_Y]));
                super.drawText(text, start, end, x, y, paint);
            }
        });
        return runs;
    }

    @Test
    public void longTextGetsASmallerSizeThatFitsAndShortTextKeepsItsOwn() {
        LabelView shortLabel = label(1, SHORT);
        LabelView longLabel = label(1, LONG);
        // The expected size is 20 dp in pixels, rounded up, which a label whose text already fits
        // should keep.
        float requested = (float) Math.ceil(PixelUtil.toPixelFromDIP(20));
        assertEquals(requested, shortLabel.getTextSize(), 0f);
        assertTrue(longLabel.getTextSize() < requested);
        assertTrue(longLabel.getPaint().measureText(LONG) <= 200);

        // On two lines the long text needs less shrinking than on one.
        LabelView twoLines = label(2, LONG);
        // Two lines give the text more room, so its fitted size lies above the one-line size but
        // not beyond the requested one.
        assertTrue(twoLines.getTextSize() > longLabel.getTextSize());
        assertTrue(twoLines.getTextSize() <= requested);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aLabelThatDoesNotFitItsTextTakesTheSizeItIsGiven() {
        LabelView view = newLabel();
        // With fitting turned off, the font size is applied directly: at xhdpi, density 2, 20 dp
        // becomes 40 px.
        manager.setAdjustsFontSizeToFit(view, false);
        manager.setFontSize(view, 20);
        assertEquals(40, view.getTextSize(), 0f);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aSizeInSpIsTheLargestSizeInPixelsThatTheLabelFits() {
        LabelView view = label(1, SHORT);
        // At xhdpi, 16 sp is 32 px, and the short text fits the box at that size, so the label
        // keeps all of it.
        view.setTextSize(16);
        assertEquals(32, view.getTextSize(), 0f);
    }

    @Test
    public void aShadowedOutlinedLabelStrokesAtItsOwnSizeAndBlursItsInnerShadow() {
        LabelView view = label(1, SHORT);
        manager.setStrokeColor(view, Color.BLACK);
        manager.setStrokeWidth(view, 2);
        manager.setTextShadowColor(view, Color.GRAY);
        manager.setTextInnerShadowColor(view, Color.RED);
        manager.setTextInnerShadowRadius(view, 3);
        WritableMap offset = Arguments.createMap();
        offset.putDouble("x", -3);
        offset.putDouble("y", 4);
        manager.setTextInnerShadowOffset(view, offset);
        view.setGravity(Gravity.CENTER);
        view.setPadding(10, 8, 0, 0);
        layOut(view);
        // The text layout draws the shadow and then the fill; the outline and the inner shadow are
        // each drawn over them as one run of text.
        List<Paint> layoutRuns = new ArrayList<>();
        List<PointF> places = new ArrayList<>();
        List<Paint> passes = drawnRuns(view, layoutRuns, places);

        // The layout draws two runs, the drop shadow and then the fill, and both must use the
        // label's fitted size.
        assertEquals(2, layoutRuns.size());
        for (Paint run : layoutRuns) {
            assertEquals(view.getTextSize(), run.getTextSize(), 0f);
        }
        assertEquals(2, passes.size());
        assertEquals(view.getTextSize(), passes.get(0).getTextSize(), 0f);
        assertEquals(Paint.Style.STROKE, passes.get(0).getStyle());
        assertEquals(view.getTextSize(), passes.get(1).getTextSize(), 0f);
        // The inner-shadow pass carries a mask filter for its blur and, with stroke width 2 and
        // radius 3, is expected to have stroke width 5.
        assertNotNull(passes.get(1).getMaskFilter());
        assertEquals(5, passes.get(1).getStrokeWidth(), 0f);
        // Both runs sit on the fill, which the layout centres inside the padding (to the pixel, as
        // the layout rounds its centring).
        PointF fill = places.get(1);
        // Places 0 and 1 are the layout's shadow and fill, and 2 and 3 are the outline and inner
        // shadow. x allows 1 px of rounding, while y must match exactly.
        assertEquals(fill.x, places.get(2).x, 1f);
        assertEquals(fill.y, places.get(2).y, 0f);
        assertEquals(fill.x, places.get(3).x, 1f);
        assertEquals(fill.y, places.get(3).y, 0f);
    }

    @Test
    public void aGradientSetOnALaidOutLabelFillsItsTextAlongTheGivenAngle() {
        LabelView view = label(1, SHORT);
        WritableArray colors = Arguments.createArray();
        colors.pushInt(Color.RED);
        colors.pushInt(Color.BLUE);
        manager.setGradientColors(view, colors);
        layOut(view);
        Paint gradient = drawnRuns(view, new ArrayList<>(), new ArrayList<>()).get(0);
        assertEquals(view.getTextSize(), gradient.getTextSize(), 0f);
        assertNotNull(gradient.getShader());

        // Colours from a resource at an angle of 0 run from the label's left edge to its right.
        view.setGradient(R.array.cash_gradient_colors, 0);
        layOut(view);
        Bitmap box = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
        // Filling the whole box with the captured paint renders its shader alone. Differing pixels
        // at the two ends of the middle row show that the colours vary from left to right.
        new Canvas(box).drawRect(0, 0, 200, 60, drawnRuns(view, new ArrayList<>(), new ArrayList<>()).get(0));
        assertNotEquals(box.getPixel(0, 30), box.getPixel(199, 30));
    }
}
