package com.crm.pay.t17;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.MapUtil;
import com.crm.rely.backend.util.SignUtil;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Rivo, Ucard and Xfg: deposits with their notices, and payouts through the remit channel. */
public class PayoutChannelsTest extends ChannelCase {

    /** Rivo's sign: upper-case MD5 of the non-empty fields sorted by key, then the secret */
    private static Map<String, Object> rivo(Map<String, Object> notice, String secret) {
        notice.remove("sign");
        notice.put("sign", MD5Util.getMD5(MapUtil.getStringSortByKey(notice, false, true) + "&key=" + secret).toUpperCase());
        return notice;
    }

    @Test
    public void rivoDepositsAndPaysOutOnMd5SignedNotices() throws Exception {
        open("RIVO_PAY_KEY", "BCA", "USD", map("baseUrl", GW + "rivo", "depositUrl", "/deposit", "notifyUrl", "http://pay/rivo/callback",
                "mchId", "R1", "apiSecret", "rv-secret"));
        String url = pay("/rivo/pay/17011/100/BCA", token(11), 1);
        assertEquals(GW + "rivo/cashier?outTradeNo=" + order(17011) + "&amount=100.00", url);
        Map<String, Object> notice = map("mchId", "R1", "tradeNo", "RV11", "outTradeNo", order(17011), "amount", "100.00", "currency", "USD",
                "orderDate", 1704110400000L, "payStatus", 1);
        assertEquals("fail", json("/rivo/callback", rivo(notice, "rv-other")).getContentAsString());
        assertEquals(0, status(17011));
        assertEquals("success", json("/rivo/callback", rivo(notice, "rv-secret")).getContentAsString());
        assertEquals(1, status(17011));
        assertEquals("RV11", deposit(17011).get("channel_serial"));

        long id = withdrawal(12, "6222000012");
        remit("RIVO_PAY_KEY_REMIT", map("baseUrl", GW + "rivo", "withdrawUrl", "/withdraw", "notifyUrl", "http://pay/rivo/withdraw/callback",
                "agentNotifyUrl", "http://pay/rivo/agent/withdraw/callback", "mchId", "R1", "apiSecret", "rv-secret", "apiKey", "rv-key"));
        JSONObject info = back("/rivo/withdraw/info", map("id", id)).getJSONObject("data");
        assertEquals("W17012 100.00 6222000012 RIVO_PAY_KEY_REMIT /withdraw/RIVO_PAY_KEY_REMIT", info.getString("serial") + " " + info.getString("amount") + " "
                + info.getString("bankCardNum") + " " + info.getString("payType") + " " + info.getString("withdrawUrl"));
        assertEquals(200, back("/rivo/withdraw", map("id", id)).getIntValue("code"));
        assertEquals(1, ((Number) withdraw(12).get("submit_status")).intValue());
        Map<String, Object> remitted = map("mchId", "R1", "tradeNo", "RVW12", "outTradeNo", "W17012", "amount", "100.00", "status", 1);
        assertEquals("fail", json("/rivo/withdraw/callback", rivo(remitted, "rv-other")).getContentAsString());
        assertEquals(0, status(withdraw(12)));
        assertEquals("success", json("/rivo/withdraw/callback", rivo(remitted, "rv-secret")).getContentAsString());
        assertEquals(1, status(withdraw(12)));
        assertEquals("RVW12", withdraw(12).get("channel_serial"));
    }

    /** the mail code last sent to address */
    private static String code(String address) throws Exception {
        String code = null;
        for (MimeMessage message : mail.getReceivedMessages()) {
            Matcher m = Pattern.compile("V_CODE_V: (\\d+)").matcher(String.valueOf(message.getContent()));
            if (address.equals(message.getAllRecipients()[0].toString()) && m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }

    @Test
    public void ucardPaysFromTheHoldersCardOnMailedCodeAndSettlesAsTheGatewaySays() throws Exception {
        open("UCARD_PAY_KEY", "UCARD_PAY_KEY", "USD", map("baseUrl", GW + "ucard", "depositUrl", "/deposit", "queryUrl", "/query", "callbackUrl", "http://pay/ucard/callback"));
        token(13);
        jdbc.update("INSERT INTO card_merchant_user (unique_id, custom_id, c_id, email, card_category, add_time) VALUES ('U1713', 1713, 101713, 'card1713@localhost', 1, NOW())");
        jdbc.update("INSERT INTO ucard_card (unique_id, card_no, status, add_time) VALUES ('U1713', 'C1713', 'ACTIVE', NOW()), ('U0', 'C0', 'ACTIVE', NOW())");
        String serial = pay("/ucard/pay/17013/100", token(13), 9);
        assertEquals(deposit(17013).get("serial"), serial);
        JSONObject found = call("/ucard/get/deposit/serial", map("serial", serial), token(13)).getJSONObject("data");
        assertEquals(30 * 60000L, found.getLongValue("payTime") - ((Number) jdbc.queryForObject("SELECT UNIX_TIMESTAMP(add_time) * 1000 FROM finance_deposit WHERE serial = ?",
                Number.class, serial)).longValue());
        assertEquals(500, call("/ucard/send/email/code", map("serial", serial, "cardNo", "C0"), token(13)).getIntValue("code"));
        assertEquals(200, call("/ucard/send/email/code", map("serial", serial, "cardNo", "C1713"), token(13)).getIntValue("code"));
        String code = code("card1713@localhost");
        assertEquals(500, call("/ucard/pay", map("serial", serial, "cardNo", "C1713", "emailCode", code.equals("000000") ? "111111" : "000000"), token(13)).getIntValue("code"));
        assertEquals(serial, call("/ucard/pay", map("serial", serial, "cardNo", "C1713", "emailCode", code), token(13)).getJSONObject("data").getString("data"));
        String order = order(17013);
        String trade = gateway("ucard/query", map("orderNo", order)).getJSONObject("data").getString("tradeNo");
        Map<String, Object> notice = map("orderNo", order, "tradeNo", trade, "amount", "100.00", "status", "SUCCESS");
        assertEquals(500, JSON.parseObject(json("/ucard/callback", notice).getContentAsString()).getIntValue("code"));
        assertEquals(0, status(17013));
        gateway("ucard/_status/" + order + "?status=SUCCESS", map());
        assertEquals(200, JSON.parseObject(json("/ucard/callback", notice).getContentAsString()).getIntValue("code"));
        assertEquals(1, status(17013));
        assertEquals(trade, deposit(17013).get("channel_serial"));

        long id = withdrawal(14, "C1713");
        remit("UCARD_PAY_TYPE_REMIT", map("baseUrl", GW + "ucard", "withdrawUrl", "/withdraw", "queryUrl", "/query",
                "callbackUrl", "http://pay/ucard/withdraw/callback", "agentCallbackUrl", "http://pay/ucard/agent/withdraw/callback"));
        JSONObject info = back("/ucard/withdraw/info", map("id", id)).getJSONObject("data");
        assertEquals("W17014 100.00 C1713 UCARD_PAY_TYPE_REMIT", info.getString("serial") + " " + info.getString("amount") + " " + info.getString("cardNo") + " " + info.getString("payType"));
        assertEquals(500, back("/ucard/withdraw", map("id", id, "amount", 100, "cardNo", "C404")).getIntValue("code"));
        assertEquals(200, back("/ucard/withdraw", map("id", id, "amount", 100, "cardNo", "C1713")).getIntValue("code"));
        assertEquals(1, ((Number) withdraw(14).get("submit_status")).intValue());
        JSONObject paid = gateway("ucard/_status/W17014?status=SUCCESS", map()).getJSONObject("data");
        Map<String, Object> remitted = map("orderNo", "W17014", "tradeNo", paid.getString("tradeNo"), "amount", "100.00", "status", "FAIL");
        assertEquals(500, JSON.parseObject(json("/ucard/withdraw/callback", remitted).getContentAsString()).getIntValue("code"));
        assertEquals(0, status(withdraw(14)));
        remitted.put("status", "SUCCESS");
        assertEquals(200, JSON.parseObject(json("/ucard/withdraw/callback", remitted).getContentAsString()).getIntValue("code"));
        assertEquals(1, status(withdraw(14)));
        assertEquals(paid.getString("tradeNo"), withdraw(14).get("channel_serial"));
    }

    @Test
    public void xfgDepositsOnRsaSignedNoticeAndPaysOut() throws Exception {
        String[] merchant = rsa(), gateway = rsa();
        open("XFG_PAY_KEY", "alipay", "USD", map("baseUrl", GW + "xfg", "depositUrl", "/mapi.php", "pid", "X1", "privateKey", merchant[0],
                "publicKey", gateway[1], "notifyUrl", "http://pay/xfgpay/callback", "returnUrl", "http://pay/xfgpay/pickup"));
        String url = pay("/xfgpay/pay/17015/100/alipay", token(15), 1);
        assertEquals(GW + "xfg/pay?out_trade_no=" + order(17015) + "&money=100.00", url);
        Map<String, Object> notice = map("pid", "X1", "trade_no", "XT15", "out_trade_no", order(17015), "type", "alipay", "money", "100.00",
                "trade_status", "TRADE_SUCCESS", "timestamp", "1704110400");
        String signed = MapUtil.getStringSortByKey(notice);
        notice.put("sign", SignUtil.signSHA256withRSA(merchant[0], signed));
        assertEquals("fail", form("/xfgpay/callback", notice).getContentAsString());
        assertEquals(0, status(17015));
        notice.put("sign", SignUtil.signSHA256withRSA(gateway[0], signed));
        assertEquals("success", form("/xfgpay/callback", notice).getContentAsString());
        assertEquals(1, status(17015));
        assertEquals("XT15", deposit(17015).get("channel_serial"));

        long id = withdrawal(16, "6222000016");
        remit("XFG_PAY_TYPE_REMIT", map("baseUrl", GW + "xfg", "withdrawUrl", "/transfer", "pid", "X1", "privateKey", merchant[0], "publicKey", gateway[1]));
        JSONObject info = back("/xfgpay/withdraw/info", map("id", id)).getJSONObject("data");
        assertEquals("W17016 100.00 Stub Bank 6222000016 Ann Lee", info.getString("serial") + " " + info.getString("amount") + " "
                + info.getString("bankName") + " " + info.getString("bankCardNum") + " " + info.getString("bankUname"));
        assertEquals(200, back("/xfgpay/withdraw", map("id", id, "amount", 100, "bankName", "Stub Bank", "bankCardNum", "6222000016", "bankUname", "Ann Lee")).getIntValue("code"));
        Map<String, Object> row = withdraw(16);
        assertEquals("1 XFG_PAY_TYPE_REMIT", row.get("submit_status") + " " + row.get("actual_pay_type"));
    }
}
