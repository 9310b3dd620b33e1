package com.crm.pay.channels13;

import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.util.DESedeUtil;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Safe, Skrill, Spaysworld and 5pay: the customer is sent to the gateway by URL or form. */
public class FormChannelsTest extends ChannelTest {

    private static String md5(String s) {
        return DigestUtils.md5Hex(s);
    }

    @Test
    public void safeRedirectsAndTakesSignedNotice() throws Exception {
        open("SAFE_PAY", "USD", "USDT", map("shopNo", "S13", "shopKey", "safeKey", "currency", "USDT", "signType", "MD5",
                "receiveUrl", "http://pay/safe/callback", "pickupUrl", "http://pay/safe/pickup", "baseUrl", GW + "safe/pay"));
        JSONObject answer = call("/safe/pay/23000/100", "{}", customer(2300, 23000));
        String serial = (String) deposit(23000).get("serial"), order = serial + "_23000";
        assertEquals(1, answer.getJSONObject("data").getIntValue("type"));
        assertTrue(answer.toJSONString(), answer.getJSONObject("data").getString("result")
                .startsWith(GW + "safe/pay?orderNo=" + order + "&customerId=2300&orderCurrency=USDT&orderAmount=100.00"));

        Map<String, String> notice = strings("orderNo", order, "orderAmount", "100.00", "orderCurrency", "USDT",
                "orderPayment", "100.00", "transactionId", "SF1", "status", "success", "signType", "MD5", "sign", "bad");
        assertNotEquals("success", form("/safe/callback", notice));
        assertEquals(0, status(serial));
        notice.put("sign", md5("MD5" + order + "100.00USDTSF1successsafeKey"));
        assertEquals("success", form("/safe/callback", notice));
        assertEquals(1, status(serial));
        redirects("/safe/pickup", "/safe/error");
    }

    @Test
    public void skrillPreparesSessionAndTakesSignedStatus() throws Exception {
        open("SKRILL_PAY", "USD", "EUR", map("shopNo", "shop@skrill", "shopKey", "skrillWord", "merchantId", "M13",
                "prepareOnly", "1", "returnUrl", "http://pay/skrill/pickup", "cancelUrl", "http://pay/skrill/error",
                "statusUrl", "http://pay/skrill/callback", "statusUrl2", "mailto:pay@localhost", "logoUrl", "http://pay/logo.png",
                "description", "Deposit", "baseUrl", GW + "skrill/prepare", "payUrl", GW + "skrill/app?sid=%s"), "SKRILL");
        JSONObject answer = call("/skrill/pay/23001/50/SKRILL", "{}", customer(2301, 23001));
        String serial = (String) deposit(23001).get("serial"), order = serial + "_23001";
        assertEquals(GW + "skrill/app?sid=" + order + "-50.00-EUR", answer.getJSONObject("data").getString("result"));

        Map<String, String> notice = strings("merchant_id", "M13", "transaction_id", order, "mb_transaction_id", "MB1",
                "mb_amount", "50.00", "mb_currency", "EUR", "status", "2", "md5sig", "BAD");
        form("/skrill/callback", notice);
        assertEquals(0, status(serial));
        notice.put("md5sig", md5("M13" + order + md5("skrillWord").toUpperCase() + "50.00EUR2").toUpperCase());
        assertEquals("http://localhost:8080/payment.html", posted("/skrill/callback", notice).getRedirectedUrl());
        assertEquals(1, status(serial));
        redirects("/skrill/pickup", "/skrill/error");
    }

    @Test
    public void spaysworldServesSignedFormAndTakesOnlyPaidSignedNotice() throws Exception {
        open("SPAYSWAORLD_PAY_KEY", "USD", "CNY", map("merchantID", "M13", "operatorID", "OP13", "key", "spKey",
                "tradeType", "bis.pay.submit", "payType", "0303", "notifyUrl", "http://pay/spaysworld/callback",
                "returnUrl", "http://pay/spaysworld/pickup", "baseUrl", GW + "spaysworld/submit"));
        String token = customer(2302, 23002);
        JSONObject answer = call("/spaysworld/pay/23002/100", "{}", token);
        String serial = answer.getJSONObject("data").getString("result"), order = serial + "_23002";
        assertEquals(2, answer.getJSONObject("data").getIntValue("type"));
        String page = served(serial, token);
        assertTrue(page, page.contains("action=\"" + GW + "spaysworld/submit\"") && page.contains("value=\"" + order + "\"")
                && page.contains("name=\"Amt\" value=\"100.00\""));

        Map<String, String> notice = strings("OrderID", order, "TradeID", "SW1", "Amt", "100.00", "RetStatus", "1", "MerchantID", "M13");
        String signed = joined(notice);
        notice.put("Sign", md5(signed + "&Key=wrong").toUpperCase());
        assertNotEquals("SUCCESS", form("/spaysworld/callback", notice));
        notice.put("Sign", md5(signed + "&Key=spKey").toUpperCase());
        notice.put("RetStatus", "0");
        assertNotEquals("SUCCESS", form("/spaysworld/callback", notice));
        assertEquals(0, status(serial));
        notice.put("RetStatus", "1");
        assertEquals("SUCCESS", form("/spaysworld/callback", notice));
        assertEquals(1, status(serial));
        redirects("/spaysworld/pickup", "/spaysworld/error");
    }

    /** 5pay: the fields travel 3DES-encrypted under the secret key; sign = md5(sha1(values in key order)) */
    @Test
    public void fivePayServesEncryptedFormsAndTakesSignedNotices() throws Exception {
        String key = "5payKey5payKey5payKey5pa";
        Object property = map("merchantId", "M13", "secretKey", key, "notifyUrl", "http://pay/5pay/callback",
                "returnUrl", "http://pay/5pay/pickup", "baseUrl", GW + "5pay/cn", "baseUrlEn", GW + "5pay/en");
        open("VA5_PAY_KEY_VA", "USD", "USD", property, "USD");
        open("VA5_PAY_KEY_F2F", "USD", "USD", property, "USD");
        open("VA5_PAY_KEY_C2C", "USD", "USDT", property, "TRC20-USDT");
        String token = customer(2303, 23003);
        String[][] kinds = {{"va", "USD", "4", "orderAmount"}, {"f2f", "USD", "4", "orderAmount"}, {"c2c", "TRC20-USDT", "3", "totalReceivedAmount"}};
        for (String[] kind : kinds) {
            JSONObject answer = call("/5pay/" + kind[0] + "/pay/23003/100/" + kind[1], "{}", token);
            String serial = answer.getJSONObject("data").getString("result"), order = serial + "_23003";
            String page = served(serial, token);
            assertTrue(page, page.contains(GW + "5pay/en") && page.contains(DESedeUtil.encrypt(order.toLowerCase(), key)));

            TreeMap<String, String> notice = strings("merchantOrderNo", DESedeUtil.encrypt(order, key), "orderAmount",
                    DESedeUtil.encrypt("100.00", key), "status", DESedeUtil.encrypt(kind[2], key), "channelName", DESedeUtil.encrypt(kind[0], key));
            if ("c2c".equals(kind[0])) {
                notice.put("paymentAddress", DESedeUtil.encrypt("tpayaddr", key));
                notice.put("totalReceivedAmount", DESedeUtil.encrypt("99.5", key));
            } else {
                notice.put("memberId", DESedeUtil.encrypt("102303", key));
                notice.put("currencyCode", DESedeUtil.encrypt("USD", key));
                notice.put("orderNo", DESedeUtil.encrypt("fp" + kind[0], key));
            }
            String sign = md5(DigestUtils.sha1Hex(String.join("", notice.values())));
            notice.put("sign", md5("x"));
            assertNotEquals("SUCCESS", json("/5pay/" + kind[0] + "/callback", notice));
            assertEquals(0, status(serial));
            notice.put("sign", sign);
            assertEquals("SUCCESS", json("/5pay/" + kind[0] + "/callback", notice));
            Map<String, Object> row = deposit(23003);
            assertEquals(1, row.get("callback_status"));
            assertEquals("c2c".equals(kind[0]) ? 99.5 : 100, ((BigDecimal) row.get("transform_amount")).doubleValue(), 0.001);
        }
        redirects("/5pay/pickup", "/5pay/error");
    }
}
