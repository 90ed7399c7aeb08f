/*
 * Hashes text with MD5, rethrowing any failure unchecked.
 */
package com.welbevo.smart.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class DigestUtils {

    /** MD5 of the UTF-8 text as 32 upper-case hex digits. */
    public static String md5Upper(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 reads the bytes as non-negative; %032X restores dropped leading zeros,
            // keeping 32 digits.
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
