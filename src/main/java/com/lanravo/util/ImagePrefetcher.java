/*
 * Preloads a JSON list of image file names into Glide's disk cache and reports progress through a
 * Callback. Each name is appended to the stored source image URL plus the asset path. A request
 * counts as attempted whether it succeeds or fails. The callback gets the list size first, then
 * one onImageDownloaded per finished request, then onCompletion once the count reaches the size,
 * or right away for an empty list. A null argument or any exception during setup goes to onError
 * instead.
 */
package com.lanravo.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.lanravo.storage.LanravoPreferences;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ImagePrefetcher {

    private String baseURL;
    private ArrayList<String> parsedList;

    private static final String ASSET_ENDPOINT = "/assets/source_images/";

    @Inject
    public ImagePrefetcher() {}

    private ArrayList parseList(String imagePrefetchJson) {
        // Gson maps a JSON array to an ArrayList of its default types, so string entries come back
        // as String. The JSON literal null yields null, which fails at the size call and is
        // reported through onError.
        ArrayList resultList = new Gson().fromJson(imagePrefetchJson, ArrayList.class);
            ContraUtils.log(ImagePrefetcher.class.getSimpleName(), "d", "Parsed Json: " + resultList);
        return resultList;
    }

    public void prefetchImages(String imagePrefetchJson, Activity context, Callback callback) {
        try {
            if (imagePrefetchJson == null) {
                callback.onError(new IllegalArgumentException("imagePrefetchJson is null"));
                return;
            }

            parsedList = parseList(imagePrefetchJson);
            final int listSize = parsedList.size();
            // One-element array, so the listener callbacks can increment a count shared by all
            // requests of this call.
            final int[] attempted = {0};
            LanravoPreferences prefs = LanravoPreferences.instance(context);
            baseURL = prefs.getSourceImageUrl() + ASSET_ENDPOINT;

            ContraUtils.log(ImagePrefetcher.class.getSimpleName(), "d", "Prefetching images");
            callback.onInitialize(parsedList.size());
            if (parsedList.isEmpty()) {
                callback.onCompletion();
            }

            for (Object image : parsedList) {
                // A non-string entry, such as a number, throws ClassCastException here, and the
                // outer catch sends it to onError after earlier entries have already started
                // preloading.
                String imageFileName = (String) image;

                ContraUtils.log(ImagePrefetcher.class.getSimpleName(), "d", "image loaded: " + imageFileName);

                RequestBuilder<Drawable> imageRequestBuilder = Glide.with(context)
                        .load(baseURL + imageFileName)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                attempted[0] += 1;
                                callback.onImageDownloaded(); // increment image downloaded count in callback
                                ContraUtils.log(ImagePrefetcher.class.getSimpleName(), "d", "Download Fail - Number Attempted: " + attempted[0] + " Number of Images: " + listSize);
                                if (attempted[0] == listSize) { // check if this is the last image downloaded
                                    callback.onCompletion();
                                }
                                // Returning true marks the failure as handled so Glide does not
                                // pass it on to the target; a failed image still counts toward
                                // completion.
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                attempted[0] += 1;
                                callback.onImageDownloaded(); // increment image downloaded count in callback
                                ContraUtils.log( ImagePrefetcher.class.getSimpleName(), "d",  "Download Success - Number Attempted: " + attempted[0] + " Number of Images: " + listSize);
                                if (attempted[0] == listSize) { // check if this is the last image downloaded
                                    callback.onCompletion();
                                }
                                // Returning false lets Glide deliver the resource to the preload
                                // target as usual.
                                return false;
                            }
                        }).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                // RESOURCE stores the decoded image on disk, and preload fetches it without
                // showing it anywhere.
                imageRequestBuilder.preload();
            }
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    public interface Callback {
        void onInitialize(int numImages);
        void onImageDownloaded();
        void onCompletion();
        void onError(Exception e);
    }
}
