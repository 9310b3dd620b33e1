package com.crm.pay.t17;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.JobTest;
import com.crm.rely.backend.util.HttpUtil;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/** Helpers of the issue-17 channel tests: customer 1700+n with login 17000+n, channels, notices, payouts. */
public abstract class ChannelCase extends JobTest {
    protected static final String GW = "http://127.0.0.1:8091/";
    private static final Map<Integer, String> TOKENS = new HashMap<>();

    protected String token(int n) {
        return TOKENS.computeIfAbsent(n, k -> customer(1700 + k, 17000 + k));
    }

    /** a USD deposit channel with the bank row of its bank code paying in currency (USD-CNY rate 7) */
    protected void open(String code, String bank, String currency, Object property) throws Exception {
        channel(code, "USD", currency, property);
        jdbc.update("INSERT INTO sys_channel_bank (code, channel_code, name, en_name, currency, valid, add_time) VALUES (?, ?, ?, ?, ?, 1, NOW())",
                bank, code, bank, bank, currency);
        jdbc.update("INSERT INTO finance_rate (type, currency, transform_currency, rate, add_time) SELECT 0, 'USD', 'CNY', 7, NOW() FROM DUAL "
                + "WHERE NOT EXISTS (SELECT 1 FROM finance_rate WHERE type = 0 AND currency = 'USD' AND transform_currency = 'CNY')");
    }

    /** the customer's deposit through the pay route: checks the PayDto type and answers its result */
    protected String pay(String url, String token, int type) throws Exception {
        JSONObject r = call(url, "{}", token);
        assertEquals(r.toJSONString(), 200, r.getIntValue("code"));
        assertEquals(type, r.getJSONObject("data").getIntValue("type"));
        return r.getJSONObject("data").getString("result");
    }

    protected Map<String, Object> deposit(long login) {
        return jdbc.queryForMap("SELECT * FROM finance_deposit WHERE login = ?", login);
    }

    protected int status(long login) {
        return ((Number) deposit(login).get("callback_status")).intValue();
    }

    /** the order number serial_login a channel sends */
    protected String order(long login) {
        return deposit(login).get("serial") + "_" + login;
    }

    protected MockHttpServletResponse send(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request).andReturn().getResponse();
    }

    protected MockHttpServletResponse form(String url, Map<String, ?> params) throws Exception {
        MockHttpServletRequestBuilder request = post(url).contentType(MediaType.APPLICATION_FORM_URLENCODED);
        params.forEach((k, v) -> request.param(k, String.valueOf(v)));
        return send(request);
    }

    protected MockHttpServletResponse json(String url, Object body) throws Exception {
        return send(post(url).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body)));
    }

    protected static void refused(MockHttpServletResponse response) throws Exception {
        assertEquals(response.getContentAsString(), 500, JSON.parseObject(response.getContentAsString()).getIntValue("code"));
    }

    protected static void redirected(MockHttpServletResponse response) {
        assertEquals("http://localhost:8080/payment.html", response.getRedirectedUrl());
    }

    /** pickup and error send the customer back to the site */
    protected void redirects(String base) throws Exception {
        redirected(send(get(base + "/pickup")));
        redirected(send(get(base + "/error")));
    }

    /** the gateway stand-in's answer to a POST of the job */
    protected static JSONObject gateway(String path, Object body) throws Exception {
        return JSON.parseObject(HttpUtil.post(GW + path, JSON.toJSONString(body)).body());
    }

    /** an RSA key pair: {private PKCS#8, public X.509}, Base64 */
    protected static String[] rsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        return new String[]{Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()),
                Base64.getEncoder().encodeToString(pair.getPublic().getEncoded())};
    }

    /** a payout channel: its sys_remit_channel row and its property on the remittance row of the same code */
    protected void remit(String code, Object property) throws Exception {
        jdbc.update("INSERT INTO sys_remit_channel (code, name, en_name, currency, transform_currency, withdraw_url, valid, bank_valid, add_time) VALUES (?, ?, ?, 'USD', 'USD', ?, 1, 0, NOW())",
                code, code, code, "/withdraw/" + code);
        channel(code, "USD", "USD", property);
    }

    /** customer n's withdrawal to card, approved by the manager and waiting for its channel; answers its id */
    protected long withdrawal(int n, String card) {
        token(n);
        jdbc.update("INSERT INTO finance_withdraw (serial, custom_id, c_id, name, login, login_type, platform, amount, currency, withdraw_amount, transform_amount, transform_currency, "
                + "bank_name, bank_card_num, bank_uname, custom_bank_code, status, withdraw_status, callback_status, submit_status, operation_type, add_time, modify_time) "
                + "VALUES (?, ?, ?, 'Ann Lee', ?, 1, 'MT5', 100, 'USD', 100, 100, 'USD', 'Stub Bank', ?, 'Ann Lee', 'SB', 1, 2, 0, 0, 0, NOW(), NOW())",
                "W" + (17000 + n), 1700 + n, 101700 + n, 17000 + n, card);
        return jdbc.queryForObject("SELECT id FROM finance_withdraw WHERE serial = ?", Long.class, "W" + (17000 + n));
    }

    protected Map<String, Object> withdraw(int n) {
        return jdbc.queryForMap("SELECT * FROM finance_withdraw WHERE login = ?", 17000 + n);
    }

    protected static int status(Map<String, Object> row) {
        return ((Number) row.get("callback_status")).intValue();
    }
}
