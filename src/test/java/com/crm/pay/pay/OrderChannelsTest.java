/*
 * Tests deposit channels that open an order at the gateway and then settle on a notice. Each test
 * registers the channel with open, pays through its route with a customer token, and checks the
 * answered pay URL against order(n) and the amount. It then posts notices: a refused or
 * unconfirmed one must leave the status at 0, and an accepted one settles the deposit. The
 * credited transform_amount or channel_serial is often checked afterwards. Some channels read the
 * order back from the gateway, so those tests first set that state through a _status path. Private
 * helpers parse answers, read amounts and build signatures.
 */
package com.crm.pay.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.util.RSAUtil;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.codec.digest.HmacUtils;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.util.UriComponentsBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Alpha, BearEx, Biease, Click and Ecom: the order is made at the gateway stand-in, whose pay URL the route answers.
 * Long77, Nace, Otc365 CN v2, PayOk and Praxis: the order is opened at the gateway stand-in, which answers the pay URL.
 * Nganluong, Otc365 CN, Uniotc and X-PAY crypto: the order is opened at the gateway stand-in.
 */
public class OrderChannelsTest extends ChannelCase {
    @Test
    public void alphaTakesAnAddressAtTheGatewayRateAndHeaderSignedNotices() throws Exception {
        open("ALPHA_PAY", "USDT", "USDT", map("secret", "alphaSecret", "processingKey", "alphaKey", "baseUrl", GW + "alpha",
                "currenciesPairs", "/currencies/pairs", "addressesTake", "/addresses/take", "payUrl", "http://pay/alpha/address"));
        String url = pay("/alpha/pay/14010/100/USDT", token(14010), 1);
        // The address comes from the gateway for this order, and the amount is written with six
        // decimals; the same URL is stored in the row's form_url.
        assertEquals("http://pay/alpha/address?address=stub-address-" + order(14010) + "&amount=100.000000&currency=USDT", url);
        assertEquals(url, deposit(14010).get("form_url"));

        // currency_received reports what arrived; the deposit is credited from amount_minus_fee.
        Map<String, Object> received = new LinkedHashMap<>();
        received.put("currency", "USDT");
        received.put("amount", "100");
        received.put("amount_minus_fee", "99.5");
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("type", "deposit");
        notice.put("id", "AL1");
        notice.put("foreign_id", order(14010));
        notice.put("currency_received", received);
        notice.put("status", "confirmed");
        // The headers carry an HMAC-SHA512 over this exact string, so it is built once and sent
        // unchanged.
        String body = JSON.toJSONString(notice);
        // Both headers must match: a wrong secret is refused, and so is a wrong processing key
        // with the right secret.
        refused(json("/alpha/callback", body, "X-Processing-Key", "alphaKey", "X-Processing-Signature", HmacUtils.hmacSha512Hex("other", body)));
        refused(json("/alpha/callback", body, "X-Processing-Key", "otherKey", "X-Processing-Signature", HmacUtils.hmacSha512Hex("alphaSecret", body)));
        assertEquals(0, status(14010));
        redirected(json("/alpha/callback", body, "X-Processing-Key", "alphaKey", "X-Processing-Signature", HmacUtils.hmacSha512Hex("alphaSecret", body)));
        assertEquals(1, status(14010));
        // The credited amount is 99.5, the amount less the fee, not the 100 ordered; compareTo
        // ignores scale.
        assertEquals(0, new BigDecimal("99.5").compareTo((BigDecimal) deposit(14010).get("transform_amount")));
        redirects("/alpha/pickup", "/alpha/error");
    }

    @Test
    public void bearExOrdersAtTheGatewayAndTakesDataSignedWithTheCallbackKey() throws Exception {
        open("BEAR_EX_PAY_KEY", "BEAR_EX_PAY_KEY", "USD", map("merchantId", "BE14", "key", "bearKey", "callbackKey", "bearCallbackKey",
                "pickupUrl", "http://pay/bear/ex/pickup", "baseUrl", GW + "bearex", "createBuyOrder", "/order"));
        String url = pay("/bear/ex/pay/14011/100", token(14011), 1);
        // The route answers the gateway's pay URL with the amount written to two decimals.
        assertEquals(GW + "bearex/pay?order=" + order(14011) + "&money=100.00", url);

        // data is sent as a JSON string, and sign is the MD5 of that string followed by a key.
        String data = JSON.toJSONString(map("MerchantUID", "BE14", "MerchantBuyOrderNo", order(14011), "MerchantBuyOrderStatus", "1", "MerchantBuyOrderMoney", "100.00"));
        // Signing with the merchant key is refused; only callbackKey is accepted.
        refused(json("/bear/ex/callback", map("data", data, "sign", DigestUtils.md5Hex(data + "bearKey"))));
        assertEquals(0, status(14011));
        assertEquals("success", json("/bear/ex/callback", map("data", data, "sign", DigestUtils.md5Hex(data + "bearCallbackKey"))).getContentAsString());
        assertEquals(1, status(14011));
        redirects("/bear/ex/pickup", "/bear/ex/error");
    }

    @Test
    public void bieaseOrdersAtTheGatewayAndTakesNoticesSignedWithTheCallbackKey() throws Exception {
        open("BIEASE_PAY_TYPE_KEY", "BIEASE_PAY_TYPE_KEY", "USD", map("appId", "BI14", "apiAmountType", "1", "legaltenderid", "1", "apiOrderType", "1",
                "secretKey", "bieaseKey", "callbackKey", "bieaseCallbackKey", "notifyUrl", "http://pay/biease/callback", "baseUrl", GW + "biease", "payUrl", "/order"));
        String url = pay("/biease/pay/14012/100/ANY", token(14012), 1);
        assertEquals(GW + "biease/pay?apiOrderNo=" + order(14012) + "&amount=100.00", url);

        Map<String, String> notice = fields("apiOrderNo", order(14012), "orderNo", "BI1", "amount", "100.00", "status", "1");
        // The signed text lists the fields in name order as name=value pairs joined by &, followed
        // by &key= and the key; the result is hashed with MD5 and upper-cased.
        String text = "amount=100.00&apiOrderNo=" + order(14012) + "&orderNo=BI1&status=1&key=";
        notice.put("sign", DigestUtils.md5Hex(text + "bieaseKey").toUpperCase());
        // Signed with secretKey instead of callbackKey, so refused.
        refused(json("/biease/callback", notice));
        assertEquals(0, status(14012));
        notice.put("sign", DigestUtils.md5Hex(text + "bieaseCallbackKey").toUpperCase());
        assertEquals("SUCCESS", json("/biease/callback", notice).getContentAsString());
        assertEquals(1, status(14012));
        // The gateway's orderNo becomes the channel serial.
        assertEquals("BI1", deposit(14012).get("channel_serial"));
        redirects("/biease/pickup", "/biease/error");
    }

    @Test
    public void clickOrdersAtTheGatewayAndAnswersItsOwnResult() throws Exception {
        open("CLICK_PAY_KEY", "CLICK_PAY_KEY", "USD", map("merchantId", "CL14", "secretKey", "clickKey", "baseUrl", GW + "click", "orderUrl", "/order",
                "notifyUrl", "http://pay/click/callback", "returnUrl", "http://pay/click/pickup"));
        String url = pay("/click/pay/14013/100", token(14013), 1);
        assertEquals(GW + "click/cashier?apiOrderNo=" + order(14013) + "&money=100.00", url);

        Map<String, String> notice = fields("apiOrderNo", order(14013), "money", "100.00", "OrderID", "CK1", "OrderStatus", "2", "uniqueCode", "u14");
        // The signature covers the values of apiOrderNo, money, OrderID, OrderStatus and
        // uniqueCode run together, followed by the key.
        String text = order(14013) + "100.00CK12u14";
        notice.put("signature", DigestUtils.md5Hex(text + "other"));
        refused(json("/click/callback", notice));
        assertEquals(0, status(14013));
        notice.put("signature", DigestUtils.md5Hex(text + "clickKey"));
        // The route answers with its own JSON body, expected as code 200 and msg success.
        JSONObject answer = JSON.parseObject(json("/click/callback", notice).getContentAsString());
        assertEquals("200 success", answer.getString("code") + " " + answer.getString("msg"));
        // OrderStatus 2 in this notice moves the deposit to status 2, not 1.
        assertEquals(2, status(14013));
        assertEquals("CK1", deposit(14013).get("channel_serial"));
        redirects("/click/pickup", "/click/error");
    }

    @Test
    public void ecomOrdersAQrAtTheGatewayAndTakesSignedNotices() throws Exception {
        open("ECOM_PAY_TYPE_KEY", "VCB", "VND", map("partnerCode", "EC14", "serviceCode", "QR", "partnerApiKey", "ecomKey",
                "baseUrl", GW + "ecom", "createOrderUrl", "/order", "notifyUrl", "http://pay/ecom/callback"));
        String url = pay("/ecom/pay/14014/100/VCB", token(14014), 1);
        // The pay URL is the gateway QR page, and the VND amount is written without decimals.
        assertEquals(GW + "ecom/qr?transcode=" + order(14014) + "&amount=100", url);

        Map<String, Object> notice = map("transcode", order(14014), "orderTranscode", "EC1", "responseCode", "200", "amount", 100, "paidAmount", 100);
        // responseSignature is the MD5 of transcode, orderTranscode, responseCode, amount and
        // paidAmount run together, followed by the key.
        String text = order(14014) + "EC1200100100";
        notice.put("responseSignature", DigestUtils.md5Hex(text + "other"));
        refused(json("/ecom/callback", notice));
        assertEquals(0, status(14014));
        notice.put("responseSignature", DigestUtils.md5Hex(text + "ecomKey"));
        JSONObject answer = JSON.parseObject(json("/ecom/callback", notice).getContentAsString());
        // The answer echoes the order's TransCode with ResponseCode 200.
        assertEquals(order(14014) + " 200", answer.getString("TransCode") + " " + answer.getString("ResponseCode"));
        assertEquals(1, status(14014));
        redirects("/ecom/pickup", "/ecom/error");
    }

    /**
     * Returns a deposit's credited transform_amount as plain text without trailing zeros, so 99.00
     * gives 99 and 700.00 gives 700.
     */
    private String amount(long n) {
        return ((BigDecimal) deposit(n).get("transform_amount")).stripTrailingZeros().toPlainString();
    }

    /** the notice of paid orders carries a payment object; MD5(sorted&amp;key=partnerSecret) */
    @Test
    public void long77TakesSignedPaymentNotice() throws Exception {
        open("LONG77_VA_PAY_KEY", "LONG77_VA_PAY_KEY", "USD", map("partnerId", "L16", "partnerSecret", "l77Secret",
                "callbackUrl", "http://pay/long77/callback", "pickupUrl", "http://pay/long77/pickup", "baseUrl", GW + "long77/api/order"));
        String url = pay("/long77/pay/16004/100", token(16004), 1);
        assertEquals(GW + "long77/pay?partner_order_code=" + order(16004) + "&amount=100.00", url);

        Map<String, String> fields = fields("partner_id", "L16", "system_order_code", "L77S16", "partner_order_code", order(16004), "channel_code", "VA",
                "amount", "99.00", "request_time", "1766000000");
        // Built from a copy, so adding payment and sign to the notice leaves the signed field map
        // unchanged.
        JSONObject notice = new JSONObject(new java.util.HashMap<>(fields));
        // A notice with no payment object and no sign answers fail.
        assertEquals("fail", json("/long77/callback", notice).getContentAsString());
        notice.put("payment", map("bank", "VCB"));
        // The sign covers the sorted fields only, not the payment object.
        notice.put("sign", DigestUtils.md5Hex(sorted(fields) + "&key=other"));
        refused(json("/long77/callback", notice));
        assertEquals(0, status(16004));
        notice.put("sign", DigestUtils.md5Hex(sorted(fields) + "&key=l77Secret"));
        assertEquals("success", json("/long77/callback", notice).getContentAsString());
        assertEquals(1, status(16004));
        // The credited amount is the 99.00 in the notice, not the 100 ordered.
        assertEquals("99", amount(16004));
        redirects("/long77/pickup", "/long77/error");
    }

    /** the raw notice body is signed in the "signature" header: hex HMAC-SHA256 with secret */
    @Test
    public void naceTakesNoticeSignedInHeader() throws Exception {
        open("NACE_PAY", "CARD", "USD", map("merchantId", "N16", "secret", "naceSecret", "baseUrl", GW + "nace", "orderUrl", "/orders",
                "notifyUrl", "http://pay/nace/callback"));
        String url = pay("/nace/pay/16005/100/CARD", token(16005), 1);
        assertEquals(GW + "nace/pay?orderId=" + order(16005) + "&amount=100.00", url);

        String body = JSON.toJSONString(map("id", "NC16", "orderId", order(16005), "status", "completed", "amount", "100.00"));
        // A missing signature header, or one made with a wrong secret, gets HTTP 400.
        assertEquals(400, json("/nace/callback", body).getStatus());
        assertEquals(400, json("/nace/callback", body, "signature", HmacUtils.hmacSha256Hex("other", body)).getStatus());
        assertEquals(0, status(16005));
        assertEquals(200, json("/nace/callback", body, "signature", HmacUtils.hmacSha256Hex("naceSecret", body)).getStatus());
        assertEquals(1, status(16005));
        // The id in the notice becomes the channel serial.
        assertEquals("NC16", deposit(16005).get("channel_serial"));
        redirects("/nace/pickup", "/nace/error");
    }

    /** v2 signs every non-empty notice field with secretKey among them: MD5 of the sorted pairs */
    @Test
    public void otc365CnV2OpensOrderAndTakesSignedTotal() throws Exception {
        open("OTC_365_CN_V2_PAY_KEY", "OTC", "CNY", map("companyId", 16, "secretKey", "otcV2Key", "kyc", "2", "orderType", 1, "coinSign", "USDT",
                "callbackUrl", "http://pay/otc/365/cn/v2/callback", "baseUrl", GW + "otc365", "addOrder", "/api/order/add"));
        String url = pay("/otc/365/cn/v2/pay/16006/100/OTC", token(16006), 1);
        assertEquals(GW + "otc365/pay?companyOrderNum=" + order(16006) + "&total=100.00", url);

        Map<String, String> notice = fields("companyOrderNum", order(16006), "otcOrderNum", "OTC16", "coinAmount", "100", "coinSign", "USDT",
                "tradeStatus", "1", "total", "700.00");
        // secretKey is signed along with the notice fields, so sorting puts it among them by name.
        Map<String, String> keyed = fields("secretKey", "otcV1Key");
        keyed.putAll(notice);
        notice.put("sign", DigestUtils.md5Hex(sorted(keyed)));
        // Signed with a key other than the configured otcV2Key, the notice answers code 500.
        assertEquals(500, JSON.parseObject(json("/otc/365/cn/v2/callback", notice).getContentAsString()).getIntValue("code"));
        assertEquals(0, status(16006));
        keyed.put("secretKey", "otcV2Key");
        notice.put("sign", DigestUtils.md5Hex(sorted(keyed)));
        JSONObject done = JSON.parseObject(json("/otc/365/cn/v2/callback", notice).getContentAsString());
        assertEquals(done.toJSONString(), 200, done.getIntValue("code"));
        assertEquals("OTC16", done.getJSONObject("data").getString("otcOrderNum"));
        assertEquals(1, status(16006));
        // The credited amount is the notice total of 700.00, not the coinAmount of 100.
        assertEquals("700", amount(16006));
        redirects("/otc/365/cn/v2/pickup", "/otc/365/cn/v2/error");
    }

    /** each currency has its channel; the raw notice body is signed SHA1withRSA in the "sign" header with that channel's gateway key */
    @Test
    public void payOkChecksEachCurrencysNoticeWithItsOwnKey() throws Exception {
        // Element 0 of each pair is passed as a private key and used for signing, and element 1 is
        // given as okPubKey; both channels share our private key but hold different gateway keys.
        String[] ours = rsa(), thb = rsa(), idr = rsa();
        open("PAYOK_PAY_TYPE_THB", "PAYOK_PAY_TYPE_THB", "THB", map("merchantId", "P16", "priKey", ours[0], "okPubKey", thb[1], "currency", "THB",
                "countryCode", "TH", "callbackUrl", "http://pay/pay/ok/thb/callback", "baseUrl", GW + "payok", "orderCreateUrl", "/order/create"));
        open("PAYOK_PAY_TYPE_IDR", "PAYOK_PAY_TYPE_IDR", "IDR", map("merchantId", "P16", "priKey", ours[0], "okPubKey", idr[1], "currency", "IDR",
                "countryCode", "ID", "callbackUrl", "http://pay/pay/ok/idr/callback", "baseUrl", GW + "payok", "orderCreateUrl", "/order/create"));
        String url = pay("/pay/ok/thb/pay/16007/100", token(16007), 1);
        assertEquals(GW + "payok/pay?orderNo=" + order(16007) + "&amount=100.00", url);
        pay("/pay/ok/idr/pay/16008/100", token(16008), 1);
        // The IDR route records its own pay type and currency on the row.
        assertEquals("PAYOK_PAY_TYPE_IDR IDR", deposit(16008).get("pay_type") + " " + deposit(16008).get("transform_currency"));

        String paid = JSON.toJSONString(map("orderNo", order(16007), "tradeNo", "OK16", "amount", "100.00", "status", "SUCCESS"));
        refused(json("/pay/ok/thb/callback", paid));
        // Signed with the IDR channel's key, the THB notice is refused.
        refused(json("/pay/ok/thb/callback", paid, "sign", RSAUtil.signSHA1(paid, idr[0])));
        assertEquals(0, status(16007));
        assertEquals("SUCCESS", json("/pay/ok/thb/callback", paid, "sign", RSAUtil.signSHA1(paid, thb[0])).getContentAsString());
        assertEquals(1, status(16007));
        // A FAIL notice that is correctly signed is still answered SUCCESS, and it marks the
        // deposit 2.
        String failed = JSON.toJSONString(map("orderNo", order(16008), "tradeNo", "OK17", "amount", "100.00", "status", "FAIL"));
        refused(json("/pay/ok/idr/callback", failed, "sign", RSAUtil.signSHA1(failed, thb[0])));
        assertEquals("SUCCESS", json("/pay/ok/idr/callback", failed, "sign", RSAUtil.signSHA1(failed, idr[0])).getContentAsString());
        assertEquals(2, status(16008));
        // Both currencies share one pickup route and one error route.
        redirects("/pay/ok/pickup", "/pay/ok/error");
    }

    /**
     * Builds the Gt-Authentication header for a notice; a missing field would put the text null
     * into the hashed string.
     */
    private static String praxis(Map<String, String> n, String secret) {
        return DigestUtils.sha384Hex(n.get("merchant_id") + n.get("application_key") + n.get("timestamp") + n.get("order_id") + n.get("tid")
                + n.get("transaction_status") + secret);
    }

    /** Gt-Authentication = SHA-384 of merchant_id, application_key, timestamp, order_id, tid, transaction_status and merchantSecret */
    @Test
    public void praxisAnswersStatusOfSignedNotice() throws Exception {
        open("PRAXIS_PAY_KEY", "PRAXIS_PAY_KEY", "USD", map("merchantId", "PX16", "applicationKey", "app16", "merchantSecret", "praxisSecret",
                "callbackUrl", "http://pay/praxis/callback", "version", "1.3", "baseUrl", GW + "praxis", "payUrl", "/cashier/cashier"));
        String url = pay("/praxis/pay/16009/100", token(16009), 1);
        // The gateway takes the amount in minor units, so 100 becomes 10000.
        assertEquals(GW + "praxis/cashier?order_id=" + order(16009) + "&amount=10000", url);

        Map<String, String> notice = fields("merchant_id", "PX16", "application_key", "app16", "timestamp", "1766000000", "order_id", order(16009),
                "tid", "T16", "transaction_status", "approved");
        // The answer's status is 1 while the header is missing or wrong, and 0 once it checks out.
        assertEquals(1, answer(json("/praxis/callback", notice)).getIntValue("status"));
        assertEquals(1, answer(json("/praxis/callback", notice, "Gt-Authentication", praxis(notice, "other"))).getIntValue("status"));
        assertEquals(0, status(16009));
        JSONObject done = answer(json("/praxis/callback", notice, "Gt-Authentication", praxis(notice, "praxisSecret")));
        assertEquals(done.toJSONString(), 0, done.getIntValue("status"));
        assertEquals(1, status(16009));
        // The notice's tid becomes the channel serial.
        assertEquals("T16", deposit(16009).get("channel_serial"));
        redirects("/praxis/pickup", "/praxis/error");
    }

    /**
     * Parses a response body as a JSON object.
     */
    private static JSONObject answer(MockHttpServletResponse response) throws Exception {
        return JSON.parseObject(response.getContentAsString());
    }

    /**
     * Requires the pay answer's data.type to be 1 and returns data.result, the URL the customer is
     * sent to.
     */
    private String result(JSONObject answer) {
        assertEquals(answer.toJSONString(), 1, answer.getJSONObject("data").getIntValue("type"));
        return answer.getJSONObject("data").getString("result");
    }

    /**
     * Reads a row's transform_amount as a double for comparisons with a tolerance.
     */
    private static double amount(Map<String, Object> row) {
        return ((BigDecimal) row.get("transform_amount")).doubleValue();
    }

    /** the notice carries only the gateway token; the order is read back from the gateway with md5(token|md5(password)) */
    @Test
    public void nganluongConfirmsReturnedTokenAtGateway() throws Exception {
        open("NGANLUONG_PAY", "VCB", "VND", map("baseUrl", GW + "nganluong/checkout.api", "merchantId", "NL13", "merchantPass", "nlPass",
                "version", "3.1", "function", "SetExpressCheckout", "email", "shop@nl", "paymentMethod", "ATM_ONLINE", "curCode", "vnd",
                "callbackUrl", "http://pay/nganluong/callback"));
        String token = customer(2310, 23010);
        jdbc.update("UPDATE custom_info SET phone = '0912345678' WHERE id = 2310");
        String url = result(call("/nganluong/pay/23010/100/VCB", "{}", token));
        String serial = (String) deposit(23010).get("serial"), order = serial + "_23010";
        // Splits the answered URL into query parameters, keeping the first value of each; its
        // token is the one the gateway issued.
        Map<String, String> query = UriComponentsBuilder.fromUriString(url).build().getQueryParams().toSingleValueMap();
        assertEquals(order, query.get("order_code"));
        assertEquals(100, Double.parseDouble(query.get("total_amount")), 0.001);

        // This token is not the issued one, so even with error_code 00 the notice settles nothing.
        form("/nganluong/callback", fields("token", "NL999999", "order_code", order, "error_code", "00")).getContentAsString();
        assertEquals(0, status(serial));
        // Sets the issued token's state at the gateway to 00. The next notice, carrying only the
        // token and the order code, then settles the deposit and redirects.
        gateway("nganluong/_status/" + query.get("token") + "?status=00", null);
        assertEquals("http://localhost:8080/payment.html",
                form("/nganluong/callback", fields("token", query.get("token"), "order_code", order)).getRedirectedUrl());
        assertEquals(1, status(serial));
        // The channel serial is the token with a T prefix.
        assertEquals("T" + query.get("token"), deposit(23010).get("channel_serial"));
        // Only the pickup route is checked for this channel.
        redirects("/nganluong/pickup");
    }

    @Test
    public void otc365CnOpensOrderAndCreditsSignedTotal() throws Exception {
        open("OTC_365_CN_PAY_KEY", "OTC", "CNY", map("companyId", 13, "secretKey", "otcKey", "kyc", "2", "orderType", 1, "coinSign", "USDT",
                "callbackUrl", "http://pay/otc/365/cn/callback", "pickupUrl", "http://pay/otc/365/cn/pickup",
                "baseUrl", GW + "otc365", "addOrder", "/api/order/add"));
        String url = result(call("/otc/365/cn/pay/23011/100/OTC", "{}", customer(2311, 23011)));
        String serial = (String) deposit(23011).get("serial"), order = serial + "_23011";
        assertTrue(url, url.startsWith(GW + "otc365/pay?companyOrderNum=" + order + "&total=100"));

        // A TreeMap keeps the fields in name order as they are added and removed.
        TreeMap<String, String> notice = fields("companyOrderNum", order, "otcOrderNum", "OTC1", "coinAmount", "100", "coinSign", "USDT",
                "orderType", "1", "tradeStatus", "1", "tradeOrderTime", "1700000000", "unitPrice", "7", "total", "700.00", "successAmount", "100");
        // Appending a wrong secretKey pair to the sorted fields gives code 500 and no change.
        notice.put("sign", DigestUtils.md5Hex(sorted(notice) + "&secretKey=wrong"));
        JSONObject refused = JSONObject.parseObject(json("/otc/365/cn/callback", notice).getContentAsString());
        assertEquals(500, refused.getIntValue("code"));
        assertEquals(0, status(serial));
        // The old sign is removed first so it stays out of the new signed text. secretKey is added
        // only for signing and removed again so it is not sent.
        notice.remove("sign");
        notice.put("secretKey", "otcKey");
        notice.put("sign", DigestUtils.md5Hex(sorted(notice)));
        notice.remove("secretKey");
        JSONObject done = JSONObject.parseObject(json("/otc/365/cn/callback", notice).getContentAsString());
        assertEquals(done.toJSONString(), 200, done.getIntValue("code"));
        assertEquals("OTC1", done.getJSONObject("data").getString("otcOrderNum"));
        assertEquals(1, status(serial));
        // The credited amount is the notice total of 700.00.
        assertEquals(700, amount(deposit(23011)), 0.001);
        redirects("/otc/365/cn/pickup", "/otc/365/cn/error");
    }

    /** a signed notice is also checked against the gateway's order (same amount) before it counts */
    @Test
    public void uniotcTakesSignedNoticeTheGatewayConfirms() throws Exception {
        open("UNIOTC_TYPE_KEY", "UNIOTC_TYPE_KEY", "CNY", map("appId", "U13", "shopKey", "uShop", "callbackKey", "uCb", "payId", "1",
                "successUrl", "http://pay/uniotc/pickup", "errorUrl", "http://pay/uniotc/error", "version", "1.0", "signType", "MD5",
                "baseUrl", GW + "uniotc", "paymentUrl", "/api/payment", "checkUrl", "/api/check"));
        String url = result(call("/uniotc/pay/23012/100", "{}", customer(2312, 23012)));
        String serial = (String) deposit(23012).get("serial"), order = serial + "_23012";
        assertEquals(GW + "uniotc/cashier?out_trade_no=" + order + "&amount=100.00", url);

        TreeMap<String, String> notice = fields("callbacks", "CODE_SUCCESS", "appid", "U13", "pay_id", "1", "success_url", "s",
                "error_url", "e", "out_trade_no", order, "amount", "999.00", "amount_true", "999.00", "out_uid", "102312");
        notice.put("sign", DigestUtils.md5Hex(sorted(notice) + "&key=uCb").toUpperCase());
        assertNotEquals("success", json("/uniotc/callback", notice).getContentAsString());
        notice.put("amount", "100.00");
        notice.put("amount_true", "98.50");
        // The amounts now match, but the notice is signed with shopKey, so it is refused.
        notice.put("sign", DigestUtils.md5Hex(sorted(notice) + "&key=uShop").toUpperCase());
        assertNotEquals("success", json("/uniotc/callback", notice).getContentAsString());
        assertEquals(0, status(serial));
        // Removing the sign before re-signing keeps it out of the signed pairs.
        notice.remove("sign");
        notice.put("sign", DigestUtils.md5Hex(sorted(notice) + "&key=uCb").toUpperCase());
        assertEquals("success", json("/uniotc/callback", notice).getContentAsString());
        assertEquals(1, status(serial));
        // The credited amount is amount_true, 98.50.
        assertEquals(98.5, amount(deposit(23012)), 0.001);
        redirects("/uniotc/pickup", "/uniotc/error");
    }

    /** the deposit address comes from the gateway; the notice is HMAC-SHA256 (pubKey) over its url-encoded fields but sign/side */
    @Test
    public void xpayCryptoAnswersAddressAndTakesSignedTransfer() throws Exception {
        // payUrl is a format string with four %s slots, filled in order with currency, chain,
        // amount and address.
        open("XPAY_PAY_CRYPTOCURRENCIE_TYPE", "XPAY_PAY_CRYPTOCURRENCIE_TYPE", "USDT", map("apiKey", "XK13", "pubKey", "xPub",
                "priECDSA", "0101010101010101010101010101010101010101010101010101010101010101", "addressCreate", "/api/address/create",
                "baseUrl", GW + "xpaycrypto", "payUrl", GW + "xpaycrypto/pay?currency=%s&chain=%s&amount=%s&address=%s"));
        String url = result(call("/xpay/cryptocurrencie/pay/23013/100", "{}", customer(2313, 23013)));
        String serial = (String) deposit(23013).get("serial"), order = serial + "_23013";
        // The expected address is T followed by the first 33 hex digits of the SHA-1 of the order
        // number.
        assertEquals(GW + "xpaycrypto/pay?currency=USD&chain=TRC20&amount=100.00&address=T" + DigestUtils.sha1Hex(order).substring(0, 33), url);

        TreeMap<String, String> notice = fields("customer_code", order, "transaction_id", "0xabc", "fund_status", "0",
                "value", "99000000", "symbol", "USDT", "created_time", "2025-04-02 07:35:55");
        // The signed text is the sorted fields as key=encoded value joined by &, built before side
        // and sign are added so that neither is covered.
        String signed = notice.entrySet().stream().map(e -> e.getKey() + "=" + encode(e.getValue())).collect(Collectors.joining("&"));
        notice.put("side", "in");
        notice.put("sign", HmacUtils.hmacSha256Hex("other", signed));
        // A nonzero code refuses the notice; code 0 accepts it.
        assertNotEquals(0, JSONObject.parseObject(json("/xpay/cryptocurrencie/callback", notice).getContentAsString()).getIntValue("code"));
        assertEquals(0, status(serial));
        notice.put("sign", HmacUtils.hmacSha256Hex("xPub", signed));
        assertEquals(0, JSONObject.parseObject(json("/xpay/cryptocurrencie/callback", notice).getContentAsString()).getIntValue("code"));
        assertEquals(1, status(serial));
        // The value of 99000000 is credited as 99.
        assertEquals(99, amount(deposit(23013)), 0.001);
        redirects("/xpay/cryptocurrencie/pickup", "/xpay/cryptocurrencie/error");
    }

    /**
     * Form-encodes a value as UTF-8 and writes a space as %20 instead of +; UTF-8 is always
     * supported, so the checked exception is only rethrown unchecked.
     */
    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
