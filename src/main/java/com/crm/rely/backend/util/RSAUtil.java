/*
 * Reorders the arguments for SignUtil's package-private workers, so the failure rules are
 * SignUtil's: signing throws, and verifying answers false.
 */
package com.crm.rely.backend.util;

/**
 * SHA1withRSA as in SignUtil, data first.
 */
public class RSAUtil {
    public static String signSHA1(String data, String priKey) {
        return SignUtil.sign("SHA1withRSA", priKey, data);
    }

    public static boolean verify(String data, String sign, String pubKey) {
        return SignUtil.verify("SHA1withRSA", pubKey, data, sign);
    }
}
