package com.crm.pay.transfer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/** /transfer/system: transfers to and from the outside system (stubs/outside.py) through the queues */
public class SystemTransferTest extends TransferJobTest {
    /** the outside system's sign over the named fields (the amount as a whole number) */
    private static Map<String, Object> signed(Map<String, Object> body, String... fields) throws Exception {
        Map<String, Object> text = new TreeMap<>();
        for (String f : fields) {
            Object v = body.get(f);
            text.put(f, "amount".equals(f) ? new BigDecimal(v.toString()).setScale(0, RoundingMode.HALF_UP).toPlainString() : v);
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("outside-shared-secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String joined = text.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        Map<String, Object> copy = new HashMap<>(body);
        copy.put("sign", Hex.encodeHexString(mac.doFinal(joined.getBytes(StandardCharsets.UTF_8))));
        return copy;
    }

    private JSONObject outside(String code, String serial) {
        for (Object r : records(8093)) {
            JSONObject record = (JSONObject) r;
            if (code.equals(record.getString("code")) && serial.equals(record.getJSONObject("body").getString("serial"))) {
                return record.getJSONObject("body");
            }
        }
        return null;
    }

    private Map<String, Object> row(String serial) {
        return jdbc.queryForMap("SELECT * FROM finance_transfer_system WHERE serial = ?", serial);
    }

    private JSONObject balance(String queue, String serial, int tradeStatus) throws Exception {
        return back("/transfer/system/sync/test", map("callbackMq", queue, "serial", serial, "tradeStatus", tradeStatus, "errNote", "no margin"));
    }

    @Test
    public void transferToTheOutsideSystemRunsThroughItsQueues() throws Exception {
        String token = customer(1110, 11100, 11101);
        jdbc.update("INSERT INTO user_info (id, sales_id, stamp, add_time) VALUES (11110, 11111, NULL, NOW()), (11111, NULL, 'T11Y', NOW())");
        jdbc.update("UPDATE custom_info SET agent_id = 11110 WHERE id = 1110");
        stub(8093, "accounts", map("cId", 101110, "email", "c1110@localhost", "login", 91110, "platform", "MT5", "currency", "USD"));
        JSONObject dropdown = call("/transfer/system/dropdown", map("cId", 1), token).getJSONObject("data");
        assertEquals(1, dropdown.getIntValue("transferType"));
        assertEquals(91110L, dropdown.getJSONArray("accountList").getJSONObject(0).getLongValue("login"));
        assertEquals(0, call("/transfer/system/dropdown", map(), customer(1112)).getJSONObject("data").getIntValue("transferType"));

        Map<String, Object> apply = map("amount", 55.5, "withdrawLogin", 11100, "depositLogin", 91110, "depositCurrency", "USD", "depositPlatform", "MT5", "depositType", 1);
        ok(call("/transfer/system/apply", apply, token));
        String serial = jdbc.queryForObject("SELECT serial FROM finance_transfer_system WHERE custom_id = 1110", String.class);
        Map<String, Object> row = row(serial);
        assertTrue(serial.startsWith("PTS"));
        assertEquals(Arrays.asList(0, 0, 0, 11111L), Arrays.asList(row.get("status"), row.get("withdraw_status"), row.get("deposit_status"), row.get("sales_id")));
        assertEquals(Arrays.asList(91110L, "MT5", "USD", 101110L), Arrays.asList(row.get("deposit_login"), row.get("withdraw_platform"), row.get("withdraw_currency"), row.get("c_id")));
        mail("finance@localhost", serial);
        long id = ((Number) row.get("id")).longValue();
        assertEquals(serial, call("/transfer/system/list", PAGE, token).getJSONArray("data").getJSONObject(0).getString("serial"));
        assertEquals(1, sale("/transfer/system/manager/list", PAGE, "T11Y").getJSONObject("pager").getIntValue("total"));
        assertEquals(0, sale("/transfer/system/manager/list", PAGE, "T11X").getJSONObject("pager").getIntValue("total"));
        assertEquals(serial, back("/transfer/system/manager/export", map()).getJSONArray("data").getJSONObject(0).getString("serial"));
        assertEquals("c1110@localhost", back("/transfer/system/manager/single", map("id", id)).getJSONObject("data").getString("email"));

        // the balance service answers the debit; the listener then sends the deposit, signed, to the outside system
        assertEquals(401, call(post("/transfer/system/sync/test"), map("callbackMq", "TRANSFER_SYSTEM_WITHDRAW_CALLBACK", "serial", serial, "tradeStatus", 2)).getIntValue("code"));
        ok(balance("TRANSFER_SYSTEM_WITHDRAW_CALLBACK", serial, 2));
        await(() -> Integer.valueOf(2).equals(row(serial).get("withdraw_status")));
        JSONObject sent = await(() -> outside("transfer_deposit", serial));
        assertEquals(Arrays.asList(91110, 11100, "outside-shared-secret"), Arrays.asList(sent.get("depositLogin"), sent.get("withdrawLogin"), sent.get("secretKey")));
        row = row(serial);
        assertEquals(Arrays.asList(2, 0), Arrays.asList(row.get("status"), row.get("deposit_status")));

        // the outside system reports the credit back
        Map<String, Object> done = map("cId", 101110, "serial", serial, "amount", 55.5, "withdrawLogin", 11100, "depositLogin", 91110, "depositPlatform", "MT4");
        refused("signature is empty", call(post("/transfer/system/sync/deposit/callback"), done));
        refused("signature error", call(post("/transfer/system/sync/deposit/callback"), signed(map("amount", 56, "serial", serial), "amount", "serial")));
        ok(call(post("/transfer/system/sync/deposit/callback"), signed(done, "cId", "serial", "amount", "withdrawLogin", "depositLogin", "depositPlatform")));
        assertEquals(Arrays.asList(2, "MT4"), Arrays.asList(row(serial).get("deposit_status"), row(serial).get("deposit_platform")));
        assertTrue(mail("c1110@localhost", "V_DEPOSIT_LOGIN_V: 91110").startsWith("CUSTOM_FINANCE_TRANSFER_NOTICE_NAME_EN"));

        // a refused debit stops there
        ok(call("/transfer/system/apply", map("amount", 5, "withdrawLogin", 11101, "depositLogin", 91110, "depositCurrency", "USD"), token));
        String failed = jdbc.queryForObject("SELECT serial FROM finance_transfer_system WHERE withdraw_login = 11101", String.class);
        ok(balance("TRANSFER_SYSTEM_WITHDRAW_CALLBACK", failed, 3));
        await(() -> Integer.valueOf(3).equals(row(failed).get("withdraw_status")));
        assertEquals(3, row(failed).get("status"));

        // a deposit that the outside system refuses is sent again later, not at once
        ok(call("/transfer/system/apply", map("amount", 5, "withdrawLogin", 11100, "depositLogin", 91119, "depositCurrency", "USD"), token));
        String later = jdbc.queryForObject("SELECT serial FROM finance_transfer_system WHERE deposit_login = 91119", String.class);
        ok(balance("TRANSFER_SYSTEM_WITHDRAW_CALLBACK", later, 2));
        await(() -> Integer.valueOf(2).equals(row(later).get("withdraw_status")));
        TimeUnit.SECONDS.sleep(2);
        stub(8093, "accounts", map("cId", 101110, "email", "c1110@localhost", "login", 91119, "platform", "MT5", "currency", "USD"));
        TimeUnit.SECONDS.sleep(3);
        assertNull(outside("transfer_deposit", later));
    }

    @Test
    public void refusedApplicationsWriteNothing() throws Exception {
        String token = customer(1113, 11130, 11131);
        stub(8090, "closed", map("login", 11131, "function", "6"));
        refused("Source and target accounts must differ", call("/transfer/system/apply", map("amount", 5, "withdrawLogin", 11130, "depositLogin", 11130), token));
        refused("function_closed", call("/transfer/system/apply", map("amount", 5, "withdrawLogin", 11131, "depositLogin", 91113), token));
        refused("Minimum transfer amount is 1", call("/transfer/system/apply", map("amount", 0.5, "withdrawLogin", 11130, "depositLogin", 91113), token));
        jdbc.update("INSERT INTO sys_trade_date_config (trade_date, is_trade, add_time) VALUES (CURDATE(), 0, NOW())");
        jdbc.update("INSERT INTO trade_position (login, platform, ticket, symbol, cmd, volume, open_time) VALUES (11130, 'MT5', 1, 'EURUSD', 0, 1, NOW())");
        try {
            refused("Not a trading day", call("/transfer/system/apply", map("amount", 5, "withdrawLogin", 11130, "depositLogin", 91113), token));
        } finally {
            jdbc.update("DELETE FROM sys_trade_date_config WHERE trade_date = CURDATE()");
        }
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM finance_transfer_system WHERE custom_id = 1113", Integer.class));
    }

    @Test
    public void transferFromTheOutsideSystemIsCreditedAndReported() throws Exception {
        customer(1114, 11140);
        String[] fields = {"cId", "serial", "amount", "withdrawLogin", "withdrawPlatform", "depositLogin"};
        Map<String, Object> in = map("cId", 101114, "serial", "T11IN1", "amount", 40, "withdrawLogin", 91114, "withdrawPlatform", "MT4", "depositLogin", 11140);
        refused("signature is empty", call(post("/transfer/system/sync/deposit"), in));
        Map<String, Object> forged = signed(in, fields);
        forged.put("amount", 400);
        refused("signature error", call(post("/transfer/system/sync/deposit"), forged));
        Map<String, Object> unknown = new HashMap<>(in);
        unknown.put("depositLogin", 119999);
        refused("login error", call(post("/transfer/system/sync/deposit"), signed(unknown, fields)));
        ok(call(post("/transfer/system/sync/deposit"), signed(in, fields)));
        ok(call(post("/transfer/system/sync/deposit"), signed(in, fields)));
        assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM finance_transfer_system WHERE serial = 'T11IN1'", Integer.class));
        Map<String, Object> row = row("T11IN1");
        assertEquals(Arrays.asList("USD", "MT5", 1L, 91114L), Arrays.asList(row.get("deposit_currency"), row.get("deposit_platform"), row.get("deposit_type"), row.get("withdraw_login")));

        ok(balance("TRANSFER_SYSTEM_DEPOSIT_CALLBACK", "T11IN1", 2));
        await(() -> Integer.valueOf(2).equals(row("T11IN1").get("deposit_status")));
        assertEquals(11140, await(() -> outside("transfer_deposit_callback", "T11IN1")).get("depositLogin"));
        amount("40", cumulative(11140));

        Map<String, Object> lost = new HashMap<>(in);
        lost.put("serial", "T11IN2");
        ok(call(post("/transfer/system/sync/deposit"), signed(lost, fields)));
        ok(balance("TRANSFER_SYSTEM_DEPOSIT_CALLBACK", "T11IN2", 3));
        await(() -> Integer.valueOf(3).equals(row("T11IN2").get("deposit_status")));
        assertEquals("no margin", row("T11IN2").get("approve_desc"));
        amount("40", cumulative(11140));
    }

    @Test
    public void outsideSystemReadsTheAccountsOfACustomer() throws Exception {
        customer(1115, 11150);
        stub(8090, "accounts.11150", map("customId", 1115, "balance", 10));
        String[] fields = {"cId", "email"};
        JSONObject list = call(post("/transfer/system/sync/account"), signed(map("cId", 101115, "email", "c1115@localhost"), fields));
        JSONArray accounts = list.getJSONObject("data").getJSONArray("accountList");
        assertEquals(1, list.getJSONObject("data").getIntValue("transferType"));
        assertEquals(11150L, accounts.getJSONObject(0).getLongValue("login"));
        JSONObject stranger = call(post("/transfer/system/sync/account"), signed(map("cId", 101115, "email", "x@localhost"), fields));
        assertEquals(0, stranger.getJSONObject("data").getIntValue("transferType"));
        Map<String, Object> bad = signed(map("cId", 101115, "email", "c1115@localhost"), fields);
        bad.put("cId", 101116);
        JSONObject refused = call(post("/transfer/system/sync/account"), bad);
        assertEquals(Arrays.asList("signature is error", 0), Arrays.asList(refused.getString("msg"), refused.getJSONObject("data").getIntValue("transferType")));
        assertEquals("signature is empty", call(post("/transfer/system/sync/account"), map("cId", 101115)).getString("msg"));
    }
}
