package com.crm.rely.backend.util;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class AESJsUtil {
    /**
     * AES-256-CBC with a passphrase as CryptoJS.AES.encrypt(text, key) does it (OpenSSL format:
     * Base64 of "Salted__", an 8-byte salt and the cipher text; key and IV from MD5
     * EVP_BytesToKey), so the page opens it with CryptoJS.AES.decrypt(s, key).
     */
    public static String encrypt(String text, String key) throws GeneralSecurityException {
        byte[] salt = new byte[8];
        new SecureRandom().nextBytes(salt);
        byte[] keyIv = new byte[48];
        byte[] block = new byte[0];
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        for (int n = 0; n < keyIv.length; n += 16) {
            md5.update(block);
            md5.update(key.getBytes(StandardCharsets.UTF_8));
            block = md5.digest(salt);
            System.arraycopy(block, 0, keyIv, n, 16);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyIv, 0, 32, "AES"), new IvParameterSpec(keyIv, 32, 16));
        byte[] head = ArrayUtils.addAll("Salted__".getBytes(StandardCharsets.US_ASCII), salt);
        return Base64.encodeBase64String(ArrayUtils.addAll(head, cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))));
    }
}
