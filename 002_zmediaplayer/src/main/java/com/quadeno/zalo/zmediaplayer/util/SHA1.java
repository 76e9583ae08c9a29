/*
 * Turns any text into a fixed 40-character hex string through SHA-1.
 */
package com.quadeno.zalo.zmediaplayer.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {

    /**
     * @return the SHA-1 of the text's UTF-8 bytes, in lower-case hex.
     */
    public static String getHash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns a negative byte into 0 to 255, so %02x prints exactly two digits,
                // e.g. -1 as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide SHA-1, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
