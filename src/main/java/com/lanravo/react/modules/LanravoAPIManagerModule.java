/*
 * Bridges API helpers to React Native JavaScript under the name SKZAPIManager. JS reads the
 * error-action codes, environment codes, the Android API level and the current environment from
 * getConstants, then passes those codes back into the bridge methods. displayDialogForError turns
 * an error-action code into either an immediate false callback or an AlertDialog on the
 * HomeActivity, whose buttons answer the JS callback with a boolean. fetchAuthCredential and
 * refreshAuthToken read or refresh the OAuth grant through LanravoPreferences and ApiCommon. The
 * module keeps no state of its own; each call reads what it needs through static accessors.
 */
package com.lanravo.react.modules;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiCommon;
import com.lanravo.api.OAuthApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.storage.LanravoPreferences;

import java.util.HashMap;
import java.util.Map;

import retrofit.LanravoError;

@ReactModule(name = LanravoAPIManagerModule.SKZAPIMANAGER)
public class LanravoAPIManagerModule extends ReactContextBaseJavaModule {

    /**
     * React Native registers the module under this string and JS looks it up by it, so changing it
     * breaks every JS caller.
     */
    public static final String SKZAPIMANAGER = "SKZAPIManager";
    private static final String ENVIRONMENT = "Environment";

    /**
     * Keys of the exported Environment map; they differ from the names stored in preferences, for
     * example "Prod" here versus "Production" matched in getConstants.
     */
    private static final String PROD = "Prod";
    private static final String SANDBOX = "Sandbox";
    private static final String QA = "QA";
    private static final String STAGING = "Staging";
    private static final String CUSTOM = "Custom";
    private static final String DEVELOPMENT = "Development";

    /**
     * Key of the exported map from the names below to the kSKZ action codes.
     */
    private static final String ON_ERROR = "OnError";
    private static final String FAIL_SILENTLY = "failSilently";
    private static final String PROMPT_RETRY = "promptRetry";
    private static final String MAJOR_ERROR = "majorError";
    private static final String SIMPLE_ERROR = "simpleError";
    private static final String PROMPT_RETRY_WITHOUT_CANCEL = "promptRetryWithoutCancel";

    private static final String CURRENT_ENVIRONMENT = "CurrentEnvironment";
    private static final String OS_VERSION = "OSVersion";

    private static final String PRODUCTION = "Production";

    /**
     * Error-action codes exported through OnError; JS passes one back as errorAction, and the
     * switch in displayDialogForError branches on exactly these values.
     */
    private static final int kSKZFailSilentlyAction = 0;
    private static final int kSKZRetryPromptAction = 1;
    private static final int kSKZMajorErrorAction = 2;
    private static final int kSKZErrorDialogueAction = 3;
    private static final int kSKZRetryNoCancelAction = 4;

    /**
     * Environment codes exported in the Environment map; CurrentEnvironment from getConstants is
     * always one of 0, 2, 3, 4 or 6.
     */
    public static final int SKZProduction = 2;
    public static final int SKZDevelopmentQA = 0;
    public static final int SKZDevelopmentSDK = 1;
    public static final int SKZStaging = 3;
    public static final int SKZSandbox = 4;
    public static final int SKZLocal = 5;
    public static final int SKZCustom = 6;
    public static final int SKZNone = 6;

    public LanravoAPIManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return SKZAPIMANAGER;
    }

    @ReactMethod
    public void recordClickWithType(String type) {
    }

    @ReactMethod
    public void displayDialogForError(String errorMessage, final int errorAction, final Callback callback) {
        // A null message falls back to a generic text; the default branch below shows that text
        // even when a message was given.
        if (errorMessage == null) {
            errorMessage = "Uh oh! Doesn't look like that worked. Please try again.";
        }

        switch (errorAction) {
            // Shows nothing and reports false at once.
            case kSKZFailSilentlyAction:
                callback.invoke(false);
                break;
            case kSKZRetryPromptAction:
                // Two-button prompt: Retry reports true, while Okay or a cancel reports false.
                displayDialogForError(callback, errorMessage, "Okay", "Retry");
                break;
            case kSKZErrorDialogueAction:
                // One Okay button reporting false; the major-error case below behaves identically.
                displayDialogForError(callback, errorMessage, "Okay", false);
                break;
            case kSKZRetryNoCancelAction:
                // A single Retry button that reports true, and a cancel also reports true, so
                // every way out of this dialog means retry.
                displayDialogForError(callback, errorMessage, "Retry", true);
                break;
            case kSKZMajorErrorAction:
                displayDialogForError(callback, errorMessage, "Okay", false);
                break;
            default:
                // Unrecognised codes, for example 7, show the generic text and report false,
                // ignoring errorMessage.
                displayDialogForError(callback, "Uh oh! Doesn't look like that worked. Please try again.", "Okay", false);
                break;
        }
    }

    @ReactMethod
    public void fetchAuthCredential(final Callback callback) {
        // An empty string rather than null signals that no grant is stored, so JS can test the
        // token for falsiness.
        OAuthApi.Grant grant = LanravoPreferences.instance(getReactApplicationContext()).getGrant();
        if (grant != null) {
            callback.invoke(grant.accessToken);
        } else {
            callback.invoke("");
        }
    }

    @ReactMethod
    public void refreshAuthToken(final Callback callback) {
        // Success and failure both invoke the callback with no arguments, so JS learns only that
        // the attempt ended, not how it ended.
        ApiCommon.getInstance().refreshTokenWithCallback(new LanravoCallback<OAuthApi.Grant>(null, false, false) {
            @Override
            public void success(OAuthApi.Grant result) {
                if (callback != null) {
                    callback.invoke();
                }
            }

            @Override
            public void failure(LanravoError lanravoError) {
                if (callback != null) {
                    callback.invoke();
                }
            }
        });
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();

        final Map<String, Object> onErrorType = new HashMap<>();
        onErrorType.put(FAIL_SILENTLY, kSKZFailSilentlyAction);
        onErrorType.put(PROMPT_RETRY, kSKZRetryPromptAction);
        onErrorType.put(MAJOR_ERROR, kSKZMajorErrorAction);
        onErrorType.put(SIMPLE_ERROR, kSKZErrorDialogueAction);
        onErrorType.put(PROMPT_RETRY_WITHOUT_CANCEL, kSKZRetryNoCancelAction);

        final Map<String, Integer> environments = new HashMap<>();
        environments.put(PROD, SKZProduction);
        environments.put(QA, SKZDevelopmentQA);
        environments.put(SANDBOX, SKZSandbox);
        environments.put(STAGING, SKZStaging);
        environments.put(CUSTOM, SKZCustom);

        // Switching on a String throws NullPointerException when it is null, so the stored
        // environment name must be non-null here.
        final String env = LanravoPreferences.instance(getReactApplicationContext()).getEnvironmentName();
        // Two-step mapping: the stored name picks an intermediate number, which the second switch
        // turns into an SKZ code; -1 remains for names not listed.
        int envInt = -1;
        switch(env) {
            case PRODUCTION:
                envInt = 1;
                break;
            case SANDBOX:
                envInt = 2;
                break;
            case "StagingSandbox":
                envInt = 4;
                break;
            case STAGING:
                envInt = 3;
                break;
            case DEVELOPMENT:
                envInt = 0;
                break;
            case "DevelopmentSandbox":
                envInt = 5;
                break;
            case CUSTOM:
                envInt = 6;
                break;
        }
        // Unknown environments and Development map to 0
        int selectedEnv = 0;
        // Traces: "Production" gives 1, then SKZProduction 2; "Sandbox" gives 2, then SKZSandbox
        // 4; "StagingSandbox" (4), "DevelopmentSandbox" (5) and "Custom" (6) all collapse to
        // SKZCustom 6.
        switch(envInt) {
            case 0:
                selectedEnv = SKZDevelopmentQA;
                break;
            case 1:
                selectedEnv = SKZProduction;
                break;
            case 2:
                selectedEnv = SKZSandbox;
                break;
            case 3:
                selectedEnv = SKZStaging;
                break;
            case 5:
            case 6:
            case 4:
                selectedEnv = SKZCustom;
                break;
        }

        constants.put(ON_ERROR, onErrorType);
        constants.put(ENVIRONMENT, environments);
        // The device's Android API level, for example 29 on Android 10.
        constants.put(OS_VERSION, Build.VERSION.SDK_INT);
        constants.put(CURRENT_ENVIRONMENT, selectedEnv);
        return constants;
    }

    private void displayDialogForError(final Callback callback,
                                       final String errorMessage,
                                       final String buttonLabelNoOp,
                                       final String buttonLabelYesOp) {
        // The dialog needs an Activity context, so with no HomeActivity nothing is shown and the
        // callback is never invoked.
        HomeActivity activity = HomeActivity.getHomeActivity();
        if (activity == null) {
            return;
        }
        // The negative button reports false and the positive button reports true; the cancel
        // listener covers a back-press and also reports false, so each way of closing answers the
        // callback once.
        new AlertDialog.Builder(activity)
                .setMessage(errorMessage)
                .setNegativeButton(buttonLabelNoOp, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.invoke(false);
                        }
                    }
                }).setPositiveButton(buttonLabelYesOp, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                if (callback != null) {
                    callback.invoke(true);
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                dialog.dismiss();
                if (callback != null) {
                    callback.invoke(false);
                }
            }
        }).create().show();
    }

    /**
     * One-button dialog reporting a fixed result; like the two-button form it is skipped with no
     * HomeActivity, and a back-press cancel reports the same fixed result.
     */
    private void displayDialogForError(final Callback callback,
                                       final String errorMessage,
                                       final String buttonLabel,
                                       final boolean callbackResult) {
        HomeActivity activity = HomeActivity.getHomeActivity();
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(errorMessage)
                .setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.invoke(callbackResult);
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.invoke(callbackResult);
                        }
                    }
                }).create().show();
    }
}
