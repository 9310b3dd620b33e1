/*
 * Builds an HTML page that posts a map of parameters to a URL as hidden fields, then submits
 * itself by script as soon as the browser loads it.
 */
package com.crm.rely.backend.util;

import org.springframework.web.util.HtmlUtils;

import java.util.Map;

public class PayFormUtil {
    /**
     * An HTML form posting the params as hidden fields to url, submitted on load.
     */
    public static String getForm(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder("<form id=\"payForm\" method=\"post\" action=\"")
                .append(HtmlUtils.htmlEscape(url)).append("\">");
        // Each name and value is escaped. A null value becomes an empty value attribute, and the
        // fields follow the map's own iteration order.
        params.forEach((k, v) -> sb.append("<input type=\"hidden\" name=\"").append(HtmlUtils.htmlEscape(k))
                .append("\" value=\"").append(v == null ? "" : HtmlUtils.htmlEscape(v)).append("\"/>"));
        return sb.append("</form><script>document.getElementById('payForm').submit();</script>").toString();
    }
}
