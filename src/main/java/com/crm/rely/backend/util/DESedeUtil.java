/*
 * Triple DES string helpers; both directions derive the cipher key the same way, so decryption
 * needs the same key string.
 */
package com.crm.rely.backend.util;

import org.apache.commons.codec.binary.Hex;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Triple DES (ECB, PKCS5) under the key's first 24 UTF-8 bytes (zero padded), as hex.
 */
public class DESedeUtil {
    public static String encrypt(String text, String key) throws Exception {
        return Hex.encodeHexString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String hex, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Hex.decodeHex(hex.toCharArray())), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        // A 16-byte key gets eight zero bytes appended; bytes past 24 are dropped, so longer keys
        // sharing their first 24 bytes act alike.
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 24), "DESede"));
        return cipher;
    }
}
