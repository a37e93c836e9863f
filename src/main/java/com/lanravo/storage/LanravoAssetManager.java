package com.lanravo.storage;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.util.XmlParseHelper;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import dagger.BindsInstance;
import dagger.Subcomponent;

/**
 * Manages the SDK's on-disk assets (OTA JS bundle, theme, image prefetch list): reads them from the
 * packaged assets or the app's file directories, and downloads newer versions. The implementation is
 * {@link LanravoAssetManagerImpl}.
 */
public interface LanravoAssetManager extends LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, LanravoAssetManager> {

    boolean deleteLocalFile(String filePath);

    boolean existsLocalFile(String filePath);

    void forceUpdateLocalFile(int fileUpdateId, String url, String relativePath, OtaPackageType otaType, FileUpdateProgressReceiver receiver);

    String[] getDirectoryFileNames(String relativePath);

    String getFileAbsolutePath(String filePath);

    int getFileUpdateId(String forFile);

    String getLocalFileDataString(String filePath);

    <T extends XmlParseHelper.XmlParsable> T getResourceFileData(int res, Class<T> dataObject) throws XmlPullParserException, InstantiationException, IllegalAccessException, IOException;

    String getResourceFileDataString(int resourceId);

    boolean isMinimumFileSize(String relativePath, int minimumByteSize);

    /**
     * Called with the HTTP status (or -1) of a background update; forwards it to the observers
     * waiting on that update id.
     */
    void onFileUpdateResult(int fileUpdateId, Integer resultStatus);

    void updateLocalFile(int fileUpdateId, String url, String relativePath, FileUpdateObserver fileUpdateObserver, OtaPackageType otaType);

    void updateLocalFile(int fileUpdateId, String url, String relativePath, FileUpdateObserver fileUpdateObserver, boolean backgroundUpdate, OtaPackageType otaType);

    /**
     * Told the result of a background file update.
     */
    interface FileUpdateObserver {
        /**
         * requestId is the fileUpdateId the update was started with. status is the HTTP status, or
         * -1 as passed to onFileUpdateResult.
         */
        void onUpdateResult(int requestId, int status);
    }

    @dagger.Module
    class ManagerModule {
    }

    /**
     * Injects LanravoAssetManagerImpl's fields. The manager instance is bound into it, so its own
     * dependencies can receive it.
     */
    @Subcomponent(modules = { ManagerModule.class })
    interface Component {
        void inject(LanravoAssetManagerImpl manager);

        @Subcomponent.Builder
        interface Builder {
            @BindsInstance
            Builder lanravoAssetManager(LanravoAssetManager lanravoAssetManager);

            /**
             * Optional: Dagger creates a module with a visible no-argument constructor itself when
             * none is given.
             */
            Builder managerModule(ManagerModule managerModule);

            Component build();
        }
    }

    /**
     * Manager for the theme files.
     */
    interface ThemeManager extends LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, ThemeManager> {

        /**
         * Same pattern for the theme manager: an empty module, with the manager bound through the
         * builder.
         */
        @dagger.Module
        class ManagerModule {
        }

        @Subcomponent(modules = { ManagerModule.class })
        interface Component {
            void inject(LanravoAssetManagerImpl.ThemeManagerImpl manager);

            @Subcomponent.Builder
            interface Builder {
                @BindsInstance
                Builder themeManager(ThemeManager themeManager);

                Builder managerModule(ManagerModule managerModule);

                Component build();
            }
        }
    }
}
