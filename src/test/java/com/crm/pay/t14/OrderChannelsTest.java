package com.crm.pay.t14;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.codec.digest.HmacUtils;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Alpha, BearEx, Biease, Click and Ecom: the order is made at the gateway stand-in, whose pay URL the route answers. */
public class OrderChannelsTest extends ChannelCase {

    @Test
    public void alphaTakesAnAddressAtTheGatewayRateAndHeaderSignedNotices() throws Exception {
        open("ALPHA_PAY", "USDT", "USDT", map("secret", "alphaSecret", "processingKey", "alphaKey", "baseUrl", GW + "alpha",
                "currenciesPairs", "/currencies/pairs", "addressesTake", "/addresses/take", "payUrl", "http://pay/alpha/address"));
        String url = pay("/alpha/pay/14010/100/USDT", 10, 1);
        assertEquals("http://pay/alpha/address?address=stub-address-" + order(10) + "&amount=100.000000&currency=USDT", url);
        assertEquals(url, deposit(10).get("form_url"));

        Map<String, Object> received = new LinkedHashMap<>();
        received.put("currency", "USDT");
        received.put("amount", "100");
        received.put("amount_minus_fee", "99.5");
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("id", "AL1");
        notice.put("foreign_id", order(10));
        notice.put("currency_received", received);
        notice.put("status", "confirmed");
        String body = JSON.toJSONString(notice);
        refused(json("/alpha/callback", body, "X-Processing-Key", "alphaKey", "X-Processing-Signature", HmacUtils.hmacSha512Hex("other", body)));
        refused(json("/alpha/callback", body, "X-Processing-Key", "otherKey", "X-Processing-Signature", HmacUtils.hmacSha512Hex("alphaSecret", body)));
        assertEquals(0, status(10));
        redirected(json("/alpha/callback", body, "X-Processing-Key", "alphaKey", "X-Processing-Signature", HmacUtils.hmacSha512Hex("alphaSecret", body)));
        assertEquals(1, status(10));
        assertEquals(0, new BigDecimal("99.5").compareTo((BigDecimal) deposit(10).get("transform_amount")));
        redirects("/alpha");
    }

    @Test
    public void bearExOrdersAtTheGatewayAndTakesDataSignedWithTheCallbackKey() throws Exception {
        open("BEAR_EX_PAY_KEY", "BEAR_EX_PAY_KEY", "USD", map("merchantId", "BE14", "key", "bearKey", "callbackKey", "bearCallbackKey",
                "pickupUrl", "http://pay/bear/ex/pickup", "baseUrl", GW + "bearex", "createBuyOrder", "/order"));
        String url = pay("/bear/ex/pay/14011/100", 11, 1);
        assertEquals(GW + "bearex/pay?order=" + order(11) + "&money=100.00", url);

        String data = JSON.toJSONString(map("MerchantUID", "BE14", "MerchantBuyOrderNo", order(11), "MerchantBuyOrderStatus", "1", "MerchantBuyOrderMoney", "100.00"));
        refused(json("/bear/ex/callback", map("data", data, "sign", DigestUtils.md5Hex(data + "bearKey"))));
        assertEquals(0, status(11));
        assertEquals("success", json("/bear/ex/callback", map("data", data, "sign", DigestUtils.md5Hex(data + "bearCallbackKey"))).getContentAsString());
        assertEquals(1, status(11));
        redirects("/bear/ex");
    }

    @Test
    public void bieaseOrdersAtTheGatewayAndTakesNoticesSignedWithTheCallbackKey() throws Exception {
        open("BIEASE_PAY_TYPE_KEY", "BIEASE_PAY_TYPE_KEY", "USD", map("appId", "BI14", "apiAmountType", "1", "legaltenderid", "1", "apiOrderType", "1",
                "secretKey", "bieaseKey", "callbackKey", "bieaseCallbackKey", "notifyUrl", "http://pay/biease/callback", "baseUrl", GW + "biease", "payUrl", "/order"));
        String url = pay("/biease/pay/14012/100/ANY", 12, 1);
        assertEquals(GW + "biease/pay?apiOrderNo=" + order(12) + "&amount=100.00", url);

        Map<String, String> notice = fields("apiOrderNo", order(12), "orderNo", "BI1", "amount", "100.00", "status", "1");
        String text = "amount=100.00&apiOrderNo=" + order(12) + "&orderNo=BI1&status=1&key=";
        notice.put("sign", DigestUtils.md5Hex(text + "bieaseKey").toUpperCase());
        refused(json("/biease/callback", notice));
        assertEquals(0, status(12));
        notice.put("sign", DigestUtils.md5Hex(text + "bieaseCallbackKey").toUpperCase());
        assertEquals("SUCCESS", json("/biease/callback", notice).getContentAsString());
        assertEquals(1, status(12));
        assertEquals("BI1", deposit(12).get("channel_serial"));
        redirects("/biease");
    }

    @Test
    public void clickOrdersAtTheGatewayAndAnswersItsOwnResult() throws Exception {
        open("CLICK_PAY_KEY", "CLICK_PAY_KEY", "USD", map("merchantId", "CL14", "secretKey", "clickKey", "baseUrl", GW + "click", "orderUrl", "/order",
                "notifyUrl", "http://pay/click/callback", "returnUrl", "http://pay/click/pickup"));
        String url = pay("/click/pay/14013/100", 13, 1);
        assertEquals(GW + "click/cashier?apiOrderNo=" + order(13) + "&money=100.00", url);

        Map<String, String> notice = fields("apiOrderNo", order(13), "money", "100.00", "OrderID", "CK1", "OrderStatus", "2", "uniqueCode", "u14");
        String text = order(13) + "100.00CK12u14";
        notice.put("signature", DigestUtils.md5Hex(text + "other"));
        refused(json("/click/callback", notice));
        assertEquals(0, status(13));
        notice.put("signature", DigestUtils.md5Hex(text + "clickKey"));
        JSONObject answer = JSON.parseObject(json("/click/callback", notice).getContentAsString());
        assertEquals("200 success", answer.getString("code") + " " + answer.getString("msg"));
        assertEquals(2, status(13));
        assertEquals("CK1", deposit(13).get("channel_serial"));
        redirects("/click");
    }

    @Test
    public void ecomOrdersAQrAtTheGatewayAndTakesSignedNotices() throws Exception {
        open("ECOM_PAY_TYPE_KEY", "VCB", "VND", map("partnerCode", "EC14", "serviceCode", "QR", "partnerApiKey", "ecomKey",
                "baseUrl", GW + "ecom", "createOrderUrl", "/order", "notifyUrl", "http://pay/ecom/callback"));
        String url = pay("/ecom/pay/14014/100/VCB", 14, 1);
        assertEquals(GW + "ecom/qr?transcode=" + order(14) + "&amount=100", url);

        Map<String, Object> notice = map("transcode", order(14), "orderTranscode", "EC1", "responseCode", "200", "amount", 100, "paidAmount", 100);
        String text = order(14) + "EC1200100100";
        notice.put("responseSignature", DigestUtils.md5Hex(text + "other"));
        refused(json("/ecom/callback", notice));
        assertEquals(0, status(14));
        notice.put("responseSignature", DigestUtils.md5Hex(text + "ecomKey"));
        JSONObject answer = JSON.parseObject(json("/ecom/callback", notice).getContentAsString());
        assertEquals(order(14) + " 200", answer.getString("TransCode") + " " + answer.getString("ResponseCode"));
        assertEquals(1, status(14));
        redirects("/ecom");
    }
}
