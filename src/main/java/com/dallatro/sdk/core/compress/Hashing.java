/*
 * Hashes strings to hex text; CoreCache uses the result as a file name for each key.
 */
package com.dallatro.sdk.core.compress;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hashing {

    /**
     * SHA-256 of the UTF-8 bytes, as 64 lower-case hex digits.
     */
    public static String hash(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0–255, so -1 prints as "ff". %02x pads values
                // such as 0x0a to "0a", giving exactly two digits per byte.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            // Wrapping the exception as unchecked spares callers a throws clause.
            throw new IllegalStateException(e);
        }
    }
}
