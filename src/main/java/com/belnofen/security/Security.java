package com.belnofen.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the request data the shop server reads (its "data" parameter): Base64 of the UTF-8 text.
 */
public class Security {
    private static final Security INSTANCE = new Security();
    private final Encrypt encrypt = new Encrypt();

    public static Security getInstance() {
        return INSTANCE;
    }

    public Encrypt getEncrypt() {
        return encrypt;
    }

    public static class Encrypt {
        public String encrypt(String plain) {
            return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        }
    }
}
