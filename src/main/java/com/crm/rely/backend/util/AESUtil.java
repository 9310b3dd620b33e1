package com.crm.rely.backend.util;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.ArrayUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

public class AESUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * AES-128/CBC of the UTF-8 text under the first 16 bytes of SHA-256(key); Base64 of a random
     * 16-byte IV followed by the cipher text.
     */
    public static String encrypt(String text, String key) {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        try {
            return Base64.encodeBase64String(ArrayUtils.addAll(iv,
                    cbc(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8))));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The inverse of encrypt; null when the text is no cipher text of the key.
     */
    public static String decrypt(String text, String key) {
        try {
            byte[] data = Base64.decodeBase64(text);
            return new String(cbc(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, 16))
                    .doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static Cipher cbc(int mode, String key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(DigestUtils.sha256(key), 16), "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    /**
     * Card charge data for Korapay: AES-256-GCM under the 32-character encryption key with a
     * random 16-byte IV, written as hex "iv:cipherText:authTag".
     */
    public static String encryptPayload(String data, String key) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new GCMParameterSpec(128, iv));
        byte[] out = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Hex.encodeHexString(iv) + ":" + Hex.encodeHexString(Arrays.copyOf(out, out.length - 16))
                + ":" + Hex.encodeHexString(Arrays.copyOfRange(out, out.length - 16, out.length));
    }
}
