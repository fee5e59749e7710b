/*
 * Builds random strings from 36 lower-case letters and digits, drawing each character
 * independently from SecureRandom.
 */
package com.belnofen.downloadtools.utils;

import java.security.SecureRandom;

public class StringU {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A random string of len lower-case letters and digits. */
    public static String generateString(int len) {
        StringBuilder sb = new StringBuilder(len);
        // A len of 0 gives an empty string. A negative len throws already in the StringBuilder
        // constructor.
        for (int i = 0; i < len; i++) sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        return sb.toString();
    }
}
