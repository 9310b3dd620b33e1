/*
 * The public helpers fix the algorithm to SHA1withRSA or SHA256withRSA and hand off to two
 * package-private workers, sign and verify, which RSAUtil also calls. Each call decodes the key
 * text again and creates a fresh Signature, so no state is shared between calls. Signing turns any
 * security failure into an unchecked exception. Verifying reports such failures as false, so
 * callers cannot tell a bad key from a bad signature.
 */
package com.crm.rely.backend.util;

import org.apache.commons.codec.binary.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA signatures of UTF-8 text, Base64; keys are Base64 PKCS#8 (private) and X.509 (public).
 */
public class SignUtil {
    public static String signSHA1withRSA(String priKey, String content) {
        return sign("SHA1withRSA", priKey, content);
    }

    public static String signSHA256withRSA(String priKey, String content) {
        return sign("SHA256withRSA", priKey, content);
    }

    public static boolean verifySignSHA1withRSA(String pubKey, String content, String sign) {
        return verify("SHA1withRSA", pubKey, content, sign);
    }

    public static boolean verifySignSHA256withRSA(String pubKey, String content, String sign) {
        return verify("SHA256withRSA", pubKey, content, sign);
    }

    static String sign(String algorithm, String priKey, String content) {
        try {
            Signature signature = Signature.getInstance(algorithm);
            // The private key is Base64-decoded and parsed as PKCS#8. A malformed key raises
            // InvalidKeySpecException, which the catch below wraps in IllegalArgumentException.
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decodeBase64(priKey))));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeBase64String(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * False also when the key or the signature cannot be read.
     */
    static boolean verify(String algorithm, String pubKey, String content, String sign) {
        try {
            Signature signature = Signature.getInstance(algorithm);
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decodeBase64(pubKey))));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            // The signature text is Base64-decoded before the check. The content must reach this
            // method as the same UTF-8 text that was signed, or the answer is false.
            return signature.verify(Base64.decodeBase64(sign));
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
