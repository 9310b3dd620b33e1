/*
 * Wraps only requests whose path ends in /alpha/callback, so body bytes read further down the
 * chain stay available afterwards.
 */
package com.crm.pay.configuration;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.util.ContentCachingRequestWrapper;

/**
 * Keeps the body of an Alpha notice as it was sent: its signature covers those bytes.
 */
@Component
public class AlphaCallbackBodyFilter extends OncePerRequestFilter {

    @Override
    protected boolean shouldNotFilter(HttpServletRequest request) {
        // getRequestURI leaves out the query string, so a query on the URL does not stop the
        // match.
        return !request.getRequestURI().endsWith("/alpha/callback");
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
        // The wrapper caches bytes only as they are read, so its cache stays empty until
        // downstream code consumes the stream.
        chain.doFilter(new ContentCachingRequestWrapper(request), response);
    }
}
