/*
 * Exercises the remittance channel back office and the customer routes that read it, checking that
 * each channel property is stored AES-encrypted under the sys_config FINANCE_PROPERTY_KEY. The
 * main test adds a pay channel and a bank channel with mailed codes and checks what customers see.
 * It then follows a deposit through the pay route to the gateway URL, and goes on to update, tick
 * customers, batch-update and delete. Each step relies on rows left by earlier ones, so their
 * order matters.
 */
package com.crm.pay.channel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.util.AESUtil;
import com.crm.rely.backend.util.MD5Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

public class RemittanceChannelTest extends BackOfficeTest {
    private static final String M = "/remittance/channel/manager/";
    private static final String BOSS = "boss910@localhost";
    /**
     * The fixed code the /bipi/pay route reads its property from; any seeded row with it is
     * deleted before the test adds its own.
     */
    private static final String BIPI = "BIPI_PAY_TYPE_KEY";

    private String key() {
        return jdbc.queryForObject("SELECT value FROM sys_config WHERE code = 'FINANCE_PROPERTY_KEY'", String.class);
    }

    /**
     * The stored column, still encrypted; callers decrypt it with key() to compare with the plain
     * text that was sent.
     */
    private String property(String code) {
        return jdbc.queryForObject("SELECT property FROM sys_remittance_channel WHERE code = ?", String.class, code);
    }

    private long channelId(String code) {
        return jdbc.queryForObject("SELECT id FROM sys_remittance_channel WHERE code = ?", Long.class, code);
    }

    private String code(String boss, String route) throws Exception {
        assertEquals(200, feignCall(M + route + "/send/code", null, boss).getIntValue("code"));
        return mailedCode(BOSS);
    }

    /** add, look-ups, customer list, pay with the stored property, update, batch update, delete */
    @Test
    public void channelJobsWithMailedCodes() throws Exception {
        // Removes seeded rows for the two fixed codes, so the adds below do not hit the
        // duplicate-code check.
        jdbc.update("DELETE FROM sys_remittance_channel WHERE code IN ('BIPI_PAY_TYPE_KEY', 'UNION_PAY_TELEGRAPHIC_TWO')");
        // Adds a CNY/USD rate of 7 only when no type-0 rate between those currencies exists, so a
        // seeded rate is kept.
        jdbc.update("INSERT INTO finance_rate (type, currency, transform_currency, rate, add_time) SELECT 0, 'CNY', 'USD', 7, NOW() FROM DUAL"
                + " WHERE NOT EXISTS (SELECT 1 FROM finance_rate WHERE type = 0 AND currency IN ('CNY', 'USD') AND transform_currency IN ('CNY', 'USD'))");
        // This type-0 XTS-to-USD rate of 0.9 is what the by-code route reports for the Bipi
        // channel, whose transform currency is XTS.
        jdbc.update("INSERT INTO finance_rate (type, currency, transform_currency, rate, add_time) VALUES (0, 'XTS', 'USD', 0.9, NOW())");
        // Customer 910 gets cId 100910 and login 9100; customer 911 (cId 100911) is excluded from
        // T9BANK below.
        String customer = customer(910, 9100);
        String other = customer(911, 9110);
        String boss = boss(BOSS);
        // The plain property as JSON text: merchant, key, the pay URL served by the port 8091
        // script, and the notify and return URLs.
        String plain = JSON.toJSONString(map("merchant", "m9", "key", "k9", "baseUrl", "http://127.0.0.1:8091/bipi/pay", "notifyUrl", "http://n9", "returnUrl", "http://r9"));
        Map<String, Object> bipi = map("code", BIPI, "name", "Bipi9", "enName", "Bipi9", "currency", "USD", "transformCurrency", "XTS",
                "rate", 2, "subIndex", 1, "property", plain, "valid", 1, "emailCode", "none");

        assertEquals("Wrong or expired email code", feignCall(M + "add", bipi, boss).getString("msg"));
        bipi.put("emailCode", code(boss, "add"));
        assertEquals(200, feignCall(M + "add", bipi, boss).getIntValue("code"));
        // The stored column decrypts back to exactly the text sent, so the property is encrypted
        // as-is.
        assertEquals(plain, AESUtil.decrypt(property(BIPI), key()));
        assertEquals("Channel code already exists", feignCall(M + "add", bipi, boss).getString("msg"));
        Map<String, Object> bank = map("code", "T9BANK", "name", "Bank9", "currency", "USD", "property", "{}", "valid", 1, "bankValid", 1, "subIndex", 2,
                "emailCode", bipi.get("emailCode"), "excludeCIds", new String[]{"100911"});
        assertEquals("Please add the channel's banks", feignCall(M + "add", bank, boss).getString("msg"));
        // The second bank carries no valid flag, so only T9B should reach customers.
        bank.put("banks", new Object[]{map("code", "T9B", "name", "T9B", "currency", "CNY", "valid", 1), map("code", "T9Boff", "name", "T9Boff", "currency", "CNY")});
        assertEquals(200, feignCall(M + "add", bank, boss).getIntValue("code"));

        // Customers see only the channel's valid banks; codes keeps T9 codes, so T9Boff would
        // appear if it were returned.
        assertEquals("[T9B]", codes(call("/channel/bank/list", map("channelCode", "T9BANK"), customer).getJSONArray("data")).toString());
        assertEquals("CNY", call("/channel/bank/code", map("code", "T9B", "channelCode", "T9BANK"), customer).getJSONObject("data").getString("currency"));
        assertEquals(500, call("/channel/bank/code", map("code", "T9Boff", "channelCode", "T9BANK"), customer).getIntValue("code"));
        assertEquals("Invalid parameters", call("/channel/bank/code", map("code", "T9B"), customer).getString("msg"));

        JSONArray list = call("/remittance/channel/list", map(), customer).getJSONArray("data");
        assertEquals("[BIPI_PAY_TYPE_KEY, T9BANK]", codes(list).toString());
        JSONObject listed = find(list, BIPI);
        // The customer list withholds this channel's property, yet shows the property of the wire
        // channel later on.
        assertNull(listed.get("property"));
        assertEquals(10, listed.getIntValue("minAmount"));
        assertEquals(50000, listed.getIntValue("maxAmount"));
        // The list reports the channel's own rate of 2, while the by-code route below reports the
        // finance_rate value 0.9.
        assertEquals(2, listed.getIntValue("rate"));
        // Customer 911 is in T9BANK's excludeCIds, so it sees only the Bipi channel.
        assertEquals("[BIPI_PAY_TYPE_KEY]", codes(call("/remittance/channel/list", map(), other).getJSONArray("data")).toString());
        JSONObject byCode = call("/remittance/channel/code", map("code", BIPI), customer);
        assertEquals("Bipi9", byCode.getJSONObject("data").getString("name"));
        assertEquals("0.9", byCode.getJSONObject("data").getBigDecimal("rate").stripTrailingZeros().toPlainString());
        assertEquals(500, call("/remittance/channel/code", map("code", "NONE9"), customer).getIntValue("code"));

        // the pay service reads the property back: with FINANCE_PROPERTY_KEY, then with the channel's own key
        String url = call("/bipi/pay/9100/100", map(), customer).getJSONObject("data").getString("result");
        // The pay call stored a finance_deposit row for login 9100; its serial plus "_9100"
        // becomes the txcode.
        String serial = jdbc.queryForObject("SELECT serial FROM finance_deposit WHERE login = 9100", String.class);
        String txcode = serial + "_9100";
        // An amount of 100 at the channel rate of 2 gives 200.00 in XTS. signed is the MD5 of
        // merchant, txcode, cId, currency, amount and key, joined in that order.
        assertEquals("http://127.0.0.1:8091/bipi/pay?merchant=m9&txcode=" + txcode + "&customer=100910&currency=XTS&amount=200.00&notify_url=http%3A%2F%2Fn9&return_url=http%3A%2F%2Fr9&signed="
                + MD5Util.getMD5("m9" + txcode + "100910XTS200.00k9"), url);
        assertEquals(url, mvc.perform(get("/finance/deposit/get").param("serial", serial).param("Access-Token", customer)).andReturn().getResponse().getContentAsString());
        // With pk set, the property is encrypted under the channel's own key; the changed merchant
        // in the URL shows the pay route decrypted with it.
        jdbc.update("UPDATE sys_remittance_channel SET pk = 'channelKey9', property = ? WHERE code = ?", AESUtil.encrypt(plain.replace("m9", "m9pk"), "channelKey9"), BIPI);
        assertTrue(call("/bipi/pay/9100/100", map(), customer).getJSONObject("data").getString("result").contains("merchant=m9pk&"));
        // Restores a null pk and the original property, so later steps decrypt with key() again.
        jdbc.update("UPDATE sys_remittance_channel SET pk = NULL, property = ? WHERE code = ?", AESUtil.encrypt(plain, key()), BIPI);

        JSONObject page = feignCall(M + "search/list", map("code", BIPI, "page", map("pageNo", 1, "pageSize", 5)), boss);
        assertEquals(1, page.getJSONObject("pager").getIntValue("total"));
        assertEquals(BIPI, page.getJSONArray("data").getJSONObject(0).getString("code"));
        JSONObject single = feignCall(M + "search/single", map("id", channelId("T9BANK")), boss).getJSONObject("data");
        assertEquals("[T9B, T9Boff]", codes(single.getJSONArray("banks")).toString());
        assertEquals("Bank9", single.getString("name"));
        assertEquals(1, single.getIntValue("valid"));
        assertEquals("[100911]", single.getJSONArray("excludeCIds").toString().replace("\"", ""));
        assertEquals("Record not found", feignCall(M + "search/single", map("id", -1), boss).getString("msg"));
        assertEquals("[BIPI_PAY_TYPE_KEY, T9BANK]", codes(feignCall(M + "get/code", null, boss).getJSONArray("data")).toString());
        assertEquals(2, find(feignCall(M + "list", null, boss).getJSONArray("data"), "T9BANK").getJSONArray("banks").size());

        // Each tick appends the cId to T9BANK's c_ids in call order.
        feignCall(M + "update/custom/remittance/tick", map("cId", 100911, "remittanceChannelCodes", new String[]{"T9BANK"}), boss);
        feignCall(M + "update/custom/remittance/tick", map("cId", 100912, "remittanceChannelCodes", new String[]{"T9BANK"}), boss);
        assertEquals("100911,100912", jdbc.queryForObject("SELECT c_ids FROM sys_remittance_channel WHERE code = 'T9BANK'", String.class));
        JSONArray tick = feignCall(M + "get/custom/remittance/tick", map("cId", 100912), boss).getJSONArray("data");
        assertEquals(1, find(tick, "T9BANK").getIntValue("selected"));
        assertEquals(0, find(tick, BIPI).getIntValue("selected"));
        // An empty code list for 100911 removes it from T9BANK's c_ids, leaving 100912.
        feignCall(M + "update/custom/remittance/tick", map("cId", 100911, "remittanceChannelCodes", new String[0]), boss);
        assertEquals("100912", jdbc.queryForObject("SELECT c_ids FROM sys_remittance_channel WHERE code = 'T9BANK'", String.class));

        // Copied from the add request, so code, currency and rates stay as added.
        Map<String, Object> update = new HashMap<>(bipi);
        update.put("id", channelId(BIPI));
        update.put("name", "Bipi9b");
        // Sent as plain text and checked below to be stored re-encrypted under key().
        update.put("property", plain.replace("m9", "m9b"));
        update.put("emailCode", "none");
        assertEquals("Wrong or expired email code", feignCall(M + "update", update, boss).getString("msg"));
        update.put("emailCode", code(boss, "update"));
        assertEquals(200, feignCall(M + "update", update, boss).getIntValue("code"));
        assertEquals("Bipi9b", jdbc.queryForObject("SELECT name FROM sys_remittance_channel WHERE code = ?", String.class, BIPI));
        assertEquals(plain.replace("m9", "m9b"), AESUtil.decrypt(property(BIPI), key()));
        update.put("code", "T9BANK");
        assertEquals("Channel code already exists", feignCall(M + "update", update, boss).getString("msg"));

        // batch: the whole list comes back with T9BANK left out, Bipi renamed and a wire channel added
        String wire = "{\"bankName\":\"Wire9\",\"account\":\"A9\"}";
        // Resets code and name and requests a fresh batch code; this same map becomes the replaced
        // entry of the full batch.
        update.put("code", BIPI);
        update.put("name", "Bipi9c");
        update.put("emailCode", code(boss, "batch/update"));
        Map<String, Object> batch = map("emailCode", update.get("emailCode"), "data", new Object[]{update});
        // A batch holding only this one channel fails with a generic system error.
        assertEquals("System error, please try again later", feignCall(M + "batch/update", batch, boss).getString("msg"));
        // Valid rows are counted first, because dropping one valid channel and adding one should
        // leave the count unchanged.
        int valid = jdbc.queryForObject("SELECT COUNT(*) FROM sys_remittance_channel WHERE valid = 1", Integer.class);
        JSONArray before = feignCall(M + "list", null, boss).getJSONArray("data");
        // The added entry uses the fixed code UNION_PAY_TELEGRAPHIC_TWO with a plain JSON
        // property.
        batch.put("data", edited(before, "T9BANK", update, map("code", "UNION_PAY_TELEGRAPHIC_TWO", "name", "Wire", "currency", "USD", "transformCurrency", "USD", "property", wire, "valid", 1)));
        assertEquals(200, feignCall(M + "batch/update", batch, boss).getIntValue("code"));
        assertEquals(valid, (int) jdbc.queryForObject("SELECT COUNT(*) FROM sys_remittance_channel WHERE valid = 1", Integer.class));
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM sys_channel_bank WHERE channel_code = 'T9BANK'", Integer.class));
        assertEquals("Bipi9c", jdbc.queryForObject("SELECT name FROM sys_remittance_channel WHERE code = ?", String.class, BIPI));
        // The property stays as set by the single update, because the batch resent that same map.
        assertEquals(plain.replace("m9", "m9b"), AESUtil.decrypt(property(BIPI), key()));
        assertEquals(wire, AESUtil.decrypt(property("UNION_PAY_TELEGRAPHIC_TWO"), key()));
        // This channel's property reaches customers decrypted, with a six-character bankMsg that
        // was not in the text sent.
        JSONObject shown = JSON.parseObject(find(call("/remittance/channel/list", map(), customer).getJSONArray("data"), "UNION_PAY_TELEGRAPHIC_TWO").getString("property"));
        assertEquals("Wire9", shown.getString("bankName"));
        assertTrue(shown.getString("bankMsg").matches("\\w{6}"));

        String deleteCode = code(boss, "delete");
        assertEquals("This channel cannot be deleted", feignCall(M + "delete", map("id", channelId("UNION_PAY_TELEGRAPHIC_TWO"), "emailCode", deleteCode), boss).getString("msg"));
        assertEquals("Wrong or expired email code", feignCall(M + "delete", map("id", channelId(BIPI), "emailCode", "none"), boss).getString("msg"));
        assertEquals(200, feignCall(M + "delete", map("id", channelId(BIPI), "emailCode", deleteCode), boss).getIntValue("code"));
        // The delete code stays usable after a successful delete; this call fails only on the
        // missing id.
        assertEquals("Record not found", feignCall(M + "delete", map("id", -1, "emailCode", deleteCode), boss).getString("msg"));
        assertEquals("[UNION_PAY_TELEGRAPHIC_TWO]", codes(feignCall(M + "get/code", null, boss).getJSONArray("data")).toString());
        // The route refuses to delete this channel, so it is removed directly, keeping it out of
        // other tests in the same run.
        jdbc.update("DELETE FROM sys_remittance_channel WHERE code = 'UNION_PAY_TELEGRAPHIC_TWO'");
    }

    @Test
    public void uploadChecksTheFile() throws Exception {
        String boss = boss(BOSS);
        // The returned path ends in a word-character name with the original .png extension.
        String path = upload(M + "add/upload", "logo.png", boss).getString("data");
        assertTrue(path, path.matches("/file//remittance/channel/\\w+\\.png"));
        // Deleting the saved file shows it exists under upload/ and leaves nothing behind.
        assertTrue(new File("upload" + path).delete());
        assertEquals("System error, please try again later", upload(M + "remove/upload", "logo.png", boss).getString("msg"));
        assertEquals("Allowed file types: jpg|jpeg|png|gif|pdf", upload(M + "update/upload", "run.exe", boss).getString("msg"));
    }
}
