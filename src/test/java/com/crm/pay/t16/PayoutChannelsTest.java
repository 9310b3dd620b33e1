package com.crm.pay.t16;

import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.util.HttpUtil;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.codec.digest.HmacUtils;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/** Pay3 and Proxpay: deposits with their notices, and payouts of an approved withdrawal through the remit channel. */
public class PayoutChannelsTest extends ChannelCase {

    private static Map<String, String> pay3(Map<String, String> notice, String secret) {
        notice.put("sign", HmacUtils.hmacSha256Hex(secret, sorted(notice)));
        return notice;
    }

    private int submitted(int n) {
        return ((Number) withdraw(n).get("submit_status")).intValue();
    }

    /** deposit and payout notices: HMAC-SHA256 (apiSecret of each side) over the sorted non-empty fields but sign */
    @Test
    public void pay3DepositsAndPaysOutOnSignedNotices() throws Exception {
        open("PAY3_PAY_KEY", "USDT", "USD", map("apiSecret", "p3Secret", "baseUrl", GW + "pay3", "checkoutOrderUrl", "/checkout/order",
                "callbackUrlUrl", "http://pay/pay3pay/callback"));
        String url = pay("/pay3pay/pay/16010/100/USDT", 10, 1);
        assertEquals("https://wallet.pay3.app/checkout?orderNo=" + order(10) + "&amount=100.00", url);
        Map<String, String> notice = fields("orderNo", order(10), "tradeNo", "P3D16", "amount", "100.00", "status", "SUCCESS");
        refused(json("/pay3pay/callback", pay3(notice, "other")));
        assertEquals(0, status(10));
        redirected(json("/pay3pay/callback", pay3(notice, "p3Secret")));
        assertEquals(1, status(10));
        redirects("/pay3pay");

        long id = withdrawal(11);
        remit("PAY3_PAY_KEY_REMIT", map("apiSecret", "p3Payout", "clientId", "C16", "baseUrl", GW + "pay3", "payoutOrderUrl", "/payout/order",
                "callbackUrl", "http://pay/pay3pay/withdraw/callback"));
        assertEquals(500, back("/pay3pay/withdraw/info", map("id", id)).getIntValue("code"));
        JSONObject info = back("/pay3pay/withdraw/info", map("id", id, "payType", "PAY3_PAY_KEY_REMIT")).getJSONObject("data");
        assertEquals("W16011 100.00 6222000016 /withdraw/PAY3_PAY_KEY_REMIT", info.getString("serial") + " " + info.getString("amount") + " "
                + info.getString("bankCardNum") + " " + info.getString("withdrawUrl"));
        assertEquals(200, back("/pay3pay/withdraw", map("id", id, "payType", "PAY3_PAY_KEY_REMIT")).getIntValue("code"));
        assertEquals(1, submitted(11));
        Map<String, String> paid = fields("orderNo", "W16011", "tradeNo", "P3W16", "amount", "100.00", "status", "SUCCESS");
        refused(json("/pay3pay/withdraw/callback", pay3(paid, "p3Secret")));
        assertEquals(0, withdraw(11).get("callback_status"));
        redirected(json("/pay3pay/withdraw/callback", pay3(paid, "p3Payout")));
        assertEquals(1, withdraw(11).get("callback_status"));
        assertEquals("P3W16", withdraw(11).get("channel_serial"));

        // an agent's payout notice may come as a GET with the fields as parameters
        jdbc.update("INSERT INTO finance_agent_withdraw (serial, agent_id, amount, currency, withdraw_amount, transform_amount, transform_currency, status, withdraw_status, callback_status, submit_status, add_time) "
                + "VALUES ('AW16012', 16012, 60, 'USD', 60, 60, 'USD', 1, 2, 0, 1, NOW())");
        org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder get = get("/pay3pay/agent/withdraw/callback");
        pay3(fields("orderNo", "AW16012", "tradeNo", "P3A16", "amount", "60.00", "status", "SUCCESS"), "p3Payout").forEach((k, v) -> get.param(k, v));
        redirected(send(get));
        assertEquals(Arrays.asList(1, "P3A16"), Arrays.asList(jdbc.queryForMap("SELECT callback_status, channel_serial FROM finance_agent_withdraw WHERE serial = 'AW16012'").values().toArray()));
    }

    /** the pay page opens the transaction; the notice is read back (API token from usersLogin): Pending changes nothing, Approved settles it */
    @Test
    public void proxpayReadsTransactionBackAndPaysOut() throws Exception {
        Map<String, Object> api = map("username", "px16", "password", "pxPass", "usersLogin", GW + "proxpay/users/login",
                "proxpayMerchantId", "PM16", "proxpayApiKey", "pxKey");
        Map<String, Object> property = new java.util.HashMap<>(api);
        property.putAll(map("proxpayUrl", GW + "proxpay/pay", "transactionsDeposits", GW + "proxpay/transactions",
                "returnUrl", "http://pay/proxpay/pickup", "callbackUrl", "http://pay/proxpay/callback"));
        open("PROXPAY_PAY_TYPE", "PROXPAY_PAY_TYPE", "USD", property);
        String url = pay("/proxpay/pay/16014/100", 14, 1);
        assertTrue(url, url.startsWith(GW + "proxpay/pay?merchantid=PM16&productid=" + order(14) + "&productdetail=USD_100.00&total=100.00"));
        String refno = JSONObject.parseObject(HttpUtil.get(url).body()).getString("refno");

        Map<String, String> notice = fields("refno", refno, "orderno", order(14), "status", "Approved");
        redirected(form("/proxpay/callback", notice));
        assertEquals(0, status(14));
        gateway("proxpay/_status/" + refno + "?status=Approved");
        refused(form("/proxpay/callback", fields("refno", refno, "orderno", "NOSUCH_16014", "status", "Approved")));
        assertEquals(0, status(14));
        redirected(form("/proxpay/callback", notice));
        assertEquals(1, status(14));
        assertEquals(refno, deposit(14).get("channel_serial"));
        redirects("/proxpay");

        long id = withdrawal(15);
        api.put("withdrawUrl", GW + "proxpay/withdraw");
        remit("PROXPAY_PAY_TYPE_REMIT", api);
        JSONObject info = back("/proxpay/withdraw/info", map("id", id)).getJSONObject("data");
        assertEquals("W16015 100.00 PROXPAY_PAY_TYPE_REMIT", info.getString("serial") + " " + info.getString("amount") + " " + info.getString("payType"));
        assertEquals(200, back("/proxpay/withdraw", map("id", id)).getIntValue("code"));
        assertEquals(1, submitted(15));
        assertEquals("PROXPAY_PAY_TYPE_REMIT", withdraw(15).get("actual_pay_type"));
    }
}
