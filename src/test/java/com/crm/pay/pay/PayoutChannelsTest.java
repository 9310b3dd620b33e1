/*
 * Drives nine payment channels: each test registers a channel's properties, opens a deposit
 * through its pay route for a user token, and posts notices to its callback routes. A notice
 * signed or encrypted with the wrong key or secret, or sent before the gateway reports the order
 * settled, leaves the deposit's status at 0. The right one sets it to 1, or to 2 for a failure
 * state, and stores the gateway's order number in channel_serial. Payouts then register a remit
 * channel, read and submit a withdrawal and, where a callback follows, check it the same way.
 * Static helpers build each channel's signed notice.
 */
package com.crm.pay.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.utils.RSAIbitUtil;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.MapUtil;
import com.crm.rely.backend.util.RSAUtil;
import com.crm.rely.backend.util.SignUtil;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.mail.internet.MimeMessage;
import org.apache.commons.codec.digest.HmacUtils;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/**
 * Flash and Ibit: deposits with their two notice routes (the second channel "HC"), and payouts through the remit channel.
 * AllLand and Cheezeepay: deposits with their extra notice routes, and client and agent payouts through the remit channel.
 * Pay3 and Proxpay: deposits with their notices, and payouts of an approved withdrawal through the remit channel.
 * Rivo, Ucard and Xfg: deposits with their notices, and payouts through the remit channel.
 */
public class PayoutChannelsTest extends ChannelCase {
    /** Flash signs key-sorted fields (merchantId from its property, empty ones left out) with SHA1withRSA */
    private static Map<String, Object> flash(String key, Map<String, Object> notice) {
        // Signs a copy, so the caller's notice stays unsigned and can be signed again with another
        // key. The sorted string is taken from the unsigned map, so the sign never covers itself.
        Map<String, Object> signed = new HashMap<>(notice);
        signed.put("sign", RSAUtil.signSHA1(MapUtil.getStringSortByKey(notice, false, true), key));
        return signed;
    }

    /**
     * Both Flash channels share the merchant key but trust different senders: FLASH_PAY_KEY checks
     * notices against gateway[1] and FLASH_PAY_KEY_HC against hc[1]. A notice is accepted only
     * after the gateway status for the order has been set, so a correctly signed notice alone is
     * not enough.
     */
    @Test
    public void flashDepositsAndPaysOutCheckingEachNoticeWithGatewayQuery() throws Exception {
        // In every rsa() pair, element 0 is used where a private key is expected and element 1
        // where a public key is expected.
        String[] merchant = rsa(), gateway = rsa(), hc = rsa();
        // The same map is reused for the HC channel below with only publicKey replaced, so both
        // channels share merchantId, the URLs and the merchant private key.
        Map<String, Object> property = map("merchantId", "F10", "version", "1.0.1", "model", "821", "notifyUrl", "http://pay/flash/callback",
                "baseUrl", GW + "flash", "depositUrl", "/deposit/create", "deposiQueryUrl", "/deposit/query", "privateKey", merchant[0], "publicKey", gateway[1]);
        open("FLASH_PAY_KEY", "FLASH_PAY_KEY", "USD", property);
        // Swapping only the public key makes the HC route trust hc's key and no longer gateway's,
        // which the HC callback checks below depend on.
        property.put("publicKey", hc[1]);
        channel("FLASH_PAY_KEY_HC", "USD", "USD", property);
        // The cashier URL is built from the order number and the amount with two decimals, so 100
        // becomes 100.00.
        String url = pay("/flash/pay/13010/100", token(13010), 1);
        assertEquals(GW + "flash/cashier?merchantOrderNo=" + order(13010) + "&amount=100.00", url);
        Map<String, Object> notice = map("merchantId", "F10", "merchantOrderNo", order(13010), "orderNo", "FP" + order(13010), "amount", "100.00", "payAmount", "100.00", "status", "1");
        // Signed with the merchant's own private key, the notice fails the check against
        // gateway[1].
        assertEquals("fail", json("/flash/callback", flash(merchant[0], notice)).getContentAsString());
        // This notice is signed correctly for the main route, yet it still fails because the
        // gateway has not yet reported the order as paid.
        assertEquals("fail", json("/flash/callback", flash(gateway[0], notice)).getContentAsString());
        assertEquals(0, status(deposit(13010)));
        // Sets the status the gateway reports for this order to 1, which the callback's query then
        // reads back.
        gateway("flash/_status/" + order(13010) + "?status=1", null);
        // On the HC route the gateway key no longer verifies, since that channel holds hc[1].
        assertEquals("fail", json("/flash/hc/callback", flash(gateway[0], notice)).getContentAsString());
        assertEquals(0, status(deposit(13010)));
        // Key and gateway status both match now, so the deposit moves from 0 to 1 and takes the
        // notice's orderNo, FP plus the order, as channel_serial.
        assertEquals("success", json("/flash/hc/callback", flash(hc[0], notice)).getContentAsString());
        assertEquals(1, status(deposit(13010)));
        assertEquals("FP" + order(13010), deposit(13010).get("channel_serial"));

        // Creates a withdrawal of 100.00 to the given card; its serial is W plus the number,
        // W13011 here, as the info check below shows.
        long id = withdrawal(13011, "6222000013");
        // The remit channel has separate client and agent notify URLs and uses the same key pair
        // as the deposit channel.
        remit("FLASH_PAY_TYPE_REMIT", map("merchantId", "F10", "version", "1.0.1", "model", "821", "baseUrl", GW + "flash", "withdrawUrl", "/remit/create",
                "withdrawQueryUrl", "/remit/query", "notifyUrl", "http://pay/flash/withdraw/callback", "agentNotifyUrl", "http://pay/flash/agent/withdraw/callback",
                "privateKey", merchant[0], "publicKey", gateway[1]));
        // The info route returns what the payout form needs, including the route it posts to,
        // which is /withdraw/ plus the pay type.
        JSONObject info = back("/flash/withdraw/info", map("id", id)).getJSONObject("data");
        assertEquals("W13011 100.00 6222000013 /withdraw/FLASH_PAY_TYPE_REMIT", info.getString("serial") + " " + info.getString("amount") + " "
                + info.getString("bankcardAccountNo") + " " + info.getString("withdrawUrl"));
        // Submitting sets submit_status to 1, while status stays 0 until a notice settles it.
        assertEquals(200, back("/flash/withdraw", map("id", id, "amount", 100, "bankCode", "SB", "bankcardAccountNo", "6222000013",
                "bankcardAccountName", "Ann Lee", "payType", "FLASH_PAY_TYPE_REMIT")).getIntValue("code"));
        assertEquals(1, ((Number) withdraw(13011).get("submit_status")).intValue());
        Map<String, Object> remitted = map("merchantId", "F10", "merchantOrderNo", "W13011", "orderNo", "FPW13011", "amount", "100.00", "status", "1", "remark", "paid");
        // The gateway status is set before any payout notice arrives, so the failure that follows
        // comes from the merchant-key signature alone.
        gateway("flash/_status/W13011?status=1", null);
        assertEquals("fail", json("/flash/withdraw/callback", flash(merchant[0], remitted)).getContentAsString());
        assertEquals(0, status(withdraw(13011)));
        assertEquals("success", json("/flash/withdraw/callback", flash(gateway[0], remitted)).getContentAsString());
        assertEquals(1, status(withdraw(13011)));
        assertEquals("FPW13011", withdraw(13011).get("channel_serial"));
    }

    /**
     * Ibit notices are not signed but RSA-encrypted with a channel's public key, so only a route
     * whose channel holds the matching private key can read them. IBIT_PAY_TYPE holds key[0] and
     * IBIT_PAY_TYPE_HC holds hc[0].
     */
    @Test
    public void ibitDepositsAndPaysOutOnNoticesEncryptedForIt() throws Exception {
        String[] key = rsa(), hc = rsa(), other = rsa();
        Map<String, Object> property = map("merchantNo", "I12", "publicKey", key[1], "privateKey", key[0], "redirectUrl", "http://pay/ibit/pickup",
                "baseUrl", GW + "ibit", "depositUrl", "/deposit");
        open("IBIT_PAY_TYPE", "VND-BANK", "USD", property);
        // Only the private key differs for the HC channel, so a notice encrypted for hc[1] opens
        // only on the HC route.
        property.put("privateKey", hc[0]);
        channel("IBIT_PAY_TYPE_HC", "USD", "USD", property);
        String url = pay("/ibit/pay/13012/100/VND-BANK", token(13012), 1);
        assertEquals(GW + "ibit/cashier?merchantOrderNo=" + order(13012) + "&amount=100.00", url);
        // With State 4 this notice settles the deposit to 1; the State 3 variant below sets it to
        // 2.
        String paid = JSON.toJSONString(map("OrderNo", "IB12", "MerchantNo", "I12", "MerchantOrderNo", order(13012), "PayTime", "2024-01-01 12:00:00", "State", 4));
        // Encrypted for an unrelated key, the notice cannot be read and is refused.
        refused(json("/ibit/callback", map("encryptedData", RSAIbitUtil.encryptByPublicKey(paid, other[1]))));
        // This notice is encrypted for the HC key but posted to the main route, whose channel
        // holds key[0], so it is refused as well.
        refused(json("/ibit/callback", map("encryptedData", RSAIbitUtil.encryptByPublicKey(paid, hc[1]))));
        assertEquals(0, status(deposit(13012)));
        // fastjson writes the number without spaces as "State":4, so this text replace yields the
        // same notice with State 3. If the serialized form changed, the replace would leave the
        // paid notice untouched.
        String unpaid = paid.replace("\"State\":4", "\"State\":3");
        // The response body is not checked here; only the resulting status 2 is.
        json("/ibit/hc/callback", map("encryptedData", RSAIbitUtil.encryptByPublicKey(unpaid, hc[1])));
        assertEquals(2, status(deposit(13012)));
        // A later paid notice still moves the deposit from 2 to 1, so an earlier failure state
        // does not block a following success.
        assertEquals("success", json("/ibit/hc/callback", map("encryptedData", RSAIbitUtil.encryptByPublicKey(paid, hc[1]))).getContentAsString());
        assertEquals(1, status(deposit(13012)));
        assertEquals("IB12", deposit(13012).get("channel_serial"));

        long id = withdrawal(13013, "6222000013");
        // The remit channel holds key[0] as its private key, so payout notices must be encrypted
        // for key[1].
        remit("IBIT_PAY_TYPE_REMIT", map("merchantNo", "I12", "publicKey", key[1], "privateKey", key[0], "baseUrl", GW + "ibit", "withdrawUrl", "/withdraw"));
        JSONObject info = back("/ibit/withdraw/info", map("id", id)).getJSONObject("data");
        assertEquals("W13013 100.00 6222000013 Stub Bank", info.getString("serial") + " " + info.getString("amount") + " "
                + info.getString("bankAccountNumber") + " " + info.getString("bankName"));
        assertEquals(200, back("/ibit/withdraw", map("id", id, "amount", "100.00", "currencyType", "USD", "bankAccountName", "Ann Lee",
                "bankAccountNumber", "6222000013", "bankName", "Stub Bank", "payType", "IBIT_PAY_TYPE_REMIT")).getIntValue("code"));
        assertEquals(1, ((Number) withdraw(13013).get("submit_status")).intValue());
        // Once accepted, OrderNo IBW13 becomes the withdrawal's channel_serial.
        String remitted = JSON.toJSONString(map("OrderNo", "IBW13", "MerchantNo", "I12", "MerchantOrderNo", "W13013", "State", 4));
        assertEquals("fail", json("/ibit/withdraw/callback", map("encryptedData", RSAIbitUtil.encryptByPublicKey(remitted, other[1]))).getContentAsString());
        assertEquals(0, status(withdraw(13013)));
        assertEquals("success", json("/ibit/withdraw/callback", map("encryptedData", RSAIbitUtil.encryptByPublicKey(remitted, key[1]))).getContentAsString());
        assertEquals(1, status(withdraw(13013)));
        assertEquals("IBW13", withdraw(13013).get("channel_serial"));
    }

    /** AllLand signs orderNo, tradeNo, amount, status sorted by key with HMAC-SHA256 */
    private static Map<String, String> allLand(String secret, String order, String trade, String status) {
        // Puts the four fields into a fresh map and signs them before sign is added, so the sign
        // never covers itself. The amount is fixed at 100.00 for every notice built here.
        Map<String, String> notice = fields("orderNo", order, "tradeNo", trade, "amount", "100.00", "status", status);
        // HmacUtils.hmacSha256Hex takes the key first and the data second and returns lowercase
        // hex, so a notice verifies only on a channel holding the same secret.
        notice.put("sign", HmacUtils.hmacSha256Hex(secret, MapUtil.getStringSortByKey(notice)));
        return notice;
    }

    /** Cheezeepay signs the key-sorted fields with SHA1withRSA */
    private static Map<String, String> cheezee(String privateKey, String order, String status) {
        // platOrderNo is always CZ plus the given order, which is how CZW14034 ends up as the
        // payout's channel_serial.
        Map<String, String> notice = fields("mchOrderNo", order, "platOrderNo", "CZ" + order, "amount", "100.00", "orderStatus", status);
        // Signs the sorted fields before sign is added, using the given private key. Each route
        // verifies the notice against the public key held by its own channel.
        notice.put("sign", RSAUtil.signSHA1(MapUtil.getStringSortByKey(notice, false, true), privateKey));
        return notice;
    }

    /**
     * Reads callback_status from the row with this serial in the named table, either
     * finance_withdraw or finance_agent_withdraw. The cast through Number accepts whatever integer
     * type the column comes back as.
     */
    private int callback(String table, String serial) {
        return ((Number) withdraw(table, serial).get("callback_status")).intValue();
    }

    /**
     * Each AllLand route verifies notices with its own channel's apiSecret: /allLand/callback uses
     * alSecret, /allLand/hc/callback uses alHcSecret and the payout routes use alRemitSecret. A
     * notice's status of 1 or 2 is copied to the deposit or callback status.
     */
    @Test
    public void allLandDepositsOnBothNoticeRoutesAndPaysOutClientsAndAgents() throws Exception {
        Map<String, Object> property = map("apiKey", "AL14", "apiSecret", "alSecret", "baseUrl", GW + "allland", "depositUrl", "/deposit",
                "notifyUrl", "http://pay/allLand/callback");
        open("ALLLAND_PAY_KEY", "VCB", "USD", property);
        // Only apiSecret differs for the HC channel, so the secret is all that tells the two
        // notice routes apart.
        property.put("apiSecret", "alHcSecret");
        channel("ALLLAND_PAY_KEY_HC", "USD", "USD", property);
        String url = pay("/allLand/pay/14020/100/VCB", token(14020), 1);
        assertEquals(GW + "allland/pay?orderNo=" + order(14020) + "&amount=100.00", url);
        // The bank code from the pay path, VCB, is stored on the deposit row.
        assertEquals("VCB", deposit(14020).get("bank_code"));
        assertEquals("fail", form("/allLand/callback", allLand("alHcSecret", order(14020), "AT20", "1")).getContentAsString());
        assertEquals(0, status(14020));
        assertEquals("success", form("/allLand/callback", allLand("alSecret", order(14020), "AT20", "1")).getContentAsString());
        assertEquals(1, status(14020));
        // A fresh order, 14021, exercises the HC route with a status 2 notice and leaves the
        // settled order 14020 as it is.
        pay("/allLand/pay/14021/100/VCB", token(14021), 1);
        assertEquals("fail", form("/allLand/hc/callback", allLand("alSecret", order(14021), "AT21", "2")).getContentAsString());
        assertEquals(0, status(14021));
        assertEquals("success", form("/allLand/hc/callback", allLand("alHcSecret", order(14021), "AT21", "2")).getContentAsString());
        assertEquals(2, status(14021));
        redirects("/allLand/pickup", "/allLand/error");

        remit("ALLLAND_PAY_KEY_REMIT", map("apiKey", "AL14", "apiSecret", "alRemitSecret", "baseUrl", GW + "allland", "withdrawUrl", "/withdraw",
                "notifyUrl", "http://pay/allLand/withdraw/callback", "agentNotifyUrl", "http://pay/allLand/agent/withdraw/callback"));
        long id = withdrawal(14022, "6222000014");
        JSONObject info = back("/allLand/withdraw/info", map("id", id)).getJSONObject("data");
        assertEquals("W14022 100.00 6222000014 /withdraw/ALLLAND_PAY_KEY_REMIT", info.getString("serial") + " " + info.getString("amount") + " "
                + info.getString("bankCardNum") + " " + info.getString("withdrawUrl"));
        // Unlike Flash, this submit carries only the id, yet it still returns 200 and sets
        // submit_status to 1.
        assertEquals(200, back("/allLand/withdraw", map("id", id)).getIntValue("code"));
        assertEquals(1, ((Number) withdraw("finance_withdraw", "W14022").get("submit_status")).intValue());
        // The deposit secret does not verify a payout notice; only the remit channel's
        // alRemitSecret does.
        assertEquals("fail", form("/allLand/withdraw/callback", allLand("alSecret", "W14022", "AW22", "1")).getContentAsString());
        assertEquals(0, callback("finance_withdraw", "W14022"));
        assertEquals("success", form("/allLand/withdraw/callback", allLand("alRemitSecret", "W14022", "AW22", "1")).getContentAsString());
        assertEquals(1, callback("finance_withdraw", "W14022"));
        assertEquals("AW22", withdraw("finance_withdraw", "W14022").get("channel_serial"));

        long agent = agentWithdrawal(14023);
        // withdrawInfoType 2 points the submit at the agent withdrawal, whose row is in
        // finance_agent_withdraw under serial AW plus the number.
        assertEquals(200, back("/allLand/withdraw", map("id", agent, "withdrawInfoType", 2)).getIntValue("code"));
        assertEquals(1, ((Number) withdraw("finance_agent_withdraw", "AW14023").get("submit_status")).intValue());
        // The agent notice is posted as JSON, while the client notice went as a form; a status 2
        // notice sets callback_status to 2.
        assertEquals("success", json("/allLand/agent/withdraw/callback", allLand("alRemitSecret", "AW14023", "AW23", "2")).getContentAsString());
        assertEquals(2, callback("finance_agent_withdraw", "AW14023"));
    }

    /**
     * Four Cheezeepay channels share the merchant key ours, but each trusts its own key pair and
     * has its own callback route. A notice signed for a neighbouring region must be refused on
     * this region's route.
     */
    @Test
    public void cheezeepayDepositsPerRegionAndPaysOutClientsAndAgents() throws Exception {
        String[] ours = rsa(), remit = rsa();
        // The empty prefix is the base channel; the other prefixes give channel codes such as
        // CHEEZEEPAY_THAILAND_PAY_TYPE and route segments such as thailand/.
        String[] regions = {"", "THAILAND_", "BRAZIL_", "INDONESIA_"};
        String[][] keys = new String[4][];
        for (int i = 0; i < 4; i++) {
            keys[i] = rsa();
            Map<String, Object> property = map("appId", "CZ14", "merchantId", "M14", "paymentMode", "QR", "privateKey", ours[0], "publicKey", keys[i][1],
                    "callbackUrl", "http://pay/cheezeepay/callback", "pickupUrl", "http://pay/cheezeepay/pickup", "baseUrl", GW + "cheezeepay", "payUrl", "/order");
            String code = "CHEEZEEPAY_" + regions[i] + "PAY_TYPE";
            // Only the base region goes through open; the regional ones are added with channel, as
            // the HC channels are in the other tests.
            if (i == 0) {
                open(code, code, "USD", property);
            } else {
                channel(code, "USD", "USD", property);
            }
        }
        for (int i = 0; i < 4; i++) {
            // The route is built from the prefix: THAILAND_ becomes thailand/, giving
            // /cheezeepay/thailand/callback, while the empty prefix gives /cheezeepay/callback.
            String route = "/cheezeepay/" + regions[i].toLowerCase().replace("_", "/") + "callback";
            // Order numbers run from 14030 to 14033, one for each region.
            String url = pay("/cheezeepay/pay/" + (14030 + i) + "/100", token(14030 + i), 1);
            assertEquals(GW + "cheezeepay/cashier?mchOrderNo=" + order(14030 + i) + "&amount=100.00", url);
            // (i + 1) % 4 picks the next region's key and wraps from 3 to 0, so each route gets a
            // well-formed sign from a key whose public half it does not hold.
            refused(json(route, cheezee(keys[(i + 1) % 4][0], order(14030 + i), "SUCCESS")));
            assertEquals(0, status(14030 + i));
            // The route answers SUCCESS to an accepted notice of either outcome. The last region
            // sends FAILED, which must set status 2 instead of 1.
            assertEquals("SUCCESS", json(route, cheezee(keys[i][0], order(14030 + i), i == 3 ? "FAILED" : "SUCCESS")).getContentAsString());
            assertEquals(i == 3 ? 2 : 1, status(14030 + i));
        }
        redirects("/cheezeepay/pickup", "/cheezeepay/error");

        // The remit channel trusts its own pair remit, which is separate from all four deposit
        // pairs.
        remit("CHEEZEEPAY_PAY_TYPE_REMIT", map("appId", "CZ14", "merchantId", "M14", "paymentMode", "BANK", "privateKey", ours[0], "publicKey", remit[1],
                "callbackUrl", "http://pay/cheezeepay/withdraw/callback", "agentCallbackUrl", "http://pay/cheezeepay/agent/withdraw/callback",
                "baseUrl", GW + "cheezeepay", "payoutUrl", "/payout"));
        long id = withdrawal(14034, "6222000014");
        JSONObject info = back("/cheezeepay/withdraw/info", map("id", id)).getJSONObject("data");
        assertEquals("W14034 100.00 SB 6222000014 CHEEZEEPAY_PAY_TYPE_REMIT", info.getString("serial") + " " + info.getString("amount") + " "
                + info.getString("bankCode") + " " + info.getString("bankCardNum") + " " + info.getString("payType"));
        assertEquals(200, back("/cheezeepay/withdraw", map("id", id)).getIntValue("code"));
        assertEquals(1, ((Number) withdraw("finance_withdraw", "W14034").get("submit_status")).intValue());
        // Signed with the base deposit region's key, the payout notice is refused, since the remit
        // channel holds remit[1].
        refused(json("/cheezeepay/withdraw/callback", cheezee(keys[0][0], "W14034", "SUCCESS")));
        assertEquals(0, callback("finance_withdraw", "W14034"));
        assertEquals("SUCCESS", json("/cheezeepay/withdraw/callback", cheezee(remit[0], "W14034", "SUCCESS")).getContentAsString());
        assertEquals(1, callback("finance_withdraw", "W14034"));
        assertEquals("CZW14034", withdraw("finance_withdraw", "W14034").get("channel_serial"));

        long agent = agentWithdrawal(14035);
        assertEquals(200, back("/cheezeepay/withdraw", map("id", agent, "withdrawInfoType", 2)).getIntValue("code"));
        // A FAILED agent notice is still answered with SUCCESS and is recorded as callback_status
        // 2.
        assertEquals("SUCCESS", json("/cheezeepay/agent/withdraw/callback", cheezee(remit[0], "AW14035", "FAILED")).getContentAsString());
        assertEquals(2, callback("finance_agent_withdraw", "AW14035"));
    }

    /**
     * Puts the HMAC-SHA256 hex of sorted(notice), keyed by secret, into the given map itself and
     * returns that same map, so signing the map again replaces the earlier sign.
     */
    private static Map<String, String> pay3(Map<String, String> notice, String secret) {
        notice.put("sign", HmacUtils.hmacSha256Hex(secret, sorted(notice)));
        return notice;
    }

    /**
     * Reads submit_status from client withdrawal n, cast through Number so that any integer column
     * type works.
     */
    private int submitted(long n) {
        return ((Number) withdraw(n).get("submit_status")).intValue();
    }

    /** deposit and payout notices: HMAC-SHA256 (apiSecret of each side) over the sorted non-empty fields but sign */
    @Test
    public void pay3DepositsAndPaysOutOnSignedNotices() throws Exception {
        open("PAY3_PAY_KEY", "USDT", "USD", map("apiSecret", "p3Secret", "baseUrl", GW + "pay3", "checkoutOrderUrl", "/checkout/order",
                "callbackUrlUrl", "http://pay/pay3pay/callback"));
        String url = pay("/pay3pay/pay/16010/100/USDT", token(16010), 1);
        // The checkout host is fixed rather than taken from baseUrl, unlike the other channels'
        // cashier URLs.
        assertEquals("https://wallet.pay3.app/checkout?orderNo=" + order(16010) + "&amount=100.00", url);
        Map<String, String> notice = fields("orderNo", order(16010), "tradeNo", "P3D16", "amount", "100.00", "status", "SUCCESS");
        // notice is signed in place, so this call leaves a wrong sign in it, which the next call
        // replaces.
        refused(json("/pay3pay/callback", pay3(notice, "other")));
        assertEquals(0, status(16010));
        redirected(json("/pay3pay/callback", pay3(notice, "p3Secret")));
        assertEquals(1, status(16010));
        redirects("/pay3pay/pickup", "/pay3pay/error");

        long id = withdrawal(16011, "6222000016");
        // The payout secret p3Payout differs from the deposit secret p3Secret, so a payout notice
        // signed with the deposit secret is refused below.
        remit("PAY3_PAY_KEY_REMIT", map("apiSecret", "p3Payout", "clientId", "C16", "baseUrl", GW + "pay3", "payoutOrderUrl", "/payout/order",
                "callbackUrl", "http://pay/pay3pay/withdraw/callback"));
        // Without payType the info route answers 500, so payType is passed to both the info and
        // the submit calls.
        assertEquals(500, back("/pay3pay/withdraw/info", map("id", id)).getIntValue("code"));
        JSONObject info = back("/pay3pay/withdraw/info", map("id", id, "payType", "PAY3_PAY_KEY_REMIT")).getJSONObject("data");
        assertEquals("W16011 100.00 6222000016 /withdraw/PAY3_PAY_KEY_REMIT", info.getString("serial") + " " + info.getString("amount") + " "
                + info.getString("bankCardNum") + " " + info.getString("withdrawUrl"));
        assertEquals(200, back("/pay3pay/withdraw", map("id", id, "payType", "PAY3_PAY_KEY_REMIT")).getIntValue("code"));
        assertEquals(1, submitted(16011));
        Map<String, String> paid = fields("orderNo", "W16011", "tradeNo", "P3W16", "amount", "100.00", "status", "SUCCESS");
        refused(json("/pay3pay/withdraw/callback", pay3(paid, "p3Secret")));
        assertEquals(0, withdraw(16011).get("callback_status"));
        redirected(json("/pay3pay/withdraw/callback", pay3(paid, "p3Payout")));
        assertEquals(1, withdraw(16011).get("callback_status"));
        assertEquals("P3W16", withdraw(16011).get("channel_serial"));

        // an agent's payout notice may come as a GET with the fields as parameters
        jdbc.update("INSERT INTO finance_agent_withdraw (serial, agent_id, amount, currency, withdraw_amount, transform_amount, transform_currency, status, withdraw_status, callback_status, submit_status, add_time) "
                + "VALUES ('AW16012', 16012, 60, 'USD', 60, 60, 'USD', 1, 2, 0, 1, NOW())");
        // This local get holds the builder returned by the statically imported get; Java keeps
        // variable and method names apart, so both can be used together.
        org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder get = get("/pay3pay/agent/withdraw/callback");
        // Every signed field, sign included, becomes a query parameter. The lambda can use get
        // because it is never reassigned.
        pay3(fields("orderNo", "AW16012", "tradeNo", "P3A16", "amount", "60.00", "status", "SUCCESS"), "p3Payout").forEach((k, v) -> get.param(k, v));
        redirected(send(get));
        // Spring's queryForMap keeps the selected columns in order, so values() gives
        // callback_status and then channel_serial to compare with the list.
        assertEquals(Arrays.asList(1, "P3A16"), Arrays.asList(jdbc.queryForMap("SELECT callback_status, channel_serial FROM finance_agent_withdraw WHERE serial = 'AW16012'").values().toArray()));
    }

    /** the pay page opens the transaction; the notice is read back (API token from usersLogin): Pending changes nothing, Approved settles it */
    @Test
    public void proxpayReadsTransactionBackAndPaysOut() throws Exception {
        // api holds only the login and merchant fields. The deposit channel gets a copy plus its
        // page URLs, and the remit channel later gets api itself plus withdrawUrl.
        Map<String, Object> api = map("username", "px16", "password", "pxPass", "usersLogin", GW + "proxpay/users/login",
                "proxpayMerchantId", "PM16", "proxpayApiKey", "pxKey");
        Map<String, Object> property = new java.util.HashMap<>(api);
        property.putAll(map("proxpayUrl", GW + "proxpay/pay", "transactionsDeposits", GW + "proxpay/transactions",
                "returnUrl", "http://pay/proxpay/pickup", "callbackUrl", "http://pay/proxpay/callback"));
        open("PROXPAY_PAY_TYPE", "PROXPAY_PAY_TYPE", "USD", property);
        String url = pay("/proxpay/pay/16014/100", token(16014), 1);
        // startsWith is used because the URL continues past total, and the first argument makes a
        // failed check print the actual URL. productdetail joins currency and amount, giving
        // USD_100.00.
        assertTrue(url, url.startsWith(GW + "proxpay/pay?merchantid=PM16&productid=" + order(16014) + "&productdetail=USD_100.00&total=100.00"));
        // Fetching the pay URL opens the transaction at the gateway, whose JSON answer carries the
        // refno that identifies it from then on.
        String refno = JSONObject.parseObject(HttpUtil.get(url).body()).getString("refno");

        Map<String, String> notice = fields("refno", refno, "orderno", order(16014), "status", "Approved");
        redirected(form("/proxpay/callback", notice));
        assertEquals(0, status(16014));
        // Marks this refno as Approved at the gateway, which the callback then reads back.
        gateway("proxpay/_status/" + refno + "?status=Approved", null);
        // With the right refno but an order number no deposit has, the notice is refused and order
        // 16014 stays at 0.
        refused(form("/proxpay/callback", fields("refno", refno, "orderno", "NOSUCH_16014", "status", "Approved")));
        assertEquals(0, status(16014));
        redirected(form("/proxpay/callback", notice));
        assertEquals(1, status(16014));
        assertEquals(refno, deposit(16014).get("channel_serial"));
        redirects("/proxpay/pickup", "/proxpay/error");

        long id = withdrawal(16015, "6222000016");
        // withdrawUrl is added only now, after the deposit copy was made, so the remit channel
        // gets the login fields plus this one URL.
        api.put("withdrawUrl", GW + "proxpay/withdraw");
        remit("PROXPAY_PAY_TYPE_REMIT", api);
        JSONObject info = back("/proxpay/withdraw/info", map("id", id)).getJSONObject("data");
        assertEquals("W16015 100.00 PROXPAY_PAY_TYPE_REMIT", info.getString("serial") + " " + info.getString("amount") + " " + info.getString("payType"));
        assertEquals(200, back("/proxpay/withdraw", map("id", id)).getIntValue("code"));
        assertEquals(1, submitted(16015));
        // The submit records the remit pay type as actual_pay_type on the withdrawal.
        assertEquals("PROXPAY_PAY_TYPE_REMIT", withdraw(16015).get("actual_pay_type"));
    }

    /** Rivo's sign: upper-case MD5 of the non-empty fields sorted by key, then the secret */
    private static Map<String, Object> rivo(Map<String, Object> notice, String secret) {
        // Removes any earlier sign first, so that re-signing the same map with another secret does
        // not feed the old sign into the new digest.
        notice.remove("sign");
        // The sorted string gets &key= and the secret appended before hashing, so rv-secret
        // appends &key=rv-secret, and the hex digest is then upper-cased.
        notice.put("sign", MD5Util.getMD5(MapUtil.getStringSortByKey(notice, false, true) + "&key=" + secret).toUpperCase());
        return notice;
    }

    /**
     * Rivo uses one MD5 secret for both kinds of notice: rv-secret verifies the deposit and the
     * payout notice alike, and rv-other fails both.
     */
    @Test
    public void rivoDepositsAndPaysOutOnMd5SignedNotices() throws Exception {
        open("RIVO_PAY_KEY", "BCA", "USD", map("baseUrl", GW + "rivo", "depositUrl", "/deposit", "notifyUrl", "http://pay/rivo/callback",
                "mchId", "R1", "apiSecret", "rv-secret"));
        String url = pay("/rivo/pay/17011/100/BCA", token(17011), 1);
        assertEquals(GW + "rivo/cashier?outTradeNo=" + order(17011) + "&amount=100.00", url);
        // orderDate is a long and payStatus an int, so the signed string also covers non-string
        // values as MapUtil renders them.
        Map<String, Object> notice = map("mchId", "R1", "tradeNo", "RV11", "outTradeNo", order(17011), "amount", "100.00", "currency", "USD",
                "orderDate", 1704110400000L, "payStatus", 1);
        assertEquals("fail", json("/rivo/callback", rivo(notice, "rv-other")).getContentAsString());
        assertEquals(0, status(17011));
        assertEquals("success", json("/rivo/callback", rivo(notice, "rv-secret")).getContentAsString());
        assertEquals(1, status(17011));
        assertEquals("RV11", deposit(17011).get("channel_serial"));

        long id = withdrawal(17012, "6222000012");
        // The remit channel adds apiKey but keeps the deposit's apiSecret, so the payout notice is
        // also signed with rv-secret.
        remit("RIVO_PAY_KEY_REMIT", map("baseUrl", GW + "rivo", "withdrawUrl", "/withdraw", "notifyUrl", "http://pay/rivo/withdraw/callback",
                "agentNotifyUrl", "http://pay/rivo/agent/withdraw/callback", "mchId", "R1", "apiSecret", "rv-secret", "apiKey", "rv-key"));
        JSONObject info = back("/rivo/withdraw/info", map("id", id)).getJSONObject("data");
        assertEquals("W17012 100.00 6222000012 RIVO_PAY_KEY_REMIT /withdraw/RIVO_PAY_KEY_REMIT", info.getString("serial") + " " + info.getString("amount") + " "
                + info.getString("bankCardNum") + " " + info.getString("payType") + " " + info.getString("withdrawUrl"));
        assertEquals(200, back("/rivo/withdraw", map("id", id)).getIntValue("code"));
        assertEquals(1, ((Number) withdraw(17012).get("submit_status")).intValue());
        Map<String, Object> remitted = map("mchId", "R1", "tradeNo", "RVW12", "outTradeNo", "W17012", "amount", "100.00", "status", 1);
        assertEquals("fail", json("/rivo/withdraw/callback", rivo(remitted, "rv-other")).getContentAsString());
        assertEquals(0, status(withdraw(17012)));
        assertEquals("success", json("/rivo/withdraw/callback", rivo(remitted, "rv-secret")).getContentAsString());
        assertEquals(1, status(withdraw(17012)));
        assertEquals("RVW12", withdraw(17012).get("channel_serial"));
    }

    /** the mail code last sent to address */
    private static String code(String address) throws Exception {
        // Stays null when no message to the address holds a code. Each match overwrites it, so the
        // last matching message in received order wins.
        String code = null;
        for (MimeMessage message : mail.getReceivedMessages()) {
            // The code is the run of digits after the marker V_CODE_V:; the content is turned into
            // text with String.valueOf before matching.
            Matcher m = Pattern.compile("V_CODE_V: (\\d+)").matcher(String.valueOf(message.getContent()));
            // Only the first recipient of each message is compared with the address.
            if (address.equals(message.getAllRecipients()[0].toString()) && m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }

    /**
     * A Ucard deposit is paid from a card the user holds. The card must belong to the token's
     * user, a code mailed to the holder must match, and the deposit settles only once the gateway
     * query reports SUCCESS.
     */
    @Test
    public void ucardPaysFromTheHoldersCardOnMailedCodeAndSettlesAsTheGatewaySays() throws Exception {
        open("UCARD_PAY_KEY", "UCARD_PAY_KEY", "USD", map("baseUrl", GW + "ucard", "depositUrl", "/deposit", "queryUrl", "/query", "callbackUrl", "http://pay/ucard/callback"));
        token(17013);
        // Links user 1713 to unique id U1713 and its mail address. The card rows give U1713 the
        // card C1713 and give the card C0 to a different unique id, U0.
        jdbc.update("INSERT INTO card_merchant_user (unique_id, custom_id, c_id, email, card_category, add_time) VALUES ('U1713', 1713, 101713, 'card1713@localhost', 1, NOW())");
        jdbc.update("INSERT INTO ucard_card (unique_id, card_no, status, add_time) VALUES ('U1713', 'C1713', 'ACTIVE', NOW()), ('U0', 'C0', 'ACTIVE', NOW())");
        // The Ucard pay route returns the deposit serial rather than a URL, as the next assertion
        // checks.
        String serial = pay("/ucard/pay/17013/100", token(17013), 9);
        assertEquals(deposit(17013).get("serial"), serial);
        JSONObject found = call("/ucard/get/deposit/serial", map("serial", serial), token(17013)).getJSONObject("data");
        // payTime is the deposit's add_time plus 30 minutes: 30 × 60000 = 1,800,000 ms.
        // UNIX_TIMESTAMP × 1000 turns add_time into epoch milliseconds.
        assertEquals(30 * 60000L, found.getLongValue("payTime") - ((Number) jdbc.queryForObject("SELECT UNIX_TIMESTAMP(add_time) * 1000 FROM finance_deposit WHERE serial = ?",
                Number.class, serial)).longValue());
        // C0 is held under U0, not under this user's U1713, so the request fails with 500.
        assertEquals(500, call("/ucard/send/email/code", map("serial", serial, "cardNo", "C0"), token(17013)).getIntValue("code"));
        assertEquals(200, call("/ucard/send/email/code", map("serial", serial, "cardNo", "C1713"), token(17013)).getIntValue("code"));
        String code = code("card1713@localhost");
        // Picks a code that must differ from the mailed one: 111111 if the mail held 000000, and
        // 000000 otherwise.
        assertEquals(500, call("/ucard/pay", map("serial", serial, "cardNo", "C1713", "emailCode", code.equals("000000") ? "111111" : "000000"), token(17013)).getIntValue("code"));
        // With the right code the payment goes through, and the nested data in the answer is the
        // serial.
        assertEquals(serial, call("/ucard/pay", map("serial", serial, "cardNo", "C1713", "emailCode", code), token(17013)).getJSONObject("data").getString("data"));
        String order = order(17013);
        // The gateway's query answer for the order supplies the tradeNo that the notice carries
        // and the deposit later stores.
        String trade = gateway("ucard/query", map("orderNo", order)).getJSONObject("data").getString("tradeNo");
        Map<String, Object> notice = map("orderNo", order, "tradeNo", trade, "amount", "100.00", "status", "SUCCESS");
        // Before the gateway reports SUCCESS, the callback answers with code 500 in a JSON body
        // and changes nothing.
        assertEquals(500, JSON.parseObject(json("/ucard/callback", notice).getContentAsString()).getIntValue("code"));
        assertEquals(0, status(17013));
        gateway("ucard/_status/" + order + "?status=SUCCESS", map());
        assertEquals(200, JSON.parseObject(json("/ucard/callback", notice).getContentAsString()).getIntValue("code"));
        assertEquals(1, status(17013));
        assertEquals(trade, deposit(17013).get("channel_serial"));

        // The payout target is the card number C1713 instead of a bank account.
        long id = withdrawal(17014, "C1713");
        remit("UCARD_PAY_TYPE_REMIT", map("baseUrl", GW + "ucard", "withdrawUrl", "/withdraw", "queryUrl", "/query",
                "callbackUrl", "http://pay/ucard/withdraw/callback", "agentCallbackUrl", "http://pay/ucard/agent/withdraw/callback"));
        JSONObject info = back("/ucard/withdraw/info", map("id", id)).getJSONObject("data");
        assertEquals("W17014 100.00 C1713 UCARD_PAY_TYPE_REMIT", info.getString("serial") + " " + info.getString("amount") + " " + info.getString("cardNo") + " " + info.getString("payType"));
        // A withdrawal to card C404, which has no ucard_card row, fails to submit with 500, even
        // though the request names C1713.
        assertEquals(500, back("/ucard/withdraw", map("id", withdrawal(17017, "C404"), "amount", 100, "cardNo", "C1713")).getIntValue("code"));
        assertEquals(200, back("/ucard/withdraw", map("id", id, "amount", 100, "cardNo", "C1713")).getIntValue("code"));
        assertEquals(1, ((Number) withdraw(17014).get("submit_status")).intValue());
        // Setting the gateway's payout status to SUCCESS also returns the gateway data with the
        // tradeNo the notice must carry.
        JSONObject paid = gateway("ucard/_status/W17014?status=SUCCESS", map()).getJSONObject("data");
        Map<String, Object> remitted = map("orderNo", "W17014", "tradeNo", paid.getString("tradeNo"), "amount", "100.00", "status", "FAIL");
        // A FAIL notice while the gateway reports SUCCESS is answered with 500 and leaves status
        // 0; only the matching SUCCESS notice settles the withdrawal.
        assertEquals(500, JSON.parseObject(json("/ucard/withdraw/callback", remitted).getContentAsString()).getIntValue("code"));
        assertEquals(0, status(withdraw(17014)));
        remitted.put("status", "SUCCESS");
        assertEquals(200, JSON.parseObject(json("/ucard/withdraw/callback", remitted).getContentAsString()).getIntValue("code"));
        assertEquals(1, status(withdraw(17014)));
        assertEquals(paid.getString("tradeNo"), withdraw(17014).get("channel_serial"));
    }

    /**
     * Xfg notices are signed with SHA256withRSA over the key-sorted fields and checked against
     * gateway[1]. The payout is only submitted and is followed by no notice.
     */
    @Test
    public void xfgDepositsOnRsaSignedNoticeAndPaysOut() throws Exception {
        String[] merchant = rsa(), gateway = rsa();
        open("XFG_PAY_KEY", "alipay", "USD", map("baseUrl", GW + "xfg", "depositUrl", "/mapi.php", "pid", "X1", "privateKey", merchant[0],
                "publicKey", gateway[1], "notifyUrl", "http://pay/xfgpay/callback", "returnUrl", "http://pay/xfgpay/pickup"));
        String url = pay("/xfgpay/pay/17015/100/alipay", token(17015), 1);
        assertEquals(GW + "xfg/pay?out_trade_no=" + order(17015) + "&money=100.00", url);
        Map<String, Object> notice = map("pid", "X1", "trade_no", "XT15", "out_trade_no", order(17015), "type", "alipay", "money", "100.00",
                "trade_status", "TRADE_SUCCESS", "timestamp", "1704110400");
        // The string is built before sign is added, so the same text is signed below with each key
        // and the sign never covers itself.
        String signed = MapUtil.getStringSortByKey(notice);
        notice.put("sign", SignUtil.signSHA256withRSA(merchant[0], signed));
        // Posted as a form with the merchant's sign, the notice fails verification against
        // gateway[1].
        assertEquals("fail", form("/xfgpay/callback", notice).getContentAsString());
        assertEquals(0, status(17015));
        // Putting sign again replaces the merchant's sign with the gateway's sign over the same
        // text.
        notice.put("sign", SignUtil.signSHA256withRSA(gateway[0], signed));
        assertEquals("success", form("/xfgpay/callback", notice).getContentAsString());
        assertEquals(1, status(17015));
        assertEquals("XT15", deposit(17015).get("channel_serial"));

        long id = withdrawal(17016, "6222000016");
        remit("XFG_PAY_TYPE_REMIT", map("baseUrl", GW + "xfg", "withdrawUrl", "/transfer", "pid", "X1", "privateKey", merchant[0], "publicKey", gateway[1]));
        JSONObject info = back("/xfgpay/withdraw/info", map("id", id)).getJSONObject("data");
        assertEquals("W17016 100.00 Stub Bank 6222000016 Ann Lee", info.getString("serial") + " " + info.getString("amount") + " "
                + info.getString("bankName") + " " + info.getString("bankCardNum") + " " + info.getString("bankUname"));
        assertEquals(200, back("/xfgpay/withdraw", map("id", id, "amount", 100, "bankName", "Stub Bank", "bankCardNum", "6222000016", "bankUname", "Ann Lee")).getIntValue("code"));
        Map<String, Object> row = withdraw(17016);
        // Both columns are checked in one string: submit_status 1 and the remit pay type as
        // actual_pay_type.
        assertEquals("1 XFG_PAY_TYPE_REMIT", row.get("submit_status") + " " + row.get("actual_pay_type"));
    }
}
