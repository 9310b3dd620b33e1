/*
 * Tests the EX family of channels: the signed pay URL or gateway order, the notice that settles
 * it, and deposits refused at pay time. Order numbers sent to gateways are the deposit serial, an
 * underscore and the login, and status is looked up by serial here. Each notice is first signed
 * with a wrong key and must leave status 0, then signed with the configured key and must settle.
 * fields builds the notice, and signed, md5Key and hmac sign it.
 */
package com.crm.pay.pay;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ExChannelTest extends ChannelCase {

    @Test
    public void exSignedUrlAndNoticeAndTheDepositRefusals() throws Exception {
        open("EX_PAY", "ICBC", "USD", map("merchantId", "m15", "key", "exKey", "baseUrl", GW + "ex/pay", "notifyUrl", "http://pay/ex/callback", "returnUrl", "http://pay/ex/pickup"));
        // One customer owns both logins: 15000 pays normally and 15001 is used for the refusals.
        String token = customer(1500, 15000, 15001);
        String url = pay("/ex/pay/15000/100/ICBC", token, 1);
        String serial = (String) deposit(15000).get("serial");
        assertEquals(url, deposit(15000).get("form_url"));
        Map<String, String> sent = query(url);
        assertTrue(url.startsWith(GW + "ex/pay?"));
        assertEquals(serial + "_15000", sent.get("orderNo"));
        assertEquals("100.00", sent.get("amount"));
        assertEquals("ICBC", sent.get("bankCode"));
        // The sign is removed so md5Key is computed over the other query fields, as the channel
        // signs them.
        String sign = sent.remove("sign");
        assertEquals(md5Key(sent, "exKey"), sign);

        Map<String, String> notice = fields("merchantId", "m15", "orderNo", serial + "_15000", "tradeNo", "EX1", "amount", "100.00", "status", "1");
        // Signed with a wrong key, the callback replies code 500 and the deposit stays unpaid.
        contains(form("/ex/callback", signed(notice, "other")).getContentAsString(), "\"code\":500");
        assertEquals(0, status(serial));
        String paid = text(form("/ex/callback", signed(notice, "exKey")));
        assertTrue(paid, paid.contains("\"msg\":\"success\"") && !paid.contains("redirect:"));
        assertEquals(1, status(serial));
        assertEquals("EX1", deposit(15000).get("channel_serial"));
        redirects("/ex/pickup", "/ex/error");

        // below the least deposit, and with the deposit function closed: refused, no row
        contains(call("/ex/pay/15001/5/ICBC", "{}", token).toJSONString(), "\"code\":500");
        // Closing the deposit function for 15001 makes pay answer function_closed; the finally
        // block reopens it even if the assertion fails.
        ServicesState.close(15001, true);
        try {
            JSONObject closed = call("/ex/pay/15001/100/ICBC", "{}", token);
            assertEquals(closed.toJSONString(), "function_closed", closed.getString("msg"));
        } finally {
            ServicesState.close(15001, false);
        }
        // Neither refused attempt created a deposit row.
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM finance_deposit WHERE login = 15001", Integer.class));
    }

    @Test
    public void exlinkOrdersAtTheGatewayAndTakesSignedNotices() throws Exception {
        open("EXLINK_PAY_KEY", "EXLINK_PAY_KEY", "USD", map("merchantId", "m15", "key", "exlinkKey", "baseUrl", GW + "exlink", "orderUrl", "/order",
                "notifyUrl", "http://pay/exlink/callback", "returnUrl", "http://pay/exlink/pickup"));
        String token = customer(1502, 15002);
        String url = pay("/exlink/pay/15002/100", token, 1);
        String serial = (String) deposit(15002).get("serial");
        assertTrue(url.startsWith(GW + "exlink/pay?"));
        assertEquals(serial + "_15002", query(url).get("merchantOrderNo"));
        assertEquals("100.00", query(url).get("amount"));

        Map<String, String> notice = fields("merchantId", "m15", "merchantOrderNo", serial + "_15002", "orderNo", "EL1", "amount", "100.00", "status", "SUCCESS");
        // A wrong-key notice gets a JSON body with success false, not a redirect.
        String refused = text(json("/exlink/callback", signed(notice, "other")));
        assertTrue(refused, refused.contains("\"success\":false") && !refused.contains("redirect:"));
        assertEquals(0, status(serial));
        contains(json("/exlink/callback", signed(notice, "exlinkKey")).getContentAsString(), "\"success\":true");
        assertEquals(1, status(serial));
        redirects("/exlink/pickup", "/exlink/error");
    }

    @Test
    public void exlinkDigitalOrdersTheCoinAndTakesHeaderSignedNotices() throws Exception {
        open("EXLINK_DIGITAL_PAY_KEY", "USDT", "USD", map("merchantId", "m15", "key", "digitalKey", "baseUrl", GW + "exlink", "orderUrl", "/digital/order",
                "notifyUrl", "http://pay/exlink/digital/callback", "returnUrl", "http://pay/exlink/pickup"));
        String token = customer(1503, 15003);
        String url = pay("/exlink/digital/pay/15003/100/USDT", token, 1);
        String serial = (String) deposit(15003).get("serial");
        assertEquals(serial + "_15003", query(url).get("merchantOrderNo"));
        assertEquals("USDT", query(url).get("coin"));

        Map<String, String> notice = fields("merchantId", "m15", "merchantOrderNo", serial + "_15003", "orderNo", "ED1", "coin", "USDT", "amount", "100.00", "status", "FAILED");
        // This route reads the HMAC of the sorted fields from a signature header; exlinkKey
        // belongs to the other channel, so the notice is refused.
        contains(json("/exlink/digital/callback", notice, "signature", hmac(sorted(notice), "exlinkKey")).getContentAsString(), "\"success\":false");
        assertEquals(0, status(serial));
        String paid = text(json("/exlink/digital/callback", notice, "signature", hmac(sorted(notice), "digitalKey")));
        assertTrue(paid, paid.contains("\"success\":true") && !paid.contains("redirect:"));
        // A correctly signed notice with status FAILED is accepted, but it sets the deposit to 2,
        // not 1.
        assertEquals(2, status(serial));
    }

    @Test
    public void flashExUsesTheGatewayRateAndTakesSignedNotices() throws Exception {
        open("FLASHEX_PAY", "FLASHEX_PAY", "USD", map("shopNo", "s15", "shopKey", "fxShopKey", "apiAmountType", "1", "apiOrderType", "1", "tradeType", "1",
                "notifyUrl", "http://pay/flash/ex/callback", "pickupUrl", "http://pay/flash/ex/pickup", "baseUrl", GW + "flashex",
                "orderUrl", "/order", "rateUrl", "/rate", "callbackKey", "fxCallbackKey"));
        String token = customer(1504, 15004);
        String url = pay("/flash/ex/pay/15004/100", token, 1);
        Map<String, Object> row = deposit(15004);
        String serial = (String) row.get("serial");
        // The deposit of 100 is converted at the stub gateway's rate to 700, which is stored as
        // transform_amount and sent as the amount.
        assertEquals(0, ((BigDecimal) row.get("transform_amount")).compareTo(new BigDecimal(700)));
        assertEquals(serial + "_15004", query(url).get("apiOrderId"));
        assertEquals("700.00", query(url).get("amount"));

        Map<String, String> notice = fields("apiOrderId", serial + "_15004", "orderId", "FX1", "status", "1", "amount", "700.00");
        // The bad copy is signed with shopKey, but notices are verified with callbackKey.
        Map<String, String> bad = new HashMap<>(notice);
        bad.put("_sign", md5Key(notice, "fxShopKey"));
        contains(json("/flash/ex/callback", bad).getContentAsString(), "\"code\":500");
        assertEquals(0, status(serial));
        // md5Key is computed before _sign is added, so the sign covers only the notice fields.
        notice.put("_sign", md5Key(notice, "fxCallbackKey"));
        assertEquals("SUCCESS", json("/flash/ex/callback", notice).getContentAsString());
        assertEquals(1, status(serial));
        redirects("/flash/ex/pickup", "/flash/ex/error");
    }
}
