/*
 * Resolves and refreshes the React Native JS bundle, theme JSON and image prefetch list, choosing
 * between downloaded copies in the OTA directory and packaged ones in assets or raw resources.
 * Local file names carry a suffix from the fixed version string "28.0.17", and getSemanticVersions
 * plus isStaleVersion decide whether a downloaded file still matches it. The getters pick a path,
 * verify signed content through AttestationVerifier, and record the chosen source in
 * mJsBundleSource or mThemeSource as a side effect. The update methods pair remote URLs from
 * LanravoPreferences with local paths and hand them to LanravoAssetManager. The asset manager
 * reports results back through onUpdateResult, which logs them as tracking events.
 */
package com.lanravo.react;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.lanravo.R;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.report.AttestationVerifier;
import com.lanravo.storage.FileUpdateFailedException;
import com.lanravo.storage.FileUpdateProgressReceiver;
import com.lanravo.storage.OtaPackageType;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoAssetManager;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.tracking.CognitoTrackManager;
import com.lanravo.util.ContraUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

@LanravoReactNativeController.LanravoReactNativeScope
class LanravoOTAPackage implements LanravoAssetManager.FileUpdateObserver {

    private static final String TAG = "LANRAVO_OTA_PACKAGE";

    private static final String RESULT = "result";
    private static final String JS_VALIDATION_RESULT = "JS_VALIDATION_RESULT";
    private static final String THEME_VALIDATION_RESULT = "THEME_VALIDATION_RESULT";

    /**
     * Result labels sent as the RESULT value of tracking events: the JS-bundle labels come from
     * getJsBundleResultMessage, the theme labels from getThemeResultMessage, and the validation
     * labels from handleAuthenticationResults.
     */
    private static final String CLIENT_FAILED_UPDATE = "CLIENT_FAILED_UPDATE";
    private static final String CLIENT_FAILED_DOWNLOAD = "CLIENT_FAILED_DOWNLOAD";
    private static final String DOWNLOAD_FAILED = "DOWNLOAD_FAILED";
    private static final String UPDATE_FAILED = "UPDATE_FAILED";
    private static final String UPDATE_APPLIED = "UPDATE_APPLIED";
    private static final String DOWNLOAD_SUCCESS = "DOWNLOAD_SUCCESS";
    private static final String NOT_REQUIRED = "NOT_REQUIRED";
    private static final String UPDATE_JS_RESULT = "UPDATE_JS_RESULT";
    private static final String UPDATE_THEME_RESULT = "UPDATE_THEME_RESULT";
    private static final String VALIDATION_FAILED = "VALIDATION_FAILED";
    private static final String VALIDATION_PASSED = "VALIDATION_PASSED";

    /**
     * Keys shared by the local-path map and the remote-URL map; arePathsValid requires PACKAGE_URL
     * and THEME_URL only, so IMAGE_URL may be absent.
     */
    private static final String PACKAGE_URL = "PACKAGE_URL";
    private static final String THEME_URL = "THEME_URL";
    private static final String IMAGE_URL = "IMAGE_URL";

    // File path used to load strings
    static final String ASSETS_SCHEME = "assets://";
    static final String THEME_JSON = "theme.json";
    static final String CUSTOM_THEME_JSON = "custom_theme.json";
    static final String IMAGE_PREFETCH_JSON = "image-prefetch-list.json";
    static final String INDEX_ANDROID_BUNDLE = "index.android.bundle";
    /**
     * Asset name of the packaged bundle used as the fallback path; it differs from
     * INDEX_ANDROID_BUNDLE, which is the base name of the downloaded file.
     */
    static final String JS_BUNDLE_FILE_NAME = "index_android_bundle";
    static final String BASE_PACKAGE_URL = "theme.base.url";
    static final String CUSTOM_THEME_URL = "theme.custom.url";

    // Semantic version constants
    private static final String VERSION_BUILD = "versionBuild";
    private static final String VERSION_PATCH = "versionPatch";
    private static final String VERSION_MINOR = "versionMinor";
    private static final String VERSION_MAJOR = "versionMajor";
    private static final String ROOTED_DEVICE_DETECTED = "Rooted Device Detected!";
    /**
     * A downloaded file smaller than these limits fails isValidLocalFile, and the packaged copy is
     * used instead.
     */
    private static final int MINIMUM_THEME_JSON_SIZE = 5000; // Bytes
    private static final int MINIMUM_JS_BUNDLE_SIZE = 4000000; // Bytes

    /**
     * Filled by field injection after the constructor returns, so only the constructor argument is
     * usable inside the constructor.
     */
    @Inject
    LanravoAssetManager mAssetManager;
    @Inject
    Context mContext;
    @Inject
    @Named("Current")
    Provider<Activity> mActivity;
    @Inject
    CognitoTrackManager mCognitoTrackManager;
    private PreferencesManager.LanravoManager mLanravoPreferences;

    /**
     * Set as a side effect of each getJsBundlePath call; starts as ASSETS until a valid OTA bundle
     * is found.
     */
    private LanravoReactNativeControllerImpl.Source mJsBundleSource = LanravoReactNativeControllerImpl.Source.ASSETS;
    /**
     * Stays NONE until getThemeJsonString or one of its helpers picks a theme.
     */
    private LanravoReactNativeControllerImpl.Source mThemeSource = LanravoReactNativeControllerImpl.Source.NONE;
    private String mVersion;

    /**
     * Stored by updateOtaAndThemeOnBackground before the downloads start, so onUpdateResult can
     * tell the two callbacks apart; both are 0 until then.
     */
    private int mJsBundleRequestCode;
    private int mThemeRequestCode;

    @Inject
    LanravoOTAPackage(PreferencesManager.LanravoManager lanravoPreferences) {
        mLanravoPreferences = lanravoPreferences;
        // Restores the last persisted OTA version, so getOTAVersion has a value before
        // onLaunchDataUpdated runs.
        mVersion = mLanravoPreferences.getOTAVersion();
    }

    /**
     * Checks only that the keys exist, not their values, so a map from getRemoteUrls passes even
     * when a URL inside it is null.
     */
    private boolean arePathsValid(Map<String, String> paths) {
        return paths != null
                && paths.containsKey(PACKAGE_URL)
                && paths.containsKey(THEME_URL);
    }

    /**
     * Reads the file, checks it as a JWS, and reports the result. A verified file goes through
     * getDecryptedThemeJson, which leaves the source as ASSETS. A failed one falls back to the raw
     * theme resource, which sets the source to RAW.
     */
    private String getAuthenticatedThemeJsonString(final String path) {
        String json = mAssetManager.getLocalFileDataString(path);
        // Enforce checking if attestation is valid
        final boolean shouldBlock = true;
        boolean isVerified = AttestationVerifier.verifyJws(json);
        // The second argument means "is JS bundle" and is false here, so a failed theme check is
        // only tracked under THEME_VALIDATION_RESULT and never closes the activity.
        handleAuthenticationResults(isVerified, !shouldBlock);
        return isVerified ? getDecryptedThemeJson(json) : getResourceThemeJson();
    }

    private String getDecryptedThemeJson(final String json) {
        String themeJson = json;
        // Encrypted content is replaced by its extracted payload; any other content is returned as
        // it was read.
        if (AttestationVerifier.isEncrypted(json)) {
            themeJson = AttestationVerifier.extractPayload(json);
        }
        mThemeSource = LanravoReactNativeControllerImpl.Source.ASSETS;
        return themeJson;
    }

    /**
     * Passes a size limit of 0, so any non-stale downloaded list is accepted. Otherwise it falls
     * back to the packaged asset list, and returns null when neither is available or the packaged
     * bundle is forced.
     */
    private String getImagePrefetchJsonPath() {
        Map<String, String> paths = getLocalPaths();
        final int supportAnyByteLength = 0;
        if (isValidLocalFile(paths, IMAGE_URL, supportAnyByteLength)
                && !mLanravoPreferences.shouldForcePackagedOtaBundle()) {
            return paths.get(IMAGE_URL);
        } else if (mAssetManager.existsLocalFile(ASSETS_SCHEME + IMAGE_PREFETCH_JSON)) {
            return ASSETS_SCHEME + IMAGE_PREFETCH_JSON;
        }
        return null;
    }

    private Map<String, String> getLocalPaths() {
        Map<String, String> paths = new HashMap<>();
        paths.put(PACKAGE_URL, getFormattedFilePath(INDEX_ANDROID_BUNDLE));
        paths.put(THEME_URL, getFormattedFilePath(THEME_JSON));
        paths.put(IMAGE_URL, getFormattedFilePath(IMAGE_PREFETCH_JSON));
        return paths;
    }

    /**
     * When the custom OTA flag is on, the configured bundle URL wins. Otherwise the theme.base.url
     * setting is used, and the result is null when that setting is missing.
     */
    private String getPackageRemoteUrl() {
        LanravoPreferences prefs = LanravoPreferences.instance();
        boolean isCustomOta = prefs.isOtaLoadBundleEnabled();
        String url = null;
        if (isCustomOta) {
            url = prefs.getOtaConfigBundleUrl();
        } else if (prefs.getSettings().containsKey(BASE_PACKAGE_URL)
                && !isCustomOta) {
            url = prefs.getSettings().get(BASE_PACKAGE_URL);
        }
        return url;
    }

    private Map<String, String> getRemoteUrls() {
        LanravoPreferences prefs = LanravoPreferences.instance();
        Map<String, String> prefSettings = prefs != null ? prefs.getSettings() : null;
        if(prefSettings == null) return null;
        Map<String, String> urls = new HashMap<>();
        String baseUrl = getPackageRemoteUrl();
        String themeUrl = getThemeRemoteUrl();
        String bundleUrl = baseUrl != null ? baseUrl + "/" + INDEX_ANDROID_BUNDLE : null;
        themeUrl = themeUrl != null ? themeUrl + "/" + THEME_JSON : null;
        String imagesUrl = baseUrl != null ? baseUrl + "/" + IMAGE_PREFETCH_JSON : null;

        urls.put(PACKAGE_URL, bundleUrl);
        urls.put(THEME_URL, themeUrl);
        urls.put(IMAGE_URL, imagesUrl);
        return urls;
    }

    /**
     * getThemeJsonPath(true) returns R.raw.theme in every case, so this reads the packaged raw
     * theme; the empty string covers only a non-Integer path.
     */
    private String getResourceThemeJson() {
        mThemeSource = LanravoReactNativeControllerImpl.Source.RAW;
        Object path = getThemeJsonPath(true);
        return path instanceof Integer ?
                mAssetManager.getResourceFileDataString((int) path) : "";
    }

    private String getSDKVersionCode() {
        String version = "28.0.17";
        HashMap<String, Integer> semVersion = getSemanticVersions(version);
        return String.format(Locale.getDefault(), "%d.%d.%d.%d",
                semVersion.get(VERSION_MAJOR), semVersion.get(VERSION_MINOR),
                semVersion.get(VERSION_PATCH), semVersion.get(VERSION_BUILD));
    }

    private HashMap<String, Integer> getSemanticVersions(String version) {
        HashMap<String, Integer> semVersion = new HashMap<>();
        // find() matches the first dotted run of three or four numbers anywhere in the string, so
        // full paths and file names can be passed in directly.
        String versionPattern = "(\\d+)\\.(\\d+)\\.(\\d+)(?:\\.(\\d+))?";
        Pattern p = Pattern.compile(versionPattern);
        Matcher m = p.matcher(version);
        // Without a match the map stays empty, and isStaleVersion needs all four keys, so callers
        // must pass strings that contain a version.
        if (m.find()) {
            semVersion.put(VERSION_MAJOR, toInt(m.group(1)));
            semVersion.put(VERSION_MINOR, toInt(m.group(2)));
            semVersion.put(VERSION_PATCH, toInt(m.group(3)));
            semVersion.put(VERSION_BUILD, 0);
            if (m.group(4) != null) {
                semVersion.put(VERSION_BUILD, toInt(m.group(4)));
            }
        }
        return semVersion;
    }

    /**
     * With includeAssets set, the result is always R.raw.theme. Otherwise the order is: a valid
     * downloaded theme of at least 5000 bytes (unless the packaged bundle is forced), then
     * custom_theme.json in assets, then the raw resource. An Integer result is a resource id and a
     * String result is a file path.
     */
    private Object getThemeJsonPath(boolean includeAssets) {
        Map<String, String> paths = getLocalPaths();

        if (includeAssets) return R.raw.theme;
        else if (isValidLocalFile(paths, THEME_URL, MINIMUM_THEME_JSON_SIZE)
                && !mLanravoPreferences.shouldForcePackagedOtaBundle()) {
            return paths.get(THEME_URL);
        } else if(mAssetManager.existsLocalFile(ASSETS_SCHEME + CUSTOM_THEME_JSON)) {
            return ASSETS_SCHEME + CUSTOM_THEME_JSON;
        } else return R.raw.theme;
    }

    /**
     * A custom theme URL setting takes priority. Otherwise the URL follows the same choice as
     * getPackageRemoteUrl, so theme and bundle come from the same base.
     */
    private String getThemeRemoteUrl() {
        LanravoPreferences prefs = LanravoPreferences.instance();
        Map<String, String> prefSettings = prefs != null ? prefs.getSettings() : null;
        if (prefSettings.containsKey(CUSTOM_THEME_URL))
            return prefSettings.get(CUSTOM_THEME_URL);
        else {
            return prefs.isOtaLoadBundleEnabled() ?
                    prefs.getOtaConfigBundleUrl() : prefs.getSettings().get(BASE_PACKAGE_URL);
        }
    }

    /**
     * Every result is tracked. Only a failed JS bundle check with a current activity ends the
     * session: a non-AppCompat activity shows a toast and finishes at once, and an AppCompat one
     * gets a blocking dialog.
     */
    private void handleAuthenticationResults(boolean isVerified, boolean isJsBundle) {
        String key = isJsBundle ? JS_VALIDATION_RESULT : THEME_VALIDATION_RESULT;
        Map<String, String> params = new HashMap<>();
        params.put(RESULT, isVerified ? VALIDATION_PASSED : VALIDATION_FAILED);
        mCognitoTrackManager.trackEvent(key, params, null);
        Activity activity = mActivity.get();
        if (!isVerified && isJsBundle && activity != null) {
            if (!(activity instanceof AppCompatActivity)) {
                Toast.makeText(activity, ROOTED_DEVICE_DETECTED, Toast.LENGTH_LONG).show();
                activity.finish();
                return;
            }
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            showAuthenticationFailureDialog(appCompatActivity);
        }
    }

    private boolean isStaleVersion(HashMap<String, Integer> v1, HashMap<String, Integer> v2) {
        double rev1 = (v1.get(VERSION_MAJOR) * 100 * 100) + (v1.get(VERSION_MINOR) * 100)
                + v1.get(VERSION_PATCH) + (v1.get(VERSION_BUILD) * 0.01);
        double rev2 = (v2.get(VERSION_MAJOR) * 100 * 100) + (v2.get(VERSION_MINOR) * 100)
                + v2.get(VERSION_PATCH) + (v2.get(VERSION_BUILD) * 0.01);
        return rev1 < rev2;
    }

    /**
     * A file qualifies only if both required keys are present, it exists, its version suffix is
     * not older than 28.0.17, and it has at least byteLength bytes; a file with the current suffix
     * compares equal and so is not stale.
     */
    private boolean isValidLocalFile(Map<String, String> paths, String pathKey, int byteLength) {
        return arePathsValid(paths)
                && mAssetManager.existsLocalFile(paths.get(pathKey))
                && !isStaleVersion(getSemanticVersions(paths.get(pathKey)), getSemanticVersions("28.0.17"))
                && mAssetManager.isMinimumFileSize(paths.get(pathKey), byteLength);
    }

    private void showAuthenticationFailureDialog(final AppCompatActivity activity) {
        // The listener is set before show. With the cancel button hidden and both callbacks
        // finishing the activity, every exit from the dialog closes the activity.
        GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_block_unverified_code_title, R.string.skz_block_unverified_code_message, R.string.skz_ok);
        GeneralAlertDialog.setShowCancelButton(false);
        GeneralAlertDialog.setListener(new GeneralAlertDialog.NoticeDialogListener() {
            @Override
            public void onDialogPositiveClick(DialogFragment dialog) {
                activity.finish();
            }

            @Override
            public void onDialogNegativeClick(DialogFragment dialog) {
                activity.finish();
            }
        });
        dialog.show(activity.getSupportFragmentManager());
    }

    /**
     * The regex groups hold only digits, so parsing fails only on overflow, for example a
     * component of ten nines, which then counts as -1.
     */
    private int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            return -1;
        }
    }

    String getFormattedFilePath(String fileName) {
        // Produces OTA_DIR, a separator, the file name, a hyphen and the version code, for example
        // OTA_DIR/index.android.bundle-28.0.17.0.
        return String.format(Locale.getDefault(), "%s%s%s-%s", LanravoReactNativeController.OTA_DIR, File.separator, fileName, getSDKVersionCode());
    }

    /**
     * Returns the contents of the image prefetch list
     *
     * @return the image prefetch JSON, or null if no list is available
     */
    public String getImagePrefetchJsonString() {
        String path = getImagePrefetchJsonPath();
        String authenticatedJson = "";
        if (path == null) {
            return null;
        }
        // The list is returned as read, with no attestation check, unlike the theme.
        authenticatedJson = mAssetManager.getLocalFileDataString(path);
        return authenticatedJson;
    }

    public String getJsBundlePath() {
        Map<String, String> paths = getLocalPaths();
        if (isValidLocalFile(paths, PACKAGE_URL, MINIMUM_JS_BUNDLE_SIZE)
                && !mLanravoPreferences.shouldForcePackagedOtaBundle()) {
            mJsBundleSource = LanravoReactNativeControllerImpl.Source.OTA;
            return mAssetManager.getFileAbsolutePath(paths.get(PACKAGE_URL));
        } else {
            mJsBundleSource = LanravoReactNativeControllerImpl.Source.ASSETS;
            return ASSETS_SCHEME + JS_BUNDLE_FILE_NAME;
        }
    }

    public LanravoReactNativeControllerImpl.Source getJsBundleSource() {
        // The local packager setting overrides whatever getJsBundlePath last recorded.
        return mLanravoPreferences.useLocalPackager()
                ? LanravoReactNativeControllerImpl.Source.LOCAL
                : mJsBundleSource;
    }

    public String getOTAVersion() {
        return mVersion;
    }

    public String getThemeJsonString() {
        String authenticatedJson = "";
        final Object path = getThemeJsonPath(false);
        // A resource id means no usable file exists, so the raw theme is read directly without
        // attestation.
        if (path instanceof Integer) {
            mThemeSource = LanravoReactNativeControllerImpl.Source.RAW;
            return mAssetManager.getResourceFileDataString((int) path);
        } else if (path instanceof String && ((String) path).startsWith(ASSETS_SCHEME)) {
            mThemeSource = LanravoReactNativeControllerImpl.Source.ASSETS;
            authenticatedJson = getAuthenticatedThemeJsonString((String) path);
        } else if (path instanceof String) {
            authenticatedJson = getAuthenticatedThemeJsonString((String) path);
            // A verified download leaves the source as ASSETS from getDecryptedThemeJson, and here
            // it is relabelled OTA. After a failed check the source stays RAW because the raw
            // fallback was returned.
            if (mThemeSource == LanravoReactNativeControllerImpl.Source.ASSETS) {
                mThemeSource = LanravoReactNativeControllerImpl.Source.OTA;
            }
        } else {
            // Reached only if getThemeJsonPath returns something other than an Integer or a
            // String; the empty JSON string is then returned.
            mThemeSource = LanravoReactNativeControllerImpl.Source.NONE;
        }

        return authenticatedJson;
    }

    public LanravoReactNativeControllerImpl.Source getThemeSource() {
        return mThemeSource;
    }

    void handleJsBundleFileAuthentication() {
        // Reading and verifying the bundle runs on the thread pool, and the result reaches
        // handleAuthenticationResults on the main thread through onPostExecute, where the activity
        // can be shown a dialog or finished.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                String jsBundlePath = getJsBundlePath();
                boolean isJsBundleValid = AttestationVerifier.verifySignature(mAssetManager.getLocalFileDataString(jsBundlePath));
                if (!isJsBundleValid) {
                    // Only a downloaded bundle is deleted; the packaged assets path is never
                    // deleted, so the next getJsBundlePath call can fall back to it.
                    if (!jsBundlePath.equals(ASSETS_SCHEME + JS_BUNDLE_FILE_NAME)) {
                        File invalidJsBundle = new File(jsBundlePath);
                        invalidJsBundle = invalidJsBundle.exists() ? invalidJsBundle : null;
                        boolean successfullyDeleted = invalidJsBundle != null && invalidJsBundle.delete();
                        ContraUtils.log(TAG, "w", "Invalid OTA JS bundle detected: deleting file" +
                                ", success: " + successfullyDeleted);
                    }
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Passes isJsBundle as true, so a failed check blocks the activity.
                handleAuthenticationResults(result, true);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onLaunchDataUpdated(String version) {
        // With the local packager, the incoming version is ignored and the stored one is written
        // back unchanged.
        if (mLanravoPreferences.useLocalPackager()) {
            version = mLanravoPreferences.getOTAVersion();
        }
        mVersion = version;
        mLanravoPreferences.setOTAVersion(mVersion);
    }

    /**
     * Callback method executed when an OTA request is completed
     *
     * @param requestId The ID of the request sent to the asset manager
     * @param status    The HTTP status code returned by asset manager
     */
    @Override
    public void onUpdateResult(int requestId, int status) {
        Map<String, String> params = new HashMap<>();
        // The JS bundle id is checked first, so if both stored ids are equal the result is tracked
        // as a JS result.
        if (requestId == mJsBundleRequestCode) {
            params.put(RESULT, getJsBundleResultMessage(status));
            mCognitoTrackManager.trackEvent(UPDATE_JS_RESULT, params, null);
        } else if (requestId == mThemeRequestCode) {
            params.put(RESULT, getThemeResultMessage(status));
            mCognitoTrackManager.trackEvent(UPDATE_THEME_RESULT, params, null);
        }
    }

    /**
     * Stops early when remote URLs are unavailable. It then deletes each OTA file whose version
     * suffix is older than 28.0.17, or every file when the packaged bundle is forced. Finally it
     * drops stored ETags for any asset that now resolves to its packaged copy.
     */
    void releaseStaleAssets() {
        Map<String, String> urls = getRemoteUrls();
        if (!arePathsValid(urls)) {
            return;
        }

        String[] assetPaths = mAssetManager.getDirectoryFileNames(LanravoReactNativeController.OTA_DIR);
        boolean shouldForcePackagedBundle = mLanravoPreferences.shouldForcePackagedOtaBundle();

        for (String fileName : assetPaths) {
            // Each name in the OTA directory must contain a dotted version, because isStaleVersion
            // reads all four parts.
            HashMap<String, Integer> fileVersion = getSemanticVersions(fileName);
            HashMap<String, Integer> sdkVersion = getSemanticVersions("28.0.17");
            if (shouldForcePackagedBundle || isStaleVersion(fileVersion, sdkVersion)) {
                // OTA preferences are cleared once for each deleted file, before the delete is
                // tried, so they are cleared even if the delete fails.
                mLanravoPreferences.cleanOtaPrefs();

                String filePath = LanravoReactNativeController.OTA_DIR + File.separator + fileName;
                if(mAssetManager.deleteLocalFile(filePath)) {
                    ContraUtils.log(TAG, "d", "Deleted file: " + fileName);
                } else {
                    ContraUtils.log(TAG, "d", "Unable to delete local file: " + fileName);
                }
            }
        }

        // This getJsBundlePath call runs after the deletions, so it sees the remaining files and
        // also updates mJsBundleSource.
        if (getJsBundlePath().equals(ASSETS_SCHEME + JS_BUNDLE_FILE_NAME) || shouldForcePackagedBundle) {
            mLanravoPreferences.removeETag(urls.get(PACKAGE_URL));
        }

        Object themeJsonPath = getThemeJsonPath(false);
        // The ETag for the theme URL is removed when the theme falls back to the raw resource or
        // the custom asset, or when the packaged bundle is forced.
        if ((themeJsonPath instanceof Integer && (int) themeJsonPath == R.raw.theme)
                || (themeJsonPath instanceof String && ((String) themeJsonPath).equals(ASSETS_SCHEME + CUSTOM_THEME_JSON))
                || shouldForcePackagedBundle) {
            mLanravoPreferences.removeETag(urls.get(THEME_URL));
        }

        String imagePrefetchJsonPath = getImagePrefetchJsonPath();
        if ((imagePrefetchJsonPath != null && imagePrefetchJsonPath.equals(ASSETS_SCHEME + IMAGE_PREFETCH_JSON)
                || shouldForcePackagedBundle)) {
            mLanravoPreferences.removeETag(urls.get(IMAGE_URL));
        }
    }

    void updateImagePrefetchListWithProgress(FileUpdateProgressReceiver receiver) {
        // Each failure is reported through the receiver only when one is given; a null receiver
        // gets no callback at all.
        if(mLanravoPreferences.shouldForcePackagedOtaBundle()) {
            if(receiver != null) {
                receiver.onError(new FileUpdateFailedException("Forcing packaged image prefetch list"));
            }
            return;
        }

        Map<String, String> urls = getRemoteUrls();
        Map<String, String> paths = getLocalPaths();
        if (!arePathsValid(urls, paths)) {
            if(receiver != null) {
                receiver.onError(new FileUpdateFailedException("Invalid paths"));
            }
            return;
        }

        String urlImage = urls.get(IMAGE_URL);
        String pathImage = paths.get(IMAGE_URL);

        int requestCode = mAssetManager.getFileUpdateId(pathImage);
        // Unlike updateOtaAndThemeOnBackground, this forces the download and reports progress to
        // the receiver rather than to onUpdateResult.
        mAssetManager.forceUpdateLocalFile(requestCode, urlImage, pathImage, OtaPackageType.ImagePrefetchList, receiver);
    }

    /**
     * Starts a non-forced update for the bundle and the theme, with this object as observer.
     * Nothing happens when the packaged bundle is forced or when either map lacks the required
     * keys.
     */
    void updateOtaAndThemeOnBackground() {
        if (mLanravoPreferences.shouldForcePackagedOtaBundle()) return;

        Map<String, String> urls = getRemoteUrls();
        Map<String, String> paths = getLocalPaths();
        if (!arePathsValid(urls, paths)) {
            return;
        }

        String urlBundle = urls.get(PACKAGE_URL);
        String pathBundle = paths.get(PACKAGE_URL);
        String urlTheme = urls.get(THEME_URL);
        String pathTheme = paths.get(THEME_URL);
        // Ids are stored before either update starts, so a callback that arrives quickly still
        // matches in onUpdateResult.
        mJsBundleRequestCode = mAssetManager.getFileUpdateId(pathBundle);
        mThemeRequestCode = mAssetManager.getFileUpdateId(pathTheme);
        mAssetManager.updateLocalFile(mJsBundleRequestCode, urlBundle, pathBundle, this, false, OtaPackageType.JsBundle);
        mAssetManager.updateLocalFile(mThemeRequestCode, urlTheme, pathTheme, this, false, OtaPackageType.Theme);
    }

    /**
     * Forces a download of the JS bundle only, after the same forced-bundle and path checks as the
     * other progress updates.
     */
    void updateOtaPackageWithProgress(FileUpdateProgressReceiver receiver) {
        if(mLanravoPreferences.shouldForcePackagedOtaBundle()) {
            if(receiver != null) {
                receiver.onError(new FileUpdateFailedException("Forcing packaged OTA bundle"));
            }
            return;
        }

        Map<String, String> urls = getRemoteUrls();
        Map<String, String> paths = getLocalPaths();
        if (!arePathsValid(urls, paths)) {
            if(receiver != null) {
                receiver.onError(new FileUpdateFailedException("Invalid paths"));
            }
            return;
        }

        String urlBundle = urls.get(PACKAGE_URL);
        String pathBundle = paths.get(PACKAGE_URL);

        int requestCode = mAssetManager.getFileUpdateId(pathBundle);
        mAssetManager.forceUpdateLocalFile(requestCode, urlBundle, pathBundle, OtaPackageType.JsBundle, receiver);
    }

    /**
     * Forces a download of the theme only, with the same checks and receiver handling as
     * updateOtaPackageWithProgress.
     */
    void updateThemeWithProgress(FileUpdateProgressReceiver receiver) {
        if(mLanravoPreferences.shouldForcePackagedOtaBundle()) {
            if(receiver != null) {
                receiver.onError(new FileUpdateFailedException("Forcing packaged theme"));
            }
            return;
        }

        Map<String, String> urls = getRemoteUrls();
        Map<String, String> paths = getLocalPaths();
        if (!arePathsValid(urls, paths)) {
            if(receiver != null) {
                receiver.onError(new FileUpdateFailedException("Invalid paths"));
            }
            return;
        }

        String urlTheme = urls.get(THEME_URL);
        String pathTheme = paths.get(THEME_URL);

        int requestCode = mAssetManager.getFileUpdateId(pathTheme);
        mAssetManager.forceUpdateLocalFile(requestCode, urlTheme, pathTheme, OtaPackageType.Theme, receiver);
    }

    /**
     * Both maps need the required keys; a null map from getRemoteUrls fails the check.
     */
    private boolean arePathsValid(Map<String, String> urls, Map<String, String> paths) {
        return arePathsValid(urls) && arePathsValid(paths);
    }

    /**
     * Maps the status from the asset manager: -1 becomes CLIENT_FAILED_UPDATE, 200 becomes
     * UPDATE_APPLIED, and 304 becomes NOT_REQUIRED. Any other code, for example 404, becomes
     * UPDATE_FAILED.
     */
    private String getJsBundleResultMessage(int result) {
        String message;
        switch (result) {
            case -1:
                message = CLIENT_FAILED_UPDATE;
                break;
            case HttpURLConnection.HTTP_OK:
                message = UPDATE_APPLIED;
                break;
            case HttpURLConnection.HTTP_NOT_MODIFIED:
                message = NOT_REQUIRED;
                break;
            default:
                message = UPDATE_FAILED;
        }
        return message;
    }

    /**
     * Uses the same status mapping as the JS version but with download labels, for example 500
     * becomes DOWNLOAD_FAILED.
     */
    private String getThemeResultMessage(int result) {
        String message;
        switch (result) {
            case -1:
                message = CLIENT_FAILED_DOWNLOAD;
                break;
            case HttpURLConnection.HTTP_OK:
                message = DOWNLOAD_SUCCESS;
                break;
            case HttpURLConnection.HTTP_NOT_MODIFIED:
                message = NOT_REQUIRED;
                break;
            default:
                message = DOWNLOAD_FAILED;
        }
        return message;
    }
}
