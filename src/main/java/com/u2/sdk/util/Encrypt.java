package com.u2.sdk.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The encoding the authorizing app uses for the account it hands back: Base64 of the UTF-8 text.
 */
public class Encrypt {
    public static String decrypt(String text) {
        // Malformed Base64 throws IllegalArgumentException; the bytes are read as UTF-8.
        return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }
}
