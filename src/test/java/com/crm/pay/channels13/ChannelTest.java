package com.crm.pay.channels13;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.JobTest;
import com.crm.rely.backend.util.HttpUtil;

import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.Before;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/** Helpers for the issue-13 channel tests: the gateway stand-in, deposit rows, raw routes. */
public abstract class ChannelTest extends JobTest {
    protected static final String GW = "http://127.0.0.1:8091/";

    /** the USD-CNY deposit rate the deposits read (written by the rate job elsewhere) */
    @Before
    public void rate() {
        jdbc.update("INSERT INTO finance_rate (type, currency, transform_currency, rate, add_time) SELECT 0, 'USD', 'CNY', 7, NOW() FROM DUAL"
                + " WHERE NOT EXISTS (SELECT 1 FROM finance_rate WHERE type = 0 AND currency = 'USD' AND transform_currency = 'CNY')");
    }

    /** a deposit channel with its banks (the bank code defaults to the channel code) in the channel's transform currency */
    protected void open(String code, String currency, String transform, Object property, String... banks) throws Exception {
        channel(code, currency, transform, property);
        for (String bank : banks.length == 0 ? new String[]{code} : banks) {
            jdbc.update("INSERT INTO sys_channel_bank (code, channel_code, name, en_name, currency, valid, sub_index, add_time) VALUES (?, ?, ?, ?, ?, 1, 1, NOW())",
                    bank, code, bank, bank, transform);
        }
    }

    /** a payout channel: the sys_remit_channel row and its withdraw property on a remittance channel row of the same code */
    protected void remit(String code, Object property) throws Exception {
        jdbc.update("INSERT INTO sys_remit_channel (code, name, en_name, currency, transform_currency, withdraw_url, type, valid, bank_valid, sub_index, add_time)"
                + " VALUES (?, ?, ?, 'USD', 'CNY', ?, '1', 1, 0, 1, NOW())", code, code, code, "/" + code.toLowerCase());
        channel(code, "USD", "CNY", property);
    }

    /** a withdrawal the back office passed and that waits for its channel submission (as the withdraw job leaves it) */
    protected long withdrawal(String serial, long customId, long login, String bankCode, String address, int amount) {
        jdbc.update("INSERT INTO finance_withdraw (serial, custom_id, c_id, login, name, amount, currency, withdraw_amount, transform_amount,"
                + " transform_currency, bank_code, bank_name, bank_branch_name, bank_card_num, address, status, withdraw_status, submit_status,"
                + " callback_status, operation_type, add_time) VALUES (?, ?, ?, ?, 'Ann Lee', ?, 'USD', ?, ?, 'CNY', ?, 'Test Bank', 'Main',"
                + " '6222000013', ?, 1, 2, 0, 0, 1, NOW())", serial, customId, 100000 + customId, login, amount, amount, amount, bankCode, address);
        return jdbc.queryForObject("SELECT id FROM finance_withdraw WHERE serial = ?", Long.class, serial);
    }

    protected Map<String, Object> withdrawal(String serial) {
        return jdbc.queryForMap("SELECT * FROM finance_withdraw WHERE serial = ?", serial);
    }

    /** waits (10 s at most) for a queued job to move the withdrawal's callback status */
    protected Object settled(String serial) throws Exception {
        for (int i = 0; i < 100 && Integer.valueOf(0).equals(withdrawal(serial).get("callback_status")); i++) {
            Thread.sleep(100);
        }
        return withdrawal(serial).get("callback_status");
    }

    protected JSONObject gateway(String path, Object body) throws Exception {
        return JSON.parseObject(HttpUtil.post(GW + path, body == null ? "{}" : JSON.toJSONString(body)).body());
    }

    /** the customer's latest deposit on login */
    protected Map<String, Object> deposit(long login) {
        return jdbc.queryForMap("SELECT * FROM finance_deposit WHERE login = ? ORDER BY id DESC LIMIT 1", login);
    }

    protected Object status(String serial) {
        return jdbc.queryForObject("SELECT callback_status FROM finance_deposit WHERE serial = ?", Integer.class, serial);
    }

    protected MockHttpServletResponse send(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request).andReturn().getResponse();
    }

    /** a form post (request parameters) to a callback route */
    protected MockHttpServletResponse posted(String url, Map<String, String> params) throws Exception {
        MockHttpServletRequestBuilder request = post(url);
        params.forEach((k, v) -> request.param(k, v));
        return send(request);
    }

    protected String form(String url, Map<String, String> params) throws Exception {
        return posted(url, params).getContentAsString();
    }

    protected static TreeMap<String, String> strings(String... pairs) {
        TreeMap<String, String> m = new TreeMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put(pairs[i], pairs[i + 1]);
        }
        return m;
    }

    /** k=v&... in key order */
    protected static String joined(Map<String, String> m) {
        return new TreeMap<>(m).entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
    }

    protected String json(String url, Object body) throws Exception {
        return send(post(url).contentType("application/json").content(body instanceof String ? (String) body : JSON.toJSONString(body)))
                .getContentAsString();
    }

    /** the serial's form or URL as /finance/deposit/get serves it */
    protected String served(String serial, String token) throws Exception {
        return send(get("/finance/deposit/get").param("Access-Token", token).param("serial", serial)).getContentAsString();
    }

    protected void redirects(String... urls) throws Exception {
        for (String url : urls) {
            assertEquals(url, "http://localhost:8080/payment.html", send(get(url)).getRedirectedUrl());
        }
    }
}
