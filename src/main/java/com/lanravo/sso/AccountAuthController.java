/*
 * Gives app code one entry point for stored sign-in accounts and passes each request to the shared
 * LanravoAccountManager, which keeps the encrypted account list. setPendingAccount parks a
 * credential in LanravoUserPreferences before login. commitPendingAccount turns it into an account
 * only when the stored user's id matches the reference string, and it drops the pending credential
 * either way. Username matching is case-insensitive here because the manager and isAccountValid
 * compare lowercased names.
 */
package com.lanravo.sso;

import android.content.Context;

import com.lanravo.model.User;
import com.lanravo.sso.LanravoAccount.LanravoAccount;
import com.lanravo.sso.LanravoAccount.LanravoAccountManager;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;

import java.util.ArrayList;

public class AccountAuthController {

    private LanravoAccountManager mAccountManager;
    private Context mContext;
    private static AccountAuthController mInstance = null;

    private AccountAuthController(Context context) {
        if (mContext == null) {
            mContext = context;
        }
        // The manager's getInstance also hands it this context and reloads its accounts from
        // storage, so the controller and manager share one process-wide account list.
        mAccountManager = LanravoAccountManager.getInstance(mContext);
    }

    public static AccountAuthController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AccountAuthController(context);
        }
        return mInstance;
    }

    public static AccountAuthController getInstance(Context context, boolean refreshInstance) {
        // Passing true replaces the cached controller even when one exists, which also pushes the
        // new context into the manager.
        if (mInstance == null || refreshInstance) {
            mInstance = new AccountAuthController(context);
        }
        return mInstance;
    }

    /**
     * When no account has this username, a new one is created. Otherwise only the stored
     * credential is replaced, and the stored account keeps its existing user id.
     */
    public void addAccount(User user, String credential) {
        LanravoAccount storedAccount = mAccountManager.getAccountForName(user.getUsername());
        if (storedAccount == null) {
            // It has user data, but does not already exist
            ContraUtils.log("Account", "i", "addAccount:no account found, create: " + user.getUsername());
            LanravoAccount newAccount = mAccountManager.createAccount(user.getUsername(), user.getId(), mContext);
            try {
                mAccountManager.addAccount(newAccount, credential);
            } catch (Exception e) {
                // The exception is logged and not rethrown, so callers get no signal that saving
                // failed.
                ContraUtils.log(AccountAuthController.class.getSimpleName(), "e", "Failed to encrypt user password");
            }
        } else {
            ContraUtils.log("Account", "i", "addAccount: account found, update password: " + user.getUsername());
            mAccountManager.setPassword(storedAccount, credential);
        }
    }


    public void clearPendingAccount(Context context) {
        LanravoUserPreferences preferences = LanravoUserPreferences.instance(context);
        preferences.setPendingCred(null);
    }

    /**
     * Example: a stored user with id "u-7" matches refString "U-7", so the pending credential is
     * saved. A proposedUsername that differs only in letter case causes no rename, while a
     * different name renames the account just created.
     */
    public void commitPendingAccount(String proposedUsername, String refString, Context context) {
        LanravoUserPreferences preferences = LanravoUserPreferences.instance(context);
        User pUser = preferences.getUser();
        String pendingCred = preferences.getPendingCred();
        if (pUser != null && pUser.getId().equalsIgnoreCase(refString) && pendingCred != null) {
            addAccount(pUser, pendingCred);
            if (!pUser.getUsername().equalsIgnoreCase(proposedUsername)) {
                updateUserName(pUser.getUsername(), proposedUsername);
            }
            clearPendingAccount(context);
        } else {
            // If the user data does not match, clear pending
            clearPendingAccount(context);
        }
    }

    public void deleteAccount(String username) {
        // If no account has this name, the lookup yields null and the manager still rewrites the
        // unchanged list.
        LanravoAccount account = mAccountManager.getAccountForName(username);
        mAccountManager.deleteAccount(account);
    }

    public int getAccountCount() {
        // This counts the list from the manager's last file load and, unlike the name lookups,
        // does not reload first.
        return mAccountManager.getAccountCount();
    }

    public ArrayList<LanravoAccount> getLanravoAccounts() {
        return mAccountManager.getAccounts();
    }

    public String getUserCredential(String username) {
        LanravoAccount lanravoAccount = mAccountManager.getAccountForName(username);
        if (lanravoAccount == null) {
            ContraUtils.log(AccountAuthController.class.getSimpleName(), "e", "Could not find account for username " + username);
            return null;
        }
        return mAccountManager.getPassword(lanravoAccount);
    }

    /**
     * Returns true if an account exists with a given username
     * @param proposedUserName
     * @return validity
     */
    public boolean isAccountValid(String proposedUserName) {
        // Each call reloads the list from storage before scanning, and proposedUserName must not
        // be null.
        ArrayList<LanravoAccount> accounts = getLanravoAccounts();
        for (LanravoAccount account : accounts) {
            if (account.getName().toLowerCase().equals(proposedUserName.toLowerCase())) {
                ContraUtils.log("Account", "i", "Account is valid: " + account.getName());
                // has at least one valid account
                return true;
            }
        }
        ContraUtils.log("Account", "i", "Account is not valid: " + proposedUserName);
        return false;
    }

    // This will temporarily store the credential to be attached to an account if the user
    // successfully logs in.
    public void setPendingAccount(String credential, Context context) {
        LanravoUserPreferences preferences = LanravoUserPreferences.instance(context);
        preferences.setPendingCred(credential);
    }

    public void updateAccountPassword(String username, String password) {
        // An unknown username is ignored rather than creating an account.
        LanravoAccount account = mAccountManager.getAccountForName(username);
        if (account != null) {
            mAccountManager.setPassword(account, password);
        }
    }

    public void updateUserName(String existing, String proposed) {
        LanravoAccount account = mAccountManager.getAccountForName(existing);
        // If no account has the existing name, the manager logs a warning and nothing is renamed.
        mAccountManager.renameAccount(account, proposed);
    }
}
