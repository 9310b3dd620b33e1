package com.crm.rely.backend.util;

import java.util.UUID;

public class UUIDUtil {
    /**
     * A random UUID without dashes.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
