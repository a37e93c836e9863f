/*
 * Downloads a file resource and stores it through FileUpdateResponseHandler off the main thread,
 * either from an UpdateTask started directly or from UpdateJobService when a scheduled job runs.
 * UpdateTask reads the remote URL, local path and package type from a Bundle, checks them,
 * performs the update in doInBackground and, in onPostExecute, reports the resulting code to the
 * asset manager when a request code was supplied. UpdateJobService copies the job extras into a
 * Bundle, wraps them in an UpdateTask that calls jobFinished after its result is posted, and
 * cancels that task when the job is stopped or the service destroyed.
 */
package com.lanravo.storage;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.util.AdHocHttpClient;

import java.lang.ref.WeakReference;
import java.util.Locale;

import okhttp3.Response;

/**
 * Class for updating on-file resources that are used internally by the SDK.
 * The update runs either as an {@link AsyncTask} or from a scheduled {@link JobService}.
 */
class FileUpdate {

    /**
     * Shared by every UpdateTask and created when the class is loaded, wrapping the OkHttp client
     * held by the application delegate.
     */
    static AdHocHttpClient HTTP_CLIENT = new AdHocHttpClient(LanravoApplicationDelegate.getOkHttpClient());

    private static void log(String name, String logLevel, String logMessage) {
        // debug messages are not written out
        if (logLevel.equals("e")) {
            Log.e(name, logMessage);
        }
    }

    /**
     * AsyncTask implementation for Updating a File on the device.
     */
    static class UpdateTask extends AsyncTask<Void, Void, Integer> {

        private static final String TAG = "FILE_UPDATE.UPDATE_TASK";
        private static final String RESOURCE_NOT_FOUND = "Resource not found";

        /**
         * {@link WeakReference} of {@link Context} to avoid memory leaks.
         **/
        WeakReference<Context> mContext;

        /**
         * {@link Bundle} for injecting the params for:
         * ["REMOTE_URL", "LOCAL_PATH", "OTA_PACKAGE_TYPE"].
         * Flow is broken without those extras.
         **/
        Bundle mBundle;

        UpdateTask(Bundle data, Context context) {
            mBundle = data;
            mContext = new WeakReference<>(context);
        }

        /**
         * Requires all three extras to be present and String-typed, so the getString calls in
         * doInBackground return non-null values; a package type name that matches no
         * OtaPackageType constant still passes this check.
         */
        private boolean isBundleValid() {
            return (mBundle != null
                    && mBundle.containsKey(FileUpdateIntentService.EXTRA_REMOTE_URL)
                    && mBundle.containsKey(FileUpdateIntentService.EXTRA_LOCAL_PATH)
                    && mBundle.containsKey(FileUpdateIntentService.EXTRA_OTA_PACKAGE_TYPE)
                    && mBundle.get(FileUpdateIntentService.EXTRA_REMOTE_URL) instanceof String
                    && mBundle.get(FileUpdateIntentService.EXTRA_LOCAL_PATH) instanceof String
                    && mBundle.get(FileUpdateIntentService.EXTRA_OTA_PACKAGE_TYPE) instanceof String);
        }

        /**
         * Sends a GET to remoteUrl, or builds a placeholder response with a not-found message when
         * the URL is null, then lets the response handler check the status and write the file. The
         * result is the HTTP code (200 or 304) on success and -1 when the handler throws
         * FileUpdateFailedException; try-with-resources closes the response in both cases. The
         * context is read from the weak reference at this point and may already be null.
         */
        private int update(String remoteUrl, String localPath, OtaPackageType packageType) {
            try (Response response = remoteUrl != null ? HTTP_CLIENT.get(remoteUrl) : HTTP_CLIENT.defaultResponse(
                    RESOURCE_NOT_FOUND)) {
                FileUpdateResponseHandler responseHandler =
                        new FileUpdateResponseHandler(
                                LanravoApplicationDelegate.getLanravoPreferencesManager());
                return responseHandler.handleResponseAndPersistFile(mContext.get(), response,
                        localPath, packageType);
            } catch (FileUpdateFailedException e) {
                log(TAG, "e", e.getMessage());
            }
            return -1;
        }

        /**
         * Executing the Update in the background.
         */
        @Override
        protected Integer doInBackground(Void... voids) {
            // An invalid bundle gives -1, the same result as a failed update, so callers cannot
            // tell the two apart.
            if (!isBundleValid()) return -1;
            String url = mBundle.getString(FileUpdateIntentService.EXTRA_REMOTE_URL);
            String path = mBundle.getString(FileUpdateIntentService.EXTRA_LOCAL_PATH);
            OtaPackageType packageType = OtaPackageType.valueOf(
                    mBundle.getString(FileUpdateIntentService.EXTRA_OTA_PACKAGE_TYPE));
            log(TAG, "d", String.format(Locale.getDefault(),
                    "doInBackground: url: %s, path: %s, type: %s", url, path, packageType));
            return update(url, path, packageType);
        }

        /**
         * Logs the result of the update and properly forwards that result to caller
         * if the appropriate result receiver is present.
         */
        @Override
        protected void onPostExecute(Integer result) {
            log(TAG, "d", "doInBackground: update COMPLETE: " + result);
            // The result, including -1 for failures, is forwarded only when the bundle carries a
            // request code and the delegate currently has an asset manager; otherwise it is only
            // logged.
            if (mBundle.containsKey(FileUpdateIntentService.EXTRA_REQUEST_CODE)) {
                LanravoAssetManager lanravoAssetManager = LanravoApplicationDelegate.getAssetManager();
                if (lanravoAssetManager != null) {
                    int requestCode = mBundle.getInt(FileUpdateIntentService.EXTRA_REQUEST_CODE);
                    lanravoAssetManager.onFileUpdateResult(requestCode, result);
                }
            }
        }

    }

    /**
     * {@link JobService} for executing File Updates in the background.
     */
    public static class UpdateJobService extends JobService {

        private static final String TAG = "FILE_UPDATE.JOB";
        /**
         * Holds the task started by the latest onStartJob so onStopJob and onDestroy can cancel
         * it.
         */
        UpdateTask mUpdateTask;

        @Override
        public void onDestroy() {
            if (mUpdateTask != null) {
                mUpdateTask.cancel(true);
            }
            super.onDestroy();
        }

        @Override
        public boolean onStartJob(final JobParameters params) {
            log(TAG, "d", "UpdateJobService: lazyUpdate received");
            // Copies the PersistableBundle job extras into a plain Bundle, the type UpdateTask
            // reads from.
            Bundle data = new Bundle(params.getExtras());
            // The anonymous subclass runs the normal result reporting first and then calls
            // jobFinished with false, so a finished job is not rescheduled. A cancelled AsyncTask
            // calls onCancelled instead of onPostExecute, so this path does not run after cancel.
            mUpdateTask = new UpdateTask(data, getBaseContext()) {
                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    jobFinished(params, false);
                }
            };
            // The thread pool executor lets several jobs download in parallel instead of queuing
            // on AsyncTask's serial default executor.
            mUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Returning true tells JobScheduler the work continues on another thread until
            // jobFinished is called.
            return true;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            if (mUpdateTask != null) {
                mUpdateTask.cancel(true);
            }
            // Returning true asks JobScheduler to reschedule the job after it is stopped.
            return true;
        }

    }
}
