package com.lanravo.util.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Build;

import com.lanravo.util.ContraUtils;

import java.io.IOException;

/**
 * Holds one looping background player and a short-lived SFX player; resetTime keeps the last
 * position read when the music is paused or destroyed.
 */
public class AudioEngine {

    private MediaPlayer backgroundMusicPlayer;
    private MediaPlayer sfxMusicPlayer;
    private int resetTime = 0;

    /**
     * Read an asset audio file and initialize a new MediaPlayer object
     *
     * @param context  Context
     * @param fileName name of file
     * @return true if file successfully loaded, false if not
     */
    private boolean initLanravoBackgroundMusicFromAssets(Context context, String fileName) {
        // Only builds a player when none exists, so a second call keeps the current track and
        // still reports success.
        if (backgroundMusicPlayer == null) {
            backgroundMusicPlayer = new MediaPlayer();
            AssetManager assets = context.getAssets();
            try {
                // The descriptor is closed right after prepare; setDataSource takes what it needs
                // from it before then.
                try (AssetFileDescriptor afd = assets.openFd(fileName)) {
                    ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: initLanravoBackgroundMusicFromAssets: " +
                            "Initializing Lanravo background music.");
                    backgroundMusicPlayer.setDataSource(afd);
                    backgroundMusicPlayer.prepare();
                }
            } catch (IOException e) {
                ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: initLanravoBackgroundMusicFromAssets: " +
                        "Error reading file from assets.");
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the volume for the musicPlayer and starts playing
     *
     * @param context Context
     */
    private void startPlaying(Context context) {
        ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: startPlaying: Starting background music.");
        // Volume is read from the controller on every start, so a change made while the music was
        // stopped applies on the next start.
        float volume = LanravoAudioController.getInstance(context).getLanravoMusicVolume();
        backgroundMusicPlayer.setLooping(true);
        backgroundMusicPlayer.setVolume(volume, volume);
        backgroundMusicPlayer.start();
    }

    /**
     * Stops the music player and then destroys it.
     */
    protected void destroyLanravoBackgroundMusic() {
        ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: destroyLanravoBackgroundMusic: " +
                "Destroying background music player.");
        if (backgroundMusicPlayer != null) {
            // The position is saved before stop and release, because the player can no longer be
            // queried once released.
            resetTime = backgroundMusicPlayer.getCurrentPosition();
            backgroundMusicPlayer.stop();
            backgroundMusicPlayer.release();
            // Setting the field to null lets the next play call build a fresh player instead of
            // touching a released one.
            backgroundMusicPlayer = null;
        }
    }

    /**
     * Plays Lanravo SFX sound by providing resource id. Sets volume to SFX value. Once sound has
     * been played MediaPlayer is released to free resources.
     */
    protected void playSFXSound(Context context, int resID) {
        ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: playSFXSound: Playing SFX sound.");
        float volume = LanravoAudioController.getInstance(context).getSFXVolume();
        // Each call creates its own player, so overlapping sounds each play to the end.
        sfxMusicPlayer = MediaPlayer.create(context, resID);
        sfxMusicPlayer.setVolume(volume, volume);
        sfxMusicPlayer.start();
        // The listener releases the player when playback finishes, so no reference has to be kept
        // for cleanup.
        sfxMusicPlayer.setOnCompletionListener(MediaPlayer::release);
        // The field is cleared right away, so updateSFXVolume finds null after this method returns
        // and never reaches a sound that is playing.
        sfxMusicPlayer = null;
    }

    /**
     * If a Lanravo background music exists, use it, otherwise create music from the assets file.
     * Then start playing it. If a sound fails to play we will initialize backgroundMusicPlayer
     * with the default Lanravo resource file.
     *
     * @param context Context
     * @param newMusicFileName file name for custom background music
     * @param defaultResId default resource id for background music
     */
    protected void playLanravoBackgroundMusic(Context context, String newMusicFileName, int defaultResId) {
        ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: playLanravoBackgroundMusic: " +
                "newMusicFileName and resID fields are: " +
                newMusicFileName + " and " + defaultResId + ".");
        boolean assetFileIsInitialized;
        // No music plays when no file name is given or below API level N; defaultResId is not used
        // in this case.
        if (newMusicFileName == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: playLanravoBackgroundMusic: " +
                    "Either no assets file was given or the version is incompatible. No music will play.");
        } else {
            if (backgroundMusicPlayer != null) {
                // An existing player is started here and then started again below; start on a
                // player that is already playing leaves it playing.
                startPlaying(context);
            } else {
              assetFileIsInitialized = initLanravoBackgroundMusicFromAssets(context, newMusicFileName);
                if (!assetFileIsInitialized) {
                    ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: playLanravoBackgroundMusic: " +
                            "Failed to create a music player with the provided assets file.");
                    // Falls back to the bundled resource when the asset cannot be loaded,
                    // replacing the unprepared player.
                    backgroundMusicPlayer = MediaPlayer.create(context, defaultResId);
                }
            }
            startPlaying(context);
        }
    }

    /**
     * Pause Lanravo background music and records the current position.
     */
    protected void stopLanravoBackgroundMusic() {
        ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: stopLanravoBackgroundMusic: " +
                "Stopping background music.");
        if (backgroundMusicPlayer != null) {
            // Pause keeps the player, so the next play call resumes from this position.
            resetTime = backgroundMusicPlayer.getCurrentPosition();
            backgroundMusicPlayer.pause();
        }
    }

    /**
     * Update the SFX sound's volume
     *
     * @param volume sets volume
     */
    protected void updateSFXVolume(float volume) {
        ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: updateSFXVolume: Updating " +
                "the SFX volume to " + volume + ".");
        if (sfxMusicPlayer != null) {
            if (sfxMusicPlayer.isPlaying()) {
                sfxMusicPlayer.setVolume(volume, volume);
            }
            else {
                ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: updateSFXVolume: " +
                        "The SFX player is not playing. Volume will not update.");
            }
        }
        else {
            ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: updateSFXVolume: " +
                    "The SFX player is null. Volume will not update.");
        }
    }

    /**
     * Update the Lanravo background music's volume
     *
     * @param volume sets volume
     */
    protected void updateLanravoMusicVolume(float volume) {
        ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: updateLanravoMusicVolume: " +
                "Updating the music volume to " + volume + ".");
        if (backgroundMusicPlayer != null) {
            // The volume is only applied while the player is playing; a paused player picks up the
            // stored volume on the next start.
            if (backgroundMusicPlayer.isPlaying()) {
                backgroundMusicPlayer.setVolume(volume, volume);
            }
            else {
                ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: updateLanravoMusicVolume: " +
                        "The background music player isn't playing. Volume will not update.");
            }
        }
        else {
            ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: updateLanravoMusicVolume: " +
                    "The background music player is null. Volume will not update.");
        }
    }
}
