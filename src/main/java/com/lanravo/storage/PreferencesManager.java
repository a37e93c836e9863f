/*
 * Declares three preference managers, for game and session values, for user values and for the
 * default SharedPreferences, each paired with a Dagger subcomponent that injects its
 * implementation. Each subcomponent has a module providing the backing store in its own scope, and
 * a builder that binds the module and the manager instance before build, after which inject fills
 * the implementation's fields. Each manager also extends LanravoComponentInitializer, typed with
 * the app component and the manager itself.
 */
package com.lanravo.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.model.SettingCell;
import com.lanravo.model.User;
import com.lanravo.util.GameSetting;

import dagger.BindsInstance;
import dagger.Provides;
import dagger.Subcomponent;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import javax.inject.Named;
import javax.inject.Scope;

/**
 * Interface for exposing managers for each type of shared preferences. The implementations of this are in
 * {@link PreferencesManagerImpl}.
 */
public interface PreferencesManager {

    /**
     * Preference Manager for the game/session specific values. These include values like an ETag, or a map of settings
     * associated with a particular game session.
     */
    interface LanravoManager extends LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, LanravoManager>  {

        /**
         * Denial flags are kept per permission string, so each permission is tracked separately.
         */
        boolean hasDeniedPermission(String permission);

        void setHasDeniedPermission(String permission, boolean denied);

        void setHasDeniedContactsPrompt(boolean denied);

        void cleanOtaPrefs();

        void setOnSaveAccountScreen(boolean isOnSaveScreen);

        int getGameId();

        String getLanravoGameUrl();

        boolean shouldForcePackagedOtaBundle();

        boolean isFreshInstall();

        void updateIsFreshInstall(Context applicationContext, String packageName);

        String getApplicationVersion();

        Map<String, String> getSettings();

        boolean isExitAllowed();

        boolean isVirtualCurrencyOnly();

        boolean isOtaConfigRequired();

        boolean isProductionEnvironment();

        String getEnvironmentName();

        /**
         * ETags are keyed by URL; FileUpdateResponseHandler calls removeETag with the request URL
         * string whenever an update fails.
         */
        boolean hasETag(String url);

        void updateETag(String url, String eTag);

        String getETag(String url);

        void removeETag(String url);

        void setOTAVersion(String otaVersion);

        String getOTAVersion();

        /**
         * Settings can be looked up by a raw key string or through a GameSetting value.
         */
        String getSetting(String key);

        String getSetting(GameSetting gameSetting);

        void updateSettings(SettingCell[] settings);

        String getOtaConfigUrl();

        String getLastReportedMatchJson();

        String getLastReportedMatchId();

        void setMatchHasReportedScore(String matchId, String jsonObject);

        boolean hasSeenFTUEPlayTabTutorial();

        boolean hasSeenFTUEMatchStreamTutorial();

        boolean useLocalPackager();

        String getLocalPackagerIp();

        String getLastLocation();

        void setLastLocation(String lastLocation);

        /**
         * Provides the preferences store the LanravoManagerImpl is injected with, scoped so one
         * instance is shared within the subcomponent.
         */
        @dagger.Module
        class ManagerModule {
            /**
             * The scope makes the component return one LanravoPreferences per Component instance,
             * created from the Context through LanravoPreferences.instance.
             */
            @LanravoPreferencesScope
            @Provides
            LanravoPreferences provideLanravoPreferences(Context context) {
                return LanravoPreferences.instance(context);
            }
        }

        /**
         * The builder binds only the module and the manager, so the Context the module needs must
         * come from the parent component's bindings.
         */
        @LanravoPreferencesScope
        @Subcomponent(modules = { ManagerModule.class })
        interface Component {
            void inject(PreferencesManagerImpl.LanravoManagerImpl manager);

            // Both setters use @BindsInstance, so the module object and the manager become
            // bindings inside the subcomponent before build returns it.
            interface Builder {
                @BindsInstance
                Builder managerModule(ManagerModule managerModule);

                @BindsInstance
                Builder lanravoManager(LanravoManager lanravoManager);

                Component build();
            }
        }

        /**
         * Internal annotation to denote the PreferencesScope.
         */
        @Scope
        @Retention(RetentionPolicy.RUNTIME)
        @Documented
        @interface LanravoPreferencesScope {
        }
    }

    /**
     * Preference Manager for the user specific values.
     */
    interface UserManager extends LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, UserManager>  {

        User getUser();

        void setSeenFTUE(boolean seen);

        @dagger.Module
        class ManagerModule {
            /**
             * Scoped like the game preferences, giving one LanravoUserPreferences per user
             * Component, built from the Context through LanravoUserPreferences.instance.
             */
            @UserPreferencesScope
            @Provides
            LanravoUserPreferences provideUserPreferences(Context context) {
                return LanravoUserPreferences.instance(context);
            }
        }

        @UserPreferencesScope
        @Subcomponent(modules = { ManagerModule.class })
        interface Component {
            // Fills the fields of UserManagerImpl from this subcomponent's graph, including the
            // scoped LanravoUserPreferences.
            void inject(PreferencesManagerImpl.UserManagerImpl manager);

            interface Builder {
                @BindsInstance
                Builder managerModule(ManagerModule managerModule);

                @BindsInstance
                Builder userManager(UserManager userManager);

                Component build();
            }
        }

        /**
         * Internal annotation to denote the UserPreferencesScope.
         */
        @Scope
        @Retention(RetentionPolicy.RUNTIME)
        @Documented
        @interface UserPreferencesScope {
        }

    }

    /**
     * Preference Manager for the default app SharedPreferences
     */
    interface DefaultManager extends LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, DefaultManager> {

        void setDebugHttpHost(String host);

        @dagger.Module
        class ManagerModule {
            /**
             * The "Default" qualifier keeps this SharedPreferences binding distinct from any other
             * SharedPreferences binding in the graph; the value is the app-wide default
             * preferences store.
             */
            @DefaultPreferencesScope
            @Provides
            @Named("Default")
            SharedPreferences provideDefaultPreferences(Context context) {
                return PreferenceManager.getDefaultSharedPreferences(context);
            }
        }

        @DefaultPreferencesScope
        @Subcomponent(modules = { ManagerModule.class })
        interface Component {
            // Fills the fields of DefaultManagerImpl, where the default preferences must be
            // requested with the same "Default" qualifier.
            void inject(PreferencesManagerImpl.DefaultManagerImpl manager);

            interface Builder {
                @BindsInstance
                Builder managerModule(ManagerModule managerModule);

                @BindsInstance
                Builder defaultManager(DefaultManager defaultManager);

                Component build();
            }
        }

        /**
         * Internal annotation to denote the DefaultPreferencesScope.
         */
        @Scope
        @Retention(RetentionPolicy.RUNTIME)
        @Documented
        @interface DefaultPreferencesScope {
        }
    }

}
