package com.crm.pay.t13a;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.utils.RSAIbitUtil;
import com.crm.rely.backend.util.MapUtil;
import com.crm.rely.backend.util.RSAUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Flash and Ibit: deposits with their two notice routes (the second channel "HC"), and payouts through the remit channel. */
public class PayoutChannelsTest extends ChannelTest {

    private int status(Map<String, Object> row) {
        return ((Number) row.get("callback_status")).intValue();
    }

    /** Flash signs key-sorted fields (merchantId from its property, empty ones left out) with SHA1withRSA */
    private static Map<String, Object> flash(String key, Map<String, Object> notice) {
        Map<String, Object> signed = new HashMap<>(notice);
        signed.put("sign", RSAUtil.signSHA1(MapUtil.getStringSortByKey(notice, false, true), key));
        return signed;
    }

    @Test
    public void flashDepositsAndPaysOutCheckingEachNoticeWithGatewayQuery() throws Exception {
        String[] merchant = rsa(), gateway = rsa(), hc = rsa();
        Map<String, Object> property = map("merchantId", "F10", "version", "1.0.1", "model", "821", "notifyUrl", "http://pay/flash/callback",
                "baseUrl", GW + "flash", "depositUrl", "/deposit/create", "deposiQueryUrl", "/deposit/query", "privateKey", merchant[0], "publicKey", gateway[1]);
        payChannel("FLASH_PAY_KEY", "FLASH_PAY_KEY", "USD", property);
        property.put("publicKey", hc[1]);
        channel("FLASH_PAY_KEY_HC", "USD", "USD", property);
        String url = pay("/flash/pay/13010/100", customer(10));
        assertEquals(GW + "flash/cashier?merchantOrderNo=" + order(10) + "&amount=100.00", url);
        Map<String, Object> notice = map("merchantId", "F10", "merchantOrderNo", order(10), "orderNo", "FP" + order(10), "amount", "100.00", "payAmount", "100.00", "status", "1");
        assertEquals("fail", json("/flash/callback", flash(merchant[0], notice)).getContentAsString());
        assertEquals("fail", json("/flash/callback", flash(gateway[0], notice)).getContentAsString());
        assertEquals(0, status(deposit(10)));
        gateway("flash/_status/" + order(10) + "?status=1");
        assertEquals("fail", json("/flash/hc/callback", flash(gateway[0], notice)).getContentAsString());
        assertEquals(0, status(deposit(10)));
        assertEquals("success", json("/flash/hc/callback", flash(hc[0], notice)).getContentAsString());
        assertEquals(1, status(deposit(10)));
        assertEquals("FP" + order(10), deposit(10).get("channel_serial"));

        customer(1311, 13011);
        long id = withdrawal(11);
        remit("FLASH_PAY_TYPE_REMIT", map("merchantId", "F10", "version", "1.0.1", "model", "821", "baseUrl", GW + "flash", "withdrawUrl", "/remit/create",
                "withdrawQueryUrl", "/remit/query", "notifyUrl", "http://pay/flash/withdraw/callback", "agentNotifyUrl", "http://pay/flash/agent/withdraw/callback",
                "privateKey", merchant[0], "publicKey", gateway[1]));
        JSONObject info = back("/flash/withdraw/info", map("id", id)).getJSONObject("data");
        assertEquals("W13011 100.00 6222000013 /withdraw/FLASH_PAY_TYPE_REMIT", info.getString("serial") + " " + info.getString("amount") + " "
                + info.getString("bankcardAccountNo") + " " + info.getString("withdrawUrl"));
        assertEquals(200, back("/flash/withdraw", map("id", id, "amount", 100, "bankCode", "SB", "bankcardAccountNo", "6222000013",
                "bankcardAccountName", "Ann Lee", "payType", "FLASH_PAY_TYPE_REMIT")).getIntValue("code"));
        assertEquals(1, ((Number) withdraw(11).get("submit_status")).intValue());
        Map<String, Object> remitted = map("merchantId", "F10", "merchantOrderNo", "W13011", "orderNo", "FPW13011", "amount", "100.00", "status", "1", "remark", "paid");
        gateway("flash/_status/W13011?status=1");
        assertEquals("fail", json("/flash/withdraw/callback", flash(merchant[0], remitted)).getContentAsString());
        assertEquals(0, status(withdraw(11)));
        assertEquals("success", json("/flash/withdraw/callback", flash(gateway[0], remitted)).getContentAsString());
        assertEquals(1, status(withdraw(11)));
        assertEquals("FPW13011", withdraw(11).get("channel_serial"));
    }

    @Test
    public void ibitDepositsAndPaysOutOnNoticesEncryptedForIt() throws Exception {
        String[] key = rsa(), hc = rsa(), other = rsa();
        Map<String, Object> property = map("merchantNo", "I12", "publicKey", key[1], "privateKey", key[0], "redirectUrl", "http://pay/ibit/pickup",
                "baseUrl", GW + "ibit", "depositUrl", "/deposit");
        payChannel("IBIT_PAY_TYPE", "VND-BANK", "USD", property);
        property.put("privateKey", hc[0]);
        channel("IBIT_PAY_TYPE_HC", "USD", "USD", property);
        String url = pay("/ibit/pay/13012/100/VND-BANK", customer(12));
        assertEquals(GW + "ibit/cashier?merchantOrderNo=" + order(12) + "&amount=100.00", url);
        String paid = JSON.toJSONString(map("OrderNo", "IB12", "MerchantNo", "I12", "MerchantOrderNo", order(12), "PayTime", "2024-01-01 12:00:00", "State", 4));
        refused(json("/ibit/callback", map("encryptedData", RSAIbitUtil.encryptByPublicKey(paid, other[1]))));
        refused(json("/ibit/callback", map("encryptedData", RSAIbitUtil.encryptByPublicKey(paid, hc[1]))));
        assertEquals(0, status(deposit(12)));
        assertEquals("success", json("/ibit/hc/callback", map("encryptedData", RSAIbitUtil.encryptByPublicKey(paid, hc[1]))).getContentAsString());
        assertEquals(1, status(deposit(12)));
        assertEquals("IB12", deposit(12).get("channel_serial"));

        customer(1313, 13013);
        long id = withdrawal(13);
        remit("IBIT_PAY_TYPE_REMIT", map("merchantNo", "I12", "publicKey", key[1], "privateKey", key[0], "baseUrl", GW + "ibit", "withdrawUrl", "/withdraw"));
        JSONObject info = back("/ibit/withdraw/info", map("id", id)).getJSONObject("data");
        assertEquals("W13013 100.00 6222000013 Stub Bank", info.getString("serial") + " " + info.getString("amount") + " "
                + info.getString("bankAccountNumber") + " " + info.getString("bankName"));
        assertEquals(200, back("/ibit/withdraw", map("id", id, "amount", "100.00", "currencyType", "USD", "bankAccountName", "Ann Lee",
                "bankAccountNumber", "6222000013", "bankName", "Stub Bank", "payType", "IBIT_PAY_TYPE_REMIT")).getIntValue("code"));
        assertEquals(1, ((Number) withdraw(13).get("submit_status")).intValue());
        String remitted = JSON.toJSONString(map("OrderNo", "IBW13", "MerchantNo", "I12", "MerchantOrderNo", "W13013", "State", 4));
        assertEquals("fail", json("/ibit/withdraw/callback", map("encryptedData", RSAIbitUtil.encryptByPublicKey(remitted, other[1]))).getContentAsString());
        assertEquals(0, status(withdraw(13)));
        assertEquals("success", json("/ibit/withdraw/callback", map("encryptedData", RSAIbitUtil.encryptByPublicKey(remitted, key[1]))).getContentAsString());
        assertEquals(1, status(withdraw(13)));
        assertEquals("IBW13", withdraw(13).get("channel_serial"));
    }
}
