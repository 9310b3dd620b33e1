/*
 * Drives the remit channel back office end to end. Each write route needs a code mailed to the
 * manager after a send-code call, and the test checks both the replies and the sys_remit_channel
 * rows. One long test builds five T9 channels, reads them through customer and manager routes,
 * then updates, batch-updates and deletes them, each step relying on what the last left. A second
 * test covers upload checks.
 */
package com.crm.pay.channel;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RemitChannelTest extends BackOfficeTest {
    private static final String M = "/remit/channel/manager/";
    private static final String BOSS = "boss920@localhost";

    /**
     * Requests a code for the route, then reads it from the BOSS mailbox, whatever session is
     * passed. mailedCode uses the last message to that address, so the newest code is returned.
     */
    private String code(String boss, String route) throws Exception {
        assertEquals(200, feignCall(M + route + "/send/code", null, boss).getIntValue("code"));
        return mailedCode(BOSS);
    }

    private long id(String code) {
        return jdbc.queryForObject("SELECT id FROM sys_remit_channel WHERE code = ?", Long.class, code);
    }

    @Test
    public void remitChannelJobsWithMailedCodes() throws Exception {
        // A type-1 XTS-to-USD rate of 6.5, which the customer list later reports as T9WIRE's rate.
        jdbc.update("INSERT INTO finance_rate (type, currency, transform_currency, rate, add_time) VALUES (1, 'XTS', 'USD', 6.5, NOW())");
        // Customer 920 (cId 100920) is the general case; customer 921 (cId 100921) is the one
        // named in T9ONE's cIds below.
        String customer = customer(920, 9200);
        String chosen = customer(921, 9210);
        String boss = boss(BOSS);
        Map<String, Object> wire = map("code", "T9WIRE", "name", "Wire9", "currency", "USD", "transformCurrency", "XTS", "valid", 1, "subIndex", 1, "emailCode", "none");
        assertEquals("Wrong or expired email code", feignCall(M + "add", wire, boss).getString("msg"));
        String addCode = code(boss, "add");
        wire.put("emailCode", addCode);
        assertEquals(200, feignCall(M + "add", wire, boss).getIntValue("code"));
        // The duplicate refusal shows codes are unique. The successful adds that follow show one
        // mailed code can serve several adds.
        assertEquals("Channel code already exists", feignCall(M + "add", wire, boss).getString("msg"));
        Map<String, Object> bank = map("code", "T9BANKW", "name", "Bank9", "currency", "USD", "valid", 1, "bankValid", 1, "subIndex", 2, "emailCode", addCode);
        assertEquals("Please add the channel's banks", feignCall(M + "add", bank, boss).getString("msg"));
        bank.put("banks", new Object[]{map("code", "T9W", "name", "T9W", "currency", "CNY", "valid", 1)});
        assertEquals(200, feignCall(M + "add", bank, boss).getIntValue("code"));
        // T9CN is limited to country CN, T9ONE to cId 100921, and T9OFF is invalid. Their replies
        // go unchecked; only their effect on the lists below matters.
        feignCall(M + "add", map("code", "T9CN", "valid", 1, "subIndex", 3, "countrys", new String[]{"CN"}, "emailCode", addCode), boss);
        feignCall(M + "add", map("code", "T9ONE", "valid", 1, "subIndex", 4, "cIds", new String[]{"100921"}, "emailCode", addCode), boss);
        feignCall(M + "add", map("code", "T9OFF", "valid", 0, "subIndex", 5, "emailCode", addCode), boss);

        JSONArray list = call("/remit/channel/list", map(), customer).getJSONArray("data");
        // Customer 920 has country GB from JobTest, so it sees neither the CN-only channel, nor
        // the one reserved for 100921, nor the invalid one.
        assertEquals("[T9WIRE, T9BANKW]", codes(list).toString());
        assertEquals(6.5, find(list, "T9WIRE").getDoubleValue("rate"), 0);
        assertEquals(10, find(list, "T9WIRE").getIntValue("minAmount"));
        assertEquals(50000, find(list, "T9WIRE").getIntValue("maxAmount"));
        assertEquals("[T9WIRE, T9BANKW, T9ONE]", codes(call("/remit/channel/list", map(), chosen).getJSONArray("data")).toString());
        assertEquals("Wire9", call("/remit/channel/code", map("code", "T9WIRE"), customer).getJSONObject("data").getString("name"));
        assertEquals(500, call("/remit/channel/code", map("code", "T9OFF"), customer).getIntValue("code"));

        // The manager code list includes every T9 channel, valid or not, in the order they were
        // added.
        assertEquals("[T9WIRE, T9BANKW, T9CN, T9ONE, T9OFF]", codes(feignCall(M + "get/code", null, boss).getJSONArray("data")).toString());
        JSONObject page = feignCall(M + "search/list", map("code", "T9BANKW", "bankValid", 1, "page", map("pageNo", 1, "pageSize", 5)), boss);
        assertEquals(1, page.getJSONObject("pager").getIntValue("total"));
        assertEquals("Bank9", page.getJSONArray("data").getJSONObject(0).getString("name"));
        assertEquals(0, feignCall(M + "search/list", map("code", "T9WIRE", "bankValid", 1), boss).getJSONObject("pager").getIntValue("total"));
        JSONObject single = feignCall(M + "search/single", map("id", id("T9BANKW")), boss).getJSONObject("data");
        assertEquals("[T9W]", codes(single.getJSONArray("banks")).toString());
        assertEquals("Bank9", single.getString("name"));
        assertEquals("Record not found", feignCall(M + "search/single", map("id", -1), boss).getString("msg"));
        assertEquals(1, find(feignCall(M + "list", null, boss).getJSONArray("data"), "T9BANKW").getJSONArray("banks").size());

        // The update starts from the add request, so code, currency and flags stay as added, and
        // only id, name, countrys and emailCode change.
        Map<String, Object> update = new HashMap<>(wire);
        update.put("id", id("T9WIRE"));
        update.put("name", "Wire9b");
        update.put("countrys", new String[]{"GB", "CN"});
        update.put("emailCode", code(boss, "update"));
        assertEquals(200, feignCall(M + "update", update, boss).getIntValue("code"));
        assertEquals("Wire9b", jdbc.queryForObject("SELECT name FROM sys_remit_channel WHERE code = 'T9WIRE'", String.class));
        // The countrys array is stored as one comma-joined string in request order.
        assertEquals("GB,CN", jdbc.queryForObject("SELECT countrys FROM sys_remit_channel WHERE code = 'T9WIRE'", String.class));
        update.put("code", "T9CN");
        assertEquals("Channel code already exists", feignCall(M + "update", update, boss).getString("msg"));
        update.put("code", "T9WIRE");
        update.put("emailCode", "none");
        assertEquals("Wrong or expired email code", feignCall(M + "update", update, boss).getString("msg"));

        update.put("name", "Wire9c");
        // The data array names T9WIRE twice, so the batch is refused as a duplicate.
        Map<String, Object> batch = map("emailCode", code(boss, "batch/update"), "data", new Object[]{update, map("code", "T9WIRE")});
        assertEquals("Channel code already exists", feignCall(M + "batch/update", batch, boss).getString("msg"));
        // Valid rows are counted before the batch, to show the batch leaves the number of valid
        // channels unchanged.
        int valid = jdbc.queryForObject("SELECT COUNT(*) FROM sys_remit_channel WHERE valid = 1", Integer.class);
        JSONArray before = feignCall(M + "list", null, boss).getJSONArray("data");
        // The batch is the full manager list with T9BANKW left out, T9WIRE replaced and T9NEW
        // added; the batch code mailed above is reused.
        batch.put("data", edited(before, "T9BANKW", update, map("code", "T9NEW", "valid", 1)));
        assertEquals(200, feignCall(M + "batch/update", batch, boss).getIntValue("code"));
        // A channel missing from the batch is deleted, and the new one gets the highest id, so it
        // sorts last.
        assertEquals("[T9WIRE, T9CN, T9ONE, T9OFF, T9NEW]", jdbc.queryForList("SELECT code FROM sys_remit_channel WHERE code LIKE 'T9%' ORDER BY id", String.class).toString());
        assertEquals(valid, (int) jdbc.queryForObject("SELECT COUNT(*) FROM sys_remit_channel WHERE valid = 1", Integer.class));
        assertEquals("Wire9c", jdbc.queryForObject("SELECT name FROM sys_remit_channel WHERE code = 'T9WIRE'", String.class));
        // Dropping a channel through the batch also removes its bank rows.
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM sys_channel_bank WHERE channel_code = 'T9BANKW'", Integer.class));

        String deleteCode = code(boss, "delete");
        assertEquals("Wrong or expired email code", feignCall(M + "delete", map("id", id("T9NEW"), "emailCode", "none"), boss).getString("msg"));
        assertEquals(200, feignCall(M + "delete", map("id", id("T9NEW"), "emailCode", deleteCode), boss).getIntValue("code"));
        // The code used for a successful delete still works afterwards; this call fails only
        // because id -1 does not exist.
        assertEquals("Record not found", feignCall(M + "delete", map("id", -1, "emailCode", deleteCode), boss).getString("msg"));
        assertEquals("[T9WIRE, T9CN, T9ONE, T9OFF]", jdbc.queryForList("SELECT code FROM sys_remit_channel WHERE code LIKE 'T9%'", String.class).toString());
    }

    @Test
    public void uploadChecksTheFile() throws Exception {
        String boss = boss(BOSS);
        // The stored file name is word characters followed by the original .pdf extension.
        String path = upload(M + "update/upload", "logo.pdf", boss).getString("data");
        assertTrue(path, path.matches("/file//remit/channel/\\w+\\.pdf"));
        // The file lives under upload/ at the returned path; deleting it proves it exists and
        // leaves nothing behind.
        assertTrue(new File("upload" + path).delete());
        assertEquals("Not permitted", upload(M + "remove/upload", "logo.png", boss).getString("msg"));
        assertEquals("Please choose a file", upload(M + "add/upload", null, boss).getString("msg"));
    }
}
