package com.crm.rely.backend.util;

import java.security.SecureRandom;

public class GetRandom {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Serial number: the prefix, the epoch milliseconds and three random digits.
     */
    public static String getOrderNo(String prefix) {
        return prefix + System.currentTimeMillis() + getRandom(3);
    }

    /**
     * length random decimal digits.
     */
    public static String getRandom(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
