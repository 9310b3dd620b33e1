package com.crm.pay.t13a;

import com.alibaba.fastjson.JSON;
import com.crm.rely.backend.util.HAMCSHAUtil;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.MapUtil;
import com.crm.rely.backend.util.ShaUtil;
import com.crm.rely.backend.util.SignUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/** Deposit channels of issue 13 whose gateways only take deposits: pay route, then the signed notice. */
public class DepositChannelsTest extends ChannelTest {

    @Test
    public void acePaysThroughUnifiedOrderAndSettlesOnSignedNotice() throws Exception {
        payChannel("ACE_PAY", "USDT-TRC20", "USD", map("appId", "a1", "mchId", "m1", "key", "ace-stub-key", "notifyUrl", "http://pay/ace/callback",
                "jumpUrl", "http://pay/ace/pickup", "baseUrl", GW + "ace", "unifiedorder", "/pay/unifiedorder"));
        String url = pay("/ace/pay/13001/100/USDT-TRC20", customer(1));
        assertEquals(GW + "ace/cashier?out_trade_no=" + order(1) + "&total_fee=100.00", url);
        assertEquals(url, deposit(1).get("form_url"));
        Map<String, Object> notice = map("mech_trade_no", "ACE1", "out_trade_no", order(1), "main_coin", "USDT", "sub_coin", "TRC20",
                "trade_state", "SUCCESS", "total_fee", "100.00", "complete_time", "20240101120000", "nonce_str", "n1");
        notice.put("sign", "0BAD");
        refused(form("/ace/callback", notice));
        status(1, 0);
        notice.remove("sign");
        notice.put("sign", MD5Util.getMD5(MapUtil.getStringSortByKey(notice) + "&key=ace-stub-key").toUpperCase());
        assertEquals("http://localhost:8080/payment.html", form("/ace/callback", notice).getRedirectedUrl());
        status(1, 1);
        assertEquals("ACE1", deposit(1).get("channel_serial"));
    }

    @Test
    public void acepaymentSettlesOnlyWhenGatewayOrderIsPaid() throws Exception {
        payChannel("ACCEPAYMENT_PAY_TYPE_KEY", "3", "USD", map("appId", "ap1", "secret", "ap-secret", "test", true, "baseUrl", GW + "acepayment",
                "payUrl", "/order/create", "orderInfoUrl", "/order/info", "url", "http://cashier/pay?address=%s&back=%s&amount=%s&coin=%s",
                "returnUrl", "http://pay/acepayment/pickup"));
        String url = pay("/acepayment/pay/13002/100/3", customer(2));
        String sn = "AP" + order(2);
        assertEquals("http://cashier/pay?address=T" + sn + "ADDRESS&back=http://pay/acepayment/pickup&amount=100&coin=3-coin", url);
        Map<String, Object> notice = map("app_id", "ap1", "currency", "USDT", "currency_chain_id", "3", "order_sn", sn,
                "total_price", "100", "real_price", "100", "store_order_sn", order(2));
        notice.put("sign", HAMCSHAUtil.sha256HMAC(MapUtil.getStringSortByKey(notice), "ap-secret"));
        Map<String, Object> forged = new HashMap<>(notice);
        forged.put("sign", "bad");
        refused(json("/acepayment/callback", forged));
        assertEquals("success", json("/acepayment/callback", notice).getContentAsString());
        status(2, 0);
        gateway("acepayment/_status/" + sn + "?status=paid");
        assertEquals("success", json("/acepayment/callback", notice).getContentAsString());
        status(2, 1);
    }

    @Test
    public void anxSettlesOnRsaSignedNotice() throws Exception {
        String[] merchant = rsa(), gateway = rsa();
        payChannel("ANX_PAY_KEY", "ANX_PAY_KEY", "USD", map("version", "1.0", "merId", "M3", "notifyUrl", "http://pay/anx/callback", "payType", "01",
                "baseUrl", GW + "anx/order", "shopPubKey", gateway[1], "priKey", merchant[0], "pubKey", merchant[1]));
        String url = pay("/anx/pay/13003/100", customer(3));
        assertEquals(GW + "anx/cashier?seqId=" + order(3) + "&amount=100.00", url);
        assertEquals("ANX" + order(3), deposit(3).get("channel_serial"));
        Map<String, Object> notice = map("version", "1.0", "merId", "M3", "transDate", "20240101", "seqId", order(3), "amount", "100.00", "stat", "0000");
        String sign = SignUtil.signSHA1withRSA(gateway[0], MapUtil.getStringSortByKey(notice));
        notice.put("sign", SignUtil.signSHA1withRSA(merchant[0], MapUtil.getStringSortByKey(notice)));
        assertEquals("ERROR", JSON.parseObject(form("/anx/callback", notice).getContentAsString()).getString("code"));
        status(3, 0);
        notice.put("sign", sign);
        assertEquals("SUCCESS", JSON.parseObject(form("/anx/callback", notice).getContentAsString()).getString("code"));
        status(3, 1);
    }

    @Test
    public void bifutongSettlesOnNoticeSignedWithCallbackKey() throws Exception {
        payChannel("BIFUTONG_PAY_KEY", "BIFUTONG_PAY_KEY", "USD", map("uid", "u4", "payType", "alipay", "accessKey", "bft-access",
                "baseUrl", GW + "bifutong", "callbackKey", "bft-callback", "cnyPayUrl", "/pay/cny"));
        String url = pay("/bifutong/pay/13004/100", customer(4));
        assertEquals(GW + "bifutong/cashier?orderId=" + order(4) + "&money=100", url);
        Map<String, Object> notice = map("apiOrderNo", order(4), "money", "100", "tradeStatus", "1", "tradeId", "BFT4", "uniqueCode", "1304");
        notice.put("signature", MD5Util.getMD5(MapUtil.getStringSortByKey(notice) + "&key=bft-access"));
        assertEquals("validate signature fail", JSON.parseObject(json("/bifutong/callback", notice).getContentAsString()).getString("message"));
        status(4, 0);
        notice.remove("signature");
        notice.put("signature", MD5Util.getMD5(MapUtil.getStringSortByKey(notice) + "&key=bft-callback"));
        assertEquals(true, JSON.parseObject(json("/bifutong/callback", notice).getContentAsString()).get("success"));
        status(4, 1);
        assertEquals("BFT4", deposit(4).get("channel_serial"));
    }

    @Test
    public void brightcartSettlesOnSaleNoticeWithItsHash() throws Exception {
        payChannel("BRIGHTCART_PAY_KEY", "VISA", "USD", map("merchantKey", "bc-merchant", "password", "bc-pass", "methods", Arrays.asList("card"),
                "operation", "purchase", "callbackUrl", "http://pay/brightcart/pickup", "cancelUrl", "http://pay/brightcart/error",
                "recurringInit", "false", "baseUrl", GW + "brightcart", "sessionUrl", "/api/v1/session"));
        String url = pay("/brightcart/pay/13005/100/VISA", customer(5));
        assertEquals(GW + "brightcart/checkout?number=" + order(5) + "&amount=100.00&currency=USD", url);
        Map<String, Object> notice = map("id", "BC5", "order_number", order(5), "order_amount", "100.00", "order_currency", "USD",
                "order_description", "13005", "type", "refund", "status", "success");
        notice.put("hash", ShaUtil.sha("SHA-1", MD5Util.getMD5(("BC5" + order(5) + "100.00USD13005bc-pass").toUpperCase())));
        assertEquals("", form("/brightcart/callback", notice).getContentAsString());
        status(5, 0);
        notice.put("type", "sale");
        notice.put("order_amount", "1000.00");
        refused(form("/brightcart/callback", notice));
        status(5, 0);
        notice.put("order_amount", "100.00");
        assertEquals(200, form("/brightcart/callback", notice).getStatus());
        status(5, 1);
    }

    @Test
    public void chipSettlesOnlyOnNoticeSignedByGatewayKey() throws Exception {
        String[] merchant = rsa(), gateway = rsa();
        payChannel("CHIP_PAY_KEY", "CHIP_PAY_KEY", "USD", map("companyId", "C6", "callbackUrl", "http://pay/chip/callback", "pickupUrl", "http://pay/chip/pickup",
                "baseUrl", GW + "chip", "addOrder", "/order/add", "pri", merchant[0], "pub", gateway[1]));
        String url = pay("/chip/pay/13006/100", customer(6));
        assertEquals(GW + "chip/pay?companyOrderNum=" + order(6) + "&coinQuantity=100", url);
        Map<String, Object> notice = map("companyOrderNum", order(6), "intentOrderNo", "CH" + order(6), "coinAmount", "100", "coinSign", "USDT",
                "tradeStatus", "1", "tradeOrderTime", "2024-01-01 12:00:00", "total", "100");
        notice.put("sign", SignUtil.signSHA256withRSA(merchant[0], MapUtil.getStringSortByKey(notice)));
        assertEquals(200, JSON.parseObject(json("/chip/callback", notice).getContentAsString()).getIntValue("code"));
        status(6, 0);
        notice.remove("sign");
        notice.put("sign", SignUtil.signSHA256withRSA(gateway[0], MapUtil.getStringSortByKey(notice)));
        assertEquals(200, JSON.parseObject(json("/chip/callback", notice).getContentAsString()).getIntValue("code"));
        status(6, 1);
        assertEquals("CH" + order(6), deposit(6).get("channel_serial"));
    }

    @Test
    public void huaboSettlesAsTheGatewayOrderSays() throws Exception {
        payChannel("HUABO_PAY_TYPE", "HUABO_PAY_TYPE", "USD", map("mchId", "H7", "appId", "app7", "productId", "8000", "currency", "usd",
                "notifyUrl", "http://pay/huabo/callback", "key", "huabo-key", "payUrl", GW + "huabo/pay", "queryUrl", GW + "huabo/query"));
        String url = pay("/huabo/pay/13007/100", customer(7));
        assertEquals(GW + "huabo/cashier?mchOrderNo=" + order(7) + "&amount=10000", url);
        Map<String, Object> notice = map("payOrderId", "HB" + order(7), "mchId", "H7", "appId", "app7", "productId", "8000", "mchOrderNo", order(7),
                "amount", "10000", "income", "10000", "status", "2", "paySuccTime", "1704110400000", "backType", "2");
        notice.put("sign", MD5Util.getMD5(MapUtil.getStringSortByKey(notice) + "&key=huabo-key").toUpperCase());
        notice.put("amount", "1");
        refused(form("/huabo/callback", notice));
        status(7, 0);
        notice.put("amount", "10000");
        assertEquals("success", form("/huabo/callback", notice).getContentAsString());
        status(7, 2);
        gateway("huabo/_status/" + order(7) + "?status=2");
        assertEquals("success", form("/huabo/callback", notice).getContentAsString());
        status(7, 1);
        assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) deposit(7).get("transform_amount")));
    }

    @Test
    public void pickupAndErrorSendTheCustomerBack() throws Exception {
        for (String channel : new String[]{"ace", "acepayment", "anx", "b2bin", "b2bin/v2", "bifutong", "brightcart", "chip", "flash", "huabo", "ibit"}) {
            for (String page : new String[]{"/pickup", "/error"}) {
                MockHttpServletResponse response = mvc.perform(get("/" + channel + page)).andReturn().getResponse();
                assertEquals(channel + page, "http://localhost:8080/payment.html", response.getRedirectedUrl());
            }
        }
    }
}
