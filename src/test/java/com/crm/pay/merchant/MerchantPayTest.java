package com.crm.pay.merchant;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.JobTest;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.codec.digest.HmacUtils;
import org.jsoup.Jsoup;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * jdbc, mvc, customer, channel, map, call and back are inherited from JobTest; the tests here read
 * the rows that merchant() seeds.
 */
public class MerchantPayTest extends JobTest {
    /**
     * The row with this id is the working merchant; MER + 1 gets a second row with a whitelist and
     * no fixed rate; MER + 9 gets no row at all.
     */
    private static final long MER = 12000;
    private static final String SECRET = "mk-12000-secret";
    /**
     * Base32 TOTP seed stored as the merchant's access_key; totp derives the payout gaCode from
     * it.
     */
    private static final String GA = "JBSWY3DPEHPK3PXP";
    private static final String MERCHANT = "http://127.0.0.1:8092";
    private static boolean ready;


    @Before
    public void merchant() throws Exception {
        if (ready) {
            return;
        }
        // Creates the customer with login 12020; both merchant rows and every pay row below refer
        // to that login.
        customer(1202, 12020);
        // Inserted only if absent, so the type 0 USD to CNY rate of 7 is never duplicated when
        // other tests seed it too.
        jdbc.update("INSERT INTO finance_rate (type, currency, transform_currency, rate, add_time) SELECT 0, 'USD', 'CNY', 7, NOW() FROM DUAL "
                + "WHERE NOT EXISTS (SELECT 1 FROM finance_rate WHERE type = 0 AND currency = 'USD' AND transform_currency = 'CNY')");
        jdbc.update("INSERT INTO merchant_pay_info (id, login, country, fixed_rate, secret_key, access_key, whitelist, add_time) VALUES (?, 12020, 'GB', 7, ?, ?, NULL, NOW()), (?, 12020, 'GB', NULL, ?, ?, '10.9.9.9', NOW())",
                MER, SECRET, GA, MER + 1, SECRET, GA);
        // the HY channel test (HChannelTest) sets the same channel up when it runs first
        if (jdbc.queryForObject("SELECT COUNT(*) FROM sys_remittance_channel WHERE code = 'HY_PAY_KEY_HC'", Integer.class) == 0) {
            channel("HY_PAY_KEY_HC", "USD", "USD", map("baseUrl", "http://127.0.0.1:8091/hy", "createOderUrl", "/order",
                    "asyncUrl", "http://127.0.0.1:8080/hy/callback", "secretKey", "hy-secret", "accessKey", "hy-access"));
            // Bank limits of 10 to 5000 at rate 1; the listing test reads the 5000 back as
            // maxAmount.
            jdbc.update("INSERT INTO sys_channel_bank (code, channel_code, name, en_name, currency, valid, rate, min_amount, max_amount, add_time) VALUES ('HY_BANK_T12', 'HY_PAY_KEY_HC', 'Bank', 'Bank', 'USD', 1, 1, 10, 5000, NOW())");
        }
        // Binds the deposit channel to MER; the column is spelled vaild in this table.
        jdbc.update("INSERT INTO merchant_pay_remittance_channel (mer_id, channel_code, vaild, add_time) VALUES (?, 'HY_PAY_KEY_HC', 1, NOW())", MER);
        jdbc.update("INSERT INTO merchant_pay_channel_bank (mer_id, channel_code, code, valid, add_time) VALUES (?, 'HY_PAY_KEY_HC', 'HY_BANK_T12', 1, NOW())", MER);
        // Payout channel in USD transformed to CNY, type '1', with bank_valid 0.
        jdbc.update("INSERT INTO sys_remit_channel (code, name, en_name, currency, transform_currency, type, valid, bank_valid, min_amount, max_amount, add_time) VALUES ('BANK_REMIT_T12', 'Bank', 'Bank', 'USD', 'CNY', '1', 1, 0, 10, 5000, NOW())");
        // paid out in CNY at 7, as the merchant's fixed rate: the type 1 rate is read from CNY to USD
        jdbc.update("INSERT INTO finance_rate (type, currency, transform_currency, rate, add_time) VALUES (1, 'CNY', 'USD', 7, NOW())");
        jdbc.update("INSERT INTO merchant_pay_remit_channel (mer_id, channel_code, vaild, add_time) VALUES (?, 'BANK_REMIT_T12', 1, NOW())", MER);
        Jsoup.connect(MERCHANT + "/_admin/state").ignoreContentType(true).requestBody(JSON.toJSONString(map("keys", map(String.valueOf(MER), SECRET))))
                .header("Content-Type", "application/json").post();
        // Set last, so a setup that throws is attempted again before the next test.
        ready = true;
    }

    /**
     * Formats the current time plus shift milliseconds in UTC; shift -61000 gives a time 61 s in
     * the past and 90000 a time 90 s ahead.
     */
    private static String now(long shift) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + shift));
    }

    /** the merchant's MD5 sign: fields sorted by name as k=v& (null reads "null"), then key=secret */
    private static Map<String, Object> signed(Map<String, Object> body, String... fields) {
        // The TreeMap sorts the named fields by key; a field missing from body is stored as null
        // and prints as "null".
        TreeMap<String, Object> sorted = new TreeMap<>();
        for (String f : fields) {
            sorted.put(f, body.get(f));
        }
        // Each pair ends with "&", so for merId and requestTime the text is
        // "merId=12000&requestTime=T&" and "key=" follows it directly.
        String text = sorted.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue() + "&").collect(Collectors.joining());
        // Writes sign into body itself and overwrites any earlier sign, so a map changed after
        // signing can be signed again.
        body.put("sign", DigestUtils.md5Hex(text + "key=" + SECRET));
        return body;
    }

    /**
     * TOTP as in RFC 6238: an HMAC-SHA1 of the 30-second time counter, then dynamic truncation to
     * six digits.
     */
    private static int totp(String secret) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(new Base32().decode(secret), "HmacSHA1"));
        // The counter is written as an 8-byte big-endian long, which is the message the HMAC
        // signs.
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 30000).array());
        // The low nibble of the last byte picks an offset from 0 to 15, and the 4 bytes read from
        // there always fit in the 20-byte SHA-1 output.
        int o = h[h.length - 1] & 0xf;
        // Clearing the sign bit keeps the value non-negative; mod 10^6 leaves at most six digits,
        // and leading zeros are dropped because the result is an int.
        return (ByteBuffer.wrap(h, o, 4).getInt() & 0x7fffffff) % 1000000;
    }

    /**
     * A signed pay-in of 100 through the HY channel and bank; callers vary seqId, phone and the
     * clock shift, and extParam "order-" + seqId comes back later in the notice.
     */
    private Map<String, Object> payIn(String seqId, String phone, long shift) {
        Map<String, Object> body = map("merId", MER, "seqId", seqId, "requestTime", now(shift), "amount", 100,
                "notifyUrl", MERCHANT + "/notify/in", "channelCode", "HY_PAY_KEY_HC", "payType", "HY_BANK_T12",
                "name", "Bo Chan", "email", "bo@merchant.test", "phone", phone, "extParam", "order-" + seqId);
        return signed(body, "merId", "seqId", "requestTime", "amount", "notifyUrl", "channelCode", "payType", "name", "email", "phone", "extParam");
    }

    private JSONObject post(String url, Object body) throws Exception {
        return call(org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post(url), body);
    }

    private JSONArray notices() throws Exception {
        return JSON.parseArray(Jsoup.connect(MERCHANT + "/_admin/records").ignoreContentType(true).execute().body());
    }

    @Test
    public void channelsAreListedForTheMerchant() throws Exception {
        JSONObject in = post("/merchant/remittance/channel", signed(map("merId", MER, "requestTime", now(0)), "merId", "requestTime"));
        assertEquals(in.toJSONString(), 200, (int) in.getInteger("code"));
        JSONObject hy = in.getJSONArray("data").getJSONObject(0);
        assertEquals("HY_PAY_KEY_HC", hy.getString("channelCode"));
        assertEquals("HY_BANK_T12", hy.getJSONArray("payTypes").getJSONObject(0).getString("payType"));
        assertEquals("5000", hy.getJSONArray("payTypes").getJSONObject(0).getString("maxAmount"));
        // The expected 7 equals both MER's fixed_rate and the seeded rates.
        assertEquals("7", hy.getString("rate"));
        assertEquals("7", hy.getJSONArray("payTypes").getJSONObject(0).getString("rate"));
        JSONObject out = post("/merchant/remit/channel", signed(map("merId", MER, "requestTime", now(0)), "merId", "requestTime"));
        assertEquals(out.toJSONString(), 200, (int) out.getInteger("code"));
        assertEquals("BANK_REMIT_T12", out.getJSONArray("data").getJSONObject(0).getString("channelCode"));

        // A request time 61 s old is refused with 13007.
        assertEquals(13007, (int) post("/merchant/remit/channel", signed(map("merId", MER, "requestTime", now(-61000)), "merId", "requestTime")).getInteger("code"));
        Map<String, Object> bad = signed(map("merId", MER, "requestTime", now(0)), "merId", "requestTime");
        // The sign covers the original time, so moving requestTime by 1 s makes the sign mismatch
        // and the request is refused with 13003.
        bad.put("requestTime", now(1000));
        assertEquals(13003, (int) post("/merchant/remittance/channel", bad).getInteger("code"));
        assertEquals(130089, (int) post("/merchant/remittance/channel", signed(map("merId", MER + 1, "requestTime", now(0)), "merId", "requestTime")).getInteger("code"));
        // MER + 9 has no merchant row and is refused with 13001.
        assertEquals(13001, (int) post("/merchant/remittance/channel", signed(map("merId", MER + 9, "requestTime", now(0)), "merId", "requestTime")).getInteger("code"));
    }

    /** the settling service's stand-in answers on the queue named on the row */
    private static void settle(Object serial) throws Exception {
        // Runs the settling stub with the serial and merges stderr into stdout; all output is read
        // before waitFor, so a full pipe cannot block the child, and the output is the failure
        // message if the exit code is not 0.
        Process p = new ProcessBuilder("python3", "stubs/settle.py", (String) serial).redirectErrorStream(true).start();
        String out = new String(org.springframework.util.StreamUtils.copyToByteArray(p.getInputStream()));
        assertEquals(out, 0, p.waitFor());
    }

    /**
     * Calls read, then repeats it every 100 ms up to seconds * 10 more times until done holds. It
     * returns the last value even when done never held, so the caller's assert reports the
     * failure; for example, seconds = 10 allows about 10 s.
     */
    private <T> T await(java.util.concurrent.Callable<T> read, java.util.function.Predicate<T> done, int seconds) throws Exception {
        T value = read.call();
        for (int i = 0; i < seconds * 10 && !done.test(value); i++) {
            Thread.sleep(100);
            value = read.call();
        }
        return value;
    }

    @Test
    public void payInAndPayOutAreSettledAndNoticedToTheMerchant() throws Exception {
        JSONObject r = post("/merchant/payin", payIn("T12-IN-1", "447700900001", 0));
        assertEquals(r.toJSONString(), 200, (int) r.getInteger("code"));
        Map<String, Object> deposit = jdbc.queryForMap("SELECT * FROM finance_deposit WHERE login = 12020 AND pay_type = 'HY_PAY_KEY_HC'");
        // The channel's order number is the deposit serial joined to the login by "_".
        assertTrue(r.getString("data").contains("orderNo=" + deposit.get("serial") + "_12020"));
        assertEquals("MERCHANT_PAY_REQUEST_TYPE_IN", deposit.get("callback_mq"));
        // The merchant's pay-in row starts at status 0 until settlement.
        assertEquals(0, (int) jdbc.queryForObject("SELECT status FROM merchant_pay_deposit WHERE mer_id = ? AND seq_id = 'T12-IN-1'", Integer.class, MER));

        // Repeating seqId T12-IN-1 with another phone is refused with 13006.
        assertEquals(13006, (int) post("/merchant/payin", payIn("T12-IN-1", "447700900002", 0)).getInteger("code"));
        // A new seqId with the phone of T12-IN-1 is refused with 130010.
        assertEquals(130010, (int) post("/merchant/payin", payIn("T12-IN-2", "447700900001", 0)).getInteger("code"));
        assertEquals(13007, (int) post("/merchant/payin", payIn("T12-IN-3", "447700900003", 90000)).getInteger("code"));
        Map<String, Object> bad = payIn("T12-IN-4", "447700900004", 0);
        // The amount is changed after signing, so the sign no longer matches.
        bad.put("amount", 1000);
        assertEquals(13003, (int) post("/merchant/payin", bad).getInteger("code"));
        Map<String, Object> closed = payIn("T12-IN-5", "447700900005", 0);
        closed.put("channelCode", "NE_PAY_KEY_HC");
        // Signed again after the channel change, so the sign passes and the request is refused
        // with 13002; the setup gives MER no row for NE_PAY_KEY_HC.
        assertEquals(13002, (int) post("/merchant/payin", signed(closed, "merId", "seqId", "requestTime", "amount", "notifyUrl", "channelCode", "payType", "name", "email", "phone", "extParam")).getInteger("code"));

        // the gateway's signed notice, the back office's approval, then the settling service answers on the named queue
        TreeMap<String, String> notice = new TreeMap<>(map("orderNo", deposit.get("serial") + "_12020", "tradeNo", "HC12", "amount", "100.00", "status", "success")
                .entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> (String) e.getValue())));
        // Joined without a trailing "&" or a key, for example
        // "amount=100.00&orderNo=…&status=success&tradeNo=HC12".
        String text = notice.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        // ACCESS-SIGN is HMAC-SHA256 with the channel's secretKey over the timestamp header
        // followed by the sorted text; the callback must answer "success".
        assertEquals("success", mvc.perform(org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post("/hy/hc/callback")
                .contentType("application/json").content(JSON.toJSONString(notice)).header("ACCESS-TIMESTAMP", "1766000000000")
                .header("ACCESS-SIGN", HmacUtils.hmacSha256Hex("hy-secret", "1766000000000" + text))).andReturn().getResponse().getContentAsString());
        assertEquals(200, (int) back("/finance/deposit/manager/approve", map("id", deposit.get("id"), "status", 1, "depositTicket", "TK12")).getInteger("code"));
        settle(deposit.get("serial"));
        // Polls for up to 10 s until the stub's answer has moved the merchant's pay-in row to
        // status 1.
        Map<String, Object> row = await(() -> jdbc.queryForMap("SELECT * FROM merchant_pay_deposit WHERE seq_id = 'T12-IN-1'"), m -> Integer.valueOf(1).equals(m.get("status")), 10);
        assertEquals(1, row.get("status"));
        assertEquals(deposit.get("serial"), row.get("mer_serial"));
        // 100 paid at the channel is 700 at the merchant's fixed rate 7, the 100 asked
        assertEquals(0, new java.math.BigDecimal("100").compareTo((java.math.BigDecimal) row.get("amount")));

        Map<String, Object> body = map("merId", MER, "seqId", "T12-OUT-1", "requestTime", now(0), "amount", 50, "notifyUrl", MERCHANT + "/notify/out",
                "channelCode", "BANK_REMIT_T12", "payType", "", "bankUname", "Bo Chan", "bankCardNum", "6222000012", "bankName", "Stub Bank",
                "bankBranchName", "Main", "bankFront", "", "extParam", "w-1", "email", "bo@merchant.test", "phone", "447700900009", "gaCode", totp(GA));
        // email and phone are sent but left out of the signed fields; the empty payType and
        // bankFront are still signed, as "payType=&".
        String[] fields = {"merId", "seqId", "requestTime", "amount", "notifyUrl", "channelCode", "payType", "bankUname", "bankCardNum", "bankName", "bankBranchName", "bankFront", "extParam", "gaCode"};
        // A copy, so body keeps the valid code for the later request.
        Map<String, Object> wrongCode = new java.util.HashMap<>(body);
        // Adding 500000 mod 10^6 always gives a different six-digit code, which is refused with
        // 13008.
        wrongCode.put("gaCode", (totp(GA) + 500000) % 1000000);
        assertEquals(13008, (int) post("/merchant/payout", signed(wrongCode, fields)).getInteger("code"));
        r = post("/merchant/payout", signed(body, fields));
        assertEquals(r.toJSONString(), 200, (int) r.getInteger("code"));
        // queryForMap expects exactly one withdrawal row for login 12020.
        Map<String, Object> withdraw = jdbc.queryForMap("SELECT * FROM finance_withdraw WHERE login = 12020");
        assertEquals(Arrays.asList("BANK_REMIT_T12", "6222000012", "MERCHANT_PAY_REQUEST_TYPE_OUT"), Arrays.asList(withdraw.get("pay_type"), withdraw.get("bank_card_num"), withdraw.get("callback_mq")));
        assertEquals(0, new java.math.BigDecimal("50").compareTo((java.math.BigDecimal) withdraw.get("amount")));
        assertTrue(((String) withdraw.get("ext_param")).contains("T12-OUT-1"));
        // Repeating seqId T12-OUT-1 is refused with 13006 after the first payout succeeded.
        assertEquals(13006, (int) post("/merchant/payout", signed(body, fields)).getInteger("code"));

        // the withdrawal passes the back office and its channel pays it; then the settling service answers
        Object id = withdraw.get("id");
        // Sales approval, manager approval, manager sign-off with withdrawStatus 2, then channel
        // submission; each step is expected to answer 200.
        assertEquals(200, (int) back("/withdraw/manager/sales/approve", map("id", id, "status", 1)).getInteger("code"));
        assertEquals(200, (int) back("/withdraw/manager/approve", map("id", id, "status", 1)).getInteger("code"));
        assertEquals(200, (int) back("/withdraw/manager/approve/manager", map("id", id, "withdrawStatus", 2, "withdrawTicket", "T12")).getInteger("code"));
        assertEquals(200, (int) back("/withdraw/manager/approve/submit/channel", map("id", id, "submitStatus", 1, "actualPayType", "BANK_REMIT_T12")).getInteger("code"));
        // The channel's answer goes through call directly instead of back, carrying callbackStatus
        // 1 and the channel's serial.
        assertEquals(200, (int) call(org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post("/withdraw/manager/approve/channel"),
                map("id", id, "callbackStatus", 1, "channelSerial", "CH12")).getInteger("code"));
        settle(withdraw.get("serial"));
        row = await(() -> jdbc.queryForMap("SELECT * FROM merchant_pay_withdraw WHERE seq_id = 'T12-OUT-1'"), m -> Integer.valueOf(1).equals(m.get("status")), 10);
        assertEquals(1, row.get("status"));
        assertEquals(withdraw.get("serial"), row.get("mer_serial"));
        assertEquals(0, new java.math.BigDecimal("50").compareTo((java.math.BigDecimal) row.get("amount")));

        // both notices go out three minutes later: the pay-in's is signed and taken; the pay-out's stays off the private address
        JSONObject sent = await(() -> notices().stream().map(o -> (JSONObject) o).filter(n -> deposit.get("serial").equals(n.getJSONObject("notice").getString("merSerial")))
                .findFirst().orElse(null), n -> n != null, 200);
        assertTrue(sent.getBooleanValue("signOk"));
        // The notice reports amount "100", extParam "order-T12-IN-1" and status 1.
        assertEquals(Arrays.asList("100", "order-T12-IN-1", 1), Arrays.asList(sent.getJSONObject("notice").getString("amount"),
                sent.getJSONObject("notice").getString("extParam"), sent.getJSONObject("notice").getInteger("status")));
        assertEquals(1, (int) await(() -> jdbc.queryForObject("SELECT callback_status FROM merchant_pay_deposit WHERE seq_id = 'T12-IN-1'", Integer.class), v -> v == 1, 10));
        // One notice attempt is counted on the payout row, and the log row shows its payload
        // carried a sign.
        assertEquals(1, (int) await(() -> jdbc.queryForObject("SELECT callback_number FROM merchant_pay_withdraw WHERE seq_id = 'T12-OUT-1'", Integer.class), v -> v == 1, 20));
        assertTrue(jdbc.queryForObject("SELECT callback_log FROM merchant_pay_log WHERE seq_id = 'T12-OUT-1'", String.class).contains("\"sign\""));
        assertTrue(notices().stream().noneMatch(n -> withdraw.get("serial").equals(((JSONObject) n).getJSONObject("notice").getString("merSerial"))));
    }
}
