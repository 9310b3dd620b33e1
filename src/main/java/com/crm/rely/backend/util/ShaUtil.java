/*
 * Two digests use a fixed algorithm; the generic pair works together, with SHAByte digesting the
 * UTF-8 bytes under a named algorithm and sha hex-encoding that result.
 */
package com.crm.rely.backend.util;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * Lower-case hex digests of UTF-8 text.
 */
public class ShaUtil {
    public static String sha1(String text) {
        return DigestUtils.sha1Hex(text);
    }

    public static String sha512(String text) {
        return DigestUtils.sha512Hex(text);
    }

    public static String sha(String algorithm, String text) {
        return Hex.encodeHexString(SHAByte(algorithm, text));
    }

    public static byte[] SHAByte(String algorithm, String text) {
        // DigestUtils.getDigest wraps an unknown algorithm name in an IllegalArgumentException.
        return DigestUtils.getDigest(algorithm).digest(StringUtils.getBytesUtf8(text));
    }
}
