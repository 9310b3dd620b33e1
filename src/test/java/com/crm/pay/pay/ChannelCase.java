package com.crm.pay.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.JobTest;
import com.crm.rely.backend.util.HttpUtil;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.codec.digest.HmacUtils;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.util.HtmlUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * Helpers of the pay channel tests: customers with their logins, deposit and payout channels, the
 * pay routes, the gateway stand-in, notices and the rows they change.
 */
public abstract class ChannelCase extends JobTest {
    protected static final String GW = "http://127.0.0.1:8091/";
    private static final Map<Long, String> TOKENS = new HashMap<>();

    /** the customer of login NNxxx is NN00+xxx (login 14023: customer 1423) */
    private static long customerOf(long login) {
        return login / 1000 * 100 + login % 1000;
    }

    /** the login's customer, made once; answers its Access-Token */
    protected String token(long login) {
        return TOKENS.computeIfAbsent(login, l -> customer(customerOf(l), l));
    }

    /** a USD deposit channel whose bank code pays in currency */
    protected void open(String code, String bank, String currency, Object property) throws Exception {
        channel(code, "USD", currency, property);
        jdbc.update("INSERT INTO sys_channel_bank (code, channel_code, name, en_name, currency, valid, rate, sub_index, add_time) VALUES (?, ?, ?, ?, ?, 1, 1, 1, NOW())",
                bank, code, bank, bank, currency);
    }

    /** a payout channel: its sys_remit_channel row and its property on the remittance row of the same code */
    protected void remit(String code, Object property) throws Exception {
        jdbc.update("INSERT INTO sys_remit_channel (code, name, en_name, currency, transform_currency, withdraw_url, valid, bank_valid, add_time) VALUES (?, ?, ?, 'USD', 'USD', ?, 1, 0, NOW())",
                code, code, code, "/withdraw/" + code);
        channel(code, "USD", "USD", property);
    }

    /** the customer's deposit through the pay route: checks the PayDto type and answers its result */
    protected String pay(String url, String token, int type) throws Exception {
        JSONObject r = call(url, "{}", token);
        assertEquals(r.toJSONString(), 200, r.getIntValue("code"));
        assertEquals(type, r.getJSONObject("data").getIntValue("type"));
        return r.getJSONObject("data").getString("result");
    }

    /** the latest deposit on the login */
    protected Map<String, Object> deposit(long login) {
        return jdbc.queryForMap("SELECT * FROM finance_deposit WHERE login = ? ORDER BY id DESC LIMIT 1", login);
    }

    protected int status(long login) {
        return status(deposit(login));
    }

    protected int status(String serial) {
        return jdbc.queryForObject("SELECT callback_status FROM finance_deposit WHERE serial = ?", Integer.class, serial);
    }

    protected static int status(Map<String, Object> row) {
        return ((Number) row.get("callback_status")).intValue();
    }

    /** the order number serial_login a channel sends */
    protected String order(long login) {
        return deposit(login).get("serial") + "_" + login;
    }

    /** the form or URL /finance/deposit/get serves for the serial */
    protected String served(String serial, String token) throws Exception {
        return send(get("/finance/deposit/get").param("Access-Token", token).param("serial", serial)).getContentAsString();
    }

    protected String served(long login) throws Exception {
        return served((String) deposit(login).get("serial"), token(login));
    }

    /** the login's withdrawal to card, approved by the manager and waiting for its channel; answers its id */
    protected long withdrawal(long login, String card) {
        long customer = customerOf(login);
        token(login);
        jdbc.update("INSERT INTO finance_withdraw (serial, custom_id, c_id, name, login, login_type, platform, amount, currency, withdraw_amount, transform_amount, transform_currency, "
                + "bank_name, bank_card_num, bank_uname, custom_bank_code, status, withdraw_status, callback_status, submit_status, operation_type, add_time, modify_time) "
                + "VALUES (?, ?, ?, 'Ann Lee', ?, 1, 'MT5', 100, 'USD', 100, 100, 'USD', 'Stub Bank', ?, 'Ann Lee', 'SB', 1, 2, 0, 0, 0, NOW(), NOW())",
                "W" + login, customer, 100000 + customer, login, card);
        return jdbc.queryForObject("SELECT id FROM finance_withdraw WHERE serial = ?", Long.class, "W" + login);
    }

    /** a crypto withdrawal the back office passed and that waits for its channel submission */
    protected long withdrawal(String serial, long customId, long login, String bankCode, String address, int amount) {
        jdbc.update("INSERT INTO finance_withdraw (serial, custom_id, c_id, login, name, amount, currency, withdraw_amount, transform_amount,"
                + " transform_currency, bank_code, bank_name, bank_branch_name, bank_card_num, address, status, withdraw_status, submit_status,"
                + " callback_status, operation_type, add_time) VALUES (?, ?, ?, ?, 'Ann Lee', ?, 'USD', ?, ?, 'CNY', ?, 'Test Bank', 'Main',"
                + " '6222000013', ?, 1, 2, 0, 0, 1, NOW())", serial, customId, 100000 + customId, login, amount, amount, amount, bankCode, address);
        return jdbc.queryForObject("SELECT id FROM finance_withdraw WHERE serial = ?", Long.class, serial);
    }

    /** the agent's withdrawal approved by the manager and waiting for its channel; answers its id */
    protected long agentWithdrawal(long agent) {
        jdbc.update("INSERT INTO finance_agent_withdraw (serial, agent_id, c_id, name, amount, currency, withdraw_amount, transform_amount, transform_currency, "
                + "bank_name, bank_card_num, bank_uname, bank_code, status, withdraw_status, callback_status, submit_status, add_time) "
                + "VALUES (?, ?, ?, 'Ann Lee', 60, 'USD', 60, 60, 'USD', 'Stub Bank', '6222000015', 'Ann Lee', 'SB', 1, 2, 0, 0, NOW())",
                "AW" + agent, agent, 100000 + customerOf(agent));
        return jdbc.queryForObject("SELECT id FROM finance_agent_withdraw WHERE serial = ?", Long.class, "AW" + agent);
    }

    protected Map<String, Object> withdraw(long login) {
        return jdbc.queryForMap("SELECT * FROM finance_withdraw WHERE login = ?", login);
    }

    protected Map<String, Object> withdraw(String table, String serial) {
        return jdbc.queryForMap("SELECT * FROM " + table + " WHERE serial = ?", serial);
    }

    /** waits (10 s at most) for a queued job to move the withdrawal's callback status */
    protected Object settled(String serial) throws Exception {
        for (int i = 0; i < 100 && Integer.valueOf(0).equals(withdraw("finance_withdraw", serial).get("callback_status")); i++) {
            Thread.sleep(100);
        }
        return withdraw("finance_withdraw", serial).get("callback_status");
    }

    protected MockHttpServletResponse send(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request).andReturn().getResponse();
    }

    protected MockHttpServletResponse form(String url, Map<String, ?> params) throws Exception {
        MockHttpServletRequestBuilder request = post(url).contentType(MediaType.APPLICATION_FORM_URLENCODED);
        params.forEach((k, v) -> request.param(k, String.valueOf(v)));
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

    /** the answer's text, then " redirect:" and where it sends the caller, if it does */
    protected static String text(MockHttpServletResponse response) throws Exception {
        return response.getContentAsString() + (response.getRedirectedUrl() == null ? "" : " redirect:" + response.getRedirectedUrl());
    }

    /** a notice refused with an error answer */
    protected static void refused(MockHttpServletResponse response) throws Exception {
        assertEquals(response.getContentAsString(), 500, JSON.parseObject(response.getContentAsString()).getIntValue("code"));
    }

    protected static void redirected(MockHttpServletResponse response) throws Exception {
        assertEquals(response.getContentAsString(), "http://localhost:8080/payment.html", response.getRedirectedUrl());
    }

    /** each page (pickup, error) sends the customer back to the site */
    protected void redirects(String... urls) throws Exception {
        for (String url : urls) {
            redirected(send(get(url)));
        }
    }

    /** the gateway stand-in's answer to a POST of the job */
    protected static JSONObject gateway(String path, Object body) throws Exception {
        return JSON.parseObject(HttpUtil.post(GW + path, body == null ? "{}" : JSON.toJSONString(body)).body());
    }

    protected static TreeMap<String, String> fields(String... pairs) {
        TreeMap<String, String> map = new TreeMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** the non-empty fields but sign sorted by key as k=v&amp;... */
    protected static String sorted(Map<String, ?> fields) {
        return new TreeMap<>(fields).entrySet().stream().filter(e -> e.getValue() != null && !e.getValue().toString().isEmpty() && !"sign".equals(e.getKey()))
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

    /** the hidden fields of a served form */
    protected static Map<String, String> inputs(String form) {
        Map<String, String> map = new TreeMap<>();
        Matcher m = Pattern.compile("name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(form);
        while (m.find()) {
            map.put(m.group(1), HtmlUtils.htmlUnescape(m.group(2)));
        }
        return map;
    }

    /** where a served form posts to */
    protected static String action(String form) {
        Matcher m = Pattern.compile("action=\"([^\"]*)\"").matcher(form);
        assertTrue(form, m.find());
        return HtmlUtils.htmlUnescape(m.group(1));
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

    protected static void contains(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text + " lacks " + part, text.contains(part));
        }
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
