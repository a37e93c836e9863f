package com.lanravo.storage;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.lanravo.util.ContraUtils;

/**
 * Receiver from the {@link FileUpdateIntentService} if it is launched with an {@link FileUpdateProgressReceiver} extra.
 * Supply a {@link Callback} to receive the progress percentage, the completion of the update or an error.
 * Errors are delivered as the exception sent by the service, typically a FileUpdateFailedException.
 * Note: Instances of this class should be created with the main thread (e.g. inside the onCreate callback of an activity or fragment)
 */
public class FileUpdateProgressReceiver extends ResultReceiver {

    private static final String TAG = "FileUpdateProgressReceiver";

    public static final int RESULT_CODE_ERROR = -1;
    public static final int RESULT_CODE_PROGRESS = 1;
    public static final int RESULT_CODE_COMPLETED = 2;
    public static final int RESULT_CODE_COMPLETED_UNCHANGED = 3;

    public static final String PARAM_PROGRESS = "com.lanravo.storage.param.Progress";
    public static final String PARAM_EXCEPTION = "com.lanravo.storage.param.Exception";

    public interface Callback {
        void onProgress(int progress);
        void onCompleted(boolean changed);
        void onError(Exception exception);
    }

    private Callback mCallback;

    public FileUpdateProgressReceiver(Callback callback) {
        super(new Handler());
        mCallback = callback;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mCallback == null) {
            ContraUtils.log(TAG, "e", "Receiving download progress result without a callback");
            return;
        }

        switch (resultCode) {
            case RESULT_CODE_ERROR:
                // Expects the exception under PARAM_EXCEPTION; the service always puts a
                // FileUpdateFailedException there.
                mCallback.onError((Exception)resultData.getSerializable(PARAM_EXCEPTION));
                break;
            case RESULT_CODE_PROGRESS:
                mCallback.onProgress(resultData.getInt(PARAM_PROGRESS));
                break;
            case RESULT_CODE_COMPLETED:
                mCallback.onCompleted(true);
                break;
            case RESULT_CODE_COMPLETED_UNCHANGED:
                mCallback.onCompleted(false);
                break;
            // Any code besides the four constants is a programming error and throws.
            default:
                throw new IllegalArgumentException("FileUpdateProgressReceiver.onReceiveResult called with invalid result code");
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Lets callers report an error through the same callback without going through the service.
     */
    public void onError(Exception exception) {
        if (mCallback != null)
            mCallback.onError(exception);
    }

}
