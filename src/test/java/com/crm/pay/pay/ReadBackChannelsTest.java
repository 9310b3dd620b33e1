package com.crm.pay.pay;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Neteller and PayPaga: unsigned notices, trusted by sender address or by reading the order back at the gateway. */
public class ReadBackChannelsTest extends ChannelCase {

    /** a notice from an address outside callbackIps is refused; a PAYABLE handle is charged and the payment's answer settles it */
    @Test
    public void netellerChargesPayableHandleFromTrustedSender() throws Exception {
        open("NETELLER_PAY", "NETELLER_PAY", "USD", map("basic", "Basic", "apiKey", "bmV0MTY=", "authorizationName", "Authorization",
                "paymentType", "NETELLER", "transactionType", "PAYMENT", "completedUrl", "http://pay/neteller/pickup", "failedUrl", "http://pay/neteller/error",
                "baseUrl", GW + "neteller", "paymenthandle", "/paymenthandles", "paymentId", "/payments", "callbackIps", new String[]{"10.16.0.1"}));
        String url = pay("/neteller/pay/16012/100/NETELLER", token(16012), 1);
        assertEquals(GW + "neteller/pay?merchantRefNum=" + order(16012) + "&amount=10000", url);

        Map<String, Object> notice = map("id", "PH16", "merchantRefNum", order(16012), "paymentHandleToken", "TOKEN16", "status", "PAYABLE");
        refused(json("/neteller/callback", notice, "X-Forwarded-For", "10.16.0.9"));
        assertEquals(0, status(16012));
        redirected(json("/neteller/callback", notice, "X-Forwarded-For", "10.16.0.1"));
        assertEquals(1, status(16012));
        assertEquals("PAY" + order(16012), deposit(16012).get("channel_serial"));
        redirects("/neteller/pickup", "/neteller/error");
    }

    /** the notice names only the order; the gateway's order (OAuth token) decides: PENDING changes nothing, PAID settles it */
    @Test
    public void payPagaReadsOrderBackOnNotice() throws Exception {
        open("PAYPAGA_PAY_TYPE", "BCA", "USD", map("grantType", "client_credentials", "clientId", "pg16", "clientSecret", "pgSecret",
                "accessTokenUrl", GW + "paypaga/oauth/token", "paymentUrl", GW + "paypaga/payment", "queryUel", GW + "paypaga/query",
                "merchantId", "PG16", "paymentMethodCode", "VA", "successUrl", "http://pay/paypaga/pickup"));
        String url = pay("/paypaga/pay/16013/100/BCA", token(16013), 1);
        assertEquals(GW + "paypaga/pay/" + order(16013) + "?amount=100.00", url);

        assertEquals(200, json("/paypaga/callback", map("orderNo", order(16013))).getStatus());
        assertEquals(0, status(16013));
        refused(json("/paypaga/callback", map("orderNo", "NOSUCH_16013")));
        gateway("paypaga/_status/" + order(16013) + "?status=PAID", null);
        assertEquals(200, json("/paypaga/callback", map("orderNo", order(16013))).getStatus());
        assertEquals(1, status(16013));
        assertEquals("PG", ((String) deposit(16013).get("channel_serial")).substring(0, 2));
        redirects("/paypaga/pickup", "/paypaga/error");
    }
}
