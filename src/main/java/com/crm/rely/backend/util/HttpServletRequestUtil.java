package com.crm.rely.backend.util;

import com.crm.rely.backend.exception.LoginException;
import com.crm.rely.backend.service.RedisService;
import com.google.common.base.Strings;

public class HttpServletRequestUtil {

    /**
     * The session stored in Redis under the token; null when there is none, unless required.
     */
    public static <T> T getLoginInfo(Class<T> clazz, String token, RedisService redisService, boolean required)
            throws LoginException {
        T info = Strings.isNullOrEmpty(token) ? null : redisService.getEntity(token, clazz);
        if (info == null && required) {
            throw new LoginException("invalid");
        }
        return info;
    }
}
