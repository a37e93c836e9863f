/*
 * Keeps the account list in memory and mirrors it to encrypted files in a hidden ".lanravo_cache"
 * directory. That directory sits under the public Documents folder when write-storage permission
 * is granted, and under the app's files directory otherwise. The whole list is serialized to JSON
 * with Gson and encrypted with the device's ANDROID_ID as key. Name lookups and getAccounts reload
 * the list from the newest file first. Every change writes the list back and then reloads it,
 * which replaces the in-memory objects.
 */
package com.lanravo.sso.LanravoAccount;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.report.AesCodec;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.PermissionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;

public class LanravoAccountManager {
    private static LanravoAccountManager instance = null;
    private static AesCodec crypt;
    private static Type accountListType = new TypeToken<ArrayList<LanravoAccount>>() {}.getType();
    private Context mContext;
    private PermissionUtils mPermissions;
    /**
     * Replaced wholesale on each reload. LanravoAccount does not override equals, so delete,
     * rename and password changes persist only for objects taken from the latest load.
     */
    private ArrayList<LanravoAccount> storedAccounts;

    private static final String prefix = ".cache-z";
    private static final String suffix = ".txt";


    private LanravoAccountManager(Context context) {
        mContext = context;
        storedAccounts = new ArrayList<>();
        mPermissions = LanravoApplicationDelegate.getPermissionUtils();
        try {
            crypt = new AesCodec();
        } catch (Exception e) {
            ContraUtils.log("Accounts", "i", "Cannot initialize crypto library: " + e);
        }
    }

    /**
     * Each call picks a fresh random name. When existingFile is given, its raw contents, still
     * encrypted, are copied over unchanged, so no decryption is needed.
     */
    private File createWritableFile(File lanravoDirectory, File existingFile) {
        String id = UUID.randomUUID().toString();
        String filename = prefix + id + suffix;
        File newFile = new File(lanravoDirectory.getAbsolutePath(), filename);
        try {
            newFile.createNewFile();
        } catch (Exception e) {
            ContraUtils.log("Account", "i", "Unable to create new file: " + newFile + " exception: " + e);
        }
        if (existingFile != null) {
            String readData = readFromFile(existingFile);
            if (readData != null) {
                writeToFile(newFile, readData);
            }
        }
        return newFile;
    }

    private LanravoAccount findByName(String accountName) {
        // Reload accounts from file, then search accounts
        synchronizeFromFile();
        LanravoAccount account = null;
        for (LanravoAccount curAccount : storedAccounts) {
            // The loop does not stop at a match, so if two names match, the last one in the list
            // is returned; accounts with a null name are skipped.
            if (curAccount.getName() != null && curAccount.getName().toLowerCase().equals(accountName.toLowerCase())) {
                account = curAccount;
            }
        }
        return account;
    }

    /**
     * Every call swaps in the caller's context and reloads from file, so the latest caller's
     * context drives storage paths and ANDROID_ID lookups.
     */
    public static LanravoAccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new LanravoAccountManager(context);
        } else {
            instance.mContext = context;
        }
        instance.synchronizeFromFile();
        return instance;
    }

    private File getLastModifiedFile(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            ContraUtils.log("Accounts", "i", "getLastModifiedFile: Attempted to return the last modified file from a null list");
            return null;
        }
        File lastModified = null;
        // An empty directory skips this block and null is returned, just as when listFiles fails.
        if (files.length > 0) {
            if (files.length > 1) {
                // Sort the list to find the most recent file
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2)
                    {
                        // Sorting ascending by modification time puts the newest file last: times
                        // 100, 300 and 200 become 100, 200, 300, and the file at 300 is chosen.
                        return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                    }
                });
            }
            lastModified = files[files.length - 1];
            ContraUtils.log("Account", "i", "getLastModifiedFile: " + lastModified.lastModified());
        }
        return lastModified;
    }

    private File getReadableAccountsFile() {
        File storage = getStorageDirectory();
        File lanravoDirectory  = new File(storage.getAbsolutePath(), ".lanravo_cache");

        // failure registered in log below
        ContraUtils.log("Account", "i", "get readable file LanravoDirectory, didCreate? " + lanravoDirectory.mkdirs());

        File readableFile = getLastModifiedFile(lanravoDirectory);
        // create a new file if none exists yet
        if (readableFile == null) {
            ContraUtils.log("Account", "i", "Readable file does not exist, create: " + readableFile);
            readableFile = createWritableFile(lanravoDirectory, null);
        }
        return readableFile;
    }

    private File getStorageDirectory() {
        File storage;
        if (mPermissions.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // can write to external
            storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        } else {
            storage = mContext.getFilesDir();
        }
        return storage;
    }

    private File getWritableAccountsFile(boolean forceNew) {
        File storage = getStorageDirectory();
        File lanravoDirectory  = new File(storage.getAbsolutePath(), ".lanravo_cache");
        // failure registered in log below
        ContraUtils.log("Account", "i", "get writable file LanravoDirectory, didCreate? " + lanravoDirectory.mkdirs());

        File writableFile = getLastModifiedFile(lanravoDirectory);
        // create a new file, copying the existing data, if none exists, it is not writable or one is forced
        if (writableFile == null || !writableFile.canWrite() || forceNew) {
            ContraUtils.log("Account", "i", "Unable to write, or does not exist, create: " + writableFile);

            writableFile = createWritableFile(lanravoDirectory, writableFile);
        }
        return writableFile;
    }

    private String readFromFile(File lanravoFile) {
        byte[] data = new byte[(int) lanravoFile.length()];
        try (FileInputStream fin = new FileInputStream(lanravoFile)) {
            fin.read(data);
        } catch (Exception e) {
            // A file that cannot be read is deleted, so the next lookup moves on to another file
            // or a new one.
            if (lanravoFile.exists() ) {
                lanravoFile.delete();
            }
            ContraUtils.log("Accounts", "i", "Read exception:" + e + " for file: " + lanravoFile);
        }
        String decryptedData = new String(data);
        return decryptedData;
    }

    private void synchronizeFromFile() {
        File data = getReadableAccountsFile();
        String readData = readFromFile(data);
        String aData = null;
        try {
            aData = crypt.decrypt(readData, Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID));

            Gson gson = new Gson();
            storedAccounts = gson.fromJson(aData, accountListType);
        } catch (Exception e) {
            if (data.exists()) {
                data.delete();
            }
            // If decryption fails, discard the stored accounts.
            storedAccounts = new ArrayList<LanravoAccount>();
            ContraUtils.log("Accounts", "i", "Decrypt exception:" + e);
        }
    }

    private void synchronizeToFile() {
        Gson gson = new Gson();
        String json = gson.toJson(storedAccounts);
        File data = getWritableAccountsFile(false);
        String encryptedData = null;
        try {
            encryptedData = crypt.encrypt(json, Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            ContraUtils.log("Accounts", "i", "Encrypt exception:" + e);
        }
        // Nothing is written when encryption failed, but the reload below still runs and discards
        // unsaved in-memory changes.
        if (encryptedData != null) {
            boolean success = writeToFile(data, encryptedData);
            ContraUtils.log("Accounts", "i", "attempt synchronize write:" + success);
            if (!success) { // try again with a new file
                ContraUtils.log("Accounts", "i", "force create, and rewrite:");
                // The failed write already deleted its file, so this copies from the next newest
                // file, if any, into a new one before overwriting it with the same data.
                data = getWritableAccountsFile(true);
                success = writeToFile(data, encryptedData);
                ContraUtils.log("Accounts", "i", "fall back success? " + success);
            }
        }
        // Reloading makes storedAccounts hold exactly what the file holds, so account references
        // taken before this call no longer belong to the list.
        synchronizeFromFile();
    }

    private boolean writeToFile(File lanravoFile, String encryptedData) {
        try (FileOutputStream fos = new FileOutputStream(lanravoFile)) {
            fos.write(encryptedData.getBytes());
        } catch (Exception e) {
            if (lanravoFile.exists() ) {
                lanravoFile.delete();
            }
            ContraUtils.log("Accounts", "i", "Write exception:" + e + " for file: " + lanravoFile);
            return false;
        }
        return true;
    }

    public boolean addAccount(LanravoAccount account, String password) {
        // findByName reloads first, so the duplicate check runs against the file. A
        // case-insensitive name clash returns false without applying the password.
        LanravoAccount localAccount = findByName(account.getName());
        if (localAccount == null) {
            account.setPassword(password);
            storedAccounts.add(account);
            synchronizeToFile();
            return true;
        }
        return false;
    }

    public LanravoAccount createAccount(String username, String userId, Context context) {
        LanravoAccount account = new LanravoAccount(username, userId, context);
        return account;
    }

    public boolean deleteAccount(LanravoAccount account) {
        // No reload happens here, so the account must come from the latest load. With null or an
        // unknown account nothing is removed, but the list is still rewritten.
        boolean res = storedAccounts.remove(account);
        synchronizeToFile();
        return res;
    }

    public int getAccountCount() {
        return storedAccounts.size();
    }

    public LanravoAccount getAccountForName(String username) {
        LanravoAccount account = findByName(username);
        return account;
    }

    public ArrayList<LanravoAccount> getAccounts() {
        synchronizeFromFile();
        // ArrayList.clone is shallow: callers may change the copy's order freely, but its account
        // objects are the same ones held in storedAccounts.
        return (ArrayList<LanravoAccount>) storedAccounts.clone();
    }

    public String getPassword(LanravoAccount account) {
        return account.getPassword();
    }

    public String getUserId(LanravoAccount account) {
        return account.getUserId();
    }

    public boolean renameAccount(LanravoAccount account, String newName) {
        if (account == null) {
            ContraUtils.log("Accounts", "w", "renameAccount received null for account");
            return false;
        }
        // The name is assigned directly, so an existing account that already uses newName is not
        // checked for.
        account.name = newName;
        synchronizeToFile();
        return true;
    }

    public void setPassword(LanravoAccount account, String password) {
        account.setPassword(password);
        synchronizeToFile();
    }
}
