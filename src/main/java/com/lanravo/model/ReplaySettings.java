/*
 * Carries the streaming and encoding settings for recording and uploading replays, along with CDN
 * and share URL parts, and passes them between Android components as a Parcelable. @Expose marks
 * the fields that Gson reads. The only constructor shown rebuilds an instance from a Parcel. The
 * setters let callers change the encoder values after loading. getFrameRate caps the frame rate
 * when it is read, but the stored value stays unchanged.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * Every field is carried through the parcel. The Parcel constructor relies on writeToParcel's
 * exact order, so adding a field means adding a matching write and read at the same position in
 * both.
 */
public class ReplaySettings implements Parcelable {

    // ===========================================================
    // Fields
    // ===========================================================

    @Expose private String applicationName;
    @Expose private int bitRate;
    @Expose private String codec;
    @Expose private int frameRate;
    @Expose private String host;
    @Expose private int keyFrameInterval;
    @Expose private String login;
    @Expose private String networkProtocol;
    @Expose private String password;
    /**
     * Kept as a String rather than a number, and written and read with writeString and readString.
     */
    @Expose private String port;
    @Expose private String scale;
    @Expose private String streamingProtocol;
    @Expose private String cdnBaseUrl;
    @Expose private String cdnNoReplayExtension;
    @Expose private String cdnFileExtension;
    @Expose private String shareBaseUrl;

    @Expose private boolean betaEnabled;

    // ===========================================================
    // Getters and setters
    // ===========================================================

    public String getApplicationName() {
        return applicationName;
    }

    public boolean getBetaEnabled() { return betaEnabled; }

    public int getBitRate() {
        return bitRate;
    }

    public String getCdnBaseUrl() { return cdnBaseUrl; }

    public String getCdnFileExtension(){ return cdnFileExtension; }

    public String getCdnNoReplayExtension(){ return cdnNoReplayExtension; }

    public String getCodec() {return codec;}

    /**
     * Caps the value at 30 each time it is read, so a stored 60 returns 30 and 24 returns 24.
     * setFrameRate, toString and the parcel all use the uncapped stored value.
     */
    public int getFrameRate() {
        return Math.min(frameRate, 30);
    }

    public String getHost() {
        return host;
    }

    public int getKeyFrameInterval() {
        return keyFrameInterval;
    }

    public String getLogin() { return login; }

    public String getNetworkProtocol() {
        return networkProtocol;
    }

    public String getPassword() {
        return password;
    }

    public String getPort() {
        return port;
    }

    public String getScale() {
        return scale;
    }

    public String getShareBaseUrl() { return shareBaseUrl; }

    public String getStreamingProtocol() {
        return streamingProtocol;
    }

    /**
     * The four setters change the stored encoder values directly and do not check ranges. A frame
     * rate set here is still capped only when read through getFrameRate.
     */
    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setKeyFrameInterval(int keyFrameInterval) {
        this.keyFrameInterval = keyFrameInterval;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    /**
     * Joins a label and value for every field, each followed by a space. A null field prints as
     * "null". The frame rate shown is the stored value, not the capped one.
     */
    @Override
    public String toString() {
        String applicationNameMessage = "application name: " + applicationName + " ";
        String bitRateMessage = "bit rate: " + bitRate + " ";
        String codecMessage = "codec: " + codec + " ";
        String frameRateMessage = "frame rate: " + frameRate + " ";
        String hostMessage = "host: " + host + " ";
        String keyFrameRateMessage = "key frame rate: " + keyFrameInterval + " ";
        String loginMessage = "login: " + login + " ";
        String networkProtocolMessage = "network protocol: " + networkProtocol + " ";
        String passwordMessage = "password: " + password + " ";
        String portMessage = "port: " + port + " ";
        String scaleMessage = "scale: " + scale + " ";
        String streamingProtocolMessage = "streaming protocol: " + streamingProtocol + " ";
        String cdnBaseUrlMessage = "cdn base url" + cdnBaseUrl + " ";
        String cdnNoReplayExtensionMessage = "cdn no replay extension: " + cdnNoReplayExtension + " ";
        String cdnFileExtensionMessage = "cdn file externsion: " + cdnFileExtension + " ";
        String shareBaseUrlMessage = "share base url: " + shareBaseUrl + " ";
        String betaMessage = "beta enabled: " + betaEnabled + " ";

        return applicationNameMessage + bitRateMessage + codecMessage + frameRateMessage + hostMessage + keyFrameRateMessage + loginMessage + networkProtocolMessage + passwordMessage + portMessage + scaleMessage + streamingProtocolMessage + cdnBaseUrlMessage + cdnNoReplayExtensionMessage + cdnFileExtensionMessage + shareBaseUrlMessage + betaMessage;
    }

    // ===========================================================
    // Parcelable
    // ===========================================================

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writes follow the order that the Parcel constructor reads. Strings may be null,
        // because writeString and readString keep null.
        dest.writeString(applicationName);
        dest.writeInt(bitRate);
        dest.writeString(codec);
        dest.writeInt(frameRate);
        dest.writeString(host);
        dest.writeInt(keyFrameInterval);
        dest.writeString(login);
        dest.writeString(networkProtocol);
        dest.writeString(password);
        dest.writeString(port);
        dest.writeString(scale);
        dest.writeString(streamingProtocol);
        dest.writeString(cdnBaseUrl);
        dest.writeString(cdnNoReplayExtension);
        dest.writeString(cdnFileExtension);
        dest.writeString(shareBaseUrl);
        // The boolean is written as a single byte, 1 or 0. The constructor reads back any nonzero
        // byte as true.
        dest.writeByte((byte) (betaEnabled ? 1 : 0));
    }

    /**
     * Returns the same static CREATOR instance.
     */
    public static Parcelable.Creator<ReplaySettings> getCREATOR() {
        return CREATOR;
    }

    public static final Parcelable.Creator<ReplaySettings> CREATOR
            = new Parcelable.Creator<ReplaySettings>() {
        public ReplaySettings createFromParcel(Parcel in) {
            return new ReplaySettings(in);
        }

        public ReplaySettings[] newArray(int size) {
            return new ReplaySettings[size];
        }
    };

    /**
     * Each read must line up with the matching write. Inserting or reordering one line would shift
     * every later field, so, for example, host would end up reading the bytes meant for a
     * neighbouring field.
     */
    protected ReplaySettings(Parcel in) {
        applicationName = in.readString();
        bitRate = in.readInt();
        codec = in.readString();
        frameRate = in.readInt();
        host = in.readString();
        keyFrameInterval = in.readInt();
        login = in.readString();
        networkProtocol = in.readString();
        password = in.readString();
        port = in.readString();
        scale = in.readString();
        streamingProtocol = in.readString();
        cdnBaseUrl = in.readString();
        cdnNoReplayExtension = in.readString();
        cdnFileExtension = in.readString();
        shareBaseUrl = in.readString();
        betaEnabled = in.readByte() != 0;
    }
}
