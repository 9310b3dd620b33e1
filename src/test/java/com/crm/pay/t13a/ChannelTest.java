package com.crm.pay.t13a;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.JobTest;
import com.crm.rely.backend.util.HttpUtil;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;

import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/** Helpers of the issue-13 channel tests: customers 1300+n with login 13000+n, channels, notices. */
public abstract class ChannelTest extends JobTest {
    protected static final String GW = "http://127.0.0.1:8091/";

    protected String customer(int n) {
        return customer(1300 + n, 13000 + n);
    }

    /** a USD deposit channel whose bank code pays in currency */
    protected void payChannel(String code, String bank, String currency, Object property) throws Exception {
        channel(code, "USD", currency, property);
        jdbc.update("INSERT INTO sys_channel_bank (code, channel_code, name, en_name, currency, valid, rate, add_time) VALUES (?, ?, ?, ?, ?, 1, 1, NOW())",
                bank, code, bank, bank + "-coin", currency);
        jdbc.update("INSERT INTO finance_rate (type, currency, transform_currency, rate, add_time) SELECT 0, 'USD', 'CNY', 7, NOW() FROM DUAL "
                + "WHERE NOT EXISTS (SELECT 1 FROM finance_rate WHERE type = 0 AND currency = 'USD' AND transform_currency = 'CNY')");
    }

    /** a payout channel: its sys_remit_channel row and its property on the remittance row of the same code */
    protected void remit(String code, Object property) throws Exception {
        jdbc.update("INSERT INTO sys_remit_channel (code, name, en_name, currency, transform_currency, withdraw_url, valid, bank_valid, add_time) VALUES (?, ?, ?, 'USD', 'USD', ?, 1, 0, NOW())",
                code, code, code, "/withdraw/" + code);
        channel(code, "USD", "USD", property);
    }

    /** a customer's withdrawal approved by the manager and waiting for its channel; answers its id */
    protected long withdrawal(int n) {
        jdbc.update("INSERT INTO finance_withdraw (serial, custom_id, c_id, name, login, login_type, platform, amount, currency, withdraw_amount, transform_amount, transform_currency, "
                + "bank_name, bank_card_num, bank_uname, custom_bank_code, status, withdraw_status, callback_status, submit_status, operation_type, add_time, modify_time) "
                + "VALUES (?, ?, ?, 'Ann Lee', ?, 1, 'MT5', 100, 'USD', 100, 100, 'USD', 'Stub Bank', '6222000013', 'Ann Lee', 'SB', 1, 2, 0, 0, 0, NOW(), NOW())",
                "W" + (13000 + n), 1300 + n, 101300 + n, 13000 + n);
        return jdbc.queryForObject("SELECT id FROM finance_withdraw WHERE serial = ?", Long.class, "W" + (13000 + n));
    }

    /** the customer's deposit through the pay route: checks the answer and answers the URL it carries */
    protected String pay(String url, String token) throws Exception {
        JSONObject r = call(url, map(), token);
        assertEquals(r.toJSONString(), 200, r.getIntValue("code"));
        return r.getJSONObject("data").getString("result");
    }

    protected Map<String, Object> deposit(int n) {
        return jdbc.queryForMap("SELECT * FROM finance_deposit WHERE login = ?", 13000 + n);
    }

    /** the callback status of customer n's deposit */
    protected void status(int n, int callbackStatus) {
        assertEquals(callbackStatus, ((Number) deposit(n).get("callback_status")).intValue());
    }

    protected Map<String, Object> withdraw(int n) {
        return jdbc.queryForMap("SELECT * FROM finance_withdraw WHERE login = ?", 13000 + n);
    }

    /** order number serial_login the channel sends */
    protected String order(int n) {
        return deposit(n).get("serial") + "_" + (13000 + n);
    }

    protected MockHttpServletResponse form(String url, Map<String, ?> params) throws Exception {
        MockHttpServletRequestBuilder request = post(url).contentType(MediaType.APPLICATION_FORM_URLENCODED);
        params.forEach((k, v) -> request.param(k, String.valueOf(v)));
        return mvc.perform(request).andReturn().getResponse();
    }

    protected MockHttpServletResponse json(String url, Object body) throws Exception {
        return mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body))).andReturn().getResponse();
    }

    /** a notice refused with an error answer */
    protected static void refused(MockHttpServletResponse response) throws Exception {
        assertEquals(response.getContentAsString(), 500, JSON.parseObject(response.getContentAsString()).getIntValue("code"));
    }

    /** the gateway stand-in's order changes as the job says (status query of the channel) */
    protected static void gateway(String path) throws Exception {
        assertEquals(200, HttpUtil.post(GW + path, "{}").statusCode());
    }

    /** an RSA key pair: {private PKCS#8, public X.509}, Base64 */
    protected static String[] rsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        return new String[]{Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()),
                Base64.getEncoder().encodeToString(pair.getPublic().getEncoded())};
    }
}
