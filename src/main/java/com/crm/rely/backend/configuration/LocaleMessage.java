/*
 * Resolves message keys through Spring's MessageSource, in the locale named by the current
 * request's Language header.
 */
package com.crm.rely.backend.configuration;

import com.google.common.base.Strings;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import java.util.Locale;

/**
 * Text of a message key in the language of the request's Language header; unknown keys come back
 * as the default.
 */
@Component
public class LocaleMessage {

    @Autowired
    private MessageSource messageSource;

    public String getMessage(String key) {
        // The key is its own default, so an unknown key comes back unchanged.
        return getMessage(key, key);
    }

    public String getMessage(String key, String defaultMessage) {
        // English is used when no request is bound to the thread or when the header is empty.
        Locale locale = Locale.ENGLISH;
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (attributes != null && !Strings.isNullOrEmpty(attributes.getRequest().getHeader("Language"))) {
            // Underscores become hyphens, so a value such as zh_CN parses as the language tag
            // zh-CN.
            locale = Locale.forLanguageTag(attributes.getRequest().getHeader("Language").replace('_', '-'));
        }
        return messageSource.getMessage(key, null, defaultMessage, locale);
    }
}
