/*
 * Converts between byte arrays and lower-case hex strings.
 */
package com.crm.rely.backend.util;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class HexUtil {
    public static byte[] decode(String hex) {
        try {
            return Hex.decodeHex(hex.toCharArray());
        } catch (DecoderException e) {
            // Odd-length or non-hex input surfaces as an unchecked IllegalArgumentException
            // instead of DecoderException.
            throw new IllegalArgumentException(e);
        }
    }

    public static String bytes2Hex(byte[] bytes) {
        return Hex.encodeHexString(bytes);
    }
}
