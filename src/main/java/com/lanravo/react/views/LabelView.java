/*
 * Shrinks React label text until it fits the view's content box, and draws extra passes for a drop
 * shadow, a gradient fill, an outline stroke and an inner shadow. The text, size, line-count,
 * scale and fit setters, along with text and size change callbacks, all go through reAdjust to
 * adjustTextSize. That method searches whole pixel sizes between mMaxTextSize times mMinTextScale
 * and mMaxTextSize, testing each with mSizeTester on the separate mPaint, and caches each result
 * by text length. Setters record effect settings and set mPaintIsInvalid. onLayout then rebuilds
 * the effect paints from the view paint. onDraw saves that paint, draws each pass in order and
 * restores it.
 */
package com.lanravo.react.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.MetricAffectingSpan;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.TextView;

import com.facebook.react.views.text.CustomStyleSpan;
import com.facebook.react.views.text.ReactFontManager;
import com.facebook.react.views.text.ReactTextView;
import com.lanravo.util.FontManager;
import com.lanravo.util.GradientTextPaint;

import java.lang.reflect.Method;

public class LabelView extends ReactTextView {

    /**
     * Value of mMaxLines meaning no line cap; it is set when the count is still 0 at initialize
     * and when single-line mode is turned off.
     */
    private static final int NO_LINE_LIMIT = -1;
    /**
     * Fraction of mMaxTextSize used as the lowest size tried, e.g. 0.3 of 32px gives a floor of
     * 9px.
     */
    private float mMinTextScale = 0.3f;

    private TextPaint mPaint;

    /**
     * Largest size in pixels, which is the upper end of every fit search; the two setTextSize
     * overrides set it.
     */
    private float mMaxTextSize;
    private float mMinTextSize;

    private RectF mAvailableSpaceRect;
    /**
     * Maps text length to the fitted size in pixels. A stored 0 can't be told apart from a missing
     * key, because SparseIntArray.get returns 0 for both.
     */
    private SparseIntArray mTextCachedSizes;
    /**
     * First metric-affecting span of the text from React, applied to mPaint before a search so
     * measurements see its metrics.
     */
    private MetricAffectingSpan mMetricAffectingSpan;

    private float mSpacingMult = 1.0f;
    private float mSpacingAdd = 0.0f;
    private boolean mEnableSizeCache = true;
    private int mMaxLines;
    /**
     * Content width in pixels, set by adjustTextSize before each search; the tester wraps lines at
     * this width.
     */
    private int mWidthLimit;
    /**
     * Scratch box that the tester fills with the measured text size; left and top stay at 0.
     */
    private RectF mTextRect;

    private Paint mShadowPaint;

    private int mStrokeColor;
    private float mStrokeWidth;

    private int mInnerShadowColor;
    private PointF mInnerShadowOffset = new PointF(0, 0);
    private float mInnerShadowBlur;

    private GradientTextPaint mGradientPaint;
    private int[] mGradientColors;
    private float mGradientAngle = 90;

    private Paint mStrokeTextPaint = new TextPaint();

    /**
     * Stays false until initialize has run; adjustTextSize does nothing before then.
     */
    private boolean mInitialized;
    private boolean mAdjustFontSizeToFit = true;
    private boolean mIsDrawing;
    /**
     * Set by effect setters so the next onLayout rebuilds the shadow, stroke and gradient paints
     * even when the bounds did not change.
     */
    private boolean mPaintIsInvalid;
    private boolean mHasShadow;
    private BlurMaskFilter mBlurMaskFilter;
    /**
     * Copy of the view paint taken at the start of onDraw, so it can be put back after the shadow
     * pass and at the end.
     */
    private final TextPaint restorePaint = new TextPaint();
    private ColorStateList restoreColors;
    private Typeface mTypeface;
    private FontManager mFontManager;
    private int restoreColor;
    private SpannableStringBuilder mSpannableStringBuilder;

    /**
     * Returns -1 when text at the suggested size fits the space and 1 when it is too big. It
     * leaves mPaint at that size and mTextRect at the measured box.
     */
    private final SizeTester mSizeTester = new SizeTester() {
        private StaticLayout createStaticLayout(CharSequence sequence) {
            // StaticLayout.Builder exists from API 23; earlier versions fall back to the
            // constructor, which ignores hyphenation, break strategy and the line cap.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                return getStaticLayoutWithBuild(sequence);
            }else{
                return getStaticLayoutWithoutBuild(sequence);
            }
        }

        private StaticLayout getStaticLayoutWithBuild(CharSequence sequence) {
            return StaticLayout.Builder.obtain(sequence, 0, sequence.length(), mPaint, mWidthLimit)
                    .setLineSpacing(mSpacingAdd, mSpacingMult)
                    .setIncludePad(true)
                    .setHyphenationFrequency(getHyphenationFrequency())
                    .setBreakStrategy(getBreakStrategy())
                    .setMaxLines(getMaxLines())
                    .build();
        }

        private StaticLayout getStaticLayoutWithoutBuild(CharSequence sequence) {
            return new StaticLayout(sequence, mPaint, mWidthLimit, Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, true);
        }

        @Override
        public int onTestSize(int suggestedSize, RectF availableSpace) {
            mPaint.setTextSize(suggestedSize);
            String text = getText().toString();
            // With exactly one line, the advance width of the whole string decides the result,
            // whatever the height.
            boolean singleline = getMaxLines() == 1;
            if (singleline) {
                mTextRect.bottom = mPaint.getFontSpacing();
                mTextRect.right = mPaint.measureText(text) + mTextRect.left;
                // a single line only has to fit horizontally
                if (mTextRect.width() <= availableSpace.width()) {
                    return -1;
                } else {
                    return 1;
                }
            }

            // Lays the text out at mWidthLimit so that wrapping, line count and truncation reflect
            // the suggested size.
            StaticLayout layout = createStaticLayout(text);

            // return early if we have more lines or the text got cut off
            if (getMaxLines() != NO_LINE_LIMIT && (layout.getLineCount() > getMaxLines()
                    || layout.getLineEnd(layout.getLineCount() - 1) != text.length())) {
                return 1;
            }
            mTextRect.bottom = layout.getHeight();
            // The box is as wide as the widest line, with the fraction dropped, and as tall as the
            // whole layout.
            int maxWidth = -1;
            for (int i = 0; i < layout.getLineCount(); i++) {
                if (maxWidth < layout.getLineMax(i)) {
                    maxWidth = (int) layout.getLineMax(i);
                }
            }
            mTextRect.right = maxWidth;

            // Both boxes are anchored at the origin, so contains compares width and height only.
            mTextRect.offsetTo(0, 0);
            if (availableSpace.contains(mTextRect)) {
                return -1;
            } else {
                return 1;
            }
        }
    };

    public LabelView(Context context) {
        super(context);
        initialize();
    }

    /**
     * The argument is not read; the text is read again inside the search. Each limit is the
     * measured size minus compound padding, which includes any drawables.
     */
    private void adjustTextSize(String string) {
        if (!mInitialized) {
            return;
        }

        if (!mAdjustFontSizeToFit) {
            return;
        }

        // Lower search bound, e.g. 32px at scale 0.3 gives 9.6, which is cut to 9.
        int startSize = (int) (mMaxTextSize * mMinTextScale);

        int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        mWidthLimit = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        mAvailableSpaceRect.right = mWidthLimit;
        mAvailableSpaceRect.bottom = heightLimit;
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, efficientTextSizeSearch(startSize, (int) mMaxTextSize, mSizeTester, mAvailableSpaceRect));
    }

    /**
     * Finds the largest size in [start, end] for which the tester returns -1. It returns end when
     * the space is empty or end already fits, and returns start when start is too big.
     */
    private static int binarySearch(int start, int end, SizeTester sizeTester, RectF availableSpace) {
        if (availableSpace.isEmpty()) {
            return end;
        }

        if (sizeTester.onTestSize(end, availableSpace) <= 0) {
            return end;
        }
        if (sizeTester.onTestSize(start, availableSpace) >= 0) {
            return start;
        }

        int lastBest = start;
        int lo = start + 1;
        int hi = end;
        int mid;

        // Sizes below lo are known to fit and hi is known not to. For example, with start 9, end
        // 30 and fits up to 20, mid goes 20, 25, 23, 22, 21, and 20 is returned.
        while (lo < hi) {
            mid = (lo + hi) >>> 1;
            int midValCmp = sizeTester.onTestSize(mid, availableSpace);
            if (midValCmp <= 0) {
                lo = mid + 1;
                lastBest = mid;
            } else {
                hi = mid;
            }
        }

        return lastBest;
    }

    /**
     * Returns the cached size for this text length when there is one. Otherwise it runs the binary
     * search, stores the result, then resizes the spans and moves the view when the fit is below
     * the maximum.
     */
    private int efficientTextSizeSearch(int start, int end, SizeTester sizeTester, RectF availableSpace) {
        if (!mEnableSizeCache) {
            return binarySearch(start, end, sizeTester, availableSpace);
        }

        if (availableSpace.isEmpty()) {
            return end;
        }
        String text = getText().toString();
        int key = text == null ? 0 : text.length();
        int size = mTextCachedSizes.get(key);
        if (size != 0) {
            return size;
        }
        // Applies the span's metrics to mPaint; the tester then sets the text size on that same
        // paint for each candidate.
        if (mMetricAffectingSpan != null) {
            mMetricAffectingSpan.updateMeasureState(mPaint);
        }
        size = binarySearch(start, end, sizeTester, availableSpace);
        // Stored before the span update because that update calls setText, which runs reAdjust
        // again; that second run gets the cached value instead of searching.
        mTextCachedSizes.put(key, size);

        if(size != end) {
            setSpannableTextSize(size);
            shiftView(end, size);
        }

        return size;
    }

    /**
     * Runs after field initializers. The measuring paint is a copy, so the size trials never
     * change the paint used for drawing.
     */
    private void initialize() {
        mPaint = new TextPaint(getPaint());
        mMaxTextSize = getTextSize();
        mAvailableSpaceRect = new RectF();
        mTextCachedSizes = new SparseIntArray();
        if (mMaxLines == 0) { // treat an unset line count as unlimited
            mMaxLines = NO_LINE_LIMIT;
        }

        mTextRect = new RectF();
        mInitialized = true;
    }

    private void reAdjust() {
        adjustTextSize(getText().toString());
    }

    /**
     * Sets the text color back from the colors saved in onDraw, or from a single color when no
     * color list was saved.
     */
    private void restoreTextColor() {
        if (restoreColors != null) {
            setTextColor(restoreColors);
        } else {
            setTextColor(restoreColor > 0 ? restoreColor : mStrokeColor);
        }
    }

    /**
     * Replaces the first absolute-size span with one in pixels that covers the whole text. It does
     * this only when such a span exists and its size differs, then sets the text again so the new
     * size is used.
     */
    private void setSpannableTextSize(int size) {
        if (mSpannableStringBuilder != null) {
            AbsoluteSizeSpan[] spans = mSpannableStringBuilder.getSpans(0, mSpannableStringBuilder.length(), AbsoluteSizeSpan.class);
            if(spans.length > 0 && spans[0].getSize() != size) {
                mSpannableStringBuilder.removeSpan(spans[0]);
                AbsoluteSizeSpan newSpan = new AbsoluteSizeSpan(size, false);
                mSpannableStringBuilder.setSpan(newSpan, 0, mSpannableStringBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                setText(mSpannableStringBuilder, BufferType.SPANNABLE);
            }
        }
    }

    /**
     * Moves the view vertically by the change in the glyph-bounds top between the two sizes. For
     * example, a top of -23 at the old size and -15 at the new gives an 8px shift down.
     */
    private void shiftView(int size, int newSize) {
        if(size == newSize) {
            return;
        }
        Rect oldBounds = new Rect();
        Rect newBounds = new Rect();
        String text = getText().toString();
        mPaint.setTextSize(size);
        mPaint.getTextBounds(text, 0, text.length(), oldBounds);
        mPaint.setTextSize(newSize);
        mPaint.getTextBounds(text, 0, text.length(), newBounds);
        int heightOffset = (int) (newBounds.top - oldBounds.top);
        offsetTopAndBottom(heightOffset);
    }

    @Override
    public int getMaxLines() {
        return mMaxLines;
    }

    /**
     * Caches a typeface built from the family and style of the first React style span. When there
     * is no such span, it returns null and looks again on the next call.
     */
    @Override
    public Typeface getTypeface() {
        if (mTypeface == null) {
            SpannableString spannableString = new SpannableString(getText());
            try {
                CustomStyleSpan[] spans = (CustomStyleSpan[]) spannableString.getSpans(0, getText().length(), Class.forName("com.facebook.react.views.text.CustomStyleSpan"));
                if (spans.length > 0) {
                    CustomStyleSpan span = spans[0];
                    String family = span.getFontFamily();
                    span.getWeight();
                    int style = span.getStyle();
                    mTypeface = ReactFontManager.getInstance().getTypeface(family, style, getContext().getAssets());
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return mTypeface;
    }

    @Override
    protected void onDraw(Canvas c) {
        // With no layout yet, TextView's non-public assumeLayout is called through reflection to
        // build one. If that fails, the text is drawn normally and drawing goes on.
        Layout layout = getLayout();
        if (layout == null) {
            try {
                Class textViewClass = Class.forName("android.widget.TextView");
                Method assumeLayout = textViewClass.getDeclaredMethod("assumeLayout");
                assumeLayout.setAccessible(true);
                assumeLayout.invoke(this);
            } catch(Exception ex) {
                super.onDraw(c);
                ex.printStackTrace();
            }

            layout = getLayout();
        }
        mIsDrawing = true;
        // The text colors and paint are saved because the passes below change the view paint,
        // which super.onDraw draws with.
        restoreColors = getTextColors();
        restoreColor = getCurrentTextColor();
        restorePaint.set(getPaint());

        // The shadow pass is drawn first so it sits beneath the fill, stroke and inner shadow; the
        // view's own paint is put back for them.
        if (mShadowPaint != null) {
            getPaint().set(mShadowPaint);
            super.onDraw(c);
            getPaint().set(restorePaint);
        }

        // The gradient pass stands in for the normal fill; without a gradient or a layout,
        // TextView draws the text itself.
        if (mGradientPaint != null && layout != null) {
            float left = getTotalPaddingLeft() + getLayout().getLineLeft(0);
            mGradientPaint.setTypeface(getTypeface());
            // The gradient draws the whole string as one run at the first line's baseline, inside
            // the padding and gravity offset where TextView draws the fill.
            c.drawText(getText().toString(), left, getTotalPaddingTop() + layout.getLineBaseline(0), mGradientPaint);
        } else {
            super.onDraw(c);
        }

        if (mStrokeWidth > 0) {
            // The outline copies the current view paint but strokes it, and uses the same
            // first-line position as the gradient so the edges line up.
            mStrokeTextPaint.set(getPaint());
            mStrokeTextPaint.setStyle(Paint.Style.STROKE);
            mStrokeTextPaint.setStrokeWidth(mStrokeWidth);
            mStrokeTextPaint.setColor(mStrokeColor);
            mStrokeTextPaint.setTypeface(getTypeface());
            // Any blur left on the copied paint is cleared so the outline stays sharp.
            mStrokeTextPaint.setMaskFilter(null);
            if(layout != null) {
                c.drawText(getText().toString(), getTotalPaddingLeft() + layout.getLineLeft(0), getTotalPaddingTop() + layout.getLineBaseline(0), mStrokeTextPaint);
            }
        }

        if (mInnerShadowBlur > 0) {
            // Draws a blurred stroke in the inner shadow color; the INNER blur keeps the blur
            // within the stroked shape.
            mStrokeTextPaint.set(getPaint());
            mStrokeTextPaint.setMaskFilter(mBlurMaskFilter);
            mStrokeTextPaint.setStyle(Paint.Style.STROKE);
            mStrokeTextPaint.setColor(mInnerShadowColor);
            mStrokeTextPaint.setTypeface(getTypeface());
            // The width is the offset's length, e.g. an offset of (-3, 4) gives 5.
            mStrokeTextPaint.setStrokeWidth(mInnerShadowOffset.length());
            if(layout != null){
                c.drawText(getText().toString(), getTotalPaddingLeft() + layout.getLineLeft(0), getTotalPaddingTop() + layout.getLineBaseline(0), mStrokeTextPaint);
            }
        }


        // Puts back the paint saved at the start, so the effect passes never change later
        // measuring or drawing.
        getPaint().set(restorePaint);
        mIsDrawing = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout sets end ellipsis, so text cut off by the line cap ends with an ellipsis.
        setEllipsize(TextUtils.TruncateAt.END);

        // Effect paints copy the view paint, so they are rebuilt when the bounds change or a
        // setter has marked them out of date; the flag is then cleared.
        if (changed || mPaintIsInvalid) {
            if (mHasShadow) {
                mShadowPaint.set(getPaint());
                mShadowPaint.setShadowLayer(getShadowRadius(), getShadowDx(),
                        getShadowDy(), getShadowColor());
            }

            if (mStrokeWidth > 0) {
                mStrokeTextPaint.set(getPaint());
                mStrokeTextPaint.setStyle(Paint.Style.STROKE);
                mStrokeTextPaint.setColor(mStrokeColor);
                mStrokeTextPaint.setStrokeWidth(mStrokeWidth);
            }

            if (mGradientPaint != null) {
                mGradientPaint.set(getPaint());
                mGradientPaint.setup(bottom - top, right - left, 0);
            }
            mPaintIsInvalid = false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cached sizes depend on the box, so they are dropped before the new box is measured.
        mTextCachedSizes.clear();
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            reAdjust();
            if(h != 0 && mGradientPaint != null) {
              mGradientPaint.set(getPaint());
              // Gives the gradient the new height and width and an extra value of a fifth of the
              // height, e.g. 10 for a 50px view.
              mGradientPaint.setup(h, w, 0.2F * (float)h);
            }
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        reAdjust();
    }

    public void setAdjustsFontSizeToFit(boolean bool) {
        mAdjustFontSizeToFit = bool;
        reAdjust();
    }

    /**
     * Stores the colors for later angle changes, then asks for a layout so onLayout sets up the
     * new gradient's size.
     */
    public void setGradientColors(int[] gradientColors) {
        mGradientColors = gradientColors;
        mGradientPaint = new GradientTextPaint(mGradientColors, mGradientAngle);
        mPaintIsInvalid = true;
        requestLayout();
    }

    /**
     * Reads the colors from an array resource. An id of zero or less turns the gradient off. These
     * colors are not stored, so setGradientAngle does not rebuild from them.
     */
    public void setGradient(int gradientColorsId, float gradientAngle) {
        mGradientAngle = gradientAngle;
        int[] colors = null;
        if (gradientColorsId > 0) {
            TypedArray ta = getContext().getResources().obtainTypedArray(gradientColorsId);
            int n = ta.length();
            colors = new int[n];
            for (int i = 0; i < n; i++) {
                colors[i] = ta.getColor(i, 0);
            }
            ta.recycle();
        }

        if (colors != null) {
            mGradientPaint = new GradientTextPaint(colors, mGradientAngle);
            mPaintIsInvalid = true;
            requestLayout();
        } else {
            mGradientPaint = null;
        }
    }

    /**
     * Rebuilds only when colors were stored by setGradientColors; otherwise it only records the
     * angle.
     */
    public void setGradientAngle(float gradientAngle) {
        mGradientAngle = gradientAngle;
        if (mGradientColors != null) {
            mGradientPaint = new GradientTextPaint(mGradientColors, mGradientAngle);
            mPaintIsInvalid = true;
            requestLayout();
        }
    }


    public void setInnerShadowBlur(float blur) {
        mInnerShadowBlur = blur;
        // The radius becomes an INNER blur mask, which onDraw puts on the inner shadow stroke.
        mBlurMaskFilter = new BlurMaskFilter(mInnerShadowBlur, BlurMaskFilter.Blur.INNER);
        mPaintIsInvalid = true;
    }

    public void setInnerShadowColor(int color) {
        mInnerShadowColor = color;
        mPaintIsInvalid = true;
    }

    public void setInnerShadowOffset(PointF point) {
        mInnerShadowOffset = point;
        mPaintIsInvalid = true;
    }

    /**
     * Spacing is recorded so that the tester's layouts space lines as the view does.
     */
    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        mSpacingMult = mult;
        mSpacingAdd = add;
    }

    /**
     * The count is also kept in mMaxLines, which getMaxLines returns and the tester reads.
     */
    @Override
    public void setLines(int l) {
        super.setLines(l);
        mMaxLines = l;
        reAdjust();
    }

    @Override
    public void setMaxLines(int l) {
        super.setMaxLines(l);
        mMaxLines = l;
        reAdjust();
    }

    public void setMinTextScale(float t){
        mMinTextScale = t;
        reAdjust();
    }

    public void setMinTextSize(float minTextSize) {
        mMinTextSize = minTextSize;
        reAdjust();
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        mMaxLines = 1;
        reAdjust();
    }

    public void setSpannableStringBuilder(SpannableStringBuilder spannableStringBuilder) {
        mSpannableStringBuilder = spannableStringBuilder;
        MetricAffectingSpan[] spans = mSpannableStringBuilder.getSpans(0, mSpannableStringBuilder.length(), MetricAffectingSpan.class);
        if(spans.length > 0) {
            mMetricAffectingSpan = spans[0];
        }
    }

    /**
     * The color argument is a color resource id, resolved here to a color value; the paint is
     * marked for rebuild only when the width is positive.
     */
    public void setStroke(int color, float width) {
        mStrokeColor = getContext().getResources().getColor(color);
        mStrokeWidth = width;
        mPaintIsInvalid = mStrokeWidth > 0;
    }

    public void setStrokeColor(int color) {
        setStroke(color, mStrokeWidth);
    }

    /**
     * Takes a color value directly, unlike setStroke, which takes a resource id.
     */
    public void setStrokeColorToColor(int mStrokeColor) {
        this.mStrokeColor = mStrokeColor;
        mPaintIsInvalid = mStrokeWidth > 0;
    }

    public void setStrokeWidth(float width) {
        mStrokeWidth = width;
        mPaintIsInvalid = mStrokeWidth > 0;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null text skips the refit; other text is refitted, and onTextChanged can also trigger a
        // refit.
        super.setText(text, type);
        if (text != null) {
            reAdjust();
        }
    }

    /**
     * Turns the drop shadow on and asks for a layout, where onLayout copies the view paint into
     * this paint and adds the view's shadow layer.
     */
    public void setTextShadowColor(int color) {
        mShadowPaint = new Paint();
        mShadowPaint.setColor(color);
        mHasShadow = true;
        mPaintIsInvalid = true;
        requestLayout();
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // The size is in sp, as in TextView, e.g. 16 at a scale of 2 gives a 32px maximum.
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        mTextCachedSizes.clear();
        reAdjust();
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);

        if(singleLine) {
            mMaxLines = 1;
        }else{
            mMaxLines = NO_LINE_LIMIT;
        }
        reAdjust();
    }

    @Override
    public void setTextSize(int unit, float size) {
        Context c = getContext();
        Resources r;

        if (c == null)
            r = Resources.getSystem();
        else
            r = c.getResources();

        // The maximum is recorded in pixels, e.g. 16sp at a scale of 2 gives 32px; the applied size
        // comes from the fit search, or is this size when the text does not fit itself.
        mMaxTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        mTextCachedSizes.clear();
        if (!mAdjustFontSizeToFit) {
            super.setTextSize(unit, size);
        }
        reAdjust();
    }

    private interface SizeTester {
        public int onTestSize(int suggestedSize, RectF availableSpace);
    }
}
