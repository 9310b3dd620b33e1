/*
 * Tests the G, Group OTC and Help channels through ChannelCase helpers. Each creates a deposit
 * whose order number is the serial, an underscore and the login, and finds it in the gateway URL
 * or served form. Each then posts notices that must be refused (wrong key, wrong mode, outside
 * address, altered status) before a correctly signed one sets status 1.
 */
package com.crm.pay.pay;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

public class GChannelTest extends ChannelCase {

    /**
     * The order in which notice values are joined for the G signature. The key field that carries
     * the signature is not among them.
     */
    private static final String[] G_FIELDS = {"pay_time", "bank_id", "amount", "company_order_num", "mownecum_order_num", "pay_card_num",
            "pay_card_name", "channel", "area", "fee", "transaction_charge", "deposit_mode"};

    private static Map<String, String> gNotice(String order, String mode, String key) {
        // bank_id and deposit_mode both carry the mode, and the mode decides which channel's key
        // the notice is checked with.
        Map<String, String> notice = fields("pay_time", "20261218120000", "bank_id", mode, "amount", "100.00", "company_order_num", order,
                "mownecum_order_num", "G" + order, "pay_card_num", "6222", "pay_card_name", "Ann", "channel", "web", "area", "CN",
                "fee", "0", "transaction_charge", "0", "deposit_mode", mode);
        // The signature is MD5 of MD5(key) followed by the twelve values in G_FIELDS order, e.g.
        // md5(md5(gZfbKey) + 20261218120000 + 38 + 100.00 + …).
        StringBuilder text = new StringBuilder(DigestUtils.md5Hex(key));
        for (String field : G_FIELDS) {
            text.append(notice.get(field));
        }
        notice.put("key", DigestUtils.md5Hex(text.toString()));
        return notice;
    }

    @Test
    public void gOrdersBothChannelsAndTheNoticeModePicksTheKey() throws Exception {
        // Each entry is code:key:mode. The mode (38 or 56) becomes both bankId and depositMode of
        // that channel.
        for (String code : new String[]{"G_PAY_ZFB_ZYM_HH_KEY:gZfbKey:38", "G_PAY_USDT_KEY:gUsdtKey:56"}) {
            String[] c = code.split(":");
            open(c[0], c[0], "USD", map("companyId", "c15", "key", c[1], "bankId", c[2], "depositMode", c[2], "baseUrl", GW + "gpay",
                    "depositUrl", "/deposit", "webUrl", "http://pay/g/pickup"));
        }
        // One token covers both logins, 15010 for the Alipay channel and 15011 for USDT.
        String token = customer(1510, 15010, 15011);
        String url = pay("/g/zfbzymhh/pay/15010/100/ALIPAY", token, 1);
        String zfb = (String) deposit(15010).get("serial");
        assertEquals("G_PAY_ZFB_ZYM_HH_KEY", deposit(15010).get("pay_type"));
        assertEquals(zfb + "_15010", query(url).get("company_order_num"));
        pay("/g/usdt/pay/15011/100/USDT", token, 1);
        String usdt = (String) deposit(15011).get("serial");

        // an Alipay notice signed with the USDT channel's key is refused
        contains(form("/g/callback", gNotice(zfb + "_15010", "38", "gUsdtKey")).getContentAsString(), "\"status\":0", "system_error");
        assertEquals(0, status(zfb));
        // The accepted reply is JSON with status 1 and the gateway order number, G followed by the
        // order.
        contains(form("/g/callback", gNotice(zfb + "_15010", "38", "gZfbKey")).getContentAsString(), "\"status\":1", "\"mownecum_order_num\":\"G" + zfb);
        assertEquals(1, status(zfb));
        contains(form("/g/callback", gNotice(usdt + "_15011", "56", "gUsdtKey")).getContentAsString(), "\"status\":1");
        assertEquals(1, status(usdt));
        // An empty notice is answered with body is null.
        contains(form("/g/callback", fields()).getContentAsString(), "body is null");
        redirects("/g/pickup", "/g/error");
    }

    @Test
    public void groupOtcOrdersAtTheGatewayAndTakesSignedNotices() throws Exception {
        open("GROUP_OTC_PAY", "GROUP_OTC_PAY", "USD", map("merchantNo", "m15", "key", "otcKey", "baseUrl", GW + "groupotc", "orderUrl", "/order",
                "notifyUrl", "http://pay/group/otc/callback", "returnUrl", "http://pay/group/otc/pickup"));
        String url = pay("/group/otc/pay/15012/100", customer(1512, 15012), 1);
        String serial = (String) deposit(15012).get("serial");
        assertEquals(serial + "_15012", query(url).get("orderNo"));

        Map<String, String> notice = fields("merchantNo", "m15", "orderNo", serial + "_15012", "tradeNo", "OT1", "amount", "100.00", "status", "1");
        // A wrong key gets a JSON reply with code 500 and leaves status 0.
        contains(form("/group/otc/callback", signed(notice, "other")).getContentAsString(), "\"code\":500");
        assertEquals(0, status(serial));
        assertEquals("success", form("/group/otc/callback", signed(notice, "otcKey")).getContentAsString());
        assertEquals(1, status(serial));
        redirects("/group/otc/pickup", "/group/otc/error");
    }

    @Test
    public void helpServesItsFormBySerialAndTakesNoticesFromItsAddressesOnly() throws Exception {
        // whitelist holds the addresses Help notices are accepted from.
        open("HELP_PAY", "VCB", "USD", map("shopNo", "h15", "shopKey", "helpKey", "receiveUrl", "http://pay/help/callback", "pickupUrl", "http://pay/help/pickup",
                "baseUrl", GW + "help/pay", "whitelist", new String[]{"127.0.0.1"}));
        String token = customer(1513, 15013);
        String serial = pay("/help/pay/15013/100/VCB", token, 2);
        assertEquals(serial, deposit(15013).get("serial"));
        String page = send(get("/finance/deposit/get").param("Access-Token", token).param("serial", serial)).getContentAsString();
        contains(page, GW + "help/pay", serial + "_15013", "VCB", "100.00");

        Map<String, String> notice = fields("merchant", "h15", "reference", serial + "_15013", "customer", "1513", "amount", "100.00",
                "currency", "USD", "status", "000", "id", "HP1");
        // key is the upper-case MD5 of merchant, reference, customer, amount, currency and status
        // followed by shopKey. id is not signed.
        notice.put("key", DigestUtils.md5Hex("h15" + serial + "_15013" + "1513" + "100.00" + "USD" + "000" + "helpKey").toUpperCase());
        MockHttpServletRequestBuilder outside = post("/help/callback").header("X-Forwarded-For", "10.1.1.1");
        notice.forEach((k, v) -> outside.param(k, v));
        contains(send(outside).getContentAsString(), "\"code\":500");
        // Changing status to 006 without re-signing must be refused as well.
        Map<String, String> forged = new HashMap<>(notice);
        forged.put("status", "006");
        contains(form("/help/callback", forged).getContentAsString(), "\"code\":500");
        assertEquals(0, status(serial));
        // The accepted reply ends with a redirect to the payment page.
        assertTrue(text(form("/help/callback", notice)).endsWith("redirect:http://localhost:8080/payment.html"));
        assertEquals(1, status(serial));
        redirects("/help/pickup", "/help/error");
    }
}
