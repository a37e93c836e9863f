package com.lanravo.storage;

import android.content.Context;

import androidx.core.util.AtomicFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A {@link AutoCloseable} method to ensure a file is never in
 * a bad state upon reading or writing. Methods use
 * the AtomicFile API to guarantee this.
 * <p>
 * FROM AtomicFile Docs:
 * "Helper class for performing atomic operations on a file by writing to a new
 * file and renaming it into the place of the original file.
 * This ensures that the original file will always be in a good state,
 * even if the new file is corrupt or contains partial data."
 */
class AtomicFileManager implements AutoCloseable {

    AtomicFile mAtomicFile;
    private Context mContext;
    private FileOutputStream mOutputStream;

    /**
     * The file lives under the no-backup directory when shouldBackup is false, otherwise under the
     * regular files directory; filePath is resolved relative to that parent.
     */
    AtomicFileManager(String filePath, boolean shouldBackup, Context applicationContext) {
        mContext = applicationContext;
        File file = new File(getParentFile(shouldBackup), filePath);
        mAtomicFile = new AtomicFile(file);
    }

    private File getParentFile(boolean shouldBackup) {
        if (!shouldBackup) {
            return mContext.getNoBackupFilesDir();
        } else {
            return mContext.getFilesDir();
        }
    }

    /**
     * Only commits when updateFile was called; closing without a write leaves the existing file
     * untouched.
     */
    @Override
    public void close() throws IOException {
        if (mOutputStream != null) {
            mAtomicFile.finishWrite(mOutputStream);
        }
    }

    /**
     * Starts a write on a new file and writes the whole array; nothing replaces the original until
     * close() calls finishWrite, so callers must close this manager for the data to take effect.
     */
    void updateFile(byte[] data) throws IOException {
        mOutputStream = mAtomicFile.startWrite();
        try {
            mOutputStream.write(data);
        } catch (IOException e) {
            mAtomicFile.failWrite(mOutputStream);
            mOutputStream = null;
            throw e;
        }
    }

}
