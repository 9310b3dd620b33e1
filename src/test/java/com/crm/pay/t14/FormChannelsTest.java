package com.crm.pay.t14;

import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.util.MapUtil;

import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.springframework.web.util.UriComponentsBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Allbt and Evirtualpay (a serial whose signed form /finance/deposit/get serves), Bipi and Cwg (a signed URL), Digital (a voucher). */
public class FormChannelsTest extends ChannelCase {

    private static String md5Key(Map<String, String> fields, String key) {
        return DigestUtils.md5Hex(MapUtil.getStringSortByKey(fields, false, true) + "&key=" + key);
    }

    @Test
    public void allbtServesItsFormAndTakesNoticesSignedWithItsKey() throws Exception {
        open("ALLBT_PAY_TYPE", "ALLBT_PAY_TYPE", "USD", map("merchantId", "AB14", "key", "allbtKey", "baseUrl", GW + "allbt/pay",
                "notifyUrl", "http://pay/allbt/callback", "returnUrl", "http://pay/allbt/pickup"));
        String serial = pay("/allbt/pay/14001/120.50", 1, 2);
        assertEquals(deposit(1).get("serial"), serial);
        String page = served(1);
        assertTrue(page, page.contains("action=\"" + GW + "allbt/pay\""));
        Map<String, String> sent = inputs(page);
        assertEquals(order(1) + " 120.50 USD c1401@localhost", sent.get("orderNo") + " " + sent.get("amount") + " " + sent.get("currency") + " " + sent.get("email"));
        String sign = sent.remove("sign");
        assertEquals(md5Key(sent, "allbtKey").toUpperCase(), sign);

        Map<String, String> notice = fields("merchantId", "AB14", "orderNo", order(1), "tradeNo", "AT1", "amount", "120.50", "status", "1");
        notice.put("sign", md5Key(notice, "other"));
        refused(form("/allbt/callback", notice));
        assertEquals(0, status(1));
        notice.remove("sign");
        notice.put("sign", md5Key(notice, "allbtKey").toUpperCase());
        assertEquals("success", form("/allbt/callback", notice).getContentAsString());
        assertEquals(1, status(1));
        assertEquals("AT1", deposit(1).get("channel_serial"));
        redirects("/allbt");
    }

    @Test
    public void evirtualpayServesItsFormAndTakesNoticesOnTheOrderPath() throws Exception {
        open("EVIRTUALPAY_PAY_TYPE", "EVIRTUALPAY_PAY_TYPE", "USD", map("merchantId", "EV14", "key", "evKey", "baseUrl", GW + "evirtualpay/pay",
                "notifyUrl", "http://pay/evirtualpay/callback", "returnUrl", "http://pay/evirtualpay/pickup"));
        String serial = pay("/evirtualpay/pay/14002/100", 2, 2);
        assertEquals(deposit(2).get("serial"), serial);
        Map<String, String> sent = inputs(served(2));
        assertEquals("http://pay/evirtualpay/callback/" + order(2), sent.get("notifyUrl"));
        assertEquals("100.00", sent.get("amount"));
        String sign = sent.remove("sign");
        assertEquals(md5Key(sent, "evKey").toUpperCase(), sign);

        Map<String, String> notice = fields("orderId", "EV1", "amount", "100.00", "status", "FAILED", "merchantOrder", order(2));
        JSONObject body = new JSONObject(map("orderId", "EV1", "amount", "100.00", "status", "FAILED", "sign", md5Key(notice, "other").toUpperCase()));
        refused(json("/evirtualpay/callback/" + order(2), body));
        assertEquals(0, status(2));
        body.put("sign", md5Key(notice, "evKey").toUpperCase());
        assertEquals(200, json("/evirtualpay/callback/" + order(2), body).getStatus());
        assertEquals(2, status(2));
        assertEquals("EV1", deposit(2).get("channel_serial"));
        redirects("/evirtualpay");
    }

    @Test
    public void bipiSignsItsUrlAndTakesNoticesSignedInItsOrder() throws Exception {
        open("BIPI_PAY_TYPE_KEY", "BIPI_PAY_TYPE_KEY", "USD", map("merchant", "BP14", "key", "bipiKey", "baseUrl", GW + "bipi/pay",
                "notifyUrl", "http://pay/bipi/callback", "returnUrl", "http://pay/bipi/pickup"));
        String url = pay("/bipi/pay/14003/100", 3, 1);
        Map<String, String> q = UriComponentsBuilder.fromUriString(url).build().getQueryParams().toSingleValueMap();
        assertEquals(order(3), q.get("txcode"));
        assertEquals(DigestUtils.md5Hex("BP14" + order(3) + "101403USD100.00bipiKey"), q.get("signed"));

        Map<String, String> notice = fields("txcode", order(3), "merchant", "BP14", "customer", "101403", "currency", "USD", "amount", "100.00",
                "paytxno", "BT1", "paytxtime", "20240101120000", "result", "1");
        String text = order(3) + "BP14101403USD100.00BT120240101120000" + "1";
        notice.put("signed", DigestUtils.md5Hex(text + "other"));
        refused(form("/bipi/callback", notice));
        assertEquals(0, status(3));
        notice.put("signed", DigestUtils.md5Hex(text + "bipiKey"));
        redirected(form("/bipi/callback", notice));
        assertEquals(1, status(3));
        redirects("/bipi");
    }

    @Test
    public void cwgSignsItsUrlAndTakesNoticesCheckedWithTheDepositsChannel() throws Exception {
        open("CWG_PAY_KEY", "THB", "USD", map("shopId", "CW14", "secretKey", "cwgKey", "payUrl", GW + "cwg/pay",
                "callbackUrl", "http://pay/cwg/callback", "pickupUrl", "http://pay/cwg/pickup"));
        String url = pay("/cwg/pay/14004/100/THB", 4, 1);
        Map<String, String> q = UriComponentsBuilder.fromUriString(url).build().getQueryParams().toSingleValueMap();
        assertTrue(url.startsWith(GW + "cwg/pay?"));
        assertEquals(order(4) + " THB 100.00", q.get("orderNo") + " " + q.get("bankCode") + " " + q.get("amount"));
        String sign = q.remove("sign");
        assertEquals(md5Key(q, "cwgKey"), sign);

        Map<String, String> notice = fields("orderNo", order(4), "tradeNo", "CT1", "amount", "100.00", "status", "SUCCESS");
        notice.put("sign", md5Key(notice, "other"));
        refused(json("/cwg/callback", notice));
        assertEquals(0, status(4));
        notice.put("sign", md5Key(fields("orderNo", order(4), "tradeNo", "CT1", "amount", "100.00", "status", "SUCCESS"), "cwgKey"));
        assertEquals("SUCCESS", json("/cwg/callback", notice).getContentAsString());
        assertEquals(1, status(4));
        redirects("/cwg");
    }

    @Test
    public void digitalRecordsAVoucherDepositAsPaidAndNeedsVoucherAndAmount() throws Exception {
        open("DIGITAL_PAY_TYPE_KEY", "DIGITAL_PAY_TYPE_KEY", "USDT", map("note", "voucher"));
        String token = token(5);
        JSONObject r = call("/digital/pay", map("login", 14005, "voucherUrl", "/upload/v14005.png"), token);
        assertEquals("500 Invalid parameters", r.getString("code") + " " + r.getString("msg"));
        r = call("/digital/pay", map("login", 14005, "amount", 100, "voucherUrl", " "), token);
        assertEquals("500 Invalid parameters", r.getString("code") + " " + r.getString("msg"));
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM finance_deposit WHERE login = 14005", Integer.class));

        r = call("/digital/pay", map("login", 14005, "amount", 100, "voucherUrl", "/upload/v14005.png"), token);
        assertEquals(r.toJSONString(), 200, r.getIntValue("code"));
        assertEquals(null, r.get("data"));
        Map<String, Object> row = deposit(5);
        assertEquals("/upload/v14005.png DIGITAL_PAY_TYPE_KEY USDT 1", row.get("voucher_url") + " " + row.get("pay_type") + " "
                + row.get("transform_currency") + " " + row.get("callback_status"));
    }
}
