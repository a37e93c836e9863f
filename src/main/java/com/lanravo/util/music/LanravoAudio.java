/*
 * Static front for reading and changing audio volumes and choosing background music, passing each
 * request on to LanravoAudioController. Every volume call builds a new LanravoAudio and uses its
 * mContext to fetch the controller; nothing in this class assigns that field, so the result
 * depends on injection. Volume getters log the value they return and fall back to 0.5f when the
 * lookup fails, while volume setters only log and drop a NullPointerException. The two background
 * music setters skip the instance and call static controller methods directly.
 */
package com.lanravo.util.music;

import android.content.Context;

import com.lanravo.util.ContraUtils;

import javax.inject.Inject;

public class LanravoAudio {

    @Inject Context mContext;

    /**
     * Each call returns a fresh object, so no state is kept between static calls.
     */
    private static LanravoAudio createLanravoAudio() {
        return new LanravoAudio();
    }

    public static float getSFXVolume() {
        float volume = createLanravoAudio().getSFXVolumeWithContext();
        ContraUtils.log("LanravoAudio", "d", "LanravoAudio.java " +
                "getSFXVolume with volume " + volume);
        return volume;
    }

    /**
     * A NullPointerException is logged as a call outside the lifecycle, any other Throwable is
     * swallowed without a log, and both fall through to 0.5f.
     */
    private float getSFXVolumeWithContext() {
        try {
            return LanravoAudioController.getInstance(mContext).getSFXVolume();
        } catch (NullPointerException e) {
            ContraUtils.log("LanravoAudio", "d", "LanravoAudio.java " +
                    "attempt to call getSFXVolumeWithContext outside of Lanravo lifecycle");
        } catch (Throwable t) {

        }
        // Fallback when the controller could not be reached, so callers never see an exception
        // from this getter.
        return 0.5f;
    }

    public static float getLanravoMusicVolume() {
        float volume = createLanravoAudio().getLanravoMusicVolumeWithContext();
        ContraUtils.log("LanravoAudio", "d", "LanravoAudio.java " +
                "getLanravoMusicVolume with volume " + volume);
        return volume;
    }

    /**
     * Same fallback rules as getSFXVolumeWithContext: 0.5f after any Throwable, with a log line
     * only for NullPointerException.
     */
    private float getLanravoMusicVolumeWithContext() {
        try {
            return LanravoAudioController.getInstance(mContext).getLanravoMusicVolume();
        } catch (NullPointerException e) {
            ContraUtils.log("LanravoAudio", "d", "LanravoAudio.java " +
                    "attempt to call getLanravoMusicVolumeWithContext outside of Lanravo lifecycle");
        } catch (Throwable t) {

        }
        return 0.5f;
    }

    public static void setSFXVolume (float volume) {
        ContraUtils.log("LanravoAudio", "d", "LanravoAudio.java " +
                "setSFXVolume with volume " + volume);
        createLanravoAudio().setSFXVolumeWithContext(volume);
    }

    /**
     * Only NullPointerException is caught here; any other exception from the controller reaches
     * the caller of setSFXVolume.
     */
    private void setSFXVolumeWithContext(float volume) {
        try {
            LanravoAudioController.getInstance(mContext).setSFXVolume(volume);
        } catch (NullPointerException e) {
            ContraUtils.log("LanravoAudio", "d", "LanravoAudio.java " +
                    "attempt to call setSFXVolumeWithContext outside of Lanravo lifecycle");
        }
    }

    /**
     * Call the LanravoAudioController method that sets Lanravo music through an asset file.
     *
     * @param name file name for custom background music
     */
    public static void setLanravoBackgroundMusic(String name) {
        ContraUtils.log("LanravoAudio", "d", "LanravoAudio.java " +
                "setLanravoBackgroundMusic with name: " + name);
        LanravoAudioController.setLanravoBackgroundMusic(name);
    }

    public static void setLanravoMusicVolume (float volume) {
        ContraUtils.log("LanravoAudio", "d", "LanravoAudio.java " +
                "setLanravoMusicVolume with volume " + volume);
        createLanravoAudio().setLanravoMusicVolumeWithContext(volume);
    }

    /**
     * As in setSFXVolumeWithContext, other exceptions propagate to the caller of
     * setLanravoMusicVolume.
     */
    private void setLanravoMusicVolumeWithContext(float volume) {
        try {
            LanravoAudioController.getInstance(mContext).setLanravoMusicVolume(volume);
        } catch (NullPointerException e) {
            ContraUtils.log("LanravoAudio", "d", "LanravoAudio.java " +
                    "attempt to call setLanravoMusicVolumeWithContext outside of Lanravo lifecycle");
        }
    }

    /**
     * Call the LanravoAudioController method that sets Lanravo music through a resource id.
     */
    public static void setLanravoBackgroundMusic(int resID) {
        ContraUtils.log("LanravoAudio", "d", "LanravoAudio.java " +
                "setLanravoBackgroundMusic with resource ID: " + resID);
        LanravoAudioController.setLanravoBackgroundMusic(resID);
    }
}
