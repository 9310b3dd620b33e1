/*
 * Runs the unified pay channel end to end: a deposit and two withdrawals go out through the
 * application, the gateway at GW records each signed request, and callbacks come back as notices
 * signed with the platform key. channel() creates the shared keys, customer token and database
 * rows on its first run and skips the work on later runs. The helpers build on that state:
 * notice() signs fields the way text() joins them, status() sets the state the gateway reports for
 * an order, and sent() reads back what the application posted and verifies our signature. In both
 * tests a genuine notice fails until status() has been called for its order.
 */
package com.crm.pay.unified;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.JobTest;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

public class UnifiedPayTest extends JobTest {
    /**
     * Base URL of the gateway on port 8091; it is also stored as baseUrl in the channel config, so
     * the application and these helpers reach the same server.
     */
    private static final String GW = "http://127.0.0.1:8091/unified";
    private static KeyPair ours;
    private static KeyPair platform;
    /**
     * Also serves as the done-once flag: channel() returns at once while it is non-null.
     */
    private static String token;

    @Before
    public void channel() throws Exception {
        // Later tests reuse the keys, customer and rows from the first run, so the config and the
        // keys stay matched.
        if (token != null) {
            return;
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        ours = generator.generateKeyPair();
        platform = generator.generateKeyPair();
        token = customer(1203, 12030);
        // The NOT EXISTS guard adds the USD to CNY rate of 7 only when no such row exists, so a
        // database that already holds it gets no duplicate.
        jdbc.update("INSERT INTO finance_rate (type, currency, transform_currency, rate, add_time) SELECT 0, 'USD', 'CNY', 7, NOW() FROM DUAL "
                + "WHERE NOT EXISTS (SELECT 1 FROM finance_rate WHERE type = 0 AND currency = 'USD' AND transform_currency = 'CNY')");
        // The private key goes in as Base64 PKCS#8 and the platform public key as Base64 X.509,
        // the encodings getEncoded returns for RSA keys; sent() checks requests against ours and
        // notice() signs with platform's private key.
        channel("UNIFIED_PAY_KEY", "USD", "USD", map("merchantId", "M12", "baseUrl", GW, "validateOrderUrl", "/query",
                "privateKey", Base64.getEncoder().encodeToString(ours.getPrivate().getEncoded()),
                "platformPublicKey", Base64.getEncoder().encodeToString(platform.getPublic().getEncoded()),
                "callbackUrl", "http://127.0.0.1:8080/unified/withdraw/callback", "agentCallbackUrl", "http://127.0.0.1:8080/unified/agent/withdraw/callback"));
        jdbc.update("UPDATE sys_remittance_channel SET bank_valid = 0 WHERE code = 'UNIFIED_PAY_KEY'");
        // Registers UNIFIED_PAY_KEY as a remit channel whose withdraw_url is /unified/withdraw;
        // the withdrawal test expects that URL back from /unified/withdraw/info.
        jdbc.update("INSERT INTO sys_remit_channel (code, name, en_name, currency, transform_currency, withdraw_url, type, valid, bank_valid, add_time) VALUES ('UNIFIED_PAY_KEY', 'Unified', 'Unified', 'USD', 'USD', '/unified/withdraw', '1', 1, 0, NOW())");
    }

    /**
     * Builds the signed string: TreeMap sorts by key, entries whose value is null or prints as
     * empty are dropped, and the rest are joined as key=value with &. With orderNo=A and
     * amount=1.00 the result is amount=1.00&orderNo=A. notice() and sent() both use it, so signer
     * and verifier agree on the order and on the skipped fields.
     */
    private static String text(Map<String, ?> fields) {
        return new TreeMap<>(fields).entrySet().stream().filter(e -> e.getValue() != null && !e.getValue().toString().isEmpty())
                .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
    }

    /** a notice of the platform signed SHA1withRSA with its key */
    private static Map<String, Object> notice(String orderNo, String amount, String status) throws Exception {
        // platformOrderNo is P plus the order number; the tests expect it back as channel_serial
        // once a notice is accepted.
        Map<String, Object> n = map("orderNo", orderNo, "platformOrderNo", "P" + orderNo, "amount", amount, "status", status);
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(platform.getPrivate());
        s.update(text(n).getBytes(StandardCharsets.UTF_8));
        // sign is added after the text is built, so it is not part of the signed string; changing
        // another field later, as the forged notice does, makes the signature fail.
        n.put("sign", Base64.getEncoder().encodeToString(s.sign()));
        return n;
    }

    private static void status(String orderNo, int status) throws Exception {
        // POSTs to the gateway's _status path to set the state it reports for orderNo;
        // ignoreContentType keeps Jsoup from rejecting a non-HTML reply.
        Jsoup.connect(GW + "/_status/" + orderNo + "?status=" + status).ignoreContentType(true).method(Connection.Method.POST).execute();
    }

    /** the last request the gateway stand-in took on path, checked to carry our signature */
    private static JSONObject sent(String path, String orderNo) throws Exception {
        // Fetches every recorded request (maxBodySize 0 removes Jsoup's body size limit), keeps
        // those on path whose parsed body carries this orderNo, and reduce keeps the last, so the
        // newest request is checked; get() throws NoSuchElementException when none match.
        JSONObject body = JSON.parseArray(Jsoup.connect("http://127.0.0.1:8091/_admin/requests").ignoreContentType(true).maxBodySize(0).execute().body())
                .stream().map(o -> (JSONObject) o).filter(r -> path.equals(r.getString("path")))
                .map(r -> JSON.parseObject(r.getString("body"))).filter(b -> orderNo.equals(b.getString("orderNo"))).reduce((a, b) -> b).get();
        // A TreeMap copy lets sign be taken out without changing the returned body and gives the
        // key order text() expects.
        Map<String, Object> fields = new TreeMap<>(body);
        String sign = (String) fields.remove("sign");
        Signature s = Signature.getInstance("SHA1withRSA");
        // The public key is rebuilt from its X.509 bytes; the assert fails if the application
        // signed another string or with another key.
        s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(ours.getPublic().getEncoded())));
        s.update(text(fields).getBytes(StandardCharsets.UTF_8));
        assertTrue(s.verify(Base64.getDecoder().decode(sign)));
        return body;
    }

    @Test
    public void depositIsPaidOnlyOnASignedNoticeThePlatformConfirms() throws Exception {
        // Paying 100 from login 12030 through VAULTODY_PAY_KEY_USDT; the checks below expect
        // VAULTODY_PAY_KEY as payWay and USDT as bankCode.
        JSONObject r = call("/unified/pay/12030/100/VAULTODY_PAY_KEY_USDT", map(), token);
        assertEquals(r.toJSONString(), 200, (int) r.getInteger("code"));
        assertEquals(10, (int) r.getJSONObject("data").getInteger("type"));
        Map<String, Object> deposit = jdbc.queryForMap("SELECT * FROM finance_deposit WHERE login = 12030");
        // The platform order number is the deposit serial joined to the login, so serial S1 gives
        // S1_12030.
        String orderNo = deposit.get("serial") + "_12030";
        // The URL returned in data.result must be the form_url stored on the deposit and must
        // carry that order number.
        assertEquals(r.getJSONObject("data").getString("result"), deposit.get("form_url"));
        assertTrue(((String) deposit.get("form_url")).contains("orderNo=" + orderNo));
        JSONObject order = sent("/unified/deposit", orderNo);
        assertEquals("VAULTODY_PAY_KEY", order.getString("payWay"));
        assertEquals("USDT", order.getString("bankCode"));
        // The amount goes out with two decimals: 100 becomes 100.00.
        assertEquals("100.00", order.getString("amount"));
        assertEquals("M12", order.getString("merchantId"));

        // A channel name with no key part gets the generic error, and login 0 gets code 500.
        assertEquals("System error, please try again later", call("/unified/pay/12030/100/USDT", map(), token).getString("msg"));
        assertEquals(500, (int) call("/unified/pay/0/100/VAULTODY_PAY_KEY_USDT", map(), token).getInteger("code"));

        // a notice of payment the platform does not confirm yet, and a forged one, change nothing
        assertEquals("fail", call(post("/unified/callback"), notice(orderNo, "100.00", "1")).getString("msg"));
        // Signed with amount 100.00, then changed to 900.00, so the signature no longer matches.
        Map<String, Object> forged = notice(orderNo, "100.00", "1");
        forged.put("amount", "900.00");
        // Setting the status first means the forged notice's failure cannot come from a missing
        // confirmation.
        status(orderNo, 1);
        assertEquals("fail", call(post("/unified/callback"), forged).getString("msg"));
        // Both refused notices leave callback_status at 0.
        assertEquals(0, jdbc.queryForObject("SELECT callback_status FROM finance_deposit WHERE id = ?", Integer.class, deposit.get("id")).intValue());

        // The same genuine notice now succeeds and marks the deposit paid with the platform order
        // number.
        assertEquals(200, (int) call(post("/unified/callback"), notice(orderNo, "100.00", "1")).getInteger("code"));
        Map<String, Object> paid = jdbc.queryForMap("SELECT * FROM finance_deposit WHERE id = ?", deposit.get("id"));
        assertEquals(1, paid.get("callback_status"));
        assertEquals("P" + orderNo, paid.get("channel_serial"));
    }

    @Test
    public void withdrawalsGoToThePlatformAndCloseOnItsNotice() throws Exception {
        // transform_amount 80.456 has three decimals; the info call returns 80.45, so the amount
        // is cut to two decimals, not rounded up.
        jdbc.update("INSERT INTO finance_withdraw (serial, custom_id, c_id, name, login, login_type, platform, amount, currency, withdraw_amount, transform_amount, transform_currency, "
                + "bank_code, bank_card_num, bank_uname, address, status, withdraw_status, callback_status, submit_status, operation_type, add_time) "
                + "VALUES ('W12030', 1203, 101203, 'Ann Lee', 12030, 1, 'MT5', 80, 'USD', 80, 80.456, 'USD', 'USDT', '', 'Ann Lee', 'TAddr12030', 1, 2, 0, 0, 0, NOW())");
        // An agent withdrawal of 40 for the same person, closed through the agent callback URL.
        jdbc.update("INSERT INTO finance_agent_withdraw (serial, agent_id, c_id, name, amount, currency, withdraw_amount, transform_amount, transform_currency, bank_code, address, "
                + "status, withdraw_status, callback_status, submit_status, add_time) VALUES ('AW12030', 12030, 101203, 'Ann Lee', 40, 'USD', 40, 40, 'USD', 'USDT', 'TAgent12030', 1, 2, 0, 0, NOW())");
        long id = jdbc.queryForObject("SELECT id FROM finance_withdraw WHERE serial = 'W12030'", Long.class);
        long agentId = jdbc.queryForObject("SELECT id FROM finance_agent_withdraw WHERE serial = 'AW12030'", Long.class);

        JSONObject info = back("/unified/withdraw/info", map("id", id, "payType", "UNIFIED_PAY_KEY")).getJSONObject("data");
        assertEquals("W12030", info.getString("serial"));
        assertEquals("80.45", info.getString("amount"));
        assertEquals("TAddr12030", info.getString("address"));
        assertEquals("/unified/withdraw", info.getString("withdrawUrl"));
        // Without payType the same id is not found, both for the info call and for the submit.
        assertEquals("Record not found", back("/unified/withdraw/info", map("id", id)).getString("msg"));
        assertEquals("Record not found", back("/unified/withdraw", map("id", id)).getString("msg"));

        // Submitting posts the order with the customer callback URL as notifyUrl, sets
        // submit_status to 1 and records UNIFIED_PAY_KEY as actual_pay_type.
        assertEquals(200, (int) back("/unified/withdraw", map("id", id, "payType", "UNIFIED_PAY_KEY")).getInteger("code"));
        assertEquals("http://127.0.0.1:8080/unified/withdraw/callback", sent("/unified/withdraw", "W12030").getString("notifyUrl"));
        Map<String, Object> submitted = jdbc.queryForMap("SELECT * FROM finance_withdraw WHERE id = ?", id);
        assertEquals(1, submitted.get("submit_status"));
        assertEquals("UNIFIED_PAY_KEY", submitted.get("actual_pay_type"));
        // a second submit of the same withdrawal is refused
        assertEquals(500, (int) back("/unified/withdraw", map("id", id, "payType", "UNIFIED_PAY_KEY")).getInteger("code"));

        // Before status() a valid notice fails; after it a notice for an unknown order W0 still
        // fails, and only the matching one closes the withdrawal with channel_serial PW12030.
        assertEquals("fail", call(post("/unified/withdraw/callback"), notice("W12030", "80.45", "1")).getString("msg"));
        status("W12030", 1);
        assertEquals("fail", call(post("/unified/withdraw/callback"), notice("W0", "80.45", "1")).getString("msg"));
        assertEquals(200, (int) call(post("/unified/withdraw/callback"), notice("W12030", "80.45", "1")).getInteger("code"));
        Map<String, Object> paid = jdbc.queryForMap("SELECT * FROM finance_withdraw WHERE id = ?", id);
        assertEquals(1, paid.get("callback_status"));
        assertEquals("PW12030", paid.get("channel_serial"));

        // withdrawInfoType 2 sends the same submit path to the agent table, so agentId is used and
        // the agent callback URL goes out.
        assertEquals(200, (int) back("/unified/withdraw", map("id", agentId, "payType", "UNIFIED_PAY_KEY", "withdrawInfoType", 2)).getInteger("code"));
        assertEquals("http://127.0.0.1:8080/unified/agent/withdraw/callback", sent("/unified/withdraw", "AW12030").getString("notifyUrl"));
        // Status 2 at the gateway and in the notice ends as callback_status 2 on the agent row,
        // while submit_status stays 1.
        status("AW12030", 2);
        assertEquals(200, (int) call(post("/unified/agent/withdraw/callback"), notice("AW12030", "40.00", "2")).getInteger("code"));
        Map<String, Object> agent = jdbc.queryForMap("SELECT * FROM finance_agent_withdraw WHERE id = ?", agentId);
        assertEquals(1, agent.get("submit_status"));
        assertEquals(2, agent.get("callback_status"));
    }
}
