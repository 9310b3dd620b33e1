package com.crm.rely.backend.util;

import org.apache.commons.codec.digest.HmacUtils;

public class HAMCSHA256Util {
    /**
     * Lower-case hex HMAC-SHA256 of the UTF-8 data under the UTF-8 key; null without data or key.
     */
    public static String HMACSHA256(String data, String key) {
        return data == null || key == null ? null : HmacUtils.hmacSha256Hex(key, data);
    }

    public static String sha256_HMAC(String message, String secret) {
        return HMACSHA256(message, secret);
    }
}
