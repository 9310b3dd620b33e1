/*
 * Finds the client address of an HTTP request, trying the X-Forwarded-For header, then X-Real-IP,
 * then the socket's remote address.
 */
package com.crm.rely.backend.util;

import com.google.common.base.Strings;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import javax.servlet.http.HttpServletRequest;

public class GetIpAndMac {

    /** the client address a proxy passed on, or null */
    public static String getClientIp(HttpServletRequest request) {
        String ip = request.getHeader("X-Forwarded-For");
        if (Strings.isNullOrEmpty(ip)) {
            ip = request.getHeader("X-Real-IP");
        }
        // A forwarded list keeps only its leftmost entry, trimmed.
        return Strings.isNullOrEmpty(ip) ? null : ip.split(",")[0].trim();
    }

    public static String getIp(HttpServletRequest request) {
        String ip = getClientIp(request);
        return ip != null ? ip : request.getRemoteAddr();
    }

    /** client address of the current request */
    public static String getIp() {
        // Needs a request bound to the current thread; outside one, Spring's
        // currentRequestAttributes throws IllegalStateException.
        return getIp(((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest());
    }
}
