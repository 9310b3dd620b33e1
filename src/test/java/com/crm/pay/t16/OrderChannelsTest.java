package com.crm.pay.t16;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.util.RSAUtil;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.codec.digest.HmacUtils;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import static org.junit.Assert.assertEquals;

/** Long77, Nace, Otc365 CN v2, PayOk and Praxis: the order is opened at the gateway stand-in, which answers the pay URL. */
public class OrderChannelsTest extends ChannelCase {

    private String amount(int n) {
        return ((BigDecimal) deposit(n).get("transform_amount")).stripTrailingZeros().toPlainString();
    }

    /** the notice of paid orders carries a payment object; MD5(sorted&amp;key=partnerSecret) */
    @Test
    public void long77TakesSignedPaymentNotice() throws Exception {
        open("LONG77_VA_PAY_KEY", "LONG77_VA_PAY_KEY", "USD", map("partnerId", "L16", "partnerSecret", "l77Secret",
                "callbackUrl", "http://pay/long77/callback", "pickupUrl", "http://pay/long77/pickup", "baseUrl", GW + "long77/api/order"));
        String url = pay("/long77/pay/16004/100", 4, 1);
        assertEquals(GW + "long77/pay?partner_order_code=" + order(4) + "&amount=100.00", url);

        Map<String, String> fields = fields("partner_id", "L16", "system_order_code", "L77S16", "partner_order_code", order(4), "channel_code", "VA",
                "amount", "99.00", "request_time", "1766000000");
        JSONObject notice = new JSONObject(new java.util.HashMap<>(fields));
        assertEquals("fail", json("/long77/callback", notice).getContentAsString());
        notice.put("payment", map("bank", "VCB"));
        notice.put("sign", DigestUtils.md5Hex(sorted(fields) + "&key=other"));
        refused(json("/long77/callback", notice));
        assertEquals(0, status(4));
        notice.put("sign", DigestUtils.md5Hex(sorted(fields) + "&key=l77Secret"));
        assertEquals("success", json("/long77/callback", notice).getContentAsString());
        assertEquals(1, status(4));
        assertEquals("99", amount(4));
        redirects("/long77");
    }

    /** the raw notice body is signed in the "signature" header: hex HMAC-SHA256 with secret */
    @Test
    public void naceTakesNoticeSignedInHeader() throws Exception {
        open("NACE_PAY", "CARD", "USD", map("merchantId", "N16", "secret", "naceSecret", "baseUrl", GW + "nace", "orderUrl", "/orders",
                "notifyUrl", "http://pay/nace/callback"));
        String url = pay("/nace/pay/16005/100/CARD", 5, 1);
        assertEquals(GW + "nace/pay?orderId=" + order(5) + "&amount=100.00", url);

        String body = JSON.toJSONString(map("id", "NC16", "orderId", order(5), "status", "completed", "amount", "100.00"));
        assertEquals(400, json("/nace/callback", body).getStatus());
        assertEquals(400, json("/nace/callback", body, "signature", HmacUtils.hmacSha256Hex("other", body)).getStatus());
        assertEquals(0, status(5));
        assertEquals(200, json("/nace/callback", body, "signature", HmacUtils.hmacSha256Hex("naceSecret", body)).getStatus());
        assertEquals(1, status(5));
        assertEquals("NC16", deposit(5).get("channel_serial"));
        redirects("/nace");
    }

    /** v2 signs every non-empty notice field with secretKey among them: MD5 of the sorted pairs */
    @Test
    public void otc365CnV2OpensOrderAndTakesSignedTotal() throws Exception {
        open("OTC_365_CN_V2_PAY_KEY", "OTC", "CNY", map("companyId", 16, "secretKey", "otcV2Key", "kyc", "2", "orderType", 1, "coinSign", "USDT",
                "callbackUrl", "http://pay/otc/365/cn/v2/callback", "baseUrl", GW + "otc365", "addOrder", "/api/order/add"));
        String url = pay("/otc/365/cn/v2/pay/16006/100/OTC", 6, 1);
        assertEquals(GW + "otc365/pay?companyOrderNum=" + order(6) + "&total=100.00", url);

        Map<String, String> notice = fields("companyOrderNum", order(6), "otcOrderNum", "OTC16", "coinAmount", "100", "coinSign", "USDT",
                "tradeStatus", "1", "total", "700.00");
        Map<String, String> keyed = fields("secretKey", "otcV1Key");
        keyed.putAll(notice);
        notice.put("sign", DigestUtils.md5Hex(sorted(keyed)));
        assertEquals(500, JSON.parseObject(json("/otc/365/cn/v2/callback", notice).getContentAsString()).getIntValue("code"));
        assertEquals(0, status(6));
        keyed.put("secretKey", "otcV2Key");
        notice.put("sign", DigestUtils.md5Hex(sorted(keyed)));
        JSONObject done = JSON.parseObject(json("/otc/365/cn/v2/callback", notice).getContentAsString());
        assertEquals(done.toJSONString(), 200, done.getIntValue("code"));
        assertEquals("OTC16", done.getJSONObject("data").getString("otcOrderNum"));
        assertEquals(1, status(6));
        assertEquals("700", amount(6));
        redirects("/otc/365/cn/v2");
    }

    /** each currency has its channel; the raw notice body is signed SHA1withRSA in the "sign" header with that channel's gateway key */
    @Test
    public void payOkChecksEachCurrencysNoticeWithItsOwnKey() throws Exception {
        String[] ours = rsa(), thb = rsa(), idr = rsa();
        open("PAYOK_PAY_TYPE_THB", "PAYOK_PAY_TYPE_THB", "THB", map("merchantId", "P16", "priKey", ours[0], "okPubKey", thb[1], "currency", "THB",
                "countryCode", "TH", "callbackUrl", "http://pay/pay/ok/thb/callback", "baseUrl", GW + "payok", "orderCreateUrl", "/order/create"));
        open("PAYOK_PAY_TYPE_IDR", "PAYOK_PAY_TYPE_IDR", "IDR", map("merchantId", "P16", "priKey", ours[0], "okPubKey", idr[1], "currency", "IDR",
                "countryCode", "ID", "callbackUrl", "http://pay/pay/ok/idr/callback", "baseUrl", GW + "payok", "orderCreateUrl", "/order/create"));
        String url = pay("/pay/ok/thb/pay/16007/100", 7, 1);
        assertEquals(GW + "payok/pay?orderNo=" + order(7) + "&amount=100.00", url);
        pay("/pay/ok/idr/pay/16008/100", 8, 1);
        assertEquals("PAYOK_PAY_TYPE_IDR IDR", deposit(8).get("pay_type") + " " + deposit(8).get("transform_currency"));

        String paid = JSON.toJSONString(map("orderNo", order(7), "tradeNo", "OK16", "amount", "100.00", "status", "SUCCESS"));
        refused(json("/pay/ok/thb/callback", paid));
        refused(json("/pay/ok/thb/callback", paid, "sign", RSAUtil.signSHA1(paid, idr[0])));
        assertEquals(0, status(7));
        assertEquals("SUCCESS", json("/pay/ok/thb/callback", paid, "sign", RSAUtil.signSHA1(paid, thb[0])).getContentAsString());
        assertEquals(1, status(7));
        String failed = JSON.toJSONString(map("orderNo", order(8), "tradeNo", "OK17", "amount", "100.00", "status", "FAIL"));
        refused(json("/pay/ok/idr/callback", failed, "sign", RSAUtil.signSHA1(failed, thb[0])));
        assertEquals("SUCCESS", json("/pay/ok/idr/callback", failed, "sign", RSAUtil.signSHA1(failed, idr[0])).getContentAsString());
        assertEquals(2, status(8));
        redirects("/pay/ok");
    }

    private static String praxis(Map<String, String> n, String secret) {
        return DigestUtils.sha384Hex(n.get("merchant_id") + n.get("application_key") + n.get("timestamp") + n.get("order_id") + n.get("tid")
                + n.get("transaction_status") + secret);
    }

    /** Gt-Authentication = SHA-384 of merchant_id, application_key, timestamp, order_id, tid, transaction_status and merchantSecret */
    @Test
    public void praxisAnswersStatusOfSignedNotice() throws Exception {
        open("PRAXIS_PAY_KEY", "PRAXIS_PAY_KEY", "USD", map("merchantId", "PX16", "applicationKey", "app16", "merchantSecret", "praxisSecret",
                "callbackUrl", "http://pay/praxis/callback", "version", "1.3", "baseUrl", GW + "praxis", "payUrl", "/cashier/cashier"));
        String url = pay("/praxis/pay/16009/100", 9, 1);
        assertEquals(GW + "praxis/cashier?order_id=" + order(9) + "&amount=10000", url);

        Map<String, String> notice = fields("merchant_id", "PX16", "application_key", "app16", "timestamp", "1766000000", "order_id", order(9),
                "tid", "T16", "transaction_status", "approved");
        assertEquals(1, answer(json("/praxis/callback", notice)).getIntValue("status"));
        assertEquals(1, answer(json("/praxis/callback", notice, "Gt-Authentication", praxis(notice, "other"))).getIntValue("status"));
        assertEquals(0, status(9));
        JSONObject done = answer(json("/praxis/callback", notice, "Gt-Authentication", praxis(notice, "praxisSecret")));
        assertEquals(done.toJSONString(), 0, done.getIntValue("status"));
        assertEquals(1, status(9));
        assertEquals("T16", deposit(9).get("channel_serial"));
        redirects("/praxis");
    }

    private static JSONObject answer(MockHttpServletResponse response) throws Exception {
        return JSON.parseObject(response.getContentAsString());
    }
}
