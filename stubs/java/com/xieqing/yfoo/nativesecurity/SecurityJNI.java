package com.xieqing.yfoo.nativesecurity;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Replacement for the SecurityJNI native library (not the library): decodes the update/config
 * document's "data" field, which the server carries as Base64 of UTF-8 JSON.
 */
public class SecurityJNI {
    public static String nativeDecrypt(String cipher) {
        return new String(Base64.decode(cipher, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
