/*
 * Tests the Huanyu, HY and Hyper Hashing channels through ChannelCase helpers. Each deposit's
 * order number (serial, underscore, login) must appear in the gateway URL. A notice signed with
 * the wrong secret must leave status 0, and the right secret sets it. Huanyu also runs a payout
 * end to end: SQL inserts a remit channel and an approved withdrawal, back-office calls submit it,
 * and a signed payout notice settles the withdrawal row.
 */
package com.crm.pay.pay;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HChannelTest extends ChannelCase {

    /**
     * Signs the notice in place with an HMAC over its sorted fields and returns the same map.
     * Callers that reuse the map pass a TreeMap copy for the throwaway call.
     */
    private static Map<String, String> huanyu(Map<String, String> notice, String secret) {
        notice.put("signature", hmac(sorted(notice), secret));
        return notice;
    }

    @Test
    public void huanyuDepositsAndPaysOutThroughTheGateway() throws Exception {
        open("HUANYU_PAY_KEY", "HUANYU_PAY_KEY", "USD", map("baseUrl", GW + "huanyu", "depositUrl", "/deposit", "apiKey", "hyk", "apiSecret", "huanyuSecret"));
        String url = pay("/huanyu/pay/15020/100", customer(1520, 15020), 1);
        String serial = (String) deposit(15020).get("serial");
        assertEquals(serial + "_15020", query(url).get("order_no"));
        assertEquals("100.00", query(url).get("amount"));
        Map<String, String> notice = fields("merchant_id", "15", "order_id", "501", "order_no", serial + "_15020", "order_type", "1",
                "status", "success", "timestamp", "1766000000", "nonce", "n15");
        // The wrong-secret call signs a copy, so notice is still unsigned when the real secret
        // signs it.
        assertEquals("fail", form("/huanyu/callback", huanyu(new TreeMap<>(notice), "other")).getContentAsString());
        assertEquals(0, status(serial));
        assertEquals("success", form("/huanyu/callback", huanyu(notice, "huanyuSecret")).getContentAsString());
        assertEquals(1, status(serial));
        redirects("/huanyu/pickup", "/huanyu/error");

        // payout: the remit channel, its withdraw property on the remittance row of the same code, an approved withdrawal
        jdbc.update("INSERT INTO sys_remit_channel (code, name, en_name, currency, transform_currency, withdraw_url, valid, bank_valid, sub_index, add_time) "
                + "VALUES ('HUANYU_PAY_KEY_REMIT', 'Huanyu', 'Huanyu', 'USD', 'USD', 'http://pay/huanyu/withdraw', 1, 0, 15, NOW())");
        // The payout channel's secret differs from the deposit channel's apiSecret, which is what
        // the two payout notices below turn on.
        channel("HUANYU_PAY_KEY_REMIT", "USD", "USD", map("baseUrl", GW + "huanyu", "withdrawUrl", "/withdraw", "apiKey", "hyk", "apiSecret", "payoutSecret"));
        // The withdrawal starts with submit_status and callback_status 0, which the later steps
        // move to 1.
        jdbc.update("INSERT INTO finance_withdraw (serial, custom_id, c_id, login, amount, transform_amount, currency, transform_currency, pay_type, "
                + "bank_name, bank_card_num, bank_uname, status, withdraw_status, callback_status, submit_status, add_time) "
                + "VALUES ('WD15020', 1520, 101520, 15020, 50, 50, 'USD', 'USD', 'HUANYU_PAY_KEY_REMIT', 'ICBC', '6222000015020', 'Ann Lee', 1, 2, 0, 0, NOW())");
        long id = jdbc.queryForObject("SELECT id FROM finance_withdraw WHERE serial = 'WD15020'", Long.class);
        // info returns the serial, the amount at scale 2 and the remit channel's withdraw_url.
        JSONObject info = back("/huanyu/withdraw/info", map("id", id));
        assertEquals(info.toJSONString(), 200, info.getIntValue("code"));
        assertEquals("WD15020", info.getJSONObject("data").getString("serial"));
        assertEquals("50.00", info.getJSONObject("data").getBigDecimal("amount").toPlainString());
        assertEquals("http://pay/huanyu/withdraw", info.getJSONObject("data").getString("withdrawUrl"));
        // Submitting marks the row submitted and records the remit channel as actual_pay_type.
        JSONObject sent = back("/huanyu/withdraw", map("id", id));
        assertEquals(sent.toJSONString(), 200, sent.getIntValue("code"));
        Map<String, Object> withdraw = jdbc.queryForMap("SELECT * FROM finance_withdraw WHERE id = ?", id);
        assertEquals(1, withdraw.get("submit_status"));
        assertEquals("HUANYU_PAY_KEY_REMIT", withdraw.get("actual_pay_type"));

        Map<String, String> payout = fields("order_id", "777", "order_no", "WD15020", "order_type", "2", "status", "success", "timestamp", "1766000001", "nonce", "w15");
        // Signed with the deposit secret and sent to the withdraw callback, the payout notice is
        // answered fail and callback_status stays 0.
        assertEquals("fail", json("/huanyu/withdraw/callback", huanyu(new TreeMap<>(payout), "huanyuSecret")).getContentAsString());
        assertEquals(0, (int) jdbc.queryForObject("SELECT callback_status FROM finance_withdraw WHERE id = ?", Integer.class, id));
        // the shared callback route takes it by its order_type
        assertEquals("success", form("/huanyu/callback", huanyu(payout, "payoutSecret")).getContentAsString());
        withdraw = jdbc.queryForMap("SELECT * FROM finance_withdraw WHERE id = ?", id);
        // The accepted payout sets callback_status 1 and keeps the gateway's order_id 777 as
        // channel_serial.
        assertEquals(1, withdraw.get("callback_status"));
        assertEquals("777", withdraw.get("channel_serial"));
    }

    @Test
    public void hyAndItsHcRoutesSignWithTheirOwnSecrets() throws Exception {
        open("HY_PAY_KEY", "ALIPAY", "USD", map("asyncUrl", "http://pay/hy/callback", "baseUrl", GW + "hy", "createOderUrl", "/order", "queryUrl", "/query",
                "secretKey", "hySecret", "accessKey", "hyAccess"));
        // HY_PAY_KEY_HC is the merchant pay-in tests' channel too: set up as they set it when this class runs first
        if (jdbc.queryForObject("SELECT COUNT(*) FROM sys_remittance_channel WHERE code = 'HY_PAY_KEY_HC'", Integer.class) == 0) {
            channel("HY_PAY_KEY_HC", "USD", "USD", map("baseUrl", GW + "hy", "createOderUrl", "/order",
                    "asyncUrl", "http://127.0.0.1:8080/hy/callback", "secretKey", "hy-secret", "accessKey", "hy-access"));
            jdbc.update("INSERT INTO sys_channel_bank (code, channel_code, name, en_name, currency, valid, rate, min_amount, max_amount, add_time) "
                    + "VALUES ('HY_BANK_T12', 'HY_PAY_KEY_HC', 'Bank', 'Bank', 'USD', 1, 1, 10, 5000, NOW())");
        }
        // One token covers both logins, 15021 for the plain route and 15022 for HC.
        String token = customer(1521, 15021, 15022);
        String url = pay("/hy/pay/15021/100/ALIPAY", token, 1);
        String plain = (String) deposit(15021).get("serial");
        assertEquals(plain + "_15021", query(url).get("orderNo"));
        pay("/hy/hc/pay/15022/100/HY_BANK_T12", token, 1);
        String hc = (String) deposit(15022).get("serial");
        // The HC pay path books its deposit under HY_PAY_KEY_HC, selected by bank code
        // HY_BANK_T12.
        assertEquals("HY_PAY_KEY_HC", deposit(15022).get("pay_type"));

        Map<String, String> notice = fields("orderNo", plain + "_15021", "tradeNo", "HY1", "amount", "100.00", "status", "success");
        // The timestamp is prefixed to the sorted fields before the HMAC and is also sent in
        // ACCESS-TIMESTAMP.
        String ts = "1766000000000";
        // The plain route refuses a notice signed with HC's secret.
        assertEquals("fail", json("/hy/callback", notice, "ACCESS-SIGN", hmac(ts + sorted(notice), "hy-secret"), "ACCESS-TIMESTAMP", ts).getContentAsString());
        assertEquals(0, status(plain));
        assertEquals("success", json("/hy/callback", notice, "ACCESS-SIGN", hmac(ts + sorted(notice), "hySecret"), "ACCESS-TIMESTAMP", ts).getContentAsString());
        assertEquals(1, status(plain));
        Map<String, String> hcNotice = fields("orderNo", hc + "_15022", "tradeNo", "HC1", "amount", "100.00", "status", "failed");
        // The HC route checks with hy-secret. A failed status sets status 2, yet the reply is
        // still success.
        assertEquals("success", json("/hy/hc/callback", hcNotice, "ACCESS-SIGN", hmac(ts + sorted(hcNotice), "hy-secret"), "ACCESS-TIMESTAMP", ts).getContentAsString());
        assertEquals(2, status(hc));
        redirects("/hy/pickup", "/hy/error");
    }

    @Test
    public void hyperHashingOrdersAtTheGatewayAndTakesSignedNotices() throws Exception {
        open("HYPER_HASHING_PAY_TYPE", "HYPER_HASHING_PAY_TYPE", "USD", map("baseUrl", GW + "hyperhashing", "createOrderUrl", "/order", "merchantId", "m15",
                "secretKey", "hhKey", "notifyUrl", "http://pay/hyper/hashing/callback", "returnUrl", "http://pay/hyper/hashing/pickup"));
        String url = pay("/hyper/hashing/pay/15023/100", customer(1523, 15023), 1);
        String serial = (String) deposit(15023).get("serial");
        assertTrue(url.startsWith(GW + "hyperhashing/"));
        assertEquals(serial + "_15023", query(url).get("orderNo"));

        Map<String, String> notice = fields("orderNo", serial + "_15023", "tradeNo", "HH1", "amount", "100.00", "status", "SUCCESS");
        // Hyper Hashing answers -1 to a bad sign and 0 to a good one.
        assertEquals("-1", json("/hyper/hashing/callback", signed(notice, "other")).getContentAsString());
        assertEquals(0, status(serial));
        assertEquals("0", json("/hyper/hashing/callback", signed(notice, "hhKey")).getContentAsString());
        assertEquals(1, status(serial));
        redirects("/hyper/hashing/pickup", "/hyper/hashing/error");
    }
}
