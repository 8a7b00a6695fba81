/*
 * Hashes a string with the platform's SHA-1 digest and writes the 20 result bytes as hex, two
 * digits a byte.
 */
package net.velberio.plugins.DeviceInformation;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 of a text's UTF-8 bytes, as 40 lowercase hex digits.
 */
public class AeSimpleSHA1 {
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // Masking with 0xff stops a negative byte from printing as a sign-extended value, so
            // each byte gives exactly two digits.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
