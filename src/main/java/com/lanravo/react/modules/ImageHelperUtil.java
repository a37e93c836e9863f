package com.lanravo.react.modules;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.util.ContraUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Tints a theme image with a gradient: the gradient is kept wherever the image is opaque.
 */
class ImageHelperUtil {
    private static final String TAG = "IMAGE_HELPER_UTIL";

    /**
     * Blend mode number of "destination in": the gradient (destination) is kept where the image
     * (source) is opaque.
     */
    private static final int BLEND_MODE_DESTINATION_IN = 22;

    /**
     * Glide's blocking submit().get() must not run on the main thread, so loads go through this
     * one background thread, one at a time.
     */
    private static final ExecutorService sImageLoader = Executors.newSingleThreadExecutor();

    private final HomeActivity mActivity;

    ImageHelperUtil(HomeActivity activity) {
        mActivity = activity;
    }

    /**
     * The image comes through Glide, which may already hold it from the image prefetch. The
     * caller waits for it, also on the main thread, since the result is returned.
     *
     * @param isVertical true for a top-to-bottom gradient, false for left-to-right
     * @return the tinted image, or null if the image can't be loaded or the blend mode is not
     *         "destination in"
     */
    Bitmap convertImageToGradientWithBlendHelper(boolean isVertical, final String imageUrl, int[] gradient, int blendMode) {
        // Only "destination in" is implemented. Any other mode is logged and gives null, without
        // loading the image.
        if (blendMode != BLEND_MODE_DESTINATION_IN) {
            ContraUtils.log(TAG, "e", "Unsupported blend mode: " + blendMode);
            return null;
        }

        Bitmap image;
        try {
            // The outer get() blocks the caller until the load finishes. Load failures and
            // interruption both arrive in the catch below.
            image = sImageLoader.submit(new Callable<Bitmap>() {
                @Override
                public Bitmap call() throws Exception {
                    return Glide.with(mActivity).asBitmap().load(imageUrl).submit().get();
                }
            }).get();
        } catch (Exception e) {
            ContraUtils.log(TAG, "e", e, "Unable to load " + imageUrl);
            return null;
        }

        // The result has exactly the size of the loaded image.
        int width = image.getWidth();
        int height = image.getHeight();
        // ARGB_8888 keeps an alpha channel, which the masking step below needs.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gradient spans the full height or width. A null positions array spreads the stops
        // evenly, e.g. two stops on height 200 sit at y=0 and y=200. LinearGradient throws
        // IllegalArgumentException for fewer than two colours.
        gradientPaint.setShader(new LinearGradient(0, 0, isVertical ? 0 : width, isVertical ? height : 0,
                gradient, null, Shader.TileMode.CLAMP));
        // The gradient must be drawn first so that it is the destination when the image is drawn.
        canvas.drawRect(0, 0, width, height, gradientPaint);

        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // DST_IN keeps the gradient's colour scaled by the image's alpha, so the image's own
        // colours never show.
        canvas.drawBitmap(image, 0, 0, maskPaint);
        return result;
    }
}
