/*
 * Computes a SHA-1 digest of a text and renders it as hexadecimal.
 */
package com.fyber.offerwall;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class UrlSigner {
    /**
     * Lower-case hex SHA-1 of the UTF-8 text.
     */
    public static String sign(final String text) {
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            final StringBuilder hex = new StringBuilder(digest.length * 2);
            for (final byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as
                // "ff"; the 20 digest bytes give 40 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        }
        catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
