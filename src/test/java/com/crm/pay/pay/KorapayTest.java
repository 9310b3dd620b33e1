/*
 * Runs a card deposit through its authorization steps and then settles it in two ways. In the
 * first test, the return route settles it after the gateway reports the charge successful. In the
 * second, a signed webhook settles it. A @Before method registers the channel only when no row
 * with its code exists yet. The step helper posts each step's data and checks the type and the
 * next route in the answer.
 */
package com.crm.pay.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.codec.digest.HmacUtils;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/** Korapay card charges: the charge (encrypted card data) and its pin/otp/avs/phone steps go to the gateway stand-in. */
public class KorapayTest extends ChannelCase {
    /**
     * Card data sent as the body of the first pay call in both tests; its pin matches the one
     * posted at the pin step.
     */
    private static final Object CARD = map("bankCardNum", "5061 0000 0000 0013", "bankUname", "Ann Lee", "cvv", "123",
            "expiryMonth", "09", "expiryYear", "30", "pin", "1234");

    @Before
    public void korapay() throws Exception {
        // The count check stops the channel from being registered twice when both tests run
        // against the same database.
        if (jdbc.queryForObject("SELECT COUNT(*) FROM sys_remittance_channel WHERE code = 'KORAPAY_PAY'", Integer.class) == 0) {
            open("KORAPAY_PAY", "KORAPAY_PAY", "NGN", map("publicKey", "pk_13", "secretKey", "sk_13", "encryptionKey", "0123456789abcdef0123456789abcdef",
                    "authorizationBasic", "Bearer ", "pickupUrl", "http://pay/korapay/callback/", "baseUrl", GW + "korapay",
                    "chargesCardUrl", "/charges/card", "authorizeUrl", "/charges/card/authorize", "chargesReferenceUrl", "/charges"));
        }
    }

    /**
     * Posts one step's data, then checks data.type and that data.result starts with the expected
     * route; the whole answer serves as the failure message.
     */
    private JSONObject step(String url, Object body, int type, String result) throws Exception {
        JSONObject pay = call(post(url), body).getJSONObject("data");
        assertEquals(pay.toJSONString(), type, pay.getIntValue("type"));
        assertTrue(pay.toJSONString(), pay.getString("result").startsWith(result));
        return pay;
    }

    @Test
    public void cardChargeWalksAuthorizationStepsAndSettlesOnReturn() throws Exception {
        JSONObject pay = call("/korapay/pay/23020/100", CARD, customer(2320, 23020)).getJSONObject("data");
        String serial = (String) deposit(23020).get("serial"), charge = (String) deposit(23020).get("channel_serial");
        // Each type goes with a next route: 3 asks for the pin, then 4 for otp, 6 for avs and 7
        // for phone, and 5 gives the gateway 3ds URL for the charge.
        assertEquals(3, pay.getIntValue("type"));
        assertEquals("/korapay/pin/" + serial, pay.getString("result"));
        step("/korapay/pin/" + serial, map("pin", "1234"), 4, "/korapay/otp/" + serial);
        step("/korapay/otp/" + serial, map("otp", "123456"), 6, "/korapay/avs/" + serial);
        step("/korapay/avs/" + serial, map("state", "Lagos", "city", "Ikeja", "country", "NG", "address", "1 Road", "zipCode", "100001"),
                7, "/korapay/phone/" + serial);
        step("/korapay/phone/" + serial, map("phone", "08012345678"), 5, GW + "korapay/3ds/" + charge);
        // Completing every step still leaves the deposit unsettled.
        assertEquals(0, status(serial));

        // Marks the charge successful at the gateway with the ordered amount and the serial-based
        // reference, so the return route can read it back.
        gateway("korapay/_status/" + charge + "?status=success&amount=100&reference=" + serial + "_23020", null);
        assertEquals("http://localhost:8080/payment.html", send(get("/korapay/callback/" + serial)).getRedirectedUrl());
        assertEquals(1, status(serial));
        redirects("/korapay/pickup", "/korapay/error");
    }

    /** the webhook is signed with HMAC-SHA256 of its body under the secret key (x-korapay-signature) */
    @Test
    public void webhookSettlesChargeOnlyWithItsSignature() throws Exception {
        call("/korapay/pay/23021/80", CARD, customer(2321, 23021));
        String serial = (String) deposit(23021).get("serial"), charge = (String) deposit(23021).get("channel_serial");
        // The webhook identifies the charge by its channel serial, not by the deposit serial.
        String body = JSON.toJSONString(map("event", "charge.success", "data", map("reference", charge, "status", "success", "amount", 80)));

        // A signature under any key other than the configured secretKey gets HTTP 400 and changes
        // nothing.
        int refused = send(post("/korapay/callback").content(body).contentType("application/json")
                .header("x-korapay-signature", HmacUtils.hmacSha256Hex("sk_other", body))).getStatus();
        assertEquals(400, refused);
        assertEquals(0, status(serial));
        assertEquals(200, send(post("/korapay/callback").content(body).contentType("application/json")
                .header("x-korapay-signature", HmacUtils.hmacSha256Hex("sk_13", body))).getStatus());
        assertEquals(1, status(serial));
    }
}
