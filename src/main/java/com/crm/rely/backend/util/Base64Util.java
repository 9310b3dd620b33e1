/*
 * Encodes a string as Base64 of its UTF-8 bytes, using the commons-codec standard alphabet.
 */
package com.crm.rely.backend.util;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;

public class Base64Util {
    public static String toBase64String(String text) {
        return Base64.encodeBase64String(StringUtils.getBytesUtf8(text));
    }
}
