package com.lanravo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.picasso.Transformation;

import java.io.ByteArrayOutputStream;

/**
 * Picasso transformation for avatars: scales the picture down so its longer side is at most
 * MAX_SIZE pixels, then re-encodes it as a JPEG so an upload stays small.
 */
public class ResizeCompressTransformation implements Transformation {
    private static final int MAX_SIZE = 512;
    private static final int JPEG_QUALITY = 75;

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap scaled = source;
        int longerSide = Math.max(source.getWidth(), source.getHeight());
        if (longerSide > MAX_SIZE) {
            float scale = (float) MAX_SIZE / longerSide;
            scaled = Bitmap.createScaledBitmap(source,
                    Math.max(1, Math.round(source.getWidth() * scale)),
                    Math.max(1, Math.round(source.getHeight() * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        byte[] jpeg = out.toByteArray();
        Bitmap result = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (result == null) {
            result = scaled;
        }
        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (scaled != source && scaled != result) {
            scaled.recycle();
        }
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "resizeCompress(" + MAX_SIZE + "," + JPEG_QUALITY + ")";
    }
}
