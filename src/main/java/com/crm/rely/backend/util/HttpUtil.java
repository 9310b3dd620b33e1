package com.crm.rely.backend.util;

import com.alibaba.fastjson.JSON;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

import java.io.IOException;
import java.util.Map;

/**
 * HTTP calls through jsoup. Any status and content type is returned, for callers to read
 * statusCode() and body().
 */
public class HttpUtil {
    public static Connection.Response get(String url) throws IOException {
        return get(url, null);
    }

    public static Connection.Response get(String url, Map<String, String> headers) throws IOException {
        return connect(url, headers, null).execute();
    }

    /**
     * GET with the params as query string.
     */
    public static Connection.Response getForm(String url, Map<String, String> params) throws IOException {
        return connect(url, null, null).data(params).execute();
    }

    /**
     * POST of the params as form fields.
     */
    public static Connection.Response post(String url, Map<String, String> params) throws IOException {
        return post(null, url, params);
    }

    public static Connection.Response post(Map<String, String> headers, String url, Map<String, String> params) throws IOException {
        return connect(url, headers, null).data(params).method(Connection.Method.POST).execute();
    }

    /**
     * POST of a JSON text.
     */
    public static Connection.Response post(String url, String json) throws IOException {
        return post(url, null, json);
    }

    /**
     * POST of a JSON body: a String as it is, anything else as its fastjson JSON. The content type
     * is JSON unless the headers name another.
     */
    public static Connection.Response post(String url, Map<String, String> headers, Object body) throws IOException {
        String json = body instanceof String ? (String) body : JSON.toJSONString(body);
        return connect(url, headers, "application/json;charset=UTF-8").requestBody(json).method(Connection.Method.POST).execute();
    }

    private static Connection connect(String url, Map<String, String> headers, String contentType) {
        Connection connection = Jsoup.connect(url).ignoreContentType(true).ignoreHttpErrors(true);
        if (contentType != null) {
            connection.header("Content-Type", contentType);
        }
        return headers == null ? connection : connection.headers(headers);
    }
}
