/*
 * Draws the view's text in up to four passes on one canvas: an optional shadow pass, the normal
 * pass, a gradient overlay and a stroke outline. Before each extra pass the TextView's own paint
 * is overwritten with a prepared paint, and the original paint and text colors are put back at the
 * end. The shadow, gradient and stroke paints are rebuilt from the current paint in onLayout,
 * either when the layout changes or when a setter has raised paintInvalid. Setters only record
 * values and set the flag, so a change shows up at the next layout pass.
 */
package com.lanravo.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lanravo.R;
import com.lanravo.util.FontManager;
import com.lanravo.util.GradientTextPaint;

public class FontTextView extends AppCompatTextView {

    private FontManager mFontManager;

    /**
     * isDrawing is true only inside onDraw; paintInvalid tells onLayout to rebuild the derived
     * paints; mGradientSetup stays false until the gradient has been sized against a non-null
     * Layout.
     */
    private boolean          isDrawing, hasShadow, mGradientSetup, paintInvalid;
    /**
     * Snapshot of the live paint, taken at the start of each onDraw and copied back after every
     * pass that swaps the paint.
     */
    private final TextPaint  restorePaint   = new TextPaint();
    private TextPaint        shadowPaint    = new TextPaint();
    private GradientTextPaint gradientPaint;
    private int              shadowColor;
    private ColorStateList   restoreColors;
    private int              restoreColor;
    /**
     * gradientAngle defaults to 270 from attributes and is the angle used by the one-argument
     * setGradient.
     */
    private float            shadowDy, shadowDx, shadowRadius, gradientAngle;
    private Rect             mTextBounds    = new Rect();
    private final TextPaint  strokeTextPaint = new TextPaint();
    private int              strokeColor;
    private float            strokeWidth;

    public FontTextView(Context context) {
        super(context);
        // In the layout editor init is skipped, so mFontManager stays null and the extra draw
        // passes stay off.
        if (!isInEditMode()) init(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) init(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) init(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mFontManager = FontManager.instance(context);
        mGradientSetup = false;
        if (attrs != null) {
            // If a read throws, the stack trace is printed and any attribute not yet read keeps
            // its field default, for example a strokeWidth of 0, which turns the stroke pass off.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Lanravo_FontTextView);
            try {
                setFont(a.getString(R.styleable.Lanravo_FontTextView_fontName));
                gradientAngle = a.getFloat(R.styleable.Lanravo_FontTextView_gradientAngle, 270);
                final int gradientColors = a.getResourceId(R.styleable.Lanravo_FontTextView_gradientColors, 0);
                // An id of 0 means no gradientColors attribute was given, so no gradient paint is
                // created.
                if (gradientColors > 0) {
                    setGradient(gradientColors, gradientAngle);
                }
                // Stroke color defaults to opaque black; stroke width defaults to 0, which leaves
                // the stroke pass off.
                strokeColor = a.getColor(R.styleable.Lanravo_FontTextView_strokeColor, 0xFF000000);
                strokeWidth = a.getDimension(R.styleable.Lanravo_FontTextView_strokeWidth, 0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    public boolean onPreDraw() {
        return true;
    }

    private void restoreTextColor() {
        // Prefers the captured ColorStateList so state-dependent colors survive; otherwise it uses
        // restoreColor if it is positive, else strokeColor.
        if (restoreColors != null) setTextColor(restoreColors);
        else setTextColor(restoreColor > 0 ? restoreColor : strokeColor);
    }

    @Override public void invalidate() {
        // setTextColor calls made inside onDraw would otherwise request another redraw on every
        // frame.
        if (!isDrawing) super.invalidate();
    }

    @Override protected void onDraw(final Canvas canvas) {
        isDrawing = true;

        restoreColors = getTextColors();
        restoreColor = getCurrentTextColor();
        // Saved before any swap so the shadow, gradient and stroke passes can all return to the
        // same base paint.
        restorePaint.set(getPaint());
        if (hasShadow) {
            getPaint().set(shadowPaint);
            super.onDraw(canvas);
            // The base paint is restored here so the normal pass that follows draws without the
            // shadow layer.
            getPaint().set(restorePaint);
        }
        super.onDraw(canvas);

        if (gradientPaint != null) {
            // Draws over the normal pass; the gradient paint was copied from the base paint in
            // onLayout and then given its gradient.
            getPaint().set(gradientPaint);
            super.onDraw(canvas);
        }
        if (strokeWidth > 0) {
            getPaint().set(strokeTextPaint);
            // TextView's onDraw applies the current text color to its paint, so the stroke color
            // must also be set as the text color, or the outline would take the fill color.
            setTextColor(strokeColor);
            super.onDraw(canvas);
        }
        getPaint().set(restorePaint);
        restoreTextColor();
        isDrawing = false;
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Bounds of the whole text under the current paint; the gradient setup below takes its top
        // and right edges as absolute values.
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), mTextBounds); //Populate dimensions (top, right, bottom, left)
        final Layout layout = getLayout();

        // The gradient is retried on every layout until a Layout exists, even when nothing changed
        // and no setter raised the flag.
        if (changed || paintInvalid || (gradientPaint != null && !mGradientSetup)) {
            if (hasShadow) {
                shadowPaint.set(getPaint());
                shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            }
            if (gradientPaint != null) {
                gradientPaint.set(getPaint());
                if (layout != null) {
                    mGradientSetup = true;
                    // Sized from the text's ascent (top), its width (right) and the Layout's top
                    // padding.
                    gradientPaint.setup(Math.abs(mTextBounds.top), Math.abs(mTextBounds.right), Math.abs(layout.getTopPadding()));
                }
            }
            if (strokeWidth > 0) {
                strokeTextPaint.set(getPaint());
                strokeTextPaint.setStyle(Paint.Style.STROKE);
                strokeTextPaint.setColor(strokeColor);
                strokeTextPaint.setStrokeWidth(strokeWidth);
            }
            paintInvalid = false;
        }
    }

    public void setFont(final String fontName) {
        // A null name leaves the current typeface unchanged.
        if (fontName != null && !isInEditMode()) setTypeface(mFontManager.getFont(fontName));
    }

    public void setGradient(final int id) {
        setGradient(id, gradientAngle);
    }

    public void setGradient(final int id, float angle) {
        int[] colors = null;
        // An id of 0 or below removes the gradient; otherwise the id must name a resource array,
        // and any entry that is not a color becomes 0.
        if (id > 0) {
            final TypedArray a = getContext().getResources().obtainTypedArray(id);
            colors = new int[a.length()];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = a.getColor(i, 0);
            }
            a.recycle();
        }
        if (colors != null) {
            gradientPaint = new GradientTextPaint(colors, angle);
            paintInvalid = true;
        } else gradientPaint = null;
    }

    public void setGradientColors(int[] colors) {
        // The angle is always 0 here, whatever gradientAngle holds.
        gradientPaint = new GradientTextPaint(colors, 0);
        paintInvalid = true;
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        hasShadow = shadowRadius > 0;
        // A radius of 0 or below turns the shadow off, and then the flag is cleared instead of
        // raised.
        paintInvalid = hasShadow;
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        shadowColor = color;
        hasShadow = shadowRadius > 0;
        paintInvalid = hasShadow;
    }

    public void setShadowOffset(int dx, int dy) {
        shadowDx = dx;
        shadowDy = dy;
        hasShadow = shadowRadius > 0;
        paintInvalid = hasShadow;
    }

    public void setShadowRadius(float radius) {
        shadowRadius = radius;
        hasShadow = shadowRadius > 0;
        paintInvalid = hasShadow;
    }

    public void setStroke(final int strokeColorResId, float strokeWidth) {
        // Takes a color resource id; setStrokeColorToColor takes a packed color value instead.
        strokeColor = getContext().getResources().getColor(strokeColorResId);
        this.strokeWidth = strokeWidth;
        // A width of 0 or below turns the stroke pass off without rebuilding any paint.
        paintInvalid = this.strokeWidth > 0;
    }

    public void setStrokeColor(final int strokeColorResId) {
        setStroke(strokeColorResId, strokeWidth);
    }

    public void setStrokeColorToColor(final int color) {
        strokeColor = color;
        paintInvalid = this.strokeWidth > 0;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        paintInvalid = this.strokeWidth > 0;
    }

    @Override public void setTextSize(float size) {
        super.setTextSize(size);
    }
}
