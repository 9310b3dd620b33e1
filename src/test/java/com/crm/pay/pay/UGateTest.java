/*
 * Drives UGate deposits and payouts through the app's HTTP endpoints and checks the resulting
 * deposit and withdrawal rows. The first test shows that a correctly signed notice is not enough
 * on its own: it is answered "fail" until the gateway reports the same status for the order. It
 * also shows that /hc orders use their own pay type and key, and that E_CANCEL leaves status 2.
 * The second test builds payout info from a withdrawal and submits it. It then settles the payout
 * by putting the query message straight onto the UGATE_PAY_WITHDRAW_QUERY_CALLBACK queue.
 */
package com.crm.pay.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.service.MqSendService;

import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.Assert.assertEquals;

/** UGate: buy orders (plain and /hc), payouts and the queued payout query; every call is {body, sign=md5(body+key+timestamp), timestamp}. */
public class UGateTest extends ChannelCase {
    /**
     * Used only by the payout test, to send the query message directly instead of waiting for it
     * to be queued.
     */
    @Autowired
    private MqSendService mq;

    /**
     * Both pay types get the same merchant UID and URLs and differ only in secretKey, so the key a
     * notice is signed with decides which callback accepts it.
     */
    private static Map<String, Object> property(String key) {
        return map("merchantUID", "UG13", "secretKey", key, "returnUrl", "http://pay/ugate/pickup", "baseUrl", GW + "ugate",
                "createOrderUrl", "/api/buy/create", "queryUrl", "/api/buy/query", "withdrawUrl", "/api/sell/create");
    }

    /**
     * The sign covers the serialized body exactly as sent, then the key, then the timestamp. For
     * example, with key "ugKey" and timestamp 1700000000 it is md5Hex(body + "ugKey1700000000").
     * The money is fixed at "100.00" to match the 100 orders.
     */
    private static Map<String, Object> notice(String order, String status, String key) {
        String body = JSON.toJSONString(map("MerchantUID", "UG13", "MerchantBuyOrderNo", order, "MerchantBuyOrderStatus", status,
                "MerchantBuyOrderMoney", "100.00"));
        // Seconds, not milliseconds: the integer division drops the last three digits.
        long timestamp = System.currentTimeMillis() / 1000;
        return map("body", body, "sign", DigestUtils.md5Hex(body + key + timestamp), "timestamp", timestamp);
    }

    @Test
    public void buyOrdersSettleOnSignedNoticeTheGatewayConfirms() throws Exception {
        // Both pay types share bank code UGATE_BANK; the path (/ugate or /ugate/hc) picks between
        // them, as the pay_type check further down confirms.
        open("UGATE_PAY_KEY", "UGATE_BANK", "CNY", property("ugKey"));
        open("UGATE_PAY_KEY_HC", "UGATE_BANK", "CNY", property("ugHcKey"));
        String token = customer(2330, 23030, 23031);
        JSONObject pay = call("/ugate/pay/23030/100/UGATE_BANK", "{}", token).getJSONObject("data");
        // The gateway order number is the deposit serial, "_" and the login, e.g. serial S with
        // login 23030 gives "S_23030".
        String serial = (String) deposit(23030).get("serial"), order = serial + "_23030";
        assertEquals("https://127.0.0.1:8091/ugate/checkout?order=" + order + "&money=100.00", pay.getString("result"));

        assertEquals("fail", json("/ugate/callback", notice(order, "E_FINISH", "wrongKey")).getContentAsString());
        // Signed with the right key, but the gateway has no status for the order yet, so the
        // notice is refused and the deposit stays at 0.
        assertEquals("fail", json("/ugate/callback", notice(order, "E_FINISH", "ugKey")).getContentAsString());
        assertEquals(0, status(serial));
        // Once the gateway reports E_FINISH for the order, the identical notice is accepted.
        gateway("ugate/_status/" + order + "?status=E_FINISH", null);
        assertEquals("success", json("/ugate/callback", notice(order, "E_FINISH", "ugKey")).getContentAsString());
        assertEquals(1, status(serial));

        call("/ugate/hc/pay/23031/100/UGATE_BANK", "{}", token);
        String hcSerial = (String) deposit(23031).get("serial"), hcOrder = hcSerial + "_23031";
        assertEquals("UGATE_PAY_KEY_HC", deposit(23031).get("pay_type"));
        gateway("ugate/_status/" + hcOrder + "?status=E_CANCEL", null);
        // A notice for an /hc order signed with the plain key fails even though the gateway
        // already agrees on E_CANCEL.
        assertEquals("fail", json("/ugate/hc/callback", notice(hcOrder, "E_CANCEL", "ugKey")).getContentAsString());
        assertEquals(0, status(hcSerial));
        assertEquals("success", json("/ugate/hc/callback", notice(hcOrder, "E_CANCEL", "ugHcKey")).getContentAsString());
        assertEquals(2, status(hcSerial));
        redirects("/ugate/pickup", "/ugate/hc/pickup", "/ugate/error");
    }

    @Test
    public void payoutGoesOutAndTheQueuedQuerySettlesIt() throws Exception {
        customer(2332, 23032);
        remit("UGATE_PAY_REMIT", map("merchantUID", "UG13", "secretKey", "ugKey", "baseUrl", GW + "ugate",
                "withdrawUrl", "/api/sell/create", "queryUrl", "/api/sell/query"));
        // A 100 withdrawal on UGATE_BANK with no address, since this channel pays to a bank
        // account.
        long id = withdrawal("WD13UGATE1", 2332, 23032, "UGATE_BANK", null, 100);
        // The payType selects the remit channel; the info carries the money with two decimals and
        // a withdrawUrl built from that pay type.
        JSONObject info = back("/ugate/withdraw/info", map("id", id, "payType", "UGATE_PAY_REMIT")).getJSONObject("data");
        assertEquals("100.00", info.getString("merchantSellOrderMoney"));
        assertEquals("6222000013", info.getString("receiverAccount"));
        assertEquals("/withdraw/UGATE_PAY_REMIT", info.getString("withdrawUrl"));

        assertEquals(200, back("/ugate/withdraw", info).getIntValue("code"));
        assertEquals(1, withdraw("finance_withdraw", "WD13UGATE1").get("submit_status"));
        String query = JSON.toJSONString(map("merchantSellOrderNo", "WD13UGATE1", "withdrawInfoType", 1, "payType", "UGATE_PAY_REMIT"));
        // The gateway's record for the sell order must carry the same money before the query can
        // settle it.
        assertEquals("100.00", gateway("ugate/_status/WD13UGATE1?status=E_FINISH", null).getJSONObject("data").getString("MerchantSellOrderMoney"));
        mq.send("UGATE_PAY_WITHDRAW_QUERY_CALLBACK", query);
        assertEquals(1, settled("WD13UGATE1"));
        assertEquals("WD13UGATE1", withdraw("finance_withdraw", "WD13UGATE1").get("channel_serial"));
    }
}
