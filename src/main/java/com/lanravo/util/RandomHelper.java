/*
 * Builds 32-character passwords from 62 letters and digits, drawing every character from one
 * shared SecureRandom.
 */
package com.lanravo.util;

import java.security.SecureRandom;

/**
 * Random credentials for accounts the SDK creates on the player's behalf.
 */
public class RandomHelper {
    private static final String PASSWORD_CHARACTERS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int PASSWORD_LENGTH = 32;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generateTempPassword() {
        StringBuilder password = new StringBuilder(PASSWORD_LENGTH);
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            // nextInt(62) picks an index from 0 to 61 evenly, about 5.95 bits per character,
            // roughly 190 bits for 32.
            password.append(PASSWORD_CHARACTERS.charAt(RANDOM.nextInt(PASSWORD_CHARACTERS.length())));
        }
        return password.toString();
    }
}
