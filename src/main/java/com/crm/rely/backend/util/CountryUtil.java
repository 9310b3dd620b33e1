package com.crm.rely.backend.util;

public class CountryUtil {
    /**
     * Whether the customer's country code is China's.
     */
    public static boolean isCN(String country) {
        return "CN".equalsIgnoreCase(country);
    }
}
