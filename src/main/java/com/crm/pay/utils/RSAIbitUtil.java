/*
 * Encrypts strings with an RSA public key and decrypts them with a private key, one block at a
 * time. Each entry point decodes its key and passes a block offset to doFinal, which derives the
 * block length from the key's modulus.
 */
package com.crm.pay.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Ibit RSA 加解密: Base64 的 X.509 公钥 / PKCS#8 私钥, RSA/ECB/PKCS1Padding 分段, 密文 Base64
 */
public class RSAIbitUtil {

    public static String encryptByPublicKey(String data, String publicKey) throws Exception {
        // The MIME decoder accepts line breaks in the key text.
        Key key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey)));
        // -11 leaves room for PKCS#1 padding: a 2048-bit key takes 245 bytes per block, so 600
        // bytes encrypt as 245, 245 and 110, giving three 256-byte blocks.
        return Base64.getEncoder().encodeToString(doFinal(Cipher.ENCRYPT_MODE, key, data.getBytes(StandardCharsets.UTF_8), -11));
    }

    public static String decryptByPrivateKey(String data, String privateKey) throws Exception {
        Key key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(privateKey)));
        // Offset 0 reads whole 256-byte blocks for a 2048-bit key, matching the encrypted output.
        return new String(doFinal(Cipher.DECRYPT_MODE, key, Base64.getMimeDecoder().decode(data), 0), StandardCharsets.UTF_8);
    }

    private static byte[] doFinal(int mode, Key key, byte[] data, int blockOffset) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        int block = ((RSAKey) key).getModulus().bitLength() / 8 + blockOffset;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += block) {
            out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
        }
        return out.toByteArray();
    }
}
