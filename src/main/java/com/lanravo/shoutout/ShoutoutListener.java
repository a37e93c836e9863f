package com.lanravo.shoutout;

import com.lanravo.model.Shoutout;

/**
 * Hears about shoutouts tapped in the list and shoutouts that became the user's active one.
 */
public interface ShoutoutListener {
    void onShoutoutClicked(Shoutout shoutout);

    /**
     * Separate from a tap: called once the shoutout has become the user's active one.
     */
    void onShoutoutPicked(Shoutout shoutout);
}
