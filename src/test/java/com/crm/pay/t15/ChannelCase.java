package com.crm.pay.t15;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.JobTest;

import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.codec.digest.HmacUtils;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/** Set-up and notice helpers shared by the issue-15 channel tests. */
public abstract class ChannelCase extends JobTest {
    protected static final String GW = "http://127.0.0.1:8091/";

    /** a USD deposit channel with its property, and the bank row its bank code names */
    protected void open(String code, String bankCode, Object property) throws Exception {
        channel(code, "USD", "USD", property);
        jdbc.update("INSERT INTO sys_channel_bank (code, channel_code, currency, valid, add_time) VALUES (?, ?, 'USD', 1, NOW())", bankCode, code);
        jdbc.update("INSERT INTO finance_rate (type, currency, transform_currency, rate, add_time) SELECT 0, 'USD', 'CNY', 7, NOW() FROM DUAL "
                + "WHERE NOT EXISTS (SELECT 1 FROM finance_rate WHERE type = 0 AND currency = 'USD' AND transform_currency = 'CNY')");
    }

    /** the customer's deposit through the pay route: answers PayDto.result, checks the row it wrote */
    protected String deposit(String url, String token, int type) throws Exception {
        JSONObject r = call(url, "{}", token);
        assertEquals(r.toJSONString(), 200, r.getIntValue("code"));
        assertEquals(type, r.getJSONObject("data").getIntValue("type"));
        return r.getJSONObject("data").getString("result");
    }

    protected Map<String, Object> row(long login) {
        return jdbc.queryForMap("SELECT * FROM finance_deposit WHERE login = ? ORDER BY id DESC LIMIT 1", login);
    }

    protected int status(String serial) {
        return jdbc.queryForObject("SELECT callback_status FROM finance_deposit WHERE serial = ?", Integer.class, serial);
    }

    protected String send(MockHttpServletRequestBuilder request) throws Exception {
        MockHttpServletResponse response = mvc.perform(request).andReturn().getResponse();
        return response.getContentAsString() + (response.getRedirectedUrl() == null ? "" : " redirect:" + response.getRedirectedUrl());
    }

    protected String form(String url, Map<String, String> fields) throws Exception {
        MockHttpServletRequestBuilder request = post(url).contentType(MediaType.APPLICATION_FORM_URLENCODED);
        fields.forEach((k, v) -> request.param(k, v));
        return send(request);
    }

    protected String json(String url, Object body, String... headers) throws Exception {
        MockHttpServletRequestBuilder request = post(url).contentType(MediaType.APPLICATION_JSON)
                .content(body instanceof String ? (String) body : JSON.toJSONString(body));
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        return send(request);
    }

    /** pickup and error send the customer back to the site */
    protected void redirects(String base) throws Exception {
        for (String path : new String[]{"/pickup", "/error"}) {
            assertTrue(send(get(base + path)).endsWith(" redirect:http://localhost:8080/payment.html"));
        }
    }

    /** the fields of a URL's query */
    protected static Map<String, String> query(String url) throws Exception {
        Map<String, String> map = new TreeMap<>();
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(kv[0], java.net.URLDecoder.decode(kv[1], "UTF-8"));
        }
        return map;
    }

    protected static String sorted(Map<String, ?> fields) {
        return new TreeMap<>(fields).entrySet().stream().filter(e -> e.getValue() != null && !e.getValue().toString().isEmpty())
                .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
    }

    protected static String md5Key(Map<String, ?> fields, String key) {
        return DigestUtils.md5Hex(sorted(fields) + "&key=" + key).toUpperCase();
    }

    /** a copy of the fields with sign = md5Key of them */
    protected static Map<String, String> signed(Map<String, String> fields, String key) {
        Map<String, String> copy = new TreeMap<>(fields);
        copy.put("sign", md5Key(fields, key));
        return copy;
    }

    protected static String hmac(String data, String key) {
        return HmacUtils.hmacSha256Hex(key, data);
    }

    protected static Map<String, String> fields(String... pairs) {
        Map<String, String> map = new TreeMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    protected static void contains(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text + " lacks " + part, text.contains(part));
        }
    }
}
