/*
 * Picasso drives this target through its callbacks. uploadAvatar starts the load, then
 * onBitmapLoaded writes the image and uploads it, or onBitmapFailed reports the load error. On
 * each path the React callback is invoked once, from whichever of the load, write or upload steps
 * ends it.
 */
package com.lanravo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.facebook.react.bridge.Callback;
import com.lanravo.api.UserApi;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoUserPreferences;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Uploads a picture chosen in the React screens as the user's avatar: loads it with Picasso (scaled
 * and compressed), writes it to a cache file and sends that to the server. The React callback gets
 * (null, avatarUrl) on success or (errorMessage) on failure. Picasso holds targets weakly, so the
 * caller keeps this object until it is done.
 */
public class UploadAvatarTarget implements Target {
    private static final String TAG = UploadAvatarTarget.class.getSimpleName();
    private static final int JPEG_QUALITY = 75;

    private final String mUsername;
    private final String mAvatarUrl;
    private final String mUserId;
    private final UserApi mUserApi;
    private final Callback mCallback;
    private final Context mContext;

    public UploadAvatarTarget(String username, String avatarURL, String userId, UserApi userApi,
                              Callback callback, Context context) {
        mUsername = username;
        mAvatarUrl = avatarURL;
        mUserId = userId;
        mUserApi = userApi;
        mCallback = callback;
        // Holding the application context keeps no activity alive while the load and upload run.
        mContext = context.getApplicationContext();
    }

    public void uploadAvatar() {
        // The transformation already shrinks and re-encodes the image; onBitmapLoaded then
        // compresses the result again at quality 75.
        Picasso.get().load(mAvatarUrl).transform(new ResizeCompressTransformation()).into(this);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // The name depends only on the username, so a later upload for the same user overwrites
        // the earlier cache file.
        File avatarFile = new File(mContext.getCacheDir(), "avatar_" + mUsername + ".jpg");
        try (FileOutputStream out = new FileOutputStream(avatarFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            ContraUtils.log(TAG, "e", e, "Failed to write the avatar");
            // A write failure stops before any upload; JS gets only the exception message.
            mCallback.invoke(e.getMessage());
            return;
        }
        // The file goes up as image/jpeg; the answer arrives through Retrofit's success or failure
        // callback.
        mUserApi.setAvatar(mUserId, new TypedFile("image/jpeg", avatarFile), new retrofit.Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // Stored user data is updated before JS is told, so anything that reads the
                // preferences afterwards sees the new avatar URL.
                LanravoUserPreferences.instance(mContext).updateUser(user);
                // A null first argument marks success, with the server's avatar URL second.
                mCallback.invoke(null, user.getAvatarUrl());
            }

            @Override
            public void failure(RetrofitError error) {
                ContraUtils.log(TAG, "e", "Avatar upload failed: " + error.getMessage());
                mCallback.invoke(error.getMessage());
            }
        });
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        ContraUtils.log(TAG, "e", e, "Failed to load the avatar " + mAvatarUrl);
        // Picasso may pass a null exception, in which case a fixed message is sent instead.
        mCallback.invoke(e == null ? "Unable to load the avatar" : e.getMessage());
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
