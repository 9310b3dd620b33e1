package com.crm.pay.channels13;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.codec.digest.HmacUtils;
import org.junit.Test;
import org.springframework.web.util.UriComponentsBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Nganluong, Otc365 CN, Uniotc and X-PAY crypto: the order is opened at the gateway stand-in. */
public class OrderChannelsTest extends ChannelTest {

    private String result(JSONObject answer) {
        assertEquals(answer.toJSONString(), 1, answer.getJSONObject("data").getIntValue("type"));
        return answer.getJSONObject("data").getString("result");
    }

    private static double amount(Map<String, Object> row) {
        return ((BigDecimal) row.get("transform_amount")).doubleValue();
    }

    /** the notice carries only the gateway token; the order is read back from the gateway with md5(token|md5(password)) */
    @Test
    public void nganluongConfirmsReturnedTokenAtGateway() throws Exception {
        open("NGANLUONG_PAY", "USD", "VND", map("baseUrl", GW + "nganluong/checkout.api", "merchantId", "NL13", "merchantPass", "nlPass",
                "version", "3.1", "function", "SetExpressCheckout", "email", "shop@nl", "paymentMethod", "ATM_ONLINE", "curCode", "vnd",
                "callbackUrl", "http://pay/nganluong/callback"), "VCB");
        String token = customer(2310, 23010);
        jdbc.update("UPDATE custom_info SET phone = '0912345678' WHERE id = 2310");
        String url = result(call("/nganluong/pay/23010/100/VCB", "{}", token));
        String serial = (String) deposit(23010).get("serial"), order = serial + "_23010";
        Map<String, String> query = UriComponentsBuilder.fromUriString(url).build().getQueryParams().toSingleValueMap();
        assertEquals(order, query.get("order_code"));
        assertEquals(100, Double.parseDouble(query.get("total_amount")), 0.001);

        form("/nganluong/callback", strings("token", "NL999999", "order_code", order, "error_code", "00"));
        assertEquals(0, status(serial));
        gateway("nganluong/_status/" + query.get("token") + "?status=00", null);
        assertEquals("http://localhost:8080/payment.html",
                posted("/nganluong/callback", strings("token", query.get("token"), "order_code", order)).getRedirectedUrl());
        assertEquals(1, status(serial));
        assertEquals("T" + query.get("token"), deposit(23010).get("channel_serial"));
        redirects("/nganluong/pickup");
    }

    @Test
    public void otc365CnOpensOrderAndCreditsSignedTotal() throws Exception {
        open("OTC_365_CN_PAY_KEY", "USD", "CNY", map("companyId", 13, "secretKey", "otcKey", "kyc", "2", "orderType", 1, "coinSign", "USDT",
                "callbackUrl", "http://pay/otc/365/cn/callback", "pickupUrl", "http://pay/otc/365/cn/pickup",
                "baseUrl", GW + "otc365", "addOrder", "/api/order/add"), "OTC");
        String url = result(call("/otc/365/cn/pay/23011/100/OTC", "{}", customer(2311, 23011)));
        String serial = (String) deposit(23011).get("serial"), order = serial + "_23011";
        assertTrue(url, url.startsWith(GW + "otc365/pay?companyOrderNum=" + order + "&total=100"));

        TreeMap<String, String> notice = strings("companyOrderNum", order, "otcOrderNum", "OTC1", "coinAmount", "100", "coinSign", "USDT",
                "orderType", "1", "tradeStatus", "1", "tradeOrderTime", "1700000000", "unitPrice", "7", "total", "700.00", "successAmount", "100");
        notice.put("sign", DigestUtils.md5Hex(joined(notice) + "&secretKey=wrong"));
        JSONObject refused = JSONObject.parseObject(json("/otc/365/cn/callback", notice));
        assertEquals(500, refused.getIntValue("code"));
        assertEquals(0, status(serial));
        notice.remove("sign");
        notice.put("secretKey", "otcKey");
        notice.put("sign", DigestUtils.md5Hex(joined(notice)));
        notice.remove("secretKey");
        JSONObject done = JSONObject.parseObject(json("/otc/365/cn/callback", notice));
        assertEquals(done.toJSONString(), 200, done.getIntValue("code"));
        assertEquals("OTC1", done.getJSONObject("data").getString("otcOrderNum"));
        assertEquals(1, status(serial));
        assertEquals(700, amount(deposit(23011)), 0.001);
        redirects("/otc/365/cn/pickup", "/otc/365/cn/error");
    }

    /** a signed notice is also checked against the gateway's order (same amount) before it counts */
    @Test
    public void uniotcTakesSignedNoticeTheGatewayConfirms() throws Exception {
        open("UNIOTC_TYPE_KEY", "USD", "CNY", map("appId", "U13", "shopKey", "uShop", "callbackKey", "uCb", "payId", "1",
                "successUrl", "http://pay/uniotc/pickup", "errorUrl", "http://pay/uniotc/error", "version", "1.0", "signType", "MD5",
                "baseUrl", GW + "uniotc", "paymentUrl", "/api/payment", "checkUrl", "/api/check"));
        String url = result(call("/uniotc/pay/23012/100", "{}", customer(2312, 23012)));
        String serial = (String) deposit(23012).get("serial"), order = serial + "_23012";
        assertEquals(GW + "uniotc/cashier?out_trade_no=" + order + "&amount=100.00", url);

        TreeMap<String, String> notice = strings("callbacks", "CODE_SUCCESS", "appid", "U13", "pay_id", "1", "success_url", "s",
                "error_url", "e", "out_trade_no", order, "amount", "999.00", "amount_true", "999.00", "out_uid", "102312");
        notice.put("sign", DigestUtils.md5Hex(joined(notice) + "&key=uCb").toUpperCase());
        assertNotEquals("success", json("/uniotc/callback", notice));
        notice.put("amount", "100.00");
        notice.put("amount_true", "98.50");
        notice.put("sign", DigestUtils.md5Hex(joined(notice) + "&key=uShop").toUpperCase());
        assertNotEquals("success", json("/uniotc/callback", notice));
        assertEquals(0, status(serial));
        notice.remove("sign");
        notice.put("sign", DigestUtils.md5Hex(joined(notice) + "&key=uCb").toUpperCase());
        assertEquals("success", json("/uniotc/callback", notice));
        assertEquals(1, status(serial));
        assertEquals(98.5, amount(deposit(23012)), 0.001);
        redirects("/uniotc/pickup", "/uniotc/error");
    }

    /** the deposit address comes from the gateway; the notice is HMAC-SHA256 (pubKey) over its url-encoded fields but sign/side */
    @Test
    public void xpayCryptoAnswersAddressAndTakesSignedTransfer() throws Exception {
        open("XPAY_PAY_CRYPTOCURRENCIE_TYPE", "USD", "USDT", map("apiKey", "XK13", "pubKey", "xPub",
                "priECDSA", "0101010101010101010101010101010101010101010101010101010101010101", "addressCreate", "/api/address/create",
                "baseUrl", GW + "xpaycrypto", "payUrl", GW + "xpaycrypto/pay?currency=%s&chain=%s&amount=%s&address=%s"));
        String url = result(call("/xpay/cryptocurrencie/pay/23013/100", "{}", customer(2313, 23013)));
        String serial = (String) deposit(23013).get("serial"), order = serial + "_23013";
        assertEquals(GW + "xpaycrypto/pay?currency=USD&chain=TRC20&amount=100.00&address=T" + DigestUtils.sha1Hex(order).substring(0, 33), url);

        TreeMap<String, String> notice = strings("customer_code", order, "transaction_id", "0xabc", "fund_status", "0",
                "value", "99000000", "symbol", "USDT", "created_time", "2025-04-02 07:35:55");
        String signed = notice.entrySet().stream().map(e -> e.getKey() + "=" + encode(e.getValue())).collect(Collectors.joining("&"));
        notice.put("side", "in");
        notice.put("sign", HmacUtils.hmacSha256Hex("other", signed));
        assertNotEquals(0, JSONObject.parseObject(json("/xpay/cryptocurrencie/callback", notice)).getIntValue("code"));
        assertEquals(0, status(serial));
        notice.put("sign", HmacUtils.hmacSha256Hex("xPub", signed));
        assertEquals(0, JSONObject.parseObject(json("/xpay/cryptocurrencie/callback", notice)).getIntValue("code"));
        assertEquals(1, status(serial));
        assertEquals(99, amount(deposit(23013)), 0.001);
        redirects("/xpay/cryptocurrencie/pickup", "/xpay/cryptocurrencie/error");
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
