/*
 * Turns an HTTP response for a downloadable resource into a stored file or a
 * FileUpdateFailedException. handleResponseAndPersistFile returns the status code for 200 and 304,
 * writing the body only for 200. Each failure path goes through cleanETagAndThrowError, which
 * removes the ETag stored for the request URL before throwing.
 */
package com.lanravo.storage;

import android.content.Context;

import com.lanravo.report.AttestationVerifier;
import com.lanravo.util.ContraUtils;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A controller class for handling response returned from
 * ad-hoc HTTP requests for files. Handles status codes, validates
 * and stores the returned body, and clears the ETag on failure.
 */
public class FileUpdateResponseHandler {

    private final static String TAG = "FileUpdateResponseHandler";

    private final PreferencesManager.LanravoManager mPreferencesManager;

    public FileUpdateResponseHandler(PreferencesManager.LanravoManager preferencesManager) {
        mPreferencesManager = preferencesManager;
    }

    /**
     * Always throws; the URL falls back to the string "null" and the code to -1 when the response
     * or its request is missing, and the ETag is removed under that same URL string.
     */
    private void cleanETagAndThrowError(String errorMessage, Response errorResponse, Exception cause) throws FileUpdateFailedException {
        Request request = errorResponse != null ? errorResponse.request() : null;
        String requestUrl = "null";
        if (request != null && request.url() != null) {
            requestUrl = request.url().toString();
        }
        if (mPreferencesManager != null)
            mPreferencesManager.removeETag(requestUrl);
        int code = -1;
        if (errorResponse != null)
            code = errorResponse.code();
        throw new FileUpdateFailedException(errorMessage, requestUrl, code, cause);
    }

    private void handleResourceUpdate(Context context, Response response, String path, OtaPackageType packageType) throws FileUpdateFailedException {
        // A null body fails before any file is opened for writing.
        if (response.body() == null)
            cleanETagAndThrowError("Null Response Body for "
                    + packageType.name(), response, null);

        // Passing false places the file under the no-backup files directory; closing the manager
        // commits the write, while a failed updateFile has already discarded it.
        try (AtomicFileManager fileManager = new AtomicFileManager(path, false, context)) {
            String body = response.body().string();
            boolean isValidBundle = false;
            // Theme and ImagePrefetchList bodies are accepted as they are, JsBundle must pass
            // signature verification, and any other package type stays invalid.
            switch (packageType) {
                case Theme:
                case ImagePrefetchList:
                    isValidBundle = true;
                    break;
                case JsBundle:
                    isValidBundle = AttestationVerifier.verifySignature(body);
            }

            if (isValidBundle) {
                fileManager.updateFile(body.getBytes());
            } else {
                cleanETagAndThrowError("Invalid bundle for "
                        + packageType.name(), response, null);
            }
        } catch (IOException e) {
            // Read, write or commit failures also clear the ETag, with the IOException kept as the
            // cause.
            cleanETagAndThrowError(e.getMessage(), response, e);
        }
    }

    public int handleResponseAndPersistFile(Context context, Response response, String path, OtaPackageType packageType) throws FileUpdateFailedException {
        switch (response.code()) {
            case 200:
                ContraUtils.log(TAG, "d", "update: RemoteUrl Request SUCCESS: " + response.request().url());
                handleResourceUpdate(context, response, path, packageType);
                break;
            case 304:
                ContraUtils.log(TAG, "d", "update: RemoteUrl Resource Not-Modified");
                break;
            default:
                cleanETagAndThrowError("Unhandled Response: " + response.code(), response, null);
                break;
        }
        // Only 200 and 304 reach this return, since every other status throws above.
        return response.code();
    }

}
