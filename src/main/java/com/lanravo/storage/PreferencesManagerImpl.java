/*
 * Holds three preference managers as nested classes, each a thin facade that forwards calls to an
 * injected store. The Default manager writes raw SharedPreferences, the User manager delegates to
 * LanravoUserPreferences, and the Lanravo manager delegates to LanravoPreferences. Each manager's
 * inject must run before its other methods, because inject is what fills the store field.
 * LanravoManagerImpl also keeps one piece of state of its own, a fresh-install flag that
 * updateIsFreshInstall computes in memory instead of reading it from the store.
 */
package com.lanravo.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.model.SettingCell;
import com.lanravo.model.User;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameSetting;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Groups the Default, User and Lanravo preference managers; each nested class fills its own fields
 * by building a dedicated Dagger subcomponent in inject().
 */
public class PreferencesManagerImpl implements PreferencesManager {

    /*****************************/
    /*     DEFAULT MANAGER       */
    /*****************************/

    public static class DefaultManagerImpl implements DefaultManager {

        private static final String DEBUG_HTTP_HOST = "debug_http_host";
        PreferencesManager.DefaultManager.Component mDefaultComponent;
        /**
         * The qualifier picks the SharedPreferences binding named "Default".
         */
        @Named("Default") @Inject SharedPreferences mDefaultPreferences;

        @Override
        public void setDebugHttpHost(String baseUrl) {
            // apply() updates the in-memory preferences at once and writes to disk asynchronously,
            // reporting no result.
            mDefaultPreferences.edit().putString(DEBUG_HTTP_HOST, baseUrl).apply();
        }

        @Override
        public void inject(LanravoApplicationDelegate.AppComponent component, PreferencesManager.DefaultManager defaultManager) {
            mDefaultComponent = component.defaultPreferencesManagerBuilder()
                    .defaultManager(defaultManager)
                    .managerModule(new PreferencesManager.DefaultManager.ManagerModule())
                    .build();
            // Fills mDefaultPreferences; calling setDebugHttpHost before this throws a
            // NullPointerException.
            mDefaultComponent.inject(this);
        }
    }

    /*****************************/
    /*     USER MANAGER          */
    /*****************************/

    public static class UserManagerImpl implements UserManager {

        PreferencesManager.UserManager.Component mUserComponent;
        @Inject LanravoUserPreferences mUserPreferences;

        @Override
        public User getUser() {
            return mUserPreferences.getUser();
        }

        @Override
        public void setSeenFTUE(boolean seenFTUE) {
            mUserPreferences.setSeenFTUE(seenFTUE);
        }

        @Override
        public void inject(LanravoApplicationDelegate.AppComponent component, PreferencesManager.UserManager userManager) {
            mUserComponent = component.userPreferencesManagerBuilder()
                    .userManager(userManager)
                    .managerModule(new PreferencesManager.UserManager.ManagerModule())
                    .build();
            // Fills mUserPreferences, which getUser and setSeenFTUE dereference.
            mUserComponent.inject(this);
        }
    }

    /*****************************/
    /*     LANRAVO MANAGER        */
    /*****************************/

    public static class LanravoManagerImpl implements LanravoManager {

        LanravoManager.Component mLanravoComponent;
        @Inject LanravoPreferences mLanravoPreferences;
        /**
         * Kept only in memory and false until updateIsFreshInstall succeeds on this instance; it
         * is not persisted across processes.
         */
        private boolean isFreshInstall = false;

        @Override
        public void cleanOtaPrefs() {
            // Clears the stored OTA config by writing null.
            mLanravoPreferences.setOtaConfig(null);
        }

        @Override
        public String getApplicationVersion() {
            return mLanravoPreferences.getApplicationVersion();
        }

        @Override
        public String getETag(String url) {
            // Returns null when no ETag is stored for url; use hasETag to test for the key.
            return mLanravoPreferences.getETags().get(url);
        }

        @Override
        public String getEnvironmentName() {
            return mLanravoPreferences.getEnvironmentName();
        }

        @Override
        public int getGameId() {
            // Falls back to -1 when the stored id is not a number: "42" gives 42, while "abc" or
            // null gives -1, because Integer.parseInt throws NumberFormatException for both.
            int gameId = -1;
            try {
                gameId = Integer.parseInt(mLanravoPreferences.getGameId());
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
            return gameId;
        }

        @Override
        public String getLastLocation() {
            return mLanravoPreferences.getLastLocation();
        }

        @Override
        public String getLastReportedMatchId() {
            return mLanravoPreferences.getLastReportedMatchId();
        }

        @Override
        public String getLastReportedMatchJson() {
            return mLanravoPreferences.getLastReportedMatchJson();
        }

        @Override
        public String getLocalPackagerIp() {
            return mLanravoPreferences.getLocalPackagerIp();
        }

        @Override
        public String getOTAVersion() {
            return mLanravoPreferences.getOTAVersion();
        }

        @Override
        public String getOtaConfigUrl() {
            return mLanravoPreferences.getOtaConfigBundleUrl();
        }

        @Override
        public String getSetting(GameSetting setting) {
            return mLanravoPreferences.getSetting(setting);
        }

        @Override
        public Map<String, String> getSettings() {
            return mLanravoPreferences.getSettings();
        }

        @Override
        public String getLanravoGameUrl() {
            return mLanravoPreferences.getLanravoGameUrl();
        }

        @Override
        public boolean hasDeniedPermission(String permission) {
            return mLanravoPreferences.hasDeniedPermission(permission);
        }

        @Override
        public boolean hasETag(String url) {
            return mLanravoPreferences.getETags().containsKey(url);
        }

        @Override
        public boolean hasSeenFTUEMatchStreamTutorial() {
            return mLanravoPreferences.hasSeenFTUEMatchStreamTutorial();
        }

        @Override
        public boolean hasSeenFTUEPlayTabTutorial() {
            return mLanravoPreferences.hasSeenFTUEPlayTabTutorial();
        }

        @Override
        public boolean isExitAllowed() {
            return mLanravoPreferences.isExitAllowed();
        }

        @Override
        public boolean isFreshInstall() {
            return isFreshInstall;
        }


        @Override
        public boolean isOtaConfigRequired() {
            return mLanravoPreferences.isOtaConfigRequired();
        }

        @Override
        public boolean isProductionEnvironment() {
            return mLanravoPreferences.isProductionEnvironment();
        }

        @Override
        public boolean isVirtualCurrencyOnly() {
            return mLanravoPreferences.isVirtualCurrencyOnly();
        }

        @Override
        public void removeETag(String url) {
            mLanravoPreferences.removeETag(url);
        }

        @Override
        public void setHasDeniedContactsPrompt(boolean hasDeniedContactsPrompt) {
            mLanravoPreferences.setHasDeniedContactsPrompt(hasDeniedContactsPrompt);
        }

        @Override
        public void setHasDeniedPermission(String permission, boolean hasDeniedPermission) {
            mLanravoPreferences.setHasDeniedPermission(permission, hasDeniedPermission);
        }

        @Override
        public void setLastLocation(String latLng) {
            mLanravoPreferences.setLastLocation(latLng);
        }

        @Override
        public void setMatchHasReportedScore(String matchId, String matchJson) {
            mLanravoPreferences.setMatchHasReportedScore(matchId, matchJson);
        }

        @Override
        public void setOnSaveAccountScreen(boolean isOnSaveScreen) {
            mLanravoPreferences.setOnSaveAccountScreen(isOnSaveScreen);
        }


        @Override
        public void setOTAVersion(String otaVersion) {
            mLanravoPreferences.setOTAVersion(otaVersion);
        }

        @Override
        public boolean shouldForcePackagedOtaBundle() {
            return mLanravoPreferences.shouldForcePackagedOtaBundle();
        }

        @Override
        public void updateETag(String url, String etag) {
            mLanravoPreferences.updateETag(url, etag);
        }

        @Override
        public void updateIsFreshInstall(Context context, String packageName) {
            // Compares the stored install time with the package manager's first install time. With
            // a stored 1000 and a reported 2000 the flag becomes true; 2000 is then stored, so the
            // next call on the same install gives false.
            long previousInstallTime = mLanravoPreferences.getFirstInstallTime();
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                long firstInstallTime = info.firstInstallTime;
                isFreshInstall = previousInstallTime < firstInstallTime;
                mLanravoPreferences.setFirstInstallTime(firstInstallTime);
            } catch (PackageManager.NameNotFoundException e) {
                ContraUtils.log(LanravoManagerImpl.class.getSimpleName(), "e", e, "Could not determine first install time");
            }
        }

        @Override
        public void updateSettings(SettingCell[] remoteSettings) {
            mLanravoPreferences.updateSettings(remoteSettings);
        }

        @Override
        public boolean useLocalPackager() {
            return mLanravoPreferences.useLocalPackager();
        }

        @Override
        public String getSetting(String remoteSetting) {
            return mLanravoPreferences.getSetting(remoteSetting);
        }

        @Override
        public void inject(LanravoApplicationDelegate.AppComponent component, PreferencesManager.LanravoManager lanravoManager) {
            mLanravoComponent = component.lanravoPreferencesManagerBuilder()
                    .lanravoManager(lanravoManager)
                    .managerModule(new PreferencesManager.LanravoManager.ManagerModule())
                    .build();
            // Fills mLanravoPreferences; every accessor above dereferences it, so this must come
            // first.
            mLanravoComponent.inject(this);
        }
    }
}
