package com.lanravo.util;

import android.content.Context;

import com.lanravo.storage.LanravoUserPreferences;

/**
 * User helpers for the SDK's screens.
 */
public class UserUtils {

    /**
     * Fetches the signed-in user from the server and stores it; a FooterUpdateEvent on the bus
     * tells the screens when it has arrived.
     */
    public static void updateUser(Context context) {
        LanravoUserPreferences.instance(context).updateUser(context);
    }
}
