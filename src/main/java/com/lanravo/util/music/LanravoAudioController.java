package com.lanravo.util.music;

import android.content.Context;

import com.lanravo.storage.LanravoUserPreferences;

/**
 * The SDK's music and sound effects: which background music and win sound to play, and the
 * player's volumes, which are kept in the user preferences.
 */
public class LanravoAudioController extends AudioEngine {

    private static LanravoAudioController sInstance;
    private static String sBackgroundMusicFileName;
    private static int sBackgroundMusicResId;
    private static int sSFXResId;

    private final Context mContext;

    private LanravoAudioController(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized LanravoAudioController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LanravoAudioController(context);
        }
        return sInstance;
    }

    /**
     * Sets the asset file played as background music.
     */
    public static void setLanravoBackgroundMusic(String name) {
        sBackgroundMusicFileName = name;
    }

    /**
     * Sets the raw resource played when the asset file can't be loaded.
     */
    public static void setLanravoBackgroundMusic(int resID) {
        sBackgroundMusicResId = resID;
    }

    /**
     * Sets the raw resource of the sound effect.
     */
    public static void setSFXSound(int resID) {
        sSFXResId = resID;
    }

    public float getLanravoMusicVolume() {
        return LanravoUserPreferences.instance(mContext).getLanravoMusicVolume();
    }

    public void setLanravoMusicVolume(float volume) {
        LanravoUserPreferences.instance(mContext).setLanravoMusicVolume(volume);
    }

    public float getSFXVolume() {
        return LanravoUserPreferences.instance(mContext).getSFXVolume();
    }

    public void setSFXVolume(float volume) {
        LanravoUserPreferences.instance(mContext).setSFXVolume(volume);
    }

    public void playLanravoBackgroundMusic(Context context) {
        playLanravoBackgroundMusic(context, sBackgroundMusicFileName, sBackgroundMusicResId);
    }

    public void playSFXSound(Context context) {
        playSFXSound(context, sSFXResId);
    }

    @Override
    public void stopLanravoBackgroundMusic() {
        super.stopLanravoBackgroundMusic();
    }

    @Override
    public void destroyLanravoBackgroundMusic() {
        super.destroyLanravoBackgroundMusic();
    }

    /**
     * Stores the volume and applies it to a sound that is playing.
     */
    @Override
    public void updateSFXVolume(float volume) {
        setSFXVolume(volume);
        super.updateSFXVolume(volume);
    }

    /**
     * Stores the volume and applies it to the music if it is playing.
     */
    @Override
    public void updateLanravoMusicVolume(float volume) {
        setLanravoMusicVolume(volume);
        super.updateLanravoMusicVolume(volume);
    }
}
