package com.crm.pay.t14;

import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.util.MapUtil;
import com.crm.rely.backend.util.RSAUtil;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.codec.digest.HmacUtils;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** AllLand and Cheezeepay: deposits with their extra notice routes, and client and agent payouts through the remit channel. */
public class PayoutChannelsTest extends ChannelCase {

    /** AllLand signs orderNo, tradeNo, amount, status sorted by key with HMAC-SHA256 */
    private static Map<String, String> allLand(String secret, String order, String trade, String status) {
        Map<String, String> notice = fields("orderNo", order, "tradeNo", trade, "amount", "100.00", "status", status);
        notice.put("sign", HmacUtils.hmacSha256Hex(secret, MapUtil.getStringSortByKey(notice)));
        return notice;
    }

    /** Cheezeepay signs the key-sorted fields with SHA1withRSA */
    private static Map<String, String> cheezee(String privateKey, String order, String status) {
        Map<String, String> notice = fields("mchOrderNo", order, "platOrderNo", "CZ" + order, "amount", "100.00", "orderStatus", status);
        notice.put("sign", RSAUtil.signSHA1(MapUtil.getStringSortByKey(notice, false, true), privateKey));
        return notice;
    }

    /** an RSA key pair: {private PKCS#8, public X.509}, Base64 */
    private static String[] rsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        return new String[]{Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()),
                Base64.getEncoder().encodeToString(pair.getPublic().getEncoded())};
    }

    private int callback(String table, String serial) {
        return ((Number) withdraw(table, serial).get("callback_status")).intValue();
    }

    @Test
    public void allLandDepositsOnBothNoticeRoutesAndPaysOutClientsAndAgents() throws Exception {
        Map<String, Object> property = map("apiKey", "AL14", "apiSecret", "alSecret", "baseUrl", GW + "allland", "depositUrl", "/deposit",
                "notifyUrl", "http://pay/allLand/callback");
        open("ALLLAND_PAY_KEY", "VCB", "USD", property);
        property.put("apiSecret", "alHcSecret");
        channel("ALLLAND_PAY_KEY_HC", "USD", "USD", property);
        String url = pay("/allLand/pay/14020/100/VCB", 20, 1);
        assertEquals(GW + "allland/pay?orderNo=" + order(20) + "&amount=100.00", url);
        assertEquals("VCB", deposit(20).get("bank_code"));
        assertEquals("fail", form("/allLand/callback", allLand("alHcSecret", order(20), "AT20", "1")).getContentAsString());
        assertEquals(0, status(20));
        assertEquals("success", form("/allLand/callback", allLand("alSecret", order(20), "AT20", "1")).getContentAsString());
        assertEquals(1, status(20));
        pay("/allLand/pay/14021/100/VCB", 21, 1);
        assertEquals("fail", form("/allLand/hc/callback", allLand("alSecret", order(21), "AT21", "2")).getContentAsString());
        assertEquals(0, status(21));
        assertEquals("success", form("/allLand/hc/callback", allLand("alHcSecret", order(21), "AT21", "2")).getContentAsString());
        assertEquals(2, status(21));
        redirects("/allLand");

        remit("ALLLAND_PAY_KEY_REMIT", map("apiKey", "AL14", "apiSecret", "alRemitSecret", "baseUrl", GW + "allland", "withdrawUrl", "/withdraw",
                "notifyUrl", "http://pay/allLand/withdraw/callback", "agentNotifyUrl", "http://pay/allLand/agent/withdraw/callback"));
        long id = withdrawal(22);
        JSONObject info = back("/allLand/withdraw/info", map("id", id)).getJSONObject("data");
        assertEquals("W14022 100.00 6222000014 /withdraw/ALLLAND_PAY_KEY_REMIT", info.getString("serial") + " " + info.getString("amount") + " "
                + info.getString("bankCardNum") + " " + info.getString("withdrawUrl"));
        assertEquals(200, back("/allLand/withdraw", map("id", id)).getIntValue("code"));
        assertEquals(1, ((Number) withdraw("finance_withdraw", "W14022").get("submit_status")).intValue());
        assertEquals("fail", form("/allLand/withdraw/callback", allLand("alSecret", "W14022", "AW22", "1")).getContentAsString());
        assertEquals(0, callback("finance_withdraw", "W14022"));
        assertEquals("success", form("/allLand/withdraw/callback", allLand("alRemitSecret", "W14022", "AW22", "1")).getContentAsString());
        assertEquals(1, callback("finance_withdraw", "W14022"));
        assertEquals("AW22", withdraw("finance_withdraw", "W14022").get("channel_serial"));

        long agent = agentWithdrawal(23);
        assertEquals(200, back("/allLand/withdraw", map("id", agent, "withdrawInfoType", 2)).getIntValue("code"));
        assertEquals(1, ((Number) withdraw("finance_agent_withdraw", "AW14023").get("submit_status")).intValue());
        assertEquals("success", json("/allLand/agent/withdraw/callback", allLand("alRemitSecret", "AW14023", "AW23", "2")).getContentAsString());
        assertEquals(2, callback("finance_agent_withdraw", "AW14023"));
    }

    @Test
    public void cheezeepayDepositsPerRegionAndPaysOutClientsAndAgents() throws Exception {
        String[] ours = rsa(), remit = rsa();
        String[] regions = {"", "THAILAND_", "BRAZIL_", "INDONESIA_"};
        String[][] keys = new String[4][];
        for (int i = 0; i < 4; i++) {
            keys[i] = rsa();
            Map<String, Object> property = map("appId", "CZ14", "merchantId", "M14", "paymentMode", "QR", "privateKey", ours[0], "publicKey", keys[i][1],
                    "callbackUrl", "http://pay/cheezeepay/callback", "pickupUrl", "http://pay/cheezeepay/pickup", "baseUrl", GW + "cheezeepay", "payUrl", "/order");
            String code = "CHEEZEEPAY_" + regions[i] + "PAY_TYPE";
            if (i == 0) {
                open(code, code, "USD", property);
            } else {
                channel(code, "USD", "USD", property);
            }
        }
        for (int i = 0; i < 4; i++) {
            String route = "/cheezeepay/" + regions[i].toLowerCase().replace("_", "/") + "callback";
            String url = pay("/cheezeepay/pay/" + (14030 + i) + "/100", 30 + i, 1);
            assertEquals(GW + "cheezeepay/cashier?mchOrderNo=" + order(30 + i) + "&amount=100.00", url);
            refused(json(route, cheezee(keys[(i + 1) % 4][0], order(30 + i), "SUCCESS")));
            assertEquals(0, status(30 + i));
            assertEquals("SUCCESS", json(route, cheezee(keys[i][0], order(30 + i), i == 3 ? "FAILED" : "SUCCESS")).getContentAsString());
            assertEquals(i == 3 ? 2 : 1, status(30 + i));
        }
        redirects("/cheezeepay");

        remit("CHEEZEEPAY_PAY_TYPE_REMIT", map("appId", "CZ14", "merchantId", "M14", "paymentMode", "BANK", "privateKey", ours[0], "publicKey", remit[1],
                "callbackUrl", "http://pay/cheezeepay/withdraw/callback", "agentCallbackUrl", "http://pay/cheezeepay/agent/withdraw/callback",
                "baseUrl", GW + "cheezeepay", "payoutUrl", "/payout"));
        long id = withdrawal(34);
        JSONObject info = back("/cheezeepay/withdraw/info", map("id", id)).getJSONObject("data");
        assertEquals("W14034 100.00 SB 6222000014 CHEEZEEPAY_PAY_TYPE_REMIT", info.getString("serial") + " " + info.getString("amount") + " "
                + info.getString("bankCode") + " " + info.getString("bankCardNum") + " " + info.getString("payType"));
        assertEquals(200, back("/cheezeepay/withdraw", map("id", id)).getIntValue("code"));
        assertEquals(1, ((Number) withdraw("finance_withdraw", "W14034").get("submit_status")).intValue());
        refused(json("/cheezeepay/withdraw/callback", cheezee(keys[0][0], "W14034", "SUCCESS")));
        assertEquals(0, callback("finance_withdraw", "W14034"));
        assertEquals("SUCCESS", json("/cheezeepay/withdraw/callback", cheezee(remit[0], "W14034", "SUCCESS")).getContentAsString());
        assertEquals(1, callback("finance_withdraw", "W14034"));
        assertEquals("CZW14034", withdraw("finance_withdraw", "W14034").get("channel_serial"));

        long agent = agentWithdrawal(35);
        assertEquals(200, back("/cheezeepay/withdraw", map("id", agent, "withdrawInfoType", 2)).getIntValue("code"));
        assertEquals("SUCCESS", json("/cheezeepay/agent/withdraw/callback", cheezee(remit[0], "AW14035", "FAILED")).getContentAsString());
        assertEquals(2, callback("finance_agent_withdraw", "AW14035"));
    }
}
