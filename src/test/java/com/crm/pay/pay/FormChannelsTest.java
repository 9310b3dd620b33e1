/*
 * Runs each form- or redirect-based deposit channel end to end, using only helpers inherited from
 * ChannelCase. `open` configures the channel and a pay call creates the deposit. The test then
 * checks the gateway URL or the served form and its signature. Next it posts a notice signed with
 * a wrong secret, which must be refused with callback_status left at 0, and then one signed
 * correctly, which sets status 1, or 2 for a failed payment. Each test works on its own login
 * numbers, so it reads back only its own deposit row.
 */
package com.crm.pay.pay;

import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.util.DESedeUtil;
import com.crm.rely.backend.util.RSAUtil;
import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.util.UriComponentsBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/**
 * Allbt and Evirtualpay (a serial whose signed form /finance/deposit/get serves), Bipi and Cwg (a signed URL), Digital (a voucher).
 * Kubo, MT and Paymentasia: the deposit answers its serial, whose signed pay form /finance/deposit/get serves.
 * Safe, Skrill, Spaysworld and 5pay: the customer is sent to the gateway by URL or form.
 */
public class FormChannelsTest extends ChannelCase {
    @Test
    public void allbtServesItsFormAndTakesNoticesSignedWithItsKey() throws Exception {
        // The third argument is what the deposit row stores as transform_currency (Digital shows
        // USDT). Where a pay path ends in a code (THB, KB, ALIPAY, SKRILL), the second argument is
        // that code.
        open("ALLBT_PAY_TYPE", "ALLBT_PAY_TYPE", "USD", map("merchantId", "AB14", "key", "allbtKey", "baseUrl", GW + "allbt/pay",
                "notifyUrl", "http://pay/allbt/callback", "returnUrl", "http://pay/allbt/pickup"));
        // The trailing 2 goes with pays whose result is the deposit serial, and 1 with pays whose
        // result is a gateway URL. Safe and Spaysworld check this by hand as answer types 1 and 2.
        String serial = pay("/allbt/pay/14001/120.50", token(14001), 2);
        assertEquals(deposit(14001).get("serial"), serial);
        String page = served(14001);
        // The served form posts to the configured baseUrl.
        assertTrue(page, page.contains("action=\"" + GW + "allbt/pay\""));
        Map<String, String> sent = inputs(page);
        // The amount 120.50 passes through with two decimals, and the currency is the channel's
        // USD.
        assertEquals(order(14001) + " 120.50 USD c1401@localhost", sent.get("orderNo") + " " + sent.get("amount") + " " + sent.get("currency") + " " + sent.get("email"));
        // sign is taken out first, so the expected MD5 covers every other form input hashed with
        // allbtKey.
        String sign = sent.remove("sign");
        assertEquals(md5Key(sent, "allbtKey"), sign);

        Map<String, String> notice = fields("merchantId", "AB14", "orderNo", order(14001), "tradeNo", "AT1", "amount", "120.50", "status", "1");
        // A notice signed with another secret must be refused and must not move callback_status
        // off 0.
        notice.put("sign", md5Key(notice, "other"));
        refused(form("/allbt/callback", notice));
        assertEquals(0, status(14001));
        // The bad sign is dropped before re-signing, so the hash covers only the five fields the
        // notice was built with.
        notice.remove("sign");
        notice.put("sign", md5Key(notice, "allbtKey"));
        // The accepted notice is answered with the literal body success, sets status 1 and stores
        // tradeNo AT1 as channel_serial.
        assertEquals("success", form("/allbt/callback", notice).getContentAsString());
        assertEquals(1, status(14001));
        assertEquals("AT1", deposit(14001).get("channel_serial"));
        redirects("/allbt/pickup", "/allbt/error");
    }

    @Test
    public void evirtualpayServesItsFormAndTakesNoticesOnTheOrderPath() throws Exception {
        open("EVIRTUALPAY_PAY_TYPE", "EVIRTUALPAY_PAY_TYPE", "USD", map("merchantId", "EV14", "key", "evKey", "baseUrl", GW + "evirtualpay/pay",
                "notifyUrl", "http://pay/evirtualpay/callback", "returnUrl", "http://pay/evirtualpay/pickup"));
        String serial = pay("/evirtualpay/pay/14002/100", token(14002), 2);
        assertEquals(deposit(14002).get("serial"), serial);
        Map<String, String> sent = inputs(served(14002));
        // The order number is appended to the configured notify address, and the 100 from the path
        // is sent as 100.00.
        assertEquals("http://pay/evirtualpay/callback/" + order(14002), sent.get("notifyUrl"));
        assertEquals("100.00", sent.get("amount"));
        String sign = sent.remove("sign");
        assertEquals(md5Key(sent, "evKey"), sign);

        // merchantOrder is part of the signed fields but absent from the JSON body. The order
        // reaches the callback only through its path, so a correct sign must include the order
        // taken from the URL.
        Map<String, String> notice = fields("orderId", "EV1", "amount", "100.00", "status", "FAILED", "merchantOrder", order(14002));
        JSONObject body = new JSONObject(map("orderId", "EV1", "amount", "100.00", "status", "FAILED", "sign", md5Key(notice, "other")));
        refused(json("/evirtualpay/callback/" + order(14002), body));
        assertEquals(0, status(14002));
        body.put("sign", md5Key(notice, "evKey"));
        assertEquals(200, json("/evirtualpay/callback/" + order(14002), body).getStatus());
        // A FAILED notice with a valid sign is still accepted. It sets status 2 rather than 1, and
        // EV1 is kept as channel_serial.
        assertEquals(2, status(14002));
        assertEquals("EV1", deposit(14002).get("channel_serial"));
        redirects("/evirtualpay/pickup", "/evirtualpay/error");
    }

    @Test
    public void bipiSignsItsUrlAndTakesNoticesSignedInItsOrder() throws Exception {
        open("BIPI_PAY_TYPE_KEY", "BIPI_PAY_TYPE_KEY", "USD", map("merchant", "BP14", "key", "bipiKey", "baseUrl", GW + "bipi/pay",
                "notifyUrl", "http://pay/bipi/callback", "returnUrl", "http://pay/bipi/pickup"));
        String url = pay("/bipi/pay/14003/100", token(14003), 1);
        Map<String, String> q = UriComponentsBuilder.fromUriString(url).build().getQueryParams().toSingleValueMap();
        assertEquals(order(14003), q.get("txcode"));
        // signed is MD5 of merchant, order, customer value 101403, currency, amount 100.00 and the
        // key, joined with no separator.
        assertEquals(DigestUtils.md5Hex("BP14" + order(14003) + "101403USD100.00bipiKey"), q.get("signed"));

        Map<String, String> notice = fields("txcode", order(14003), "merchant", "BP14", "customer", "101403", "currency", "USD", "amount", "100.00",
                "paytxno", "BT1", "paytxtime", "20240101120000", "result", "1");
        // The notice is signed in the order txcode, merchant, customer, currency, amount, paytxno,
        // paytxtime, result. This differs from the request, where merchant comes first. The key is
        // appended last.
        String text = order(14003) + "BP14101403USD100.00BT120240101120000" + "1";
        notice.put("signed", DigestUtils.md5Hex(text + "other"));
        refused(form("/bipi/callback", notice));
        assertEquals(0, status(14003));
        notice.put("signed", DigestUtils.md5Hex(text + "bipiKey"));
        // A valid Bipi notice is answered with a redirect instead of a body.
        redirected(form("/bipi/callback", notice));
        assertEquals(1, status(14003));
        redirects("/bipi/pickup", "/bipi/error");
    }

    @Test
    public void cwgSignsItsUrlAndTakesNoticesCheckedWithTheDepositsChannel() throws Exception {
        open("CWG_PAY_KEY", "THB", "USD", map("shopId", "CW14", "secretKey", "cwgKey", "payUrl", GW + "cwg/pay",
                "callbackUrl", "http://pay/cwg/callback", "pickupUrl", "http://pay/cwg/pickup"));
        String url = pay("/cwg/pay/14004/100/THB", token(14004), 1);
        Map<String, String> q = UriComponentsBuilder.fromUriString(url).build().getQueryParams().toSingleValueMap();
        assertTrue(url.startsWith(GW + "cwg/pay?"));
        // bankCode carries the THB that ends the pay path.
        assertEquals(order(14004) + " THB 100.00", q.get("orderNo") + " " + q.get("bankCode") + " " + q.get("amount"));
        String sign = q.remove("sign");
        // Cwg's sign is the lower-case form of md5Key over every query parameter except sign.
        assertEquals(md5Key(q, "cwgKey").toLowerCase(), sign);

        Map<String, String> notice = fields("orderNo", order(14004), "tradeNo", "CT1", "amount", "100.00", "status", "SUCCESS");
        notice.put("sign", md5Key(notice, "other"));
        refused(json("/cwg/callback", notice));
        assertEquals(0, status(14004));
        // The sign is recomputed over a fresh map of the four notice fields, so the rejected sign
        // is not hashed in with them.
        notice.put("sign", md5Key(fields("orderNo", order(14004), "tradeNo", "CT1", "amount", "100.00", "status", "SUCCESS"), "cwgKey").toLowerCase());
        assertEquals("SUCCESS", json("/cwg/callback", notice).getContentAsString());
        assertEquals(1, status(14004));
        redirects("/cwg/pickup", "/cwg/error");
    }

    @Test
    public void digitalRecordsAVoucherDepositAsPaidAndNeedsVoucherAndAmount() throws Exception {
        // Digital needs no gateway settings. The deposit is recorded directly from the customer's
        // voucher.
        open("DIGITAL_PAY_TYPE_KEY", "DIGITAL_PAY_TYPE_KEY", "USDT", map("note", "voucher"));
        String token = token(14005);
        // Without an amount the call fails with 500 Invalid parameters.
        JSONObject r = call("/digital/pay", map("login", 14005, "voucherUrl", "/upload/v14005.png"), token);
        assertEquals("500 Invalid parameters", r.getString("code") + " " + r.getString("msg"));
        // A voucherUrl of a single space is refused the same way as a missing one.
        r = call("/digital/pay", map("login", 14005, "amount", 100, "voucherUrl", " "), token);
        assertEquals("500 Invalid parameters", r.getString("code") + " " + r.getString("msg"));
        // Neither refused call may leave a finance_deposit row for the login.
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM finance_deposit WHERE login = 14005", Integer.class));

        r = call("/digital/pay", map("login", 14005, "amount", 100, "voucherUrl", "/upload/v14005.png"), token);
        assertEquals(r.toJSONString(), 200, r.getIntValue("code"));
        // A valid voucher deposit returns no data. It is stored with callback_status 1 at once,
        // along with the voucher path, channel code and USDT.
        assertEquals(null, r.get("data"));
        Map<String, Object> row = deposit(14005);
        assertEquals("/upload/v14005.png DIGITAL_PAY_TYPE_KEY USDT 1", row.get("voucher_url") + " " + row.get("pay_type") + " "
                + row.get("transform_currency") + " " + row.get("callback_status"));
    }

    /**
     * MD5 of the sorted field string with &key= and the secret appended.
     */
    private static String kubo(Map<String, String> fields, String key) {
        return DigestUtils.md5Hex(sorted(fields) + "&key=" + key);
    }

    /** the form carries the session token of the gateway's auth call; both are signed MD5(sorted&amp;key=secretKey) */
    @Test
    public void kuboServesTokenFormAndTakesSignedNotice() throws Exception {
        open("KUBO_PAY_TYPE_KEY", "KB", "USD", map("partnerId", "K16", "loginName", "kubo16", "authToken", "kAuth", "secretKey", "kuboKey",
                "baseUrl", GW + "kubo", "authUrl", "/auth", "payUrl", "https://kubo.example/pay", "callbackUrl", "http://pay/kubo/callback"));
        String serial = pay("/kubo/pay/16001/100/KB", token(16001), 2);
        assertEquals(deposit(16001).get("serial"), serial);
        String page = served(16001);
        Map<String, String> form = inputs(page);
        assertEquals("https://kubo.example/pay", action(page));
        assertEquals(order(16001) + " 100.00 KB", form.get("orderId") + " " + form.get("amount") + " " + form.get("bankCode"));
        // The token comes from the gateway's auth answer, and only its prefix is checked.
        assertTrue(form.get("token"), form.get("token").startsWith("stub-token-"));
        assertEquals(kubo(form, "kuboKey"), form.get("sign"));

        // The notice reports 98.00 against 100 ordered, and the deposit keeps the notice's amount.
        Map<String, String> notice = fields("orderId", order(16001), "transactionId", "KT16", "amount", "98.00", "currency", "USD", "status", "success");
        notice.put("sign", kubo(notice, "other"));
        refused(form("/kubo/callback", notice));
        assertEquals(0, status(16001));
        notice.put("sign", kubo(notice, "kuboKey"));
        redirected(form("/kubo/callback", notice));
        assertEquals(1, status(16001));
        // stripTrailingZeros turns the stored 98.00 into 98, so the check does not depend on the
        // column's scale.
        assertEquals("KT16 98", deposit(16001).get("channel_serial") + " " + ((java.math.BigDecimal) deposit(16001).get("transform_amount")).stripTrailingZeros());
        redirects("/kubo/pickup", "/kubo/error");
    }

    /** one channel per currency path; form and notice are SHA1withRSA over the sorted fields, ours and the gateway's key */
    @Test
    public void mtSignsFormWithRsaAndChecksNoticeWithGatewayKey() throws Exception {
        // Each pair is used as [0] private and [1] public, as the sign and verify calls below
        // show. The channel gets the gateway's public key and our private key.
        String[] ours = rsa(), theirs = rsa();
        open("MTPAY_CNY", "MTPAY_CNY", "CNY", map("shopNo", "MT16", "shopPublic", theirs[1], "cwgPrivate", ours[0], "symbol", "CNY",
                "receiveUrl", "http://pay/mt/cny/callback", "pickupUrl", "http://pay/mt/cny/pickup", "baseUrl", GW + "mt", "tradeUrl", "/trade"));
        pay("/mt/cny/pay/16002/100", token(16002), 2);
        String page = served(16002);
        Map<String, String> form = inputs(page);
        assertEquals(GW + "mt/trade", action(page));
        assertEquals(order(16002) + " 100.00", form.get("orderNo") + " " + form.get("amount"));
        // The form's sign must verify with our public key over the sorted form fields.
        assertTrue(RSAUtil.verify(sorted(form), form.get("sign"), ours[1]));
        // No MT channel is opened for USD, so the USD pay path answers code 500.
        assertEquals(500, call("/mt/usd/pay/16002/100", "{}", token(16002)).getIntValue("code"));

        Map<String, String> notice = fields("shopNo", "MT16", "orderNo", order(16002), "tradeNo", "MTT16", "amount", "100.00", "symbol", "CNY", "status", "1");
        // Signed with our own private key, the notice fails because it is checked against the
        // gateway's public key.
        notice.put("sign", RSAUtil.signSHA1(sorted(notice), ours[0]));
        refused(form("/mt/cny/callback", notice));
        assertEquals(0, status(16002));
        notice.put("sign", RSAUtil.signSHA1(sorted(notice), theirs[0]));
        assertEquals("SUCCESS", form("/mt/cny/callback", notice).getContentAsString());
        assertEquals(1, status(16002));
        // MT's pickup redirects to the relative success.html.
        assertEquals("success.html", send(get("/mt/cny/pickup")).getRedirectedUrl());
    }

    /**
     * SHA-512 hex of the sorted field string with the secret appended directly, with no separator.
     */
    private static String asia(Map<String, String> fields, String secret) {
        return DigestUtils.sha512Hex(sorted(fields) + secret);
    }

    /** form to baseUrl+paymentUrl+merchantToken and notice: SHA-512 of the sorted fields followed by secretCode */
    @Test
    public void paymentasiaServesSha512FormAndTakesSignedNotice() throws Exception {
        open("PAYMENTASIA_PAY_KEY", "ALIPAY", "USD", map("merchantToken", "tok16", "secretCode", "asiaSecret", "returnUrl", "http://pay/paymentasia/pickup",
                "baseUrl", GW + "paymentasia", "paymentUrl", "/payment/"));
        pay("/paymentasia/pay/16003/100/ALIPAY", token(16003), 2);
        String page = served(16003);
        Map<String, String> form = inputs(page);
        // baseUrl, paymentUrl and merchantToken are concatenated as GW + paymentasia + /payment/ +
        // tok16.
        assertEquals(GW + "paymentasia/payment/tok16", action(page));
        assertEquals(order(16003) + " 100.00 ALIPAY Ann", form.get("merchant_reference") + " " + form.get("amount") + " " + form.get("network") + " " + form.get("customer_first_name"));
        assertEquals(asia(form, "asiaSecret"), form.get("sign"));

        Map<String, String> notice = fields("merchant_reference", order(16003), "request_reference", "PA16", "currency", "USD", "amount", "100.00", "status", "1");
        notice.put("sign", asia(notice, "other"));
        refused(form("/paymentasia/callback", notice));
        assertEquals(0, status(16003));
        notice.put("sign", asia(notice, "asiaSecret"));
        MockHttpServletResponse done = form("/paymentasia/callback", notice);
        // Only HTTP 200 is checked for the accepted notice, not a body.
        assertEquals(200, done.getStatus());
        assertEquals(1, status(16003));
        assertEquals("PA16", deposit(16003).get("channel_serial"));
        redirects("/paymentasia/pickup", "/paymentasia/error");
    }

    private static String md5(String s) {
        return DigestUtils.md5Hex(s);
    }

    @Test
    public void safeRedirectsAndTakesSignedNotice() throws Exception {
        open("SAFE_PAY", "SAFE_PAY", "USDT", map("shopNo", "S13", "shopKey", "safeKey", "currency", "USDT", "signType", "MD5",
                "receiveUrl", "http://pay/safe/callback", "pickupUrl", "http://pay/safe/pickup", "baseUrl", GW + "safe/pay"));
        // customerId 2300 in the URL and the order suffix _23000 both come from the two numbers
        // given to customer.
        JSONObject answer = call("/safe/pay/23000/100", "{}", customer(2300, 23000));
        // An order number is the deposit serial, an underscore and the login.
        String serial = (String) deposit(23000).get("serial"), order = serial + "_23000";
        assertEquals(1, answer.getJSONObject("data").getIntValue("type"));
        // startsWith allows further parameters after orderAmount.
        assertTrue(answer.toJSONString(), answer.getJSONObject("data").getString("result")
                .startsWith(GW + "safe/pay?orderNo=" + order + "&customerId=2300&orderCurrency=USDT&orderAmount=100.00"));

        Map<String, String> notice = fields("orderNo", order, "orderAmount", "100.00", "orderCurrency", "USDT",
                "orderPayment", "100.00", "transactionId", "SF1", "status", "success", "signType", "MD5", "sign", "bad");
        // A bad sign must not get the success reply and leaves callback_status at 0.
        assertNotEquals("success", form("/safe/callback", notice).getContentAsString());
        assertEquals(0, status(serial));
        // The sign covers signType, orderNo, orderAmount, orderCurrency, transactionId and status,
        // then shopKey, with no separator. orderPayment is not included.
        notice.put("sign", md5("MD5" + order + "100.00USDTSF1successsafeKey"));
        assertEquals("success", form("/safe/callback", notice).getContentAsString());
        assertEquals(1, status(serial));
        redirects("/safe/pickup", "/safe/error");
    }

    @Test
    public void skrillPreparesSessionAndTakesSignedStatus() throws Exception {
        open("SKRILL_PAY", "SKRILL", "EUR", map("shopNo", "shop@skrill", "shopKey", "skrillWord", "merchantId", "M13",
                "prepareOnly", "1", "returnUrl", "http://pay/skrill/pickup", "cancelUrl", "http://pay/skrill/error",
                "statusUrl", "http://pay/skrill/callback", "statusUrl2", "mailto:pay@localhost", "logoUrl", "http://pay/logo.png",
                "description", "Deposit", "baseUrl", GW + "skrill/prepare", "payUrl", GW + "skrill/app?sid=%s"));
        JSONObject answer = call("/skrill/pay/23001/50/SKRILL", "{}", customer(2301, 23001));
        String serial = (String) deposit(23001).get("serial"), order = serial + "_23001";
        // The prepared session id fills the %s in payUrl. Here that sid is the order, 50.00 and
        // EUR joined by hyphens.
        assertEquals(GW + "skrill/app?sid=" + order + "-50.00-EUR", answer.getJSONObject("data").getString("result"));

        Map<String, String> notice = fields("merchant_id", "M13", "transaction_id", order, "mb_transaction_id", "MB1",
                "mb_amount", "50.00", "mb_currency", "EUR", "status", "2", "md5sig", "BAD");
        // The reply to a bad md5sig is read but not asserted. Only the unchanged status 0 is
        // checked.
        form("/skrill/callback", notice).getContentAsString();
        assertEquals(0, status(serial));
        // md5sig is the upper-case MD5 of merchant_id, transaction_id, the upper-case MD5 of the
        // secret word, mb_amount, mb_currency and status.
        notice.put("md5sig", md5("M13" + order + md5("skrillWord").toUpperCase() + "50.00EUR2").toUpperCase());
        // A valid status post redirects to the payment page.
        assertEquals("http://localhost:8080/payment.html", form("/skrill/callback", notice).getRedirectedUrl());
        assertEquals(1, status(serial));
        redirects("/skrill/pickup", "/skrill/error");
    }

    @Test
    public void spaysworldServesSignedFormAndTakesOnlyPaidSignedNotice() throws Exception {
        open("SPAYSWAORLD_PAY_KEY", "SPAYSWAORLD_PAY_KEY", "CNY", map("merchantID", "M13", "operatorID", "OP13", "key", "spKey",
                "tradeType", "bis.pay.submit", "payType", "0303", "notifyUrl", "http://pay/spaysworld/callback",
                "returnUrl", "http://pay/spaysworld/pickup", "baseUrl", GW + "spaysworld/submit"));
        String token = customer(2302, 23002);
        JSONObject answer = call("/spaysworld/pay/23002/100", "{}", token);
        // Spaysworld answers type 2 with the serial as result, and its form is then served for
        // that serial.
        String serial = answer.getJSONObject("data").getString("result"), order = serial + "_23002";
        assertEquals(2, answer.getJSONObject("data").getIntValue("type"));
        String page = served(serial, token);
        assertTrue(page, page.contains("action=\"" + GW + "spaysworld/submit\"") && page.contains("value=\"" + order + "\"")
                && page.contains("name=\"Amt\" value=\"100.00\""));

        Map<String, String> notice = fields("OrderID", order, "TradeID", "SW1", "Amt", "100.00", "RetStatus", "1", "MerchantID", "M13");
        String signed = sorted(notice);
        // Sign is the upper-case MD5 of the sorted fields with &Key= and the key appended.
        notice.put("Sign", md5(signed + "&Key=wrong").toUpperCase());
        assertNotEquals("SUCCESS", form("/spaysworld/callback", notice).getContentAsString());
        notice.put("Sign", md5(signed + "&Key=spKey").toUpperCase());
        // A notice with the right key but RetStatus 0 must also be refused, leaving status 0.
        notice.put("RetStatus", "0");
        assertNotEquals("SUCCESS", form("/spaysworld/callback", notice).getContentAsString());
        assertEquals(0, status(serial));
        notice.put("RetStatus", "1");
        // Only with RetStatus back at 1 does the notice match its sign and get SUCCESS.
        assertEquals("SUCCESS", form("/spaysworld/callback", notice).getContentAsString());
        assertEquals(1, status(serial));
        redirects("/spaysworld/pickup", "/spaysworld/error");
    }

    /** 5pay: the fields travel 3DES-encrypted under the secret key; sign = md5(sha1(values in key order)) */
    @Test
    public void fivePayServesEncryptedFormsAndTakesSignedNotices() throws Exception {
        // 3DES takes a 24-byte key, which this 24-character string provides.
        String key = "5payKey5payKey5payKey5pa";
        Object property = map("merchantId", "M13", "secretKey", key, "notifyUrl", "http://pay/5pay/callback",
                "returnUrl", "http://pay/5pay/pickup", "baseUrl", GW + "5pay/cn", "baseUrlEn", GW + "5pay/en");
        // The three 5pay channels share one property map. c2c alone uses USDT with TRC20-USDT as
        // its code.
        open("VA5_PAY_KEY_VA", "USD", "USD", property);
        open("VA5_PAY_KEY_F2F", "USD", "USD", property);
        open("VA5_PAY_KEY_C2C", "TRC20-USDT", "USDT", property);
        String token = customer(2303, 23003);
        // The first three columns give the route segment, the code that ends the pay path, and the
        // status value a paid notice carries: 4 for va and f2f, 3 for c2c.
        String[][] kinds = {{"va", "USD", "4", "orderAmount"}, {"f2f", "USD", "4", "orderAmount"}, {"c2c", "TRC20-USDT", "3", "totalReceivedAmount"}};
        for (String[] kind : kinds) {
            JSONObject answer = call("/5pay/" + kind[0] + "/pay/23003/100/" + kind[1], "{}", token);
            String serial = answer.getJSONObject("data").getString("result"), order = serial + "_23003";
            String page = served(serial, token);
            // The served page posts to baseUrlEn and carries the order, lower-cased and then
            // encrypted.
            assertTrue(page, page.contains(GW + "5pay/en") && page.contains(DESedeUtil.encrypt(order.toLowerCase(), key)));

            // Every notice value is 3DES-encrypted. The TreeMap keeps its keys sorted, and that
            // order fixes how the sign joins the values.
            TreeMap<String, String> notice = fields("merchantOrderNo", DESedeUtil.encrypt(order, key), "orderAmount",
                    DESedeUtil.encrypt("100.00", key), "status", DESedeUtil.encrypt(kind[2], key), "channelName", DESedeUtil.encrypt(kind[0], key));
            // c2c notices report a payment address and the amount received, while the other kinds
            // carry member, currency and the gateway's order number.
            if ("c2c".equals(kind[0])) {
                notice.put("paymentAddress", DESedeUtil.encrypt("tpayaddr", key));
                notice.put("totalReceivedAmount", DESedeUtil.encrypt("99.5", key));
            } else {
                notice.put("memberId", DESedeUtil.encrypt("102303", key));
                notice.put("currencyCode", DESedeUtil.encrypt("USD", key));
                notice.put("orderNo", DESedeUtil.encrypt("fp" + kind[0], key));
            }
            // The sign is computed before a sign entry exists, so it covers only the encrypted
            // values.
            String sign = md5(DigestUtils.sha1Hex(String.join("", notice.values())));
            notice.put("sign", md5("x"));
            assertNotEquals("SUCCESS", json("/5pay/" + kind[0] + "/callback", notice).getContentAsString());
            assertEquals(0, status(serial));
            notice.put("sign", sign);
            assertEquals("SUCCESS", json("/5pay/" + kind[0] + "/callback", notice).getContentAsString());
            Map<String, Object> row = deposit(23003);
            assertEquals(1, row.get("callback_status"));
            // c2c records the received 99.5 as transform_amount, while va and f2f record the
            // ordered 100.
            assertEquals("c2c".equals(kind[0]) ? 99.5 : 100, ((BigDecimal) row.get("transform_amount")).doubleValue(), 0.001);
        }
        redirects("/5pay/pickup", "/5pay/error");
    }
}
