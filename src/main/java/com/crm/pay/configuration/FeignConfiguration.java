/*
 * Adds the caller's access token, its language and a fresh per-call token to every outgoing Feign
 * request, then stores the per-call token in Redis. When the current thread has a servlet request,
 * its Access-Token and Language headers are passed on. Otherwise, or when that token is empty, the
 * generated token also serves as the access token. The Redis entry maps the per-call token to
 * whichever access token was sent.
 */
package com.crm.pay.configuration;

import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.RedisService;
import com.crm.rely.backend.util.UUIDUtil;
import com.google.common.base.Strings;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Configuration
public class FeignConfiguration implements RequestInterceptor {

    @Autowired
    private RedisService redisService;

    @Override
    public void apply(RequestTemplate requestTemplate) {

        ServletRequestAttributes attributes =
                (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();

        // Both values stay null outside a servlet request, for example on a scheduler thread, so
        // the Language header is sent with a null value.
        String token = null, language = null;
        if (null != attributes) {
            HttpServletRequest request = attributes.getRequest();

            token = request.getHeader("Access-Token");
            language = request.getHeader("Language");
        }

        String feignToken = UUIDUtil.getUUID();
        if (Strings.isNullOrEmpty(token)) {
            token = feignToken;
        }
        requestTemplate.header("Access-Token", new String[]{token});
        requestTemplate.header("Feign-Token", new String[]{feignToken});
        requestTemplate.header("Language", new String[]{language});

        try {
            // The key is the new per-call token and the value is the forwarded access token, so
            // each Redis entry is unique per call.
            redisService.saveObject(feignToken, token, 300000L);
        } catch (ServiceException e) {
            // apply cannot throw checked exceptions, so the Redis failure is rethrown unchecked,
            // which aborts the outgoing call.
            throw new IllegalStateException("Could not store feign token", e);
        }
    }
}
