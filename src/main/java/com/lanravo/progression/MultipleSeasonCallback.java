package com.lanravo.progression;

import java.util.List;

/**
 * Callback to receive information about multiple seasons
 */
public interface MultipleSeasonCallback {
    /**
     * Callback on success
     *
     * @param seasons - the seasons
     */
    void success(List<Season> seasons);

    /**
     * Callback on error
     *
     * @param error - description of the error
     */
    void failure(String error);
}
