/*
 * Reads text and parsed XML from app assets, raw resources and local files, checks and resolves
 * local file paths, and starts background downloads through FileUpdateIntentService. Relative
 * paths are looked up in both the no-backup files directory and the regular files directory, but
 * each method searches them in its own order. Observers registered by updateLocalFile are held in
 * mObservers under their update id until onFileUpdateResult delivers a status and drops them.
 * inject must run first, because every file or resource access goes through the injected mContext.
 */
package com.lanravo.storage;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.SparseArray;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.XmlParseHelper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.xmlpull.v1.XmlPullParserException;

public class LanravoAssetManagerImpl implements LanravoAssetManager {

    private static final String ASSETS_SCHEME = "assets://";

    /**
     * Static, so update ids are shared by every instance for the life of the process; see
     * getFileUpdateId.
     */
    private static final Map<String, Integer> fileUpdateIds = new HashMap<>();

    LanravoAssetManager.Component mAssetManagerComponent;
    @Inject Context mContext;
    @Inject XmlParseHelper mXmlParseHelper;

    /**
     * Download observers keyed by update id; storeUpdateObserver fills it and onFileUpdateResult
     * clears one id at a time.
     */
    private SparseArray<List<FileUpdateObserver>> mObservers = new SparseArray<>();

    /*****************************/
    /*   LIFE CYCLE MANAGEMENT   */
    /*****************************/

    @Override
    public void inject(LanravoApplicationDelegate.AppComponent component, LanravoAssetManager lanravoAssetManager) {
        // Builds the asset manager subcomponent and then injects this instance, which fills
        // mContext and mXmlParseHelper; the reading methods dereference mContext, so calling them
        // before this throws a NullPointerException.
        mAssetManagerComponent = component.assetManagerBuilder()
                .lanravoAssetManager(lanravoAssetManager)
                .managerModule(new LanravoAssetManager.ManagerModule())
                .build();
        mAssetManagerComponent.inject(this);
    }

    /*****************************/
    /*   INTERNAL METHODS        */
    /*****************************/

    private void close(Closeable closeable) {
        // When opening failed the reader passed in is still null; the caught NullPointerException
        // covers that case, so the finally blocks can pass the reader without checking it.
        try {
            closeable.close();
        } catch (NullPointerException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins lines with one newline and adds none at the end, so content "a\nb\n" comes back as
     * "a\nb"; readLine also strips "\r\n", so Windows line endings are normalised.
     */
    private static String getDataString(BufferedReader bufferedReader) throws IOException {
        StringBuilder builder = new StringBuilder();

        String line;
        while ((line = bufferedReader.readLine()) != null) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            builder.append(line);
        }
        return builder.toString();
    }

    /**
     * Returns an empty string, not null, when the asset cannot be opened or read; the IOException
     * is only printed.
     */
    private String getAssetDataString(String path) {
        String dataString = "";
        AssetManager assetManager = mContext.getResources().getAssets();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(assetManager.open(path)));
            dataString = getDataString(reader);
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            close(reader);
        }
        return dataString;
    }

    private String getFileDataString(String path) {
        return getFileDataString(path, false);
    }

    /**
     * isFullPath decides whether path is used as given or resolved under getFilesDir(); a missing
     * or unreadable file yields an empty string.
     */
    private String getFileDataString(String path, boolean isFullPath) {
        String dataString = "";
        File file = isFullPath ? new File(path) : new File(mContext.getFilesDir(), path);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            dataString = getDataString(reader);
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            close(reader);
        }
        return dataString;
    }

    /**
     * An IOException while reading yields an empty string, but an unknown id makes openRawResource
     * throw Resources.NotFoundException, which is not caught here.
     */
    private String getResourceDataString(int resId) {
        String dataString = "";
        Resources resources = mContext.getResources();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(resources.openRawResource(resId)));
            dataString = getDataString(reader);
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            close(reader);
        }
        return dataString;
    }

    private void storeUpdateObserver(int fileUpdateId, FileUpdateObserver fileUpdateObserver) {
        // A null observer is ignored, so the update still runs but no one is notified.
        if (fileUpdateObserver == null) return;
        // Context observers are refused because the list holds a strong reference to each observer
        // until its result arrives.
        if (fileUpdateObserver instanceof Context) {
            throw new IllegalArgumentException("Unable to report Long-Running Task result to Context. This is a memory leak.");
        }
        // Observers for one id accumulate in registration order; an observer added twice is
        // notified twice.
        List<FileUpdateObserver> existingObservers = mObservers.get(fileUpdateId);
        if (existingObservers == null) {
            existingObservers = new ArrayList<>();
        }
        existingObservers.add(fileUpdateObserver);
        mObservers.put(fileUpdateId, existingObservers);
    }

    /*****************************/
    /*     PUBLIC METHODS        */
    /*****************************/

    @Override
    public boolean deleteLocalFile(String filePath) {
        // Returns false at once when no candidate location holds the file.
        if (!existsLocalFile(filePath)) {
            return false;
        }

        boolean deleteSuccessful = false;
        // The files directory is tried before the no-backup directory, and only the copy in the
        // first of these that holds the file is deleted.
        File dataFile = new File(mContext.getFilesDir(), filePath);
        if (dataFile.exists()) {
            if (dataFile.exists()) {
                deleteSuccessful = dataFile.delete();
            }
        } else {
            dataFile = new File(mContext.getNoBackupFilesDir(), filePath);
            deleteSuccessful = dataFile.delete();
        }
        return deleteSuccessful;
    }

    @Override
    public boolean existsLocalFile(String filePath) {
        // Only names listed directly under the asset root are compared, so the text after the
        // scheme must equal one of those names exactly; a listing failure counts as absent.
        if (filePath.startsWith(ASSETS_SCHEME)) {
            String assetPath = filePath.substring(ASSETS_SCHEME.length());
            try {
                return Arrays.asList(mContext.getResources().getAssets().list("")).contains(assetPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        // A leading slash means an absolute path; otherwise the files directory is checked first
        // and the no-backup directory second.
        File localFile = filePath.startsWith("/") ? new File(filePath) : new File(mContext.getFilesDir(), filePath);
        if (localFile.exists()) return true;
        localFile = new File(mContext.getNoBackupFilesDir(), filePath);
        return localFile.exists();
    }

    @Override
    public void forceUpdateLocalFile(int fileUpdateId, String url, String relativePath, OtaPackageType otaType, FileUpdateProgressReceiver receiver) {
        // Unlike updateLocalFile, progress and errors go straight to the receiver and nothing is
        // added to mObservers.
        if (url != null && relativePath != null) {
            FileUpdateIntentService.startUpdateWithProgress(mContext, fileUpdateId, url, relativePath, otaType, receiver);
        } else {
            String logMessage = String.format(Locale.getDefault(),
                    "(%s) forceUpdateLocalFile failed with invalid file path (url: %s, path: %s)",
                    "FILE_UPDATE",
                    url,
                    relativePath);
            ContraUtils.log("LANRAVO_ASSET_MANAGER", "e", logMessage);
            // With a null url or path no download starts; a non-null receiver is told through
            // onError, so it does not wait for progress that will never come.
            if (receiver != null) {
                receiver.onError(new FileUpdateFailedException("Invalid path for type " + otaType.name()));
            }
        }
    }

    @Override
    public String[] getDirectoryFileNames(String relativePath) {
        // Relative paths resolve under the no-backup directory only, not under the files
        // directory.
        File directory = relativePath.startsWith("/") ? new File(relativePath): new File(mContext.getNoBackupFilesDir(), relativePath);
        File[] files = directory.listFiles();
        // listFiles returns null when the path is not a readable directory; that case becomes an
        // empty array rather than null.
        if (files == null) {
            return new String[0];
        }
        String[] fileNames = new String[files.length];
        int idx = 0;
        for (File file : files) {
            fileNames[idx++] = file.getName();
        }
        return fileNames;
    }

    @Override
    public String getFileAbsolutePath(String filePath) {
        // The no-backup directory wins when the file exists there; otherwise the path is resolved
        // as absolute or under the files directory and returned even if nothing exists there.
        File localFile = new File(mContext.getNoBackupFilesDir(), filePath);
        if (!localFile.exists()) {
            if (filePath.startsWith("/")) {
                localFile = new File(filePath);
            } else {
                localFile = new File(mContext.getFilesDir(), filePath);
            }
        }
        return localFile.getAbsolutePath();
    }

    @Override
    public int getFileUpdateId(String forFile) {
        // Ids are handed out in first-request order starting at 1: the first file asked about gets
        // 1, the second gets 2, and asking again for the first returns 1.
        if (!fileUpdateIds.containsKey(forFile)) {
            fileUpdateIds.put(forFile, fileUpdateIds.size() + 1);
        }
        return fileUpdateIds.get(forFile);
    }

    @Override
    public String getLocalFileDataString(String filePath) {
        // Assets come first, then the no-backup directory, then an absolute path or the files
        // directory; a file found nowhere reads as an empty string.
        if (filePath.startsWith(ASSETS_SCHEME)) {
            return getAssetDataString(filePath.substring(ASSETS_SCHEME.length()));
        }
        File localFile = new File(mContext.getNoBackupFilesDir(), filePath);
        if (localFile.exists()) {
            return getFileDataString(localFile.getAbsolutePath(), true);
        }
        return filePath.startsWith("/") ?
                getFileDataString(filePath, true) :
                getFileDataString(filePath, false);
    }

    @Override
    public <T extends XmlParseHelper.XmlParsable> T getResourceFileData(int res, Class<T> dataObject) throws XmlPullParserException, InstantiationException, IllegalAccessException, IOException {
        // Parses a compiled XML resource into an instance of dataObject through the helper; unlike
        // the string readers, parse and reflection errors reach the caller.
        XmlResourceParser parser = mContext.getResources().getXml(res);
        return mXmlParseHelper.parse(parser, dataObject);
    }

    @Override
    public String getResourceFileDataString(int resourceId) {
        return getResourceDataString(resourceId);
    }

    @Override
    public boolean isMinimumFileSize(String relativePath, int minimumByteSize) {
        // Checks the absolute path or the files directory before the no-backup directory; the size
        // test is strict, so a 100-byte file with minimumByteSize 100 returns false, and a missing
        // file returns false.
        File localFile = relativePath.startsWith("/") ? new File(relativePath) : new File(mContext.getFilesDir(), relativePath);
        if (!localFile.exists()) {
            localFile = new File(mContext.getNoBackupFilesDir(), relativePath);
        }
        return localFile.exists() && localFile.length() > minimumByteSize;
    }

    @Override
    public void onFileUpdateResult(int fileUpdateId, Integer resultStatus) {
        // Calls each observer registered for the id in registration order, then removes the whole
        // list, so a later result for the same id reaches only observers registered after this
        // one.
        List<FileUpdateObserver> fileUpdateObservers = mObservers.get(fileUpdateId);
        if (fileUpdateObservers == null || fileUpdateObservers.size() == 0) return;
        for (FileUpdateObserver observer : fileUpdateObservers) {
            observer.onUpdateResult(fileUpdateId, resultStatus);
        }
        mObservers.remove(fileUpdateId);
    }

    @Override
    public void updateLocalFile(int fileUpdateId, String url, String relativePath, FileUpdateObserver fileUpdateObserver, OtaPackageType otaType) {
        updateLocalFile(fileUpdateId, url, relativePath, fileUpdateObserver, true, otaType);
    }

    @Override
    public void updateLocalFile(int fileUpdateId, String url, String relativePath, FileUpdateObserver fileUpdateObserver, boolean backgroundUpdate, OtaPackageType otaType) {
        // The observer is stored before the service starts, so a result reported back through
        // onFileUpdateResult finds it; with a null url or path nothing is stored, the failure is
        // only logged, and the observer is never called.
        if (url != null && relativePath != null) {
            storeUpdateObserver(fileUpdateId, fileUpdateObserver);
            FileUpdateIntentService.startUpdateOnBackground(mContext, fileUpdateId, url, relativePath, otaType);
        } else {
            String logMessage = String.format(
                    Locale.getDefault(),
                    "(%s) updateLocalFile failed with invalid file path (url: %s, path: %s)",
                    "FILE_UPDATE",
                    url,
                    relativePath);
            ContraUtils.log("LANRAVO_ASSET_MANAGER", "e", logMessage);
        }
    }

    /**
     * Follows the same pattern as the outer class: inject builds the theme subcomponent and then
     * injects this instance.
     */
    public static class ThemeManagerImpl implements ThemeManager {

        LanravoAssetManager.ThemeManager.Component mThemeComponent;

        /*****************************/
        /*   LIFE CYCLE MANAGEMENT   */
        /*****************************/

        @Override
        public void inject(LanravoApplicationDelegate.AppComponent component, LanravoAssetManager.ThemeManager themeManager) {
            mThemeComponent = component.themeBuilder()
                    .themeManager(themeManager)
                    .managerModule(new LanravoAssetManager.ThemeManager.ManagerModule())
                    .build();
            mThemeComponent.inject(this);
        }
    }
}
