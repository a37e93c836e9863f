package com.lanravo.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ScrollView;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Takes a picture of a React view, run by the UI manager on the UI thread. The picture is scaled
 * to the given size (if any) and handed back as a file URI ("tmpfile"), as base64 ("base64") or as
 * a data URI ("data-uri"). Formats: 0 JPEG, 1 PNG, 2 WebP, -1 raw ARGB pixels. The React
 * context and activity are not needed: the view is found through the UI manager.
 */
public class ViewShot implements UIBlock {
    private static final String TAG = ViewShot.class.getSimpleName();
    private static final String ERROR_UNABLE_TO_SNAPSHOT = "E_UNABLE_TO_SNAPSHOT";
    private static final int FORMAT_RAW = -1;
    private static final int FORMAT_JPEG = 0;
    private static final int FORMAT_WEBP = 2;

    private final int mTag;
    private final String mExtension;
    private final int mFormat;
    private final double mQuality;
    private final Integer mWidth;
    private final Integer mHeight;
    private final File mOutput;
    private final String mResult;
    private final Boolean mSnapshotContentContainer;
    private final Promise mPromise;

    public ViewShot(int tag, String extension, int format, double quality, Integer width, Integer height,
                    File output, String result, Boolean snapshotContentContainer,
                    ReactApplicationContext reactContext, Activity currentActivity, Promise promise) {
        mTag = tag;
        mExtension = extension;
        mFormat = format;
        mQuality = quality;
        mWidth = width;
        mHeight = height;
        mOutput = output;
        mResult = result;
        mSnapshotContentContainer = snapshotContentContainer;
        mPromise = promise;
    }

    @Override
    public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
        try {
            View view = nativeViewHierarchyManager.resolveView(mTag);
            Bitmap bitmap = capture(view);
            if ("tmpfile".equals(mResult)) {
                try (OutputStream out = new FileOutputStream(mOutput)) {
                    write(bitmap, out);
                }
                mPromise.resolve(Uri.fromFile(mOutput).toString());
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                write(bitmap, out);
                String base64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
                if ("data-uri".equals(mResult)) {
                    mPromise.resolve("data:image/" + mExtension + ";base64," + base64);
                } else {
                    mPromise.resolve(base64);
                }
            }
        } catch (Throwable e) {
            ContraUtils.log(TAG, "e", e, "Failed to snapshot view tag " + mTag);
            mPromise.reject(ERROR_UNABLE_TO_SNAPSHOT, "Failed to snapshot view tag " + mTag);
        }
    }

    private Bitmap capture(View view) {
        // A scroll view's content can be taller than the scroll view itself.
        if (Boolean.TRUE.equals(mSnapshotContentContainer) && view instanceof ScrollView
                && ((ScrollView) view).getChildCount() > 0) {
            view = ((ScrollView) view).getChildAt(0);
        }
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("Impossible to snapshot the view: view is invalid");
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        if (mWidth != null && mHeight != null && (mWidth != width || mHeight != height)) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true);
            bitmap.recycle();
            bitmap = scaled;
        }
        return bitmap;
    }

    private void write(Bitmap bitmap, OutputStream out) throws IOException {
        if (mFormat == FORMAT_RAW) {
            ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(pixels);
            out.write(pixels.array());
            return;
        }
        Bitmap.CompressFormat format = mFormat == FORMAT_JPEG ? Bitmap.CompressFormat.JPEG
                : mFormat == FORMAT_WEBP ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.PNG;
        bitmap.compress(format, (int) (100.0 * mQuality), out);
    }
}
