package com.crm.pay.t16;

import com.crm.rely.backend.util.RSAUtil;

import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/** Kubo, MT and Paymentasia: the deposit answers its serial, whose signed pay form /finance/deposit/get serves. */
public class FormChannelsTest extends ChannelCase {

    private static String kubo(Map<String, String> fields, String key) {
        return DigestUtils.md5Hex(sorted(fields) + "&key=" + key);
    }

    /** the form carries the session token of the gateway's auth call; both are signed MD5(sorted&amp;key=secretKey) */
    @Test
    public void kuboServesTokenFormAndTakesSignedNotice() throws Exception {
        open("KUBO_PAY_TYPE_KEY", "KB", "USD", map("partnerId", "K16", "loginName", "kubo16", "authToken", "kAuth", "secretKey", "kuboKey",
                "baseUrl", GW + "kubo", "authUrl", "/auth", "payUrl", "https://kubo.example/pay", "callbackUrl", "http://pay/kubo/callback"));
        String serial = pay("/kubo/pay/16001/100/KB", 1, 2);
        assertEquals(deposit(1).get("serial"), serial);
        Map<String, String> form = inputs(served(1));
        assertEquals("https://kubo.example/pay", form.remove("action"));
        assertEquals(order(1) + " 100.00 KB", form.get("orderId") + " " + form.get("amount") + " " + form.get("bankCode"));
        assertTrue(form.get("token"), form.get("token").startsWith("stub-token-"));
        assertEquals(kubo(form, "kuboKey"), form.get("sign"));

        Map<String, String> notice = fields("orderId", order(1), "transactionId", "KT16", "amount", "98.00", "currency", "USD", "status", "success");
        notice.put("sign", kubo(notice, "other"));
        refused(form("/kubo/callback", notice));
        assertEquals(0, status(1));
        notice.put("sign", kubo(notice, "kuboKey"));
        redirected(form("/kubo/callback", notice));
        assertEquals(1, status(1));
        assertEquals("KT16 98", deposit(1).get("channel_serial") + " " + ((java.math.BigDecimal) deposit(1).get("transform_amount")).stripTrailingZeros());
        redirects("/kubo");
    }

    /** one channel per currency path; form and notice are SHA1withRSA over the sorted fields, ours and the gateway's key */
    @Test
    public void mtSignsFormWithRsaAndChecksNoticeWithGatewayKey() throws Exception {
        String[] ours = rsa(), theirs = rsa();
        open("MTPAY_CNY", "MTPAY_CNY", "CNY", map("shopNo", "MT16", "shopPublic", theirs[1], "cwgPrivate", ours[0], "symbol", "CNY",
                "receiveUrl", "http://pay/mt/cny/callback", "pickupUrl", "http://pay/mt/cny/pickup", "baseUrl", GW + "mt", "tradeUrl", "/trade"));
        pay("/mt/cny/pay/16002/100", 2, 2);
        Map<String, String> form = inputs(served(2));
        assertEquals(GW + "mt/trade", form.remove("action"));
        assertEquals(order(2) + " 100.00", form.get("orderNo") + " " + form.get("amount"));
        assertTrue(RSAUtil.verify(sorted(form), form.get("sign"), ours[1]));
        assertEquals(500, call("/mt/usd/pay/16002/100", "{}", token(2)).getIntValue("code"));

        Map<String, String> notice = fields("shopNo", "MT16", "orderNo", order(2), "tradeNo", "MTT16", "amount", "100.00", "symbol", "CNY", "status", "1");
        notice.put("sign", RSAUtil.signSHA1(sorted(notice), ours[0]));
        refused(form("/mt/cny/callback", notice));
        assertEquals(0, status(2));
        notice.put("sign", RSAUtil.signSHA1(sorted(notice), theirs[0]));
        assertEquals("SUCCESS", form("/mt/cny/callback", notice).getContentAsString());
        assertEquals(1, status(2));
        assertEquals("success.html", send(get("/mt/cny/pickup")).getRedirectedUrl());
    }

    private static String asia(Map<String, String> fields, String secret) {
        return DigestUtils.sha512Hex(sorted(fields) + secret);
    }

    /** form to baseUrl+paymentUrl+merchantToken and notice: SHA-512 of the sorted fields followed by secretCode */
    @Test
    public void paymentasiaServesSha512FormAndTakesSignedNotice() throws Exception {
        open("PAYMENTASIA_PAY_KEY", "ALIPAY", "USD", map("merchantToken", "tok16", "secretCode", "asiaSecret", "returnUrl", "http://pay/paymentasia/pickup",
                "baseUrl", GW + "paymentasia", "paymentUrl", "/payment/"));
        pay("/paymentasia/pay/16003/100/ALIPAY", 3, 2);
        Map<String, String> form = inputs(served(3));
        assertEquals(GW + "paymentasia/payment/tok16", form.remove("action"));
        assertEquals(order(3) + " 100.00 ALIPAY Ann", form.get("merchant_reference") + " " + form.get("amount") + " " + form.get("network") + " " + form.get("customer_first_name"));
        assertEquals(asia(form, "asiaSecret"), form.get("sign"));

        Map<String, String> notice = fields("merchant_reference", order(3), "request_reference", "PA16", "currency", "USD", "amount", "100.00", "status", "1");
        notice.put("sign", asia(notice, "other"));
        refused(form("/paymentasia/callback", notice));
        assertEquals(0, status(3));
        notice.put("sign", asia(notice, "asiaSecret"));
        MockHttpServletResponse done = form("/paymentasia/callback", notice);
        assertEquals(200, done.getStatus());
        assertEquals(1, status(3));
        assertEquals("PA16", deposit(3).get("channel_serial"));
        redirects("/paymentasia");
    }
}
