/*
 * Runs file updates with progress reporting on the IntentService worker thread, and also offers a
 * static entry point that schedules the same update as a JobScheduler job handled by
 * FileUpdate.UpdateJobService. startUpdateWithProgress packs the URL, path, package type, request
 * code and optional receiver into an Intent; onHandleIntent unpacks them and calls
 * handleUpdateWithProgress. That method downloads with DownloadProgressHttpClient, stores the file
 * through FileUpdateResponseHandler and sends progress, completion or error codes to the receiver.
 * lastSentProgress is shared between the progress callback and the handler and is reset after each
 * update so the next intent starts afresh.
 */
package com.lanravo.storage;

import android.app.IntentService;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.ResultReceiver;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.util.ContraUtils;

import java.io.IOException;

import okhttp3.Response;

/**
 * An {@link IntentService} subclass for executing long running File Update tasks on a background thread.
 */
public class FileUpdateIntentService extends IntentService {

    private static final String TAG = "FileUpdateIntentService";

    public static final String ACTION_UPDATE_WITH_PROGRESS = "com.lanravo.storage.action.UPDATE_WITH_PROGRESS";

    public static final String EXTRA_LOCAL_PATH = "com.lanravo.storage.extra.LOCAL_PATH";
    public static final String EXTRA_OTA_PACKAGE_TYPE = "com.lanravo.storage.extra.OTA_PACKAGE_TYPE";
    public static final String EXTRA_REMOTE_URL = "com.lanravo.storage.extra.REMOTE_URL";
    public static final String EXTRA_REQUEST_CODE = "com.lanravo.storage.extra.REQUEST_CODE";
    public static final String EXTRA_UPDATE_PROGRESS_RECEIVER = "com.lanravo.storage.extra.UPDATE_PROGRESS_RECEIVER";

    /**
     * Highest percentage already sent for the current download; -1 means none yet, so the first
     * computed value, even 0, is sent.
     */
    private int lastSentProgress = -1;
    public FileUpdateIntentService() {
        super("FileUpdateIntentService");
    }

    private void sendProgress(ResultReceiver receiver, long downloadedBytesSize, long totalBytesSize, boolean complete) {
        if (receiver == null) return;
        // Completion and zero-byte callbacks send nothing; completion is reported by
        // handleUpdateWithProgress from the response code instead.
        if (!complete && downloadedBytesSize > 0) {
                Bundle progressBundle = new Bundle();
                // Multiplying before dividing keeps the integer percentage exact, and long
                // arithmetic avoids overflow on large files: 512 of 2048 bytes gives 51200 / 2048
                // = 25.
                int progress = (int) (downloadedBytesSize * 100 / totalBytesSize);
                // Don't send progress again for the same value
                if (progress > lastSentProgress) {
                    lastSentProgress = progress;
                    progressBundle.putInt(FileUpdateProgressReceiver.PARAM_PROGRESS, progress);
                    receiver.send(FileUpdateProgressReceiver.RESULT_CODE_PROGRESS, progressBundle);
                }
        }
    }

    /**
     * The progress callback captures progressReceiver and forwards each download event to
     * sendProgress. The response handler returns only 200 or 304 and throws for any other status,
     * so those two codes are the only ones that reach the completion branch.
     */
    private void handleUpdateWithProgress(final int reqCode, String url, String path, OtaPackageType packageType, final ResultReceiver progressReceiver) {
        DownloadProgressHttpClient downloadProgressHttpClient = new DownloadProgressHttpClient(
                (downloadedBytesSize, totalBytesSize, complete) -> sendProgress(progressReceiver, downloadedBytesSize, totalBytesSize, complete)
        );
        try (Response response = downloadProgressHttpClient.get(url)) {
            FileUpdateResponseHandler responseHandler =
                    new FileUpdateResponseHandler(LanravoApplicationDelegate.getLanravoPreferencesManager());
            int responseCode = responseHandler.handleResponseAndPersistFile(getApplicationContext(), response, path, packageType);
            if (progressReceiver != null) {
                if (responseCode == 200) {
                    progressReceiver.send(FileUpdateProgressReceiver.RESULT_CODE_COMPLETED, new Bundle());
                } else if (responseCode == 304) {
                    progressReceiver.send(FileUpdateProgressReceiver.RESULT_CODE_COMPLETED_UNCHANGED, new Bundle());
                }
            }
        } catch (FileUpdateFailedException e) {
            // The handler's exception, already carrying URL and status code, is sent to the
            // receiver serialized under PARAM_EXCEPTION.
            if (progressReceiver != null) {
                Bundle resultData = new Bundle();
                resultData.putSerializable(FileUpdateProgressReceiver.PARAM_EXCEPTION, e);
                progressReceiver.send(FileUpdateProgressReceiver.RESULT_CODE_ERROR, resultData);
            }
        } catch (IOException e) {
            if (progressReceiver != null) {
                Bundle resultData = new Bundle();
                // Network failures are wrapped with code 500 and an empty URL, so both error paths
                // hand the receiver a FileUpdateFailedException.
                resultData.putSerializable(FileUpdateProgressReceiver.PARAM_EXCEPTION, new FileUpdateFailedException("Network error", "", 500, e));
                progressReceiver.send(FileUpdateProgressReceiver.RESULT_CODE_ERROR, resultData);
            }
        } finally {
            // Reset in finally so the next intent handled by this instance tracks progress from -1
            // again, whether the update succeeded or failed.
            lastSentProgress = -1;
        }
    }

    /**
     * Schedules a job to perform the File Update in the background.
     */
    public static void startUpdateOnBackground(Context context, int reqCode, String url, String path, OtaPackageType packageType) {
        // The job id is reqCode, so scheduling again with the same code replaces a pending job;
        // the package type travels as its enum name and is turned back with valueOf in UpdateTask.
        ComponentName componentName = new ComponentName(context, FileUpdate.UpdateJobService.class);
        PersistableBundle params = new PersistableBundle();
        params.putInt(EXTRA_REQUEST_CODE, reqCode);
        params.putString(EXTRA_REMOTE_URL, url);
        params.putString(EXTRA_LOCAL_PATH, path);
        params.putString(EXTRA_OTA_PACKAGE_TYPE, packageType.name());

        // The job needs any network and does not wait for device idle; the override deadline of 60
        // * 60 * 1000 = 3,600,000 ms lets it run after one hour even if its constraints are not
        // met.
        JobInfo.Builder jobBuilder = new JobInfo.Builder(reqCode, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setOverrideDeadline(60 * 60 * 1000)
                .setRequiresDeviceIdle(false)
                .setExtras(params);

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // When the scheduler service is unavailable, nothing is scheduled and no error is reported
        // to the caller.
        if (scheduler != null) {
            scheduler.schedule(jobBuilder.build());
        }
    }

    /**
     * Starts this service to perform File Update on a background thread.
     */
    public static void startUpdateWithProgress(Context context, int reqCode, String url, String path, OtaPackageType packageType, FileUpdateProgressReceiver receiver) {
        Intent intent = new Intent(context, FileUpdateIntentService.class);
        // onHandleIntent acts only on this action, so the intent must be built here or carry the
        // same action and extras.
        intent.setAction(ACTION_UPDATE_WITH_PROGRESS);
        intent.putExtra(EXTRA_REQUEST_CODE, reqCode);
        intent.putExtra(EXTRA_REMOTE_URL, url);
        intent.putExtra(EXTRA_LOCAL_PATH, path);
        intent.putExtra(EXTRA_OTA_PACKAGE_TYPE, packageType.name());
        if (receiver != null) {
            intent.putExtra(EXTRA_UPDATE_PROGRESS_RECEIVER, receiver);
        }
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPDATE_WITH_PROGRESS.equals(action)) {
                // Only the three string extras are required; a missing request code defaults to
                // -1, and a missing receiver leaves progressReceiver null so no results are sent.
                if (intent.hasExtra(EXTRA_REMOTE_URL) && intent.hasExtra(EXTRA_LOCAL_PATH) && intent.hasExtra(EXTRA_OTA_PACKAGE_TYPE)) {
                    String url = intent.getStringExtra(EXTRA_REMOTE_URL);
                    String path = intent.getStringExtra(EXTRA_LOCAL_PATH);
                    int reqCode = intent.getIntExtra(EXTRA_REQUEST_CODE, -1);
                    OtaPackageType packageType = OtaPackageType.valueOf(intent.getStringExtra(EXTRA_OTA_PACKAGE_TYPE));
                    ResultReceiver progressReceiver = null;
                    if (intent.hasExtra(EXTRA_UPDATE_PROGRESS_RECEIVER)) {
                        progressReceiver = intent.getParcelableExtra(EXTRA_UPDATE_PROGRESS_RECEIVER);
                    }
                    handleUpdateWithProgress(reqCode, url, path, packageType, progressReceiver);
                    return;
                }
            }
            // Reached for a different action or missing extras; a null intent returns without
            // logging.
            ContraUtils.log(TAG, "e", "File Update Service started without all intent extras");
        }
    }

}
