package com.lanravo.progression;

/**
 * Callback to receive information about the current season
 */
public interface CurrentSeasonCallback {
    /**
     * Callback on success
     *
     * @param season - the current season
     */
    void success(Season season);

    /**
     * Callback on error
     *
     * @param error - description of the error
     */
    void failure(String error);
}
