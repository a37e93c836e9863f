/*
 * Plots a results string as a line chart with three rows. 'W' is on the top row, 'N' in the middle
 * and 'L' on the bottom, and each result is a hollow gradient ring joined to the next by a
 * gradient segment. onLayout builds gradients in view coordinates, and computeGraphics then turns
 * the string into ring centers and segment endpoints with a shader for each. onDraw draws an
 * offset shadow of everything first, then the segments and rings, and last clears each ring's
 * inside. setRecord converts the string to upper case and recomputes against the bounds saved by
 * the most recent layout.
 */
package com.lanravo.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.lanravo.R;
import com.lanravo.util.ContraUtils;

public class ProfileRecordView extends View {
    private final RectF      mBounds         = new RectF();
    private final Paint      mPaintShadow    = new Paint();
    private final Paint      mPaintLines     = new Paint();
    private final Paint      mPaintCircle    = new Paint();
    private final Paint      mPaintPunch     = new Paint();
    private       PointF[]   mCircles;
    private       RectF[]    mLines;
    private       Shader[]   mCircleShaders;
    private       Shader[]   mLineShaders;
    private float mSpacing;
    private float mPadding;
    private       String     mRecord;
    /**
     * Vertical offset in pixels for the shadow copies; bottom-row points are also raised by this
     * much so the shadow stays inside the view.
     */
    private float mShadowDy = 3;
    private float mRadius;
    private float mPunch;
    private Shader mGradientCircleTie;
    private Shader mGradientCircleWin;
    private Shader mGradientCircleLoss;
    private Shader mGradientLineTieLoss;
    private Shader mGradientLineWinLoss;
    private Shader mGradientLineWinTie;

    public ProfileRecordView(Context context) {
        super(context);
        init(context, null);
    }

    public ProfileRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ProfileRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ProfileRecordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // A software layer is needed so the CLEAR punch removes pixels that were already drawn.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        float strokeWidth = getResources().getDimension(R.dimen.skz_profile_record_stroke_width);
        // Default ring radius is 8dp, for example 16px at density 2.
        mRadius = getResources().getDisplayMetrics().density * 8;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Lanravo_ProfileRecordView);
            try {
                mRecord = a.getString(R.styleable.Lanravo_ProfileRecordView_record);
                mRadius = a.getDimension(R.styleable.Lanravo_ProfileRecordView_radius, mRadius);
                strokeWidth = a.getDimension(R.styleable.Lanravo_ProfileRecordView_stroke, strokeWidth);
            } catch (Exception e) {
                ContraUtils.log(getClass().getSimpleName(), "e", e, "Failed to get attributes for ProfileRecordView!");
            } finally {
                a.recycle();
            }
        }
        // The punch radius lies 0.1 stroke widths beyond the ring's inner edge (radius minus half
        // a stroke). With radius 16 and stroke 5 it is 14 against an inner edge of 13.5, so
        // segment ends and shadow inside the ring are cleared too.
        mPunch = mRadius - strokeWidth * 0.4f;
        // Inset from each edge that keeps a whole ring, stroke included, inside the view: 16 + 2.5
        // = 18.5.
        mPadding = mRadius + strokeWidth / 2;

        mPaintShadow.setColor(getResources().getColor(R.color.skz_profile_shadow));
        mPaintShadow.setStyle(Paint.Style.STROKE);
        mPaintShadow.setStrokeWidth(strokeWidth);
        mPaintShadow.setAntiAlias(true);

        mPaintLines.setStyle(Paint.Style.STROKE);
        mPaintLines.setStrokeWidth(strokeWidth);
        mPaintLines.setAntiAlias(true);

        mPaintCircle.setStyle(Paint.Style.STROKE);
        mPaintCircle.setStrokeWidth(strokeWidth);
        mPaintCircle.setAntiAlias(true);

        mPaintPunch.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaintPunch.setColor(Color.TRANSPARENT);
        mPaintPunch.setAntiAlias(true);
    }

    @Override protected void onDraw(final Canvas canvas) {
        // mLines is null until a layout with a non-empty record; a one-letter record yields an
        // empty array here, not null.
        if (mRecord == null || mLines == null) return;

        for (final RectF line : mLines) {
            canvas.drawLine(line.left, line.top + mShadowDy, line.right, line.bottom + mShadowDy, mPaintShadow);
        }
        for (final PointF circle : mCircles) {
            canvas.drawCircle(circle.x, circle.y + mShadowDy, mRadius, mPaintShadow);
        }
        for (int i = 0; i < mLines.length; i++) {
            mPaintLines.setShader(mLineShaders[i]);
            canvas.drawLine(mLines[i].left, mLines[i].top, mLines[i].right, mLines[i].bottom, mPaintLines);
        }
        for (int i = 0; i < mCircles.length; i++) {
            mPaintCircle.setShader(mCircleShaders[i]);
            canvas.drawCircle(mCircles[i].x, mCircles[i].y, mRadius, mPaintCircle);
            // Drawn after every segment so the clear also removes segment ends lying under the
            // ring.
            canvas.drawCircle(mCircles[i].x, mCircles[i].y, mPunch, mPaintPunch);
        }
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!changed) return;
        final int width = right - left;
        final int height = bottom - top;
        // Gradients and points are only built for a non-empty size; an unchanged layout keeps the
        // previous ones.
        if (width == 0 || height == 0) return;

        mBounds.set(0, 0, width, height);
        final float padding = mPadding;
        final float middle = mBounds.centerY();
        final Resources resources = getResources();
        final int winTop = resources.getColor(R.color.skz_profile_win_top);
        final int winBottom = resources.getColor(R.color.skz_profile_win_bottom);
        final int tieTop = resources.getColor(R.color.skz_profile_tie_top);
        final int tieBottom = resources.getColor(R.color.skz_profile_tie_bottom);
        final int lossTop = resources.getColor(R.color.skz_profile_loss_top);
        final int lossBottom = resources.getColor(R.color.skz_profile_loss_bottom);

        // The gradients use fixed rows in view coordinates: the win ring band covers the top 2 ×
        // padding, the tie band is centered on the middle, and the loss band covers the bottom 2 ×
        // padding.
        mGradientCircleWin = new LinearGradient(0, 0, 0, padding * 2, winTop, winBottom, Shader.TileMode.CLAMP);
        mGradientCircleTie = new LinearGradient(0, middle - padding, 0, middle + padding, tieTop, tieBottom, Shader.TileMode.CLAMP);
        mGradientCircleLoss = new LinearGradient(0, height - padding * 2, 0, height, lossTop, lossBottom, Shader.TileMode.CLAMP);

        // Segment gradients run from the lower color of one row to the upper color of the next, so
        // a segment's color depends on its height, whichever way it slopes.
        mGradientLineWinLoss = new LinearGradient(0, padding, 0, height - padding, winBottom, lossTop, Shader.TileMode.CLAMP);
        mGradientLineWinTie = new LinearGradient(0, padding, 0, middle - padding, winBottom, tieTop, Shader.TileMode.CLAMP);
        mGradientLineTieLoss = new LinearGradient(0, middle + padding, 0, height - padding, tieBottom, lossTop, Shader.TileMode.CLAMP);
        computeGraphics();
    }

    private void computeGraphics() {
        // An empty or null record clears the geometry, so onDraw draws nothing.
        if (mRecord == null || mRecord.length() <= 0) {
            mLines = null;
            mCircles = null;
        }
        if (mRecord == null || mRecord.length() <= 0 || mBounds.isEmpty()) return;

        // Points are spread evenly between the two padding insets. For width 200, padding 10 and
        // record "WNL", spacing is 180 / 2 = 90, which gives x = 10, 100, 190.
        mSpacing = (mBounds.width() - mPadding * 2) / (mRecord.length() - 1);

        mLines = new RectF[mRecord.length() - 1];
        mLineShaders = new Shader[mRecord.length() - 1];
        buildLines();

        mCircles = new PointF[mRecord.length()];
        mCircleShaders = new Shader[mRecord.length()];
        buildCircles();
    }

    private void buildCircles() {
        float x;
        float y;
        for (int i = 0; i < mRecord.length(); i++) {
            final String current = mRecord.substring(i, i + 1);
            // For one result the division above is by zero; spacing is replaced with 1 so the
            // single ring sits at x = mPadding.
            if (mRecord.length() == 1) mSpacing = 1f;
            x = mPadding + mSpacing * i;
            y = mPadding;
            // Any letter other than N or L is drawn as a win: top row, win gradient.
            mCircleShaders[i] = mGradientCircleWin;

            if ("N".equals(current)) {
                y = mBounds.centerY();
                mCircleShaders[i] = mGradientCircleTie;
            } else if ("L".equals(current)) {
                // For height 60, padding 10 and shadow offset 3, the loss row is at y = 47, while
                // N sits at 30 and W at 10.
                y = mBounds.height() - mPadding - mShadowDy;
                mCircleShaders[i] = mGradientCircleLoss;
            }
            mCircles[i] = new PointF(x, y);
        }
    }

    private void buildLines() {
        for (int i = 0; i < mRecord.length() - 1; i++) {
            final String left = mRecord.substring(i, i + 1);
            final String right = mRecord.substring(i + 1, i + 2);
            float x1 = mPadding + mSpacing * i;
            float x2 = mPadding + mSpacing * (i + 1);
            float y1 = mPadding;
            float y2 = mPadding;

            // Each endpoint starts on the top row, and an unrecognised letter leaves it there.
            switch (left) {
                case "W":
                    break;
                case "N":
                    y1 = mBounds.centerY();
                    break;
                case "L":
                    y1 = mBounds.height() - mPadding - mShadowDy;
                    break;
            }
            switch (right) {
                case "W":
                    break;
                case "N":
                    y2 = mBounds.centerY();
                    break;
                case "L":
                    y2 = mBounds.height() - mPadding - mShadowDy;
                    break;
            }
            mLines[i] = new RectF(x1, y1, x2, y2);

            // Pairs with letters other than W, N or L match no case, so their shader slot stays
            // null.
            switch (left + right) {
                case "WL":
                case "LW":
                case "LL":
                    mLineShaders[i] = mGradientLineWinLoss;
                    break;
                case "WW":
                case "NN":
                case "WN":
                case "NW":
                    mLineShaders[i] = mGradientLineWinTie;
                    break;
                case "NL":
                case "LN":
                    mLineShaders[i] = mGradientLineTieLoss;
                    break;
            }
        }
    }

    public void setRecord(final String record) {
        // record must not be null, since it is converted to upper case directly. Lower-case
        // letters are accepted.
        mRecord = record.toUpperCase();
        ContraUtils.log(ProfileRecordView.class.getSimpleName(), "d", String.format("Record: %S", record));
        invalidate();
        computeGraphics();
    }
}
