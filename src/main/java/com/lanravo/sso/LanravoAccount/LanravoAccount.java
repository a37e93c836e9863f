/*
 * Holds one stored account: username, user id, the package that created it, a format version, and
 * the credential kept only in encrypted form. setPassword and getPassword pass the credential
 * through a shared AesCodec, keyed by a value built from the package name and user id. The
 * Parcelable members copy all five fields so the account can travel between components.
 */
package com.lanravo.sso.LanravoAccount;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.report.AesCodec;
import com.lanravo.util.ContraUtils;

public class LanravoAccount implements Parcelable {
    protected String name;
    /**
     * Holds the encrypted text produced by setPassword, not the plain credential.
     */
    protected String password;
    protected String installingPackage;
    protected String version;
    protected String userId;

    private static AesCodec crypt = new AesCodec();

    protected LanravoAccount(String name, String userId, Context context) {
        this.name = name;
        this.userId = userId;
        this.installingPackage = context.getPackageName();
        this.version = "1";
    }

    // Key for the password cipher, derived from the package name and user id
    private String getSharedHashCode() {
        // The two int hash codes are added with normal int wraparound and turned into decimal
        // text, so hash codes 40 and 2 give the key "42". Because installingPackage is stored with
        // the account, the same key is rebuilt wherever the account is loaded.
        return String.valueOf(installingPackage.hashCode() + userId.hashCode());
    }

    public String getName() {
        return name;
    }

    protected String getPassword() {
        String password = "";
        try {
            password = crypt.decrypt(this.password, getSharedHashCode());
        } catch (Exception e) {
            ContraUtils.log("Accounts:", "i", "Unable to decrypt" + e);
        }
        return password;
    }

    protected String getUserId() {
        return userId;
    }

    protected void setPassword(String password) {
        try {
            this.password = crypt.encrypt(password, getSharedHashCode());
        } catch (Exception e) {
            // If encryption throws, the previous encrypted value is kept.
            ContraUtils.log("Accounts:", "i", "Unable to encrypt" +  e);
        }
    }

    @Override
    public String toString() {
        return "Account {name=" + name + ", userId=" + userId + ", installingPackage=" + installingPackage + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor, or fields come back swapped.
        dest.writeString(name);
        dest.writeString(password);
        dest.writeString(installingPackage);
        dest.writeString(version);
        dest.writeString(userId);
    }

    protected LanravoAccount(Parcel in) {
        name = in.readString();
        password = in.readString();
        installingPackage = in.readString();
        version = in.readString();
        userId = in.readString();
    }

    public static final Parcelable.Creator<LanravoAccount> CREATOR
        = new Parcelable.Creator<LanravoAccount>() {
        @Override
        public LanravoAccount createFromParcel(Parcel in) {
            return new LanravoAccount(in);
        }
        @Override
        public LanravoAccount[] newArray(int size) {
            return new LanravoAccount[size];
        }
    };
}
