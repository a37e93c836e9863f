package com.lanravo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.lanravo.LanravoApplicationDelegate;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Decodes images from content URIs at reduced size and rotates them upright using EXIF
 * orientation.
 */
@Singleton
public class ImageUtils {
    private static String TAG = "ImageUtils";

    @Inject
    @Named("Current")
    Provider<Activity> mActivity;

    @Inject
    public ImageUtils() {
    }

    private void closeInputStream(InputStream inputStream) throws IOException {
        if (inputStream != null) {
            inputStream.close();
        }
    }

    /** Decodes the image downsampled: the sample size doubles as long as both halved
     * dimensions stay at or above preferredHeight.
     * @param uri The uri to the image.
     * @return The bitmap of the image, or null if it could not be read.
     */
    private Bitmap getBitmap(Uri uri) {
        try {
            BitmapFactory.Options optionsSize = new BitmapFactory.Options();
            optionsSize.inJustDecodeBounds = true;
            int twoPower = 1;
            // Ignored here: with inJustDecodeBounds set, only the full width and height are read.
            optionsSize.inSampleSize = 6;

            // Read only the bounds for figuring out the scale
            InputStream inputStreamSize = getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(inputStreamSize, null, optionsSize);
            closeInputStream(inputStreamSize);

            int preferredHeight = 75;
            // Example: 640x480 gives 1, 2, 4 and stops at 4 because 480/4/2 = 60 is below 75, so
            // the decoded size is 160x120.
            while ((optionsSize.outWidth / twoPower / 2) >= preferredHeight && (optionsSize.outHeight / twoPower / 2) >= preferredHeight) {
                twoPower *= 2;
            }

            // Actually decode the image
            BitmapFactory.Options optionsActual = new BitmapFactory.Options();
            optionsActual.inSampleSize = twoPower;
            InputStream inputStreamActual = getContext().getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStreamActual, null, optionsActual);
            closeInputStream(inputStreamActual);

            // Can be null if decoding fails; rotate passes null through only when no rotation is
            // needed, otherwise rotateBitmap throws.
            return bitmap;
        } catch (IOException e) {
        }
        return null;
    }

    private Context getContext() {
        return LanravoApplicationDelegate.getContext();
    }

    private int getOrientation(Uri uri) {
        // Stays 0 when the stream is null or reading fails, and rotate leaves the bitmap unchanged
        // for 0.
        int photoOrientation = 0;
        try  {
            InputStream inputStream = getContext().getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                ExifInterface exifInterface = new ExifInterface(inputStream);
                // Closed before the attribute is read, once ExifInterface has parsed the stream.
                inputStream.close();
                photoOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
        }	catch (IOException e) {
            ContraUtils.log(ImageUtils.class.getSimpleName(), "e", e, "Failed to get photo orientation!");
        }
        return photoOrientation;
    }

    private Bitmap rotate(Bitmap bitmap, int photoOrientation) {
        switch (photoOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                ContraUtils.log(TAG, "d", "EXIF: rotating 90");
                bitmap = rotateBitmap(bitmap, 90f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                ContraUtils.log(TAG, "d", "EXIF: rotating 180");
                bitmap = rotateBitmap(bitmap, 180f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                ContraUtils.log(TAG, "d", "EXIF: rotating 270");
                bitmap = rotateBitmap(bitmap, 270f);
                break;
        }
        return bitmap;
    }

    private Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        Matrix m = new Matrix();
        m.postRotate(degree);
        // filter=true smooths the rotated pixels; 90 and 270 degrees swap width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /**
     * This method will load the image from the device's memory, then rotate it based on its original orientation.
     * @param uriPath the path after the image, to figure out if it needs rotation
     * @return the correct image bitmap as it was meant to be seen
     */
    public Bitmap getProperlyRotatedBitmap(String uriPath) {
        Uri uri = Uri.parse(uriPath);
        Bitmap bitmap = getBitmap(uri);
        return rotate(bitmap, getOrientation(uri));
    }

    /**
     * This method loads the image again from uriPath and rotates it based on its original orientation.
     * @param bitmap not used; the image is decoded from uriPath
     * @param uriPath the path after the original image, to use exif data to see if it needs rotation
     * @return the corrected bitmap
     */
    public Bitmap getProperlyRotatedBitmap(Bitmap bitmap, String uriPath) {
        Uri uri = Uri.parse(uriPath);
        return rotate(getBitmap(uri), getOrientation(uri));
    }
}
