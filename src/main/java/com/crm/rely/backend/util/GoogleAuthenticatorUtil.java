package com.crm.rely.backend.util;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.codec.digest.HmacUtils;

import java.nio.ByteBuffer;

public class GoogleAuthenticatorUtil {
    /**
     * TOTP check (RFC 6238: HMAC-SHA1, 30-second steps, 6 digits) of a Base32 secret, allowing
     * one step of clock drift either way.
     */
    public static boolean verifyCode(String secret, long code) {
        if (secret == null) {
            return false;
        }
        byte[] key = new Base32().decode(secret.replace(" ", "").toUpperCase());
        long step = System.currentTimeMillis() / 30000;
        for (long t = step - 1; t <= step + 1; t++) {
            byte[] hash = HmacUtils.hmacSha1(key, ByteBuffer.allocate(8).putLong(t).array());
            int offset = hash[hash.length - 1] & 0xf;
            if ((ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff) % 1000000 == code) {
                return true;
            }
        }
        return false;
    }
}
