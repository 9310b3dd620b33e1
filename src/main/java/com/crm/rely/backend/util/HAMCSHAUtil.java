/*
 * Computes hex HMAC-SHA256 signatures; the String-secret overload converts the secret to UTF-8 and
 * delegates to the byte form.
 */
package com.crm.rely.backend.util;

import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.codec.digest.HmacUtils;

/**
 * Lower-case hex HMAC-SHA256 of UTF-8 text.
 */
public class HAMCSHAUtil {
    public static String sha256HMAC(String message, String secret) {
        return sha256HMAC(message, StringUtils.getBytesUtf8(secret));
    }

    public static String sha256HMAC(String message, byte[] secret) {
        // The message is always UTF-8 encoded before hashing.
        return HmacUtils.hmacSha256Hex(secret, StringUtils.getBytesUtf8(message));
    }
}
