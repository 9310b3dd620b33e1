/*
 * Drives each deposit-only gateway end to end against a stub gateway at GW. open registers a
 * channel code, bank code, currency and settings map; pay calls the channel's pay route with a
 * customer token and returns what the customer is sent to; the test then posts a notice to the
 * channel's callback route. Most tests first post a notice that must not settle, such as a wrong
 * key, a bad sign, an altered amount or an unpaid gateway order, and check that status stays 0.
 * They then post a correctly signed notice and check status 1 and the stored channel serial. Each
 * test uses its own login, so deposit rows don't collide.
 */
package com.crm.pay.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.util.HAMCSHA256Util;
import com.crm.rely.backend.util.HAMCSHAUtil;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.MapUtil;
import com.crm.rely.backend.util.ShaUtil;
import com.crm.rely.backend.util.SignUtil;
import java.io.File;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.util.UriComponentsBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/**
 * Deposit channels whose gateways only take deposits: the pay route, then the gateway's signed notice.
 */
public class DepositChannelsTest extends ChannelCase {
    @Test
    public void acePaysThroughUnifiedOrderAndSettlesOnSignedNotice() throws Exception {
        open("ACE_PAY", "USDT-TRC20", "USD", map("appId", "a1", "mchId", "m1", "key", "ace-stub-key", "notifyUrl", "http://pay/ace/callback",
                "jumpUrl", "http://pay/ace/pickup", "baseUrl", GW + "ace", "unifiedorder", "/pay/unifiedorder"));
        // The trailing 1 makes pay return the cashier URL built by the stub gateway; the same URL
        // must also be saved as the row's form_url.
        String url = pay("/ace/pay/13001/100/USDT-TRC20", token(13001), 1);
        assertEquals(GW + "ace/cashier?out_trade_no=" + order(13001) + "&total_fee=100.00", url);
        assertEquals(url, deposit(13001).get("form_url"));
        Map<String, Object> notice = map("mech_trade_no", "ACE1", "out_trade_no", order(13001), "main_coin", "USDT", "sub_coin", "TRC20",
                "trade_state", "SUCCESS", "total_fee", "100.00", "complete_time", "20240101120000", "nonce_str", "n1");
        // A malformed sign must be refused and leave the deposit unpaid.
        notice.put("sign", "0BAD");
        refused(form("/ace/callback", notice));
        assertEquals(0, status(13001));
        // The bad sign is removed first because getStringSortByKey joins every entry in the map,
        // so a leftover sign would become part of the signed text.
        notice.remove("sign");
        // The valid sign is the uppercase MD5 of the key-sorted fields followed by "&key=" and the
        // configured key.
        notice.put("sign", MD5Util.getMD5(MapUtil.getStringSortByKey(notice) + "&key=ace-stub-key").toUpperCase());
        // An accepted notice answers with a redirect to the payment page rather than a text body.
        assertEquals("http://localhost:8080/payment.html", form("/ace/callback", notice).getRedirectedUrl());
        assertEquals(1, status(13001));
        assertEquals("ACE1", deposit(13001).get("channel_serial"));
    }

    @Test
    public void acepaymentSettlesOnlyWhenGatewayOrderIsPaid() throws Exception {
        open("ACCEPAYMENT_PAY_TYPE_KEY", "3", "USD", map("appId", "ap1", "secret", "ap-secret", "test", true, "baseUrl", GW + "acepayment",
                "payUrl", "/order/create", "orderInfoUrl", "/order/info", "url", "http://cashier/pay?address=%s&back=%s&amount=%s&coin=%s",
                "returnUrl", "http://pay/acepayment/pickup"));
        String url = pay("/acepayment/pay/13002/100/3", token(13002), 1);
        String sn = "AP" + order(13002);
        // The cashier URL is the configured template with its %s slots filled in order: the
        // address from the stub gateway order (T, sn, ADDRESS), returnUrl, amount and coin.
        assertEquals("http://cashier/pay?address=T" + sn + "ADDRESS&back=http://pay/acepayment/pickup&amount=100&coin=3", url);
        Map<String, Object> notice = map("app_id", "ap1", "currency", "USDT", "currency_chain_id", "3", "order_sn", sn,
                "total_price", "100", "real_price", "100", "store_order_sn", order(13002));
        // The sign is an HMAC-SHA256 of the key-sorted fields under the configured secret.
        notice.put("sign", HAMCSHAUtil.sha256HMAC(MapUtil.getStringSortByKey(notice), "ap-secret"));
        // The forgery is a copy, so notice keeps its valid sign for the later posts.
        Map<String, Object> forged = new HashMap<>(notice);
        forged.put("sign", "bad");
        refused(json("/acepayment/callback", forged));
        // A correctly signed notice is acknowledged with "success", but it doesn't settle while
        // the stub gateway's order is unpaid.
        assertEquals("success", json("/acepayment/callback", notice).getContentAsString());
        assertEquals(0, status(13002));
        // Marking the stub gateway's order as paid lets the same notice settle the deposit when it
        // is posted again.
        gateway("acepayment/_status/" + sn + "?status=paid", null);
        assertEquals("success", json("/acepayment/callback", notice).getContentAsString());
        assertEquals(1, status(13002));
    }

    @Test
    public void anxSettlesOnRsaSignedNotice() throws Exception {
        // Index 0 of each pair signs and index 1 verifies; the channel checks notices with
        // gateway[1], set as shopPubKey.
        String[] merchant = rsa(), gateway = rsa();
        open("ANX_PAY_KEY", "ANX_PAY_KEY", "USD", map("version", "1.0", "merId", "M3", "notifyUrl", "http://pay/anx/callback", "payType", "01",
                "baseUrl", GW + "anx/order", "shopPubKey", gateway[1], "priKey", merchant[0], "pubKey", merchant[1]));
        String url = pay("/anx/pay/13003/100", token(13003), 1);
        assertEquals(GW + "anx/cashier?seqId=" + order(13003) + "&amount=100.00", url);
        // A channel serial is stored at pay time, from the stub gateway's order reply, before any
        // notice arrives.
        assertEquals("ANX" + order(13003), deposit(13003).get("channel_serial"));
        Map<String, Object> notice = map("version", "1.0", "merId", "M3", "transDate", "20240101", "seqId", order(13003), "amount", "100.00", "stat", "0000");
        // The gateway signature is computed before any sign field is added, so both signatures
        // cover the same fields.
        String sign = SignUtil.signSHA1withRSA(gateway[0], MapUtil.getStringSortByKey(notice));
        // Signed with the merchant's own private key, which doesn't match shopPubKey, so the
        // callback replies code ERROR.
        notice.put("sign", SignUtil.signSHA1withRSA(merchant[0], MapUtil.getStringSortByKey(notice)));
        assertEquals("ERROR", JSON.parseObject(form("/anx/callback", notice).getContentAsString()).getString("code"));
        assertEquals(0, status(13003));
        notice.put("sign", sign);
        assertEquals("SUCCESS", JSON.parseObject(form("/anx/callback", notice).getContentAsString()).getString("code"));
        assertEquals(1, status(13003));
    }

    @Test
    public void bifutongSettlesOnNoticeSignedWithCallbackKey() throws Exception {
        open("BIFUTONG_PAY_KEY", "BIFUTONG_PAY_KEY", "USD", map("uid", "u4", "payType", "alipay", "accessKey", "bft-access",
                "baseUrl", GW + "bifutong", "callbackKey", "bft-callback", "cnyPayUrl", "/pay/cny"));
        String url = pay("/bifutong/pay/13004/100", token(13004), 1);
        assertEquals(GW + "bifutong/cashier?orderId=" + order(13004) + "&money=100", url);
        Map<String, Object> notice = map("apiOrderNo", order(13004), "money", "100", "tradeStatus", "1", "tradeId", "BFT4", "uniqueCode", "1304");
        // Signed with accessKey; the callback verifies with callbackKey, so it answers "validate
        // signature fail".
        notice.put("signature", MD5Util.getMD5(MapUtil.getStringSortByKey(notice) + "&key=bft-access"));
        assertEquals("validate signature fail", JSON.parseObject(json("/bifutong/callback", notice).getContentAsString()).getString("message"));
        assertEquals(0, status(13004));
        // Drop the old signature so it isn't included in the sorted text being re-signed.
        notice.remove("signature");
        notice.put("signature", MD5Util.getMD5(MapUtil.getStringSortByKey(notice) + "&key=bft-callback"));
        String paid = text(json("/bifutong/callback", notice));
        // Settlement must answer with a JSON success body, not a redirect.
        assertTrue(paid, paid.contains("\"success\":true") && !paid.contains("redirect:"));
        assertEquals(1, status(13004));
        assertEquals("BFT4", deposit(13004).get("channel_serial"));
    }

    @Test
    public void brightcartSettlesOnSaleNoticeWithItsHash() throws Exception {
        open("BRIGHTCART_PAY_KEY", "VISA", "USD", map("merchantKey", "bc-merchant", "password", "bc-pass", "methods", Arrays.asList("card"),
                "operation", "purchase", "callbackUrl", "http://pay/brightcart/pickup", "cancelUrl", "http://pay/brightcart/error",
                "recurringInit", "false", "baseUrl", GW + "brightcart", "sessionUrl", "/api/v1/session"));
        String url = pay("/brightcart/pay/13005/100/VISA", token(13005), 1);
        assertEquals(GW + "brightcart/checkout?number=" + order(13005) + "&amount=100.00&currency=USD", url);
        Map<String, Object> notice = map("id", "BC5", "order_number", order(13005), "order_amount", "100.00", "order_currency", "USD",
                "order_description", "13005", "type", "refund", "status", "success");
        // The hash is the SHA-1 of the uppercased MD5 of id, order number, amount, currency,
        // description and password joined without separators.
        notice.put("hash", ShaUtil.sha("SHA-1", MD5Util.getMD5(("BC5" + order(13005) + "100.00USD13005bc-pass").toUpperCase())));
        // A refund-type notice gets an empty body and is not treated as a payment.
        assertEquals("", form("/brightcart/callback", notice).getContentAsString());
        assertEquals(0, status(13005));
        notice.put("type", "sale");
        // Changing the amount after hashing makes the hash stop matching, so this sale notice must
        // be refused.
        notice.put("order_amount", "1000.00");
        refused(form("/brightcart/callback", notice));
        assertEquals(0, status(13005));
        // Restoring the hashed amount makes the sale notice match again, and it settles.
        notice.put("order_amount", "100.00");
        assertEquals(200, form("/brightcart/callback", notice).getStatus());
        assertEquals(1, status(13005));
    }

    @Test
    public void chipSettlesOnlyOnNoticeSignedByGatewayKey() throws Exception {
        String[] merchant = rsa(), gateway = rsa();
        open("CHIP_PAY_KEY", "CHIP_PAY_KEY", "USD", map("companyId", "C6", "callbackUrl", "http://pay/chip/callback", "pickupUrl", "http://pay/chip/pickup",
                "baseUrl", GW + "chip", "addOrder", "/order/add", "pri", merchant[0], "pub", gateway[1]));
        String url = pay("/chip/pay/13006/100", token(13006), 1);
        assertEquals(GW + "chip/pay?companyOrderNum=" + order(13006) + "&coinQuantity=100", url);
        Map<String, Object> notice = map("companyOrderNum", order(13006), "intentOrderNo", "CH" + order(13006), "coinAmount", "100", "coinSign", "USDT",
                "tradeStatus", "1", "tradeOrderTime", "2024-01-01 12:00:00", "total", "100");
        // Signed with the merchant key, which the callback can't verify with gateway[1]; the reply
        // is still code 200, but the deposit stays unpaid.
        notice.put("sign", SignUtil.signSHA256withRSA(merchant[0], MapUtil.getStringSortByKey(notice)));
        assertEquals(200, JSON.parseObject(json("/chip/callback", notice).getContentAsString()).getIntValue("code"));
        assertEquals(0, status(13006));
        // The old sign is removed before re-signing so it stays out of the signed text.
        notice.remove("sign");
        notice.put("sign", SignUtil.signSHA256withRSA(gateway[0], MapUtil.getStringSortByKey(notice)));
        assertEquals(200, JSON.parseObject(json("/chip/callback", notice).getContentAsString()).getIntValue("code"));
        assertEquals(1, status(13006));
        assertEquals("CH" + order(13006), deposit(13006).get("channel_serial"));
    }

    @Test
    public void huaboSettlesAsTheGatewayOrderSays() throws Exception {
        open("HUABO_PAY_TYPE", "HUABO_PAY_TYPE", "USD", map("mchId", "H7", "appId", "app7", "productId", "8000", "currency", "usd",
                "notifyUrl", "http://pay/huabo/callback", "key", "huabo-key", "payUrl", GW + "huabo/pay", "queryUrl", GW + "huabo/query"));
        String url = pay("/huabo/pay/13007/100", token(13007), 1);
        // The amount goes to the gateway in cents: 100 becomes 10000.
        assertEquals(GW + "huabo/cashier?mchOrderNo=" + order(13007) + "&amount=10000", url);
        Map<String, Object> notice = map("payOrderId", "HB" + order(13007), "mchId", "H7", "appId", "app7", "productId", "8000", "mchOrderNo", order(13007),
                "amount", "10000", "income", "10000", "status", "2", "paySuccTime", "1704110400000", "backType", "2");
        notice.put("sign", MD5Util.getMD5(MapUtil.getStringSortByKey(notice) + "&key=huabo-key").toUpperCase());
        // The sign was computed over amount 10000, so the altered amount of 1 fails verification.
        notice.put("amount", "1");
        refused(form("/huabo/callback", notice));
        assertEquals(0, status(13007));
        notice.put("amount", "10000");
        assertEquals("success", form("/huabo/callback", notice).getContentAsString());
        // A valid notice is answered "success", but the deposit moves to status 2 rather than 1
        // while the stub gateway's order isn't yet at status 2.
        assertEquals(2, status(13007));
        // Once the stub gateway's order reports status 2, the same notice settles the deposit.
        gateway("huabo/_status/" + order(13007) + "?status=2", null);
        assertEquals("success", form("/huabo/callback", notice).getContentAsString());
        assertEquals(1, status(13007));
        // transform_amount holds 100, the deposit in whole units, not the 10000 cents carried in
        // the notice.
        assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) deposit(13007).get("transform_amount")));
    }


    @Test
    public void retailerOrdersUnderItsCodeAndSettlesOnHmacNoticeAtThatCode() throws Exception {
        open("PAY_RETAILER_PAY_KEY_BR", "PIX", "USD", map("baseUrl", GW + "retailer", "payUrl", "/payments", "shopId", "S1", "secretKey", "pr-secret",
                "notificationUrl", "http://pay/retailer/br/callback", "returnUrl", "http://pay/retailer/pickup", "cancelUrl", "http://pay/retailer/error"));
        // The route carries the country code BR, which picks the PAY_RETAILER_PAY_KEY_BR settings.
        String url = pay("/retailer/pay/BR/17001/100/PIX", token(17001), 1);
        assertEquals(GW + "retailer/checkout?trackingId=" + order(17001) + "&amount=100.00", url);
        assertEquals(url, deposit(17001).get("form_url"));
        Map<String, Object> notice = map("uid", "PR1", "trackingId", order(17001), "amount", "100.00", "currency", "USD", "status", "APPROVED");
        // Signed with a secret other than secretKey, so the notice must be refused.
        notice.put("sign", HAMCSHA256Util.HMACSHA256(MapUtil.getStringSortByKey(notice), "pr-other"));
        refused(json("/retailer/br/callback", notice));
        assertEquals(0, status(17001));
        // Re-signed from a fresh map so the earlier sign entry isn't part of the signed text.
        notice.put("sign", HAMCSHA256Util.HMACSHA256(MapUtil.getStringSortByKey(map("uid", "PR1", "trackingId", order(17001), "amount", "100.00",
                "currency", "USD", "status", "APPROVED")), "pr-secret"));
        // A correctly signed notice is still refused on the mx route, because it belongs to the BR
        // channel.
        refused(json("/retailer/mx/callback", notice));
        // Only the br route accepts it, and it answers with a redirect.
        redirected(json("/retailer/br/callback", notice));
        assertEquals(1, status(17001));
        assertEquals("PR1", deposit(17001).get("channel_serial"));
    }

    @Test
    public void s2sOpensSessionAndSettlesOnHashedNotice() throws Exception {
        open("S2S_PAY_KEY", "CARD", "USD", map("baseUrl", GW + "s2s", "payUrl", "/api/v1/session", "merchantKey", "s2s-merchant", "password", "s2s-pass",
                "successUrl", "http://pay/s2spay/pickup", "cancelUrl", "http://pay/s2spay/error"));
        String url = pay("/s2spay/pay/17002/100/CARD", token(17002), 1);
        assertEquals(GW + "s2s/checkout?number=" + order(17002) + "&amount=100.00", url);
        Map<String, Object> notice = map("id", "S2", "order_number", order(17002), "order_amount", "100.00", "order_currency", "USD",
                "order_description", "Deposit 17002", "order_status", "settled", "type", "sale", "status", "success");
        // Hashed with a wrong password: the callback answers "fail" and the deposit stays unpaid.
        notice.put("hash", ShaUtil.sha1(MD5Util.getMD5(("S2" + order(17002) + "100.00USDDeposit 17002s2s-other").toUpperCase())));
        assertEquals("fail", form("/s2spay/callback", notice).getContentAsString());
        assertEquals(0, status(17002));
        // Same hash recipe as brightcart, with the order description included and the configured
        // password at the end.
        notice.put("hash", ShaUtil.sha1(MD5Util.getMD5(("S2" + order(17002) + "100.00USDDeposit 17002s2s-pass").toUpperCase())));
        assertEquals("OK", form("/s2spay/callback", notice).getContentAsString());
        assertEquals(1, status(17002));
    }

    @Test
    public void sticServesSignedFormAndSettlesOnlyOnSuccessNotice() throws Exception {
        open("STIC_PAY", "STIC_PAY", "USD", map("merchantEmail", "m@stic", "merchantKey", "stic-key", "successUrl", "http://pay/stic/pickup",
                "failureUrl", "http://pay/stic/error", "callbackUrl", "http://pay/stic/callback", "interfaceVersion", "v1", "inputCharset", "UTF-8",
                "signType", "MD5", "baseUrl", "https://cashier.stic.test/pay"));
        // Here pay yields the deposit serial rather than a URL, as the comparison with the row
        // shows.
        String serial = pay("/stic/pay/17003/100/STIC_PAY", token(17003), 2);
        assertEquals(deposit(17003).get("serial"), serial);
        // Fetching the deposit by serial serves the gateway form, which must carry the cashier
        // URL, the order number and the amount.
        String served = send(get("/finance/deposit/get").param("Access-Token", token(17003)).param("serial", serial)).getContentAsString();
        assertTrue(served, served.contains("https://cashier.stic.test/pay") && served.contains(order(17003)) && served.contains("100.00"));
        Map<String, Object> parameters = map("transaction_code", "ST3", "merchant_email", "m@stic", "order_no", order(17003), "order_amount", "100.00",
                "order_currency", "USD", "order_time", "20240101120000");
        parameters.put("sign", MD5Util.getMD5(MapUtil.getStringSortByKey(parameters) + "&key=stic-other"));
        // The callback takes one field, callback, holding JSON whose parameters entry is itself a
        // JSON string of the signed fields.
        refused(form("/stic/callback", map("callback", JSON.toJSONString(map("code", 0, "message", "Success", "parameters", JSON.toJSONString(parameters))))));
        parameters.remove("sign");
        parameters.put("sign", MD5Util.getMD5(MapUtil.getStringSortByKey(parameters) + "&key=stic-key"));
        String signed = JSON.toJSONString(parameters);
        // A correctly signed notice with code 1 is acknowledged "OK" but doesn't settle the
        // deposit.
        assertEquals("OK", form("/stic/callback", map("callback", JSON.toJSONString(map("code", 1, "message", "Fail", "parameters", signed)))).getContentAsString());
        assertEquals(0, status(17003));
        // A post with no callback field is answered "FAIL".
        assertEquals("FAIL", form("/stic/callback", map()).getContentAsString());
        // Only code 0 with a valid sign settles the deposit and stores transaction_code as the
        // channel serial.
        assertEquals("OK", text(form("/stic/callback", map("callback", JSON.toJSONString(map("code", 0, "message", "Success", "parameters", signed))))));
        assertEquals(1, status(17003));
        assertEquals("ST3", deposit(17003).get("channel_serial"));
    }

    @Test
    public void uenjoySignsBuyLinkAtGatewayTimeAndSettlesOnHmacNotice() throws Exception {
        open("UENJOY_PAY", "VCB", "USD", map("apiKey", "ue-key", "apiSecret", "ue-secret", "signVersion", "1", "notifyUrl", "http://pay/uenjoy/callback",
                "pickupUrl", "http://pay/uenjoy/pickup", "kycLevel", "1", "baseUrl", GW + "uenjoy", "buyUrl", "/buy", "timestampUrl", "/timestamp"));
        String url = pay("/uenjoy/pay/17004/100/VCB", token(17004), 1);
        // The query is copied into a TreeMap so that, once sign is removed, the remaining fields
        // are already sorted for recomputing the HMAC.
        Map<String, String> query = new TreeMap<>(UriComponentsBuilder.fromUriString(url).build().getQueryParams().toSingleValueMap());
        assertTrue(url, url.startsWith(GW + "uenjoy/buy?"));
        assertEquals(order(17004) + " 100.00 USD VCB", query.get("merchantOrderNo") + " " + query.get("fiatAmount") + " " + query.get("fiatCurrency") + " " + query.get("bankCode"));
        String sign = query.remove("sign");
        // The buy link is signed with HMAC-SHA256 of its sorted fields under apiSecret.
        assertEquals(HAMCSHA256Util.HMACSHA256(MapUtil.getStringSortByKey(query), "ue-secret"), sign);
        Map<String, Object> notice = map("merchantOrderNo", order(17004), "orderNo", "UE4", "status", "SUCCESS", "fiatAmount", "100.00",
                "fiatCurrency", "USD", "timestamp", "1704110400000");
        // Signed with a key other than apiSecret, so it must be refused.
        notice.put("sign", HAMCSHA256Util.HMACSHA256(MapUtil.getStringSortByKey(notice), "ue-other"));
        refused(json("/uenjoy/callback", notice));
        assertEquals(0, status(17004));
        notice.remove("sign");
        notice.put("sign", HAMCSHA256Util.HMACSHA256(MapUtil.getStringSortByKey(notice), "ue-secret"));
        assertEquals("SUCCESS", JSON.parseObject(json("/uenjoy/callback", notice).getContentAsString()).getString("msg"));
        assertEquals(1, status(17004));
    }

    @Test
    public void vertuPaysEachCurrencyAndWayAndSettlesAtItsNoticeRoute() throws Exception {
        // Each row gives the pay route path, the suffix of the channel code and PaymentMethod, and
        // the notice route segment.
        String[][] ways = {{"idr/ib/p2p", "IDR_IB_P2P", "idribp2p"}, {"idr/va", "IDR_VA", "idrva"}, {"myr/ib/fpx", "MYR_IB_FPX", "myribfpx"},
                {"myr/ib/p2c", "MYR_IB_P2C", "myribp2c"}, {"sgd/ib/p2p", "SGD_IB_P2P", "sgbibp2p"}, {"thb/ib/p2p", "THB_IB_P2P", "thbibp2p"},
                {"thb/qr/qrc", "THB_QR_QRC", "thbqrqrc"}, {"thb/qr/qrp", "THB_QR_QRP", "thbqrqrp"}, {"vnd/ib/p2p", "VND_IB_P2P", "vbdibp2p"},
                {"vnd/qr", "VND_QR", "vndqr"}, {"jpy/ft", "JPY_FT", "jpyft"}, {"jpy/fo", "JPY_IB_FO", "jpyibfo"}};
        // A single customer, 1705, owns logins 17500 to 17511, one per way, so one token pays for
        // every row.
        String token = customer(1705, 17500, 17501, 17502, 17503, 17504, 17505, 17506, 17507, 17508, 17509, 17510, 17511);
        for (int i = 0; i < ways.length; i++) {
            long login = 17500 + i;
            // Each way gets its own passkey, so a sign made for one way can't match another.
            String way = ways[i][1], id = "V" + i, key = "pk-" + way;
            open("VERTU_PAY_KEY_" + way, "BK" + i, "USD", map("merchantId", "M" + i, "passkey", key, "returnUrl", "http://pay/vertu/pickup",
                    "noticeUrl", "http://pay/vertu/" + ways[i][2] + "/callback", "baseUrl", "https://vertu.test", "paymentUrl", "/payment"));
            String url = pay("/vertu/" + ways[i][0] + "/pay/" + login + "/100/BK" + i, token, 1);
            String order = order(login);
            // AuthenticateCode is the MD5 of merchant id, order, amount, currency and passkey
            // joined; the customer's name and email come from customer 1705, and the space in the
            // name is sent as %20.
            assertEquals(url, "https://vertu.test/payment?MerchantID=M" + i + "&MerchantTransactionID=" + order + "&Amount=100.00&Currency=USD&PaymentMethod=" + way
                    + "&BankCode=BK" + i + "&CustomerName=Ann%20Lee&CustomerEmail=c1705@localhost&ReturnURL=http://pay/vertu/pickup&NoticeURL=http://pay/vertu/"
                    + ways[i][2] + "/callback&AuthenticateCode=" + MD5Util.getMD5("M" + i + order + "100.00USD" + key), url);
            Map<String, Object> notice = map("MerchantID", "M" + i, "MerchantTransactionID", order, "TransactionID", id, "Amount", "100.00", "Currency", "USD",
                    "Status", "SUCCESS", "AuthenticateCode", MD5Util.getMD5("M" + i + order + id + "100.00USDSUCCESS" + (i == 0 ? "pk-other" : key)));
            if (i == 0) {
                refused(json("/vertu/" + ways[i][2] + "/callback", notice));
                assertEquals(0, status(login));
                // Re-signed under that way's real passkey before the accepting post below.
                notice.put("AuthenticateCode", MD5Util.getMD5("M0" + order + id + "100.00USDSUCCESS" + key));
            }
            JSONObject result = JSON.parseObject(json("/vertu/" + ways[i][2] + "/callback", notice).getContentAsString());
            assertEquals(way, "0", result.getString("Code"));
            // The reply is signed too: the MD5 of merchant id, order, "OK" and passkey.
            assertEquals(MD5Util.getMD5("M" + i + order + "OK" + key), result.getJSONObject("Result").getString("AuthenticateCode"));
            assertEquals(way, 1, status(login));
        }
    }

    @Test
    public void xpayBuysUsdtAtGatewayPriceAndSettlesOnHmacNotice() throws Exception {
        open("XPAY_PAY_TYPE", "XPAY_PAY_TYPE", "CNY", map("apiKey", "xp-key", "pubKey", "xp-pub", "priECDSA", "0101010101010101010101010101010101010101010101010101010101010101",
                "orderPriceUrl", "/v1/order/price", "orderCreateBuyUrl", "/v1/order/create/buy", "baseUrl", GW + "xpay",
                "returnUrl", "http://pay/xpay/pickup", "callbackUrl", "http://pay/xpay/callback"));
        String url = pay("/xpay/pay/17006/100", token(17006), 1);
        // The deposit is in CNY, and the URL carries 13.88 rather than 100 because the amount is
        // priced through the stub gateway's orderPriceUrl; the order number is URL-encoded.
        assertEquals(GW + "xpay/cashier?customer_code=" + URLEncoder.encode(order(17006), "UTF-8") + "&amount=13.88", url);
        Map<String, Object> notice = map("customer_code", order(17006), "order_no", "XP6", "status", "SUCCESS", "amount", "13.88", "remark", "a b");
        // The signed text is the fields sorted by key with values percent-encoded, so the space in
        // remark becomes %20.
        String composed = "amount=13.88&customer_code=" + order(17006) + "&order_no=XP6&remark=a%20b&status=SUCCESS";
        notice.put("sign", HAMCSHA256Util.HMACSHA256(composed, "xp-other"));
        refused(json("/xpay/callback", notice));
        assertEquals(0, status(17006));
        // The callback verifies with pubKey, so signing with that key is accepted.
        notice.put("sign", HAMCSHA256Util.HMACSHA256(composed, "xp-pub"));
        assertEquals(0, JSON.parseObject(json("/xpay/callback", notice).getContentAsString()).getIntValue("code"));
        assertEquals(1, status(17006));
        assertEquals("XP6", deposit(17006).get("channel_serial"));
    }

    @Test
    public void telegraphicTakesVoucherAndSavesTheTransfer() throws Exception {
        open("UNION_PAY_TELEGRAPHIC", "UNION_PAY_TELEGRAPHIC", "USD", map("bankName", "Stub Bank", "bankAccount", "6222000017"));
        // The voucher is uploaded as a multipart file named "file" with the customer's token.
        JSONObject upload = JSON.parseObject(send(fileUpload("/telegraphic/upload").file(new MockMultipartFile("file", "v.PNG", "image/png", new byte[]{1}))
                .header("Access-Token", token(17007))).getContentAsString());
        String voucher = upload.getString("data");
        // The stored path is under /file/1707/telegraphic/voucher/ with a word-character name and
        // a lowercase png extension, although the upload was named v.PNG.
        assertTrue(upload.toJSONString(), "Uploaded".equals(upload.getString("msg")) && voucher.matches("/file/1707/telegraphic/voucher/\\w+\\.png"));
        // The upload sits under the upload directory; deleting it checks that it was written and
        // leaves no file behind.
        assertTrue(new File("upload" + voucher).delete());
        // The file type is judged by the extension: v.exe is refused even though its content type
        // is image/png.
        assertEquals("Allowed file types: jpg|jpeg|png|gif|pdf", JSON.parseObject(send(fileUpload("/telegraphic/upload")
                .file(new MockMultipartFile("file", "v.exe", "image/png", new byte[]{1})).header("Access-Token", token(17007))).getContentAsString()).getString("msg"));
        Map<String, Object> body = map("login", 17007, "amount", 100, "code", "UNION_PAY_TELEGRAPHIC", "bankMsg", "ref 17007");
        // A transfer without voucherUrl is refused with code 500.
        assertEquals(500, call("/telegraphic/pay", body, token(17007)).getIntValue("code"));
        body.put("voucherUrl", voucher);
        body.remove("amount");
        // A transfer with a voucher but no amount is refused as well.
        assertEquals(500, call("/telegraphic/pay", body, token(17007)).getIntValue("code"));
        // Neither refusal left a deposit row.
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM finance_deposit WHERE login = 17007", Integer.class));
        body.put("amount", 100);
        assertEquals(200, call("/telegraphic/pay", body, token(17007)).getIntValue("code"));
        Map<String, Object> row = deposit(17007);
        // A saved transfer keeps the voucher, bank message and pay type, and callback_status is
        // already 1.
        assertEquals(voucher + " ref 17007 UNION_PAY_TELEGRAPHIC 1", row.get("voucher_url") + " " + row.get("bank_msg") + " " + row.get("pay_type") + " " + row.get("callback_status"));
    }

    @Test
    public void pickupAndErrorSendTheCustomerBack() throws Exception {
        for (String channel : new String[]{"/ace", "/acepayment", "/anx", "/b2bin", "/b2bin/v2", "/bifutong", "/brightcart", "/chip", "/flash", "/huabo", "/ibit",
                "/retailer", "/rivo", "/s2spay", "/stic", "/ucard", "/uenjoy", "/vertu", "/xpay", "/xfgpay"}) {
            // For every channel prefix, the pickup and error routes must send the customer back.
            redirects(channel + "/pickup", channel + "/error");
        }
    }
}
