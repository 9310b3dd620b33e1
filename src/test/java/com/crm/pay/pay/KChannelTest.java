/*
 * Exercises three deposit channels end to end through the shared ChannelCase helpers. Each test
 * registers a channel configuration with open, pays through the channel's pay route with a
 * customer token, and reads the deposit row back by account id. Notices are then posted to the
 * callback routes, and the row's status is checked after each one: it stays 0 while a notice is
 * refused or not yet confirmed, moves to 1 on payment and to 2 on cancellation. Every test ends by
 * checking the pickup and error redirects.
 */
package com.crm.pay.pay;

import com.crm.rely.backend.util.HttpUtil;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

public class KChannelTest extends ChannelCase {

    @Test
    public void inoutworkSignedUrlAndItsPayAndCancelNotices() throws Exception {
        // secretKey iwKey is used below both to check the signed pay URL and to sign the notices
        // that are accepted.
        open("INOUTWORK_PAY_KEY", "USDT", "USD", map("baseUrl", GW + "inoutwork/cashier", "merchantNo", "m15", "secretKey", "iwKey",
                "notifyUrl", "http://pay/inoutwork/callback", "returnUrl", "http://pay/inoutwork/pickup"));
        // One token with two deposit accounts: 15030 for the order that gets paid and 15031 for
        // the one that gets cancelled.
        String token = customer(1530, 15030, 15031);
        String url = pay("/inoutwork/pay/15030/100/USDT", token, 1);
        String paid = (String) deposit(15030).get("serial");
        Map<String, String> sent = query(url);
        // The order number is the deposit serial joined to the account id, so serial S gives
        // bill_no S_15030.
        assertEquals(paid + "_15030", sent.get("bill_no"));
        assertEquals("USDT", sent.get("pay_currency"));
        // The sign is taken out of the map first because the MD5 covers only the remaining query
        // fields.
        String sign = sent.remove("sign");
        assertEquals(md5Key(sent, "iwKey"), sign);
        pay("/inoutwork/pay/15031/100/USDT", token, 1);
        String cancelled = (String) deposit(15031).get("serial");

        Map<String, String> notice = fields("bill_no", paid + "_15030", "bill_status", "SUCCESS", "amount", "100.00", "amount_usdt", "100.00", "sys_no", "IW1", "pay_currency", "USDT");
        // A notice signed with a wrong key answers code 500 and leaves the deposit at status 0.
        contains(json("/inoutwork/callback", signed(notice, "other")).getContentAsString(), "\"code\":500");
        assertEquals(0, status(paid));
        assertEquals("success", json("/inoutwork/callback", signed(notice, "iwKey")).getContentAsString());
        assertEquals(1, status(paid));
        Map<String, String> cancel = fields("bill_no", cancelled + "_15031", "bill_status", "CANCEL", "amount", "100.00", "sys_no", "IW2", "pay_currency", "USDT");
        // Cancellations arrive on their own route and move the second deposit to status 2.
        assertEquals("success", json("/inoutwork/cancel/callback", signed(cancel, "iwKey")).getContentAsString());
        assertEquals(2, status(cancelled));
        redirects("/inoutwork/pickup", "/inoutwork/error");
    }

    @Test
    public void konnexpyReadsTheTicketStateBackOnItsNotice() throws Exception {
        open("KONNEXPY_PAY", "KONNEXPY_PAY", "USD", map("username", "u15", "apiKey", "k15", "authorizationBasic", "dTE1OnAxNQ==", "pickupUrl", "http://pay/konnexpy/pickup",
                "baseUrl", GW + "konnexpy", "depositUel", "/deposit", "transactionUel", "/transaction"));
        String url = pay("/konnexpy/pay/15032/100", customer(1532, 15032), 1);
        Map<String, Object> row = deposit(15032);
        String serial = (String) row.get("serial");
        String ticket = (String) row.get("channel_serial");
        // The pay URL is built from the gateway ticket, which the route stores as the row's
        // channel_serial.
        assertEquals(GW + "konnexpy/pay/" + ticket, url);

        // The notice carries only the ticket, so the ticket state is read back from the gateway;
        // while it is not approved, the answer is empty and nothing settles.
        assertEquals("", json("/konnexpy/callback", map("ticket", ticket)).getContentAsString());
        assertEquals(0, status(serial));
        // An unknown ticket and a notice with no ticket both answer code 500.
        contains(json("/konnexpy/callback", map("ticket", "KX-NONE")).getContentAsString(), "\"code\":500");
        contains(json("/konnexpy/callback", map()).getContentAsString(), "\"code\":500");
        // Marks the ticket approved at the gateway, so the same notice now settles the deposit.
        HttpUtil.post(GW + "konnexpy/_status/" + ticket + "?status=APPROVED", "{}");
        assertEquals("", json("/konnexpy/callback", map("ticket", ticket)).getContentAsString());
        assertEquals(1, status(serial));
        redirects("/konnexpy/pickup", "/konnexpy/error");
    }

    @Test
    public void korapayCheckoutReadsTheChargeBackOnNoticeAndPickup() throws Exception {
        open("KORAPAY_CHECKOUT_PAY", "card", "USD", map("secretKey", "sk_test_15", "authorizationBasic", "Bearer ", "baseUrl", GW + "korapaycheckout",
                "initializeUrl", "/charges/initialize", "chargesReferenceUrl", "/charges", "pickupUrl", "http://pay/korapay/checkout/pickup/",
                "notifyUrl", "http://pay/korapay/checkout/callback/"));
        String url = pay("/korapay/checkout/pay/15033/100/card", customer(1533, 15033), 1);
        String serial = (String) deposit(15033).get("serial");
        assertTrue(url, url.startsWith(GW + "korapaycheckout/pay/" + serial + "_15033"));

        Object notice = map("event", "charge.success", "data", map("reference", serial + "_15033"));
        // This notice redirects to the payment page but settles nothing while the charge at the
        // gateway is not yet successful.
        contains(text(json("/korapay/checkout/callback/" + serial, notice)), "redirect:http://localhost:8080/payment.html");
        assertEquals(0, status(serial));
        contains(json("/korapay/checkout/callback/NOSUCHSERIAL", notice).getContentAsString(), "\"code\":500");
        // After the charge is marked successful at the gateway, the pickup route reads it back and
        // settles the deposit.
        HttpUtil.post(GW + "korapaycheckout/_status/" + serial + "_15033?status=success", "{}");
        contains(text(send(get("/korapay/checkout/pickup/" + serial))), "redirect:");
        assertEquals(1, status(serial));
        // Once the deposit is settled, channel_serial holds the reference with a KPY- prefix, for
        // example KPY-S_15033.
        assertEquals("KPY-" + serial + "_15033", deposit(15033).get("channel_serial"));
        redirects("/korapay/checkout/pickup", "/korapay/checkout/error");
    }
}
