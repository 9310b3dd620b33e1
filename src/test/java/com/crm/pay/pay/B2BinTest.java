/*
 * Tests two B2BinPay deposit channels through the ChannelCase helpers. The v1 channel bills in
 * coin on a gateway URL and settles on a form notice whose sign[hash] is a bcrypt hash of
 * key:secret:time. The v2 channel sends the customer to a cashier URL with a deposit address and
 * settles on a JSON notice whose meta.sign is an HMAC-SHA256 keyed by the SHA-256 of key + secret.
 * In each test a notice signed with a wrong secret is refused and leaves callback_status at 0, and
 * the correctly signed notice moves it to 1.
 */
package com.crm.pay.pay;

import com.crm.rely.backend.util.HAMCSHAUtil;
import com.crm.rely.backend.util.ShaUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.springframework.security.crypto.bcrypt.BCrypt;

import static org.junit.Assert.assertEquals;

/** B2BinPay v1 (token, rate, bill; bcrypt-signed form notice) and v2 (JSON:API; HMAC-signed notice). */
public class B2BinTest extends ChannelCase {

    @Test
    public void b2binBillsInCoinAndSettlesOnBcryptSignedNotice() throws Exception {
        open("B2BINPAY", "BTC", "BTC", map("key", "b2b-key", "secret", "b2b-secret", "tokenHead", "Basic", "receiveUrl", "http://pay/b2bin/callback",
                "successUrl", "http://pay/b2bin/pickup", "errorUrl", "http://pay/b2bin/error",
                "currencys", Arrays.asList(map("bankCode", "BTC", "wallet", "W8", "currency", "BTC", "baseUrl", GW + "b2bin"))));
        String url = pay("/b2bin/pay/13008/100/BTC", token(13008), 1);
        // 200000 at pow 8 is 0.002 BTC, which the next line checks as transform_amount; 100 USD /
        // 0.002 gives the 50000 transfer_rate the notice reports.
        assertEquals(GW + "b2bin/bill?tracking_id=" + order(13008) + "&amount=200000.0000000000&pow=8", url);
        assertEquals(0, new BigDecimal("0.002").compareTo((BigDecimal) deposit(13008).get("transform_amount")));
        Map<String, Object> notice = map("id", "B2B8", "status", "2", "tracking_id", order(13008), "currency[alpha]", "BTC", "currency[iso]", "1000",
                "transactions[0][id]", "T8", "transactions[0][amount]", "200000", "transactions[0][pow]", "8",
                "transactions[0][currency][alpha]", "BTC", "transactions[0][currency][iso]", "1000",
                "transactions[0][transfer_rate]", "50000", "transactions[0][transfer_rate_pow]", "0",
                "transactions[0][transfer_currency][alpha]", "USD", "transactions[0][transfer_currency][iso]", "840",
                "sign[time]", "Mon Jan 01 2024 12:00:00 GMT+0000");
        // Hashed with a wrong secret at bcrypt cost 4 to keep the test fast; it must be refused
        // with callback_status staying 0.
        notice.put("sign[hash]", BCrypt.hashpw("b2b-key:b2b-other:Mon Jan 01 2024 12:00:00 GMT+0000", BCrypt.gensalt(4)));
        refused(form("/b2bin/callback", notice));
        assertEquals(0, status(13008));
        notice.put("sign[hash]", BCrypt.hashpw("b2b-key:b2b-secret:Mon Jan 01 2024 12:00:00 GMT+0000", BCrypt.gensalt(4)));
        assertEquals("OK", form("/b2bin/callback", notice).getContentAsString());
        assertEquals(1, status(13008));
        // The deposit amount is credited as 100 USD, not in coin.
        assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) deposit(13008).get("amount")));
    }

    @Test
    public void b2binV2DepositsToAddressAndSettlesOnHmacSignedNotice() throws Exception {
        open("B2BINV2PAY", "BTC", "BTC", map("name", "pay", "key", "v2-key", "secret", "v2-secret", "walletId", 9,
                "callbackUrl", "http://pay/b2bin/v2/callback", "authorizationHeader", "Authorization", "bearer", "Bearer",
                "baseUrl", GW + "b2binv2", "tokenUrl", "/token", "rateUrl", "/rates", "depositUrl", "/deposit",
                "payUrl", "http://cashier/b2b?address=%s&back=%s&amount=%s&coin=%s", "successUrl", "http://pay/b2bin/v2/pickup",
                "currencys", Arrays.asList(map("currency", "BTC", "currencyId", 1000))));
        String url = pay("/b2bin/v2/pay/13009/100/BTC", token(13009), 1);
        // The cashier URL carries a deposit address ending in the order number, the pickup URL,
        // 0.002 and the coin.
        assertEquals("http://cashier/b2b?address=V2" + order(13009) + "&back=http://pay/b2bin/v2/pickup&amount=0.002&coin=BTC", url);
        String time = "2024-01-01T12:00:00+00:00";
        Map<String, Object> notice = map("data", map("id", "D9", "attributes", map("tracking_id", order(13009))),
                "included", Arrays.asList(map("type", "transfer", "attributes", map("status", 2, "amount", "0.002")), map("type", "currency")),
                "meta", map("time", time, "sign", HAMCSHAUtil.sha256HMAC("20.002" + order(13009) + time, ShaUtil.SHAByte("SHA-256", "v2-keyv2-other"))));
        refused(json("/b2bin/v2/callback", notice));
        assertEquals(0, status(13009));
        ((Map<String, Object>) notice.get("meta")).put("sign", HAMCSHAUtil.sha256HMAC("20.002" + order(13009) + time, ShaUtil.SHAByte("SHA-256", "v2-keyv2-secret")));
        // The v2 callback's success is checked by HTTP status 200 rather than a body code.
        assertEquals(200, json("/b2bin/v2/callback", notice).getStatus());
        assertEquals(1, status(13009));
        // data.id of the notice is stored as the deposit's channel_serial.
        assertEquals("D9", deposit(13009).get("channel_serial"));
    }
}
