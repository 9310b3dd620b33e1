package com.crm.pay.t14;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.JobTest;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.util.HtmlUtils;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/** Helpers of the issue-14 channel tests: customer 1400+n with login 14000+n, channels, notices, payouts. */
public abstract class ChannelCase extends JobTest {
    protected static final String GW = "http://127.0.0.1:8091/";
    private static final Map<Integer, String> TOKENS = new HashMap<>();

    protected String token(int n) {
        return TOKENS.computeIfAbsent(n, k -> customer(1400 + k, 14000 + k));
    }

    /** a USD deposit channel whose bank code pays in currency */
    protected void open(String code, String bank, String currency, Object property) throws Exception {
        channel(code, "USD", currency, property);
        jdbc.update("INSERT INTO sys_channel_bank (code, channel_code, name, en_name, currency, valid, add_time) VALUES (?, ?, ?, ?, ?, 1, NOW())",
                bank, code, bank, bank, currency);
        jdbc.update("INSERT INTO finance_rate (type, currency, transform_currency, rate, add_time) SELECT 0, 'USD', 'CNY', 7, NOW() FROM DUAL "
                + "WHERE NOT EXISTS (SELECT 1 FROM finance_rate WHERE type = 0 AND currency = 'USD' AND transform_currency = 'CNY')");
    }

    /** customer n's deposit through the pay route: checks the PayDto type and answers its result */
    protected String pay(String url, int n, int type) throws Exception {
        JSONObject r = call(url, "{}", token(n));
        assertEquals(r.toJSONString(), 200, r.getIntValue("code"));
        assertEquals(type, r.getJSONObject("data").getIntValue("type"));
        return r.getJSONObject("data").getString("result");
    }

    protected Map<String, Object> deposit(int n) {
        return jdbc.queryForMap("SELECT * FROM finance_deposit WHERE login = ?", 14000 + n);
    }

    protected int status(int n) {
        return ((Number) deposit(n).get("callback_status")).intValue();
    }

    protected String order(int n) {
        return deposit(n).get("serial") + "_" + (14000 + n);
    }

    /** the form or URL /finance/deposit/get serves for customer n's serial */
    protected String served(int n) throws Exception {
        return send(get("/finance/deposit/get").param("Access-Token", token(n)).param("serial", (String) deposit(n).get("serial"))).getContentAsString();
    }

    /** the hidden fields of a served form */
    protected static Map<String, String> inputs(String form) {
        Map<String, String> map = new TreeMap<>();
        Matcher m = Pattern.compile("name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(form);
        while (m.find()) {
            map.put(m.group(1), HtmlUtils.htmlUnescape(m.group(2)));
        }
        return map;
    }

    protected MockHttpServletResponse send(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request).andReturn().getResponse();
    }

    protected MockHttpServletResponse form(String url, Map<String, String> params) throws Exception {
        MockHttpServletRequestBuilder request = post(url).contentType(MediaType.APPLICATION_FORM_URLENCODED);
        params.forEach(request::param);
        return send(request);
    }

    protected MockHttpServletResponse json(String url, Object body, String... headers) throws Exception {
        MockHttpServletRequestBuilder request = post(url).contentType(MediaType.APPLICATION_JSON)
                .content(body instanceof String ? (String) body : JSON.toJSONString(body));
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        return send(request);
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

    protected static TreeMap<String, String> fields(String... pairs) {
        TreeMap<String, String> map = new TreeMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** a payout channel: its sys_remit_channel row and its property on the remittance row of the same code */
    protected void remit(String code, Object property) throws Exception {
        jdbc.update("INSERT INTO sys_remit_channel (code, name, en_name, currency, transform_currency, withdraw_url, valid, bank_valid, add_time) VALUES (?, ?, ?, 'USD', 'USD', ?, 1, 0, NOW())",
                code, code, code, "/withdraw/" + code);
        channel(code, "USD", "USD", property);
    }

    /** customer n's withdrawal approved by the manager and waiting for its channel; answers its id */
    protected long withdrawal(int n) {
        token(n);
        jdbc.update("INSERT INTO finance_withdraw (serial, custom_id, c_id, name, login, login_type, platform, amount, currency, withdraw_amount, transform_amount, transform_currency, "
                + "bank_name, bank_card_num, bank_uname, custom_bank_code, status, withdraw_status, callback_status, submit_status, operation_type, add_time, modify_time) "
                + "VALUES (?, ?, ?, 'Ann Lee', ?, 1, 'MT5', 100, 'USD', 100, 100, 'USD', 'Stub Bank', '6222000014', 'Ann Lee', 'SB', 1, 2, 0, 0, 0, NOW(), NOW())",
                "W" + (14000 + n), 1400 + n, 101400 + n, 14000 + n);
        return jdbc.queryForObject("SELECT id FROM finance_withdraw WHERE serial = ?", Long.class, "W" + (14000 + n));
    }

    /** agent n's withdrawal approved by the manager and waiting for its channel; answers its id */
    protected long agentWithdrawal(int n) {
        jdbc.update("INSERT INTO finance_agent_withdraw (serial, agent_id, c_id, name, amount, currency, withdraw_amount, transform_amount, transform_currency, "
                + "bank_name, bank_card_num, bank_uname, bank_code, status, withdraw_status, callback_status, submit_status, add_time) "
                + "VALUES (?, ?, ?, 'Ann Lee', 60, 'USD', 60, 60, 'USD', 'Stub Bank', '6222000015', 'Ann Lee', 'SB', 1, 2, 0, 0, NOW())",
                "AW" + (14000 + n), 14000 + n, 101400 + n);
        return jdbc.queryForObject("SELECT id FROM finance_agent_withdraw WHERE serial = ?", Long.class, "AW" + (14000 + n));
    }

    protected Map<String, Object> withdraw(String table, String serial) {
        return jdbc.queryForMap("SELECT * FROM " + table + " WHERE serial = ?", serial);
    }
}
