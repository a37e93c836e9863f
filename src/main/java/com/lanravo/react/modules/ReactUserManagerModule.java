/*
 * Exposes user identity, stored credentials and analytics tracking to React Native JavaScript
 * under the name in REACT_CLASS. Each bridge method reads from the preference stores or the
 * account controller through the React application context. It then answers through a Callback,
 * with the error in the first slot and the value in the second, or through a Promise. Tracking
 * methods forward to TrackManager or to the application delegate's tracking manager and send no
 * answer back. The only instance state is the most recent avatar upload target.
 */
package com.lanravo.react.modules;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.model.User;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.tracking.TrackManager;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.UploadAvatarTarget;

import java.util.HashMap;
import java.util.Map;

@ReactModule(name = ReactUserManagerModule.REACT_CLASS)
public class ReactUserManagerModule extends ReactContextBaseJavaModule {

    public static final String REACT_CLASS = "SKZReactUserManager";

    /**
     * Holds the avatar upload started by the last uploadAvatar call; each new call replaces it.
     */
    private UploadAvatarTarget uploadAvatarTarget;

    public ReactUserManagerModule(final ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Sends an identity link event through TrackManager without login.
     */
    @ReactMethod
    public static void sendIdentityLinkEvent(final String userId) {
        TrackManager.sendIdentityLinkEvent(userId, false);
    }

    /**
     * Sends an identity link event through TrackManager.
     */
    @ReactMethod
    public static void sendIdentityLinkEventWithLogin(final String userId, final boolean login) {
        TrackManager.sendIdentityLinkEvent(userId, login);
    }

    @Override
    public Map<String, Object> getConstants() {
        // Keys and values come straight from TrackManager constants and are nested under "Event",
        // so JavaScript reads them from the module's constants as Event entries rather than as
        // top-level keys.
        final Map<Object, Object> events = new HashMap<>();
        events.put(TrackManager.SKZ_KOCHAVA_EVENT_NAME_DEPOSIT, TrackManager.SKZ_KOCHAVA_EVENT_DEPOSIT);
        events.put(TrackManager.SKZ_KOCHAVA_EVENT_NAME_VIRTUAL_PURCHASE, TrackManager.SKZ_KOCHAVA_EVENT_VIRTUAL_PURCHASE);
        events.put(TrackManager.SKZ_KOCHAVA_EVENT_NAME_IDENTITY_USERID, TrackManager.SKZ_KOCHAVA_IDENTITY_USERID);
        events.put(TrackManager.SKZ_KOCHAVA_EVENT_NAME_LEVELS_ADD_NEW_GAME, TrackManager.SKZ_KOCHAVA_EVENT_LEVELS_ADD_NEW_GAME);
        final Map<String, Object> constants = new HashMap<>();
        constants.put("Event", events);
        return constants;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactMethod
    public void getUserId(Callback callback) {
        String usrIdentifier = LanravoPreferences.instance(getReactApplicationContext()).getCurrentUserId();
        // A null first argument signals success to the JavaScript side, and the second argument
        // carries the id.
        callback.invoke(null, usrIdentifier);
    }

    @ReactMethod
    public void getUserIdentifier(Promise promise) {
        String usrIdentifier = LanravoPreferences.instance(getReactApplicationContext()).getCurrentUserId();
        // Same lookup as getUserId, but answered through a Promise; this method never rejects.
        promise.resolve(usrIdentifier);
    }

    @ReactMethod
    public void getUserPass(Callback callback) {
        // Looks up the stored user's username, then asks the account controller for the credential
        // saved under that name.
        String usr = LanravoUserPreferences.instance(getReactApplicationContext()).getUser().getUsername();
        String password = AccountAuthController.getInstance(getReactApplicationContext()).getUserCredential(usr);
        // A null credential is reported as an error string in the first callback slot, with the
        // value slot left null.
        if (password == null) {
            callback.invoke("Could not get password", null);
        } else {
            callback.invoke(null, password);
        }
    }

    @ReactMethod
    public void trackDepositEvent(final String currency, String doubleString, final String paymentType) {
        // Revenue arrives as a string and is parsed here. For example, "4.99" becomes 4.99, while
        // a malformed string throws NumberFormatException before any event is sent.
        double revenue = Double.parseDouble(doubleString);
        TrackManager.sendDepositEvent(currency, revenue, paymentType);
    }

    @ReactMethod
    public void trackEvent(final String eventName, final String eventValue) {
        TrackManager.sendEvent(eventName, eventValue);
    }

    @ReactMethod
    public void trackEventForUser(String eventName, ReadableMap attributes, ReadableMap metrics) {
        ContraUtils.log(ReactUserManagerModule.class.getSimpleName(), "d", String.format("trackEventForUser: %s", eventName));

        Map<String, String> parsedAttributes = new HashMap<>();
        Map<String, Double> parsedMetrics = new HashMap<>();
        // Attribute values of any type are flattened with String.valueOf, so a number 3.0 becomes
        // "3.0" and a null value becomes "null"; a null map just leaves the attributes empty.
        if (attributes != null) attributes.toHashMap().forEach((key, value) -> parsedAttributes.put(key, String.valueOf(value)));
        // Metric values are cast to Number, so a string or boolean metric throws
        // ClassCastException and the event is not tracked.
        if (metrics != null) metrics.toHashMap().forEach((key, value) -> parsedMetrics.put(key, ((Number) value).doubleValue()));
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent(eventName, parsedAttributes, parsedMetrics);
    }

    @ReactMethod
    public void updateDefaultAnalyticsAttributes(ReadableMap attributes) {
        ContraUtils.log(ReactUserManagerModule.class.getSimpleName(), "d", "updateDefaultAnalyticsAttributes");
    }

    @ReactMethod
    public void updateDefaultAnalyticsMetrics(ReadableMap metrics) {
        ContraUtils.log(ReactUserManagerModule.class.getSimpleName(), "d", "updateDefaultAnalyticsMetrics");
    }

    @ReactMethod
    public void updateStoredUsername(String former, String updated) {
        // The credential entry is renamed before the cached User, so a later getUserPass finds the
        // credential under the new username.
        AccountAuthController.getInstance(getReactApplicationContext()).updateUserName(former, updated);

        //Update the stored user with the new username
        User user = LanravoUserPreferences.instance(getReactApplicationContext()).getUser();
        // The fetched User is changed in place and only reaches preferences through the updateUser
        // write below.
        user.setUsername(updated);
        LanravoUserPreferences.instance(getReactApplicationContext()).updateUser(user);
    }

    @ReactMethod
    public void uploadAvatar(String username, String avatarURL, Callback callback) {
        // Passes the current user id, the API client's user() object and the JavaScript callback
        // into the target, so the upload answers JavaScript itself and this method returns
        // nothing.
        uploadAvatarTarget = new UploadAvatarTarget(username, avatarURL, LanravoPreferences.instance(getReactApplicationContext()).getCurrentUserId(), LanravoApplicationDelegate.getApiClient().user(), callback, getReactApplicationContext());
        uploadAvatarTarget.uploadAvatar();
    }
}
