/*
 * Exercises the deposit records through the customer and back-office endpoints. It covers
 * first-deposit checks, the stored pay form, approval and rejection, row locking during approval,
 * gifts granted on a paid deposit, callback supplements, deletion, and the sales list, export and
 * single lookups. The deposit helper inserts each row straight into finance_deposit with fixed
 * amounts and chosen status fields and returns its id. The row helper re-reads the whole row so
 * tests can assert on columns the replies do not show. Customer tokens come from customer(id,
 * login), back-office calls from back, and Feign-Token calls from feign and feignCall, all
 * inherited from BackOfficeTest.
 */
package com.crm.pay.deposit;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.channel.BackOfficeTest;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

public class DepositRecordTest extends BackOfficeTest {
    /**
     * Common URL prefix of every deposit endpoint in this class.
     */
    private static final String D = "/finance/deposit/";

    /**
     * Each row is 100 USD converted to 700 CNY at rate 7 with a fee of 10. c_id and login are
     * derived from the custom id so they match the accounts that customer() creates. For example,
     * 903 gives c_id 100903 and login 9030. The form_url embeds the serial so the pay-page test
     * can compare the whole output. status, deposit_status and callback_status are what each test
     * varies, and agentId may be null.
     */
    private long deposit(String serial, long customId, int status, int depositStatus, int callback, Long agentId) {
        jdbc.update("INSERT INTO finance_deposit (serial, custom_id, c_id, agent_id, login, platform, amount, currency, transform_amount, transform_currency,"
                        + " deposit_amount, deposit_currency, rate, free, status, deposit_status, callback_status, form_url, add_time) VALUES"
                        + " (?, ?, ?, ?, ?, 'MT5', 100, 'USD', 700, 'CNY', 100, 'USD', 7, 10, ?, ?, ?, ?, NOW())",
                serial, customId, 100000 + customId, agentId, customId * 10, status, depositStatus, callback, "<form id='" + serial + "'></form>");
        // The id is read back by serial, so serials must be unique within a test run.
        return id(serial);
    }

    private long id(String serial) {
        return jdbc.queryForObject("SELECT id FROM finance_deposit WHERE serial = ?", Long.class, serial);
    }

    private Map<String, Object> row(long id) {
        return jdbc.queryForMap("SELECT * FROM finance_deposit WHERE id = ?", id);
    }

    @Test
    public void firstDepositChecksAndSessions() throws Exception {
        // Three customers: one with a paid deposit, one with no deposit, and one whose only
        // deposit has status 3.
        String paid = customer(900, 9000);
        String none = customer(901, 9010);
        String cancelled = customer(902, 9020);
        // status 0 with callback_status 1 counts as an existing successful deposit. The same
        // callback with status 3 on the next row does not.
        deposit("T9-900", 900, 0, 0, 1, null);
        deposit("T9-902", 902, 3, 0, 1, null);

        assertEquals(true, call(D + "check/exist/success", null, paid).get("data"));
        assertEquals(false, call(D + "check/exist/success", null, none).get("data"));
        assertEquals(false, call(D + "check/exist/success", null, cancelled).get("data"));
        // Posting without any Access-Token is refused with 401 and the sign-in message.
        JSONObject refused = call(post(D + "check/exist/success"), null);
        assertEquals(401, refused.getIntValue("code"));
        assertEquals("Please sign in again", refused.getString("msg"));

        // The activity variant accepts only a Feign-Token built from the customer's session. An
        // unknown Feign-Token and the customer's own Access-Token both get 401.
        assertEquals(true, feignCall(D + "activity/check/exist/success", null, feign(paid)).get("data"));
        assertEquals(401, feignCall(D + "activity/check/exist/success", null, "unknown-t9").getIntValue("code"));
        assertEquals(401, call(D + "activity/check/exist/success", null, paid).getIntValue("code"));
        // The single variant takes the custom id in the body. 900 has the paid deposit and 901 has
        // none.
        assertEquals(true, back(D + "activity/check/exist/success/single", map("id", 900)).get("data"));
        assertEquals(false, back(D + "activity/check/exist/success/single", map("id", 901)).get("data"));
    }

    @Test
    public void payPageWritesTheStoredForm() throws Exception {
        String token = customer(903, 9030);
        // Callback 0 is enough for the pay page. Only the serial and the token matter here.
        deposit("T9-903", 903, 0, 0, 0, null);
        // The token travels as a request parameter, not a header. The body is written out as
        // stored, with no wrapping.
        String page = mvc.perform(get(D + "get").param("serial", "T9-903").param("Access-Token", token))
                .andReturn().getResponse().getContentAsString();
        assertEquals("<form id='T9-903'></form>", page);

        // A bad token and an unknown serial still answer as page text, so the checks look for
        // "401" and the not-found message inside it.
        String refused = mvc.perform(get(D + "get").param("serial", "T9-903").param("Access-Token", "nobody"))
                .andReturn().getResponse().getContentAsString();
        assertTrue(refused, refused.contains("401"));
        String unknown = mvc.perform(get(D + "get").param("serial", "T9-none").param("Access-Token", token))
                .andReturn().getResponse().getContentAsString();
        assertTrue(unknown, unknown.contains("Record not found"));
    }

    @Test
    public void approveNeedsATicketAndRejectClearsIt() throws Exception {
        customer(904, 9040);
        // Three deposits of the same customer: two with callback 1, to approve and to reject, and
        // one unpaid with callback 0.
        long passed = deposit("T9-904a", 904, 0, 0, 1, null);
        long rejected = deposit("T9-904b", 904, 0, 0, 1, null);
        long unpaid = deposit("T9-904c", 904, 0, 0, 0, null);

        // Approving without a depositTicket is refused as invalid. Status 3 is refused even with a
        // ticket, so only approve and reject are accepted.
        assertEquals("Invalid parameters", back(D + "manager/approve", map("id", passed, "status", 1)).getString("msg"));
        assertEquals("Not permitted", back(D + "manager/approve", map("id", passed, "status", 3, "depositTicket", "X")).getString("msg"));
        assertEquals(200, back(D + "manager/approve", map("id", passed, "status", 1, "depositTicket", "TK9")).getIntValue("code"));
        // After approval the row holds status 1, deposit_status 2, the given ticket and
        // operation_type 2.
        Map<String, Object> row = row(passed);
        assertEquals(1, row.get("status"));
        assertEquals(2, row.get("deposit_status"));
        assertEquals("TK9", row.get("deposit_ticket"));
        assertEquals(2, row.get("operation_type"));
        // The login's cumulative_amount rises by the row's deposit amount of 100, and the customer
        // is mailed that amount with two decimals.
        assertEquals(0, jdbc.queryForObject("SELECT cumulative_amount FROM custom_login WHERE login = 9040", BigDecimal.class).compareTo(new BigDecimal(100)));
        assertTrue(mailTo("c904@localhost").contains("V_DEPOSIT_AMOUNT_V: 100.00"));
        // A second approval of the same row is refused, as is approving the row whose callback is
        // still 0.
        assertEquals("This record cannot be approved", back(D + "manager/approve", map("id", passed, "status", 1, "depositTicket", "TK9")).getString("msg"));
        assertEquals("This record cannot be approved", back(D + "manager/approve", map("id", unpaid, "status", 1, "depositTicket", "TK")).getString("msg"));

        // Rejecting with status 2 sets deposit_status back to 0 and stores no ticket, even though
        // one was sent.
        assertEquals(200, back(D + "manager/approve", map("id", rejected, "status", 2, "depositTicket", "TK-X")).getIntValue("code"));
        row = row(rejected);
        assertEquals(2, row.get("status"));
        assertEquals(0, row.get("deposit_status"));
        assertNull(row.get("deposit_ticket"));

        // The activity approval only sets activity_status. It works on the unpaid row, and an
        // unknown id gives the not-found message.
        assertEquals(200, back(D + "manager/activity/approve", map("id", unpaid, "activityStatus", 2)).getIntValue("code"));
        assertEquals(2, row(unpaid).get("activity_status"));
        assertEquals("Record not found", back(D + "manager/activity/approve", map("id", -1, "activityStatus", 2)).getString("msg"));
    }

    /** approve reads the row with a pessimistic lock in its transaction: it waits and sees the holder's change */
    @Test
    public void approveWaitsForTheRowLock() throws Exception {
        customer(905, 9050);
        long id = deposit("T9-905", 905, 0, 0, 1, null);
        // The manager's Feign token is made before the lock is taken so that only the approve call
        // can block.
        String feign = manager();
        try (Connection holder = jdbc.getDataSource().getConnection()) {
            // With autocommit off, the update keeps the row lock until commit. The callback_status
            // of 2 it writes is not visible to other transactions until then.
            holder.setAutoCommit(false);
            holder.createStatement().executeUpdate("UPDATE finance_deposit SET callback_status = 2 WHERE id = " + id);
            // The approval runs on another thread because this thread must commit the holder's
            // transaction to release it. Checked exceptions are wrapped since supplyAsync takes a
            // Supplier.
            CompletableFuture<JSONObject> approve = CompletableFuture.supplyAsync(() -> {
                try {
                    return feignCall(D + "manager/approve", map("id", id, "status", 1, "depositTicket", "TK5"), feign);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            // Two seconds gives the approval time to reach the locked row. Not being done
            // afterwards shows it is waiting on the lock.
            TimeUnit.SECONDS.sleep(2);
            assertFalse(approve.isDone());
            holder.commit();
            // Once committed, the approval reads callback_status 2 and refuses. The 30-second
            // bound stops a stuck approval from hanging the test.
            assertEquals("This record cannot be approved", approve.get(30, TimeUnit.SECONDS).getString("msg"));
        }
        // The refused approval leaves status at 0.
        assertEquals(0, row(id).get("status"));
    }

    /** the gifts and the promo code of a paid deposit are granted once, at the notice, and the code only to its claimant */
    @Test
    public void paidDepositGrantsOnceAndItsCodeOnlyToItsClaimant() throws Exception {
        customer(912, 9120);
        customer(913, 9130);
        // Both promo codes record customer 912, custom id 100912 and login 9120 as their user,
        // with status 1, amount 5 USD and give_type 2.
        jdbc.update("INSERT INTO market_promo_code (promo_code, status, amount, give_currency, give_type, use_custom_id, usecid, use_login, add_time)"
                + " VALUES ('P912', 1, 5, 'USD', 2, 912, 100912, 9120, NOW()), ('P913', 1, 5, 'USD', 2, 912, 100912, 9120, NOW())");
        long id = deposit("T9-912", 912, 0, 0, 0, null);
        // The deposit both asks for the percentage gift and carries P912. Two gift rows for login
        // 9120 after the supplement and the approval show each was granted once and not again at
        // approval.
        jdbc.update("UPDATE finance_deposit SET activity_percentage_give = 1, promo_code = 'P912' WHERE id = ?", id);
        assertEquals(200, back(D + "manager/supplement", map("serial", "T9-912", "callbackStatus", 1)).getIntValue("code"));
        assertEquals(200, back(D + "manager/approve", map("id", id, "status", 1, "depositTicket", "TK7")).getIntValue("code"));
        String gives = "SELECT COUNT(*) FROM finance_deposit_give WHERE login = ?";
        assertEquals(2, (int) jdbc.queryForObject(gives, Integer.class, 9120));

        long other = deposit("T9-913", 913, 0, 0, 0, null);
        // Customer 913 presents P913, which records 912 as its user. The callback leaves the code
        // at status 1 and gives 913 nothing.
        jdbc.update("UPDATE finance_deposit SET promo_code = 'P913' WHERE id = ?", other);
        assertEquals(200, back(D + "manager/supplement", map("serial", "T9-913", "callbackStatus", 1)).getIntValue("code"));
        assertEquals(1, (int) jdbc.queryForObject("SELECT status FROM market_promo_code WHERE promo_code = 'P913'", Integer.class));
        assertEquals(0, (int) jdbc.queryForObject(gives, Integer.class, 9130));
    }

    @Test
    public void supplementMarksTheCallback() throws Exception {
        customer(906, 9060);
        long id = deposit("T9-906", 906, 0, 0, 0, null);
        // Supplement finds the row by serial and sets the callback status, time and channel
        // serial. It also recomputes the amounts from the given amount of 200.
        JSONObject done = back(D + "manager/supplement", map("serial", "T9-906", "callbackStatus", 1, "channelSerial", "CH9-906", "amount", 200, "note", "late"));
        assertEquals(200, done.getIntValue("code"));
        Map<String, Object> row = row(id);
        assertEquals(1, row.get("callback_status"));
        assertNotNull(row.get("callback_time"));
        assertEquals("CH9-906", row.get("channel_serial"));
        // transform_amount is 1400, which is 200 times the row's rate of 7. deposit_amount becomes
        // 180.
        assertEquals(0, new BigDecimal(1400).compareTo((BigDecimal) row.get("transform_amount")));
        assertEquals(0, new BigDecimal(180).compareTo((BigDecimal) row.get("deposit_amount")));
        // The finance mailbox is told of the supplemented serial.
        assertTrue(mailTo("finance@localhost").contains("V_SERIAL_V: T9-906"));

        // This call names the row by "ticket" with status 2. callback_status stays 1 afterwards.
        back(D + "manager/supplement", map("ticket", "CH9-906", "callbackStatus", 2));
        assertEquals(1, row(id).get("callback_status"));
        // An unknown serial answers with the generic system error, not "Record not found".
        assertEquals("System error, please try again later", back(D + "manager/supplement", map("serial", "T9-none", "callbackStatus", 1)).getString("msg"));
    }

    @Test
    public void deleteRemovesTheRows() throws Exception {
        // No customer 907 is created. Deletion needs only the rows.
        long a = deposit("T9-907a", 907, 0, 0, 0, null);
        long b = deposit("T9-907b", 907, 0, 0, 0, null);
        // Both ids go in one call as an array, and the count check shows both rows are gone.
        assertEquals(200, back(D + "manager/delete", map("ids", new long[]{a, b})).getIntValue("code"));
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM finance_deposit WHERE custom_id = 907", Integer.class));
        // Deleting an id that no longer exists answers not found, and an empty body answers
        // invalid parameters.
        assertEquals("Record not found", back(D + "manager/delete", map("ids", new long[]{a})).getString("msg"));
        assertEquals("Invalid parameters", back(D + "manager/delete", map()).getString("msg"));
    }

    /** the sales list: the stamp and callback filters exclude rows, and the count agrees with the rows */
    @Test
    public void listExportAndSingle() throws Exception {
        customer(908, 9080);
        // User 9900 is the sales user with stamp T9S. User 9901 is an agent whose sales_id points
        // at 9900, so deposits with agent 9901 fall under that sales user's stamp.
        jdbc.update("INSERT INTO user_info (id, ib_no, stamp, add_time) VALUES (9900, 'S9', 'T9S', NOW())");
        jdbc.update("INSERT INTO user_info (id, ib_no, sales_id, stamp, add_time) VALUES (9901, 'A9', 9900, 'T9SA', NOW())");
        // a, b and c are under agent 9901, but only a and b have callback 1. d is under agent
        // 9902, which has no user_info row, so it falls outside the stamp.
        long older = deposit("T9-908a", 908, 0, 0, 1, 9901L);
        long newer = deposit("T9-908b", 908, 0, 0, 1, 9901L);
        deposit("T9-908c", 908, 0, 0, 0, 9901L);
        deposit("T9-908d", 908, 0, 0, 1, 9902L);
        Map<String, Object> ib = map("id", 9900, "email", "s9@localhost", "stamp", "T9S");
        // The sales session is built from the user map and turned into a Feign token for
        // feignCall.
        String sales = feign(session("PREFIX_SALE", null, ib));

        // With no callbackStatus given, only a and b count. The total is 2, and page 2 of size 1
        // is the older row a, so the list is newest first.
        JSONObject page = feignCall(D + "manager/searcher/list", map("page", map("pageNo", 2, "pageSize", 1)), sales);
        assertEquals(2, page.getJSONObject("pager").getIntValue("total"));
        assertEquals(2, page.getJSONObject("pager").getIntValue("pages"));
        JSONArray rows = page.getJSONArray("data");
        assertEquals(1, rows.size());
        assertEquals("T9-908a", rows.getJSONObject(0).getString("serial"));

        // Asking for callbackStatus 0 selects only c, which the default list leaves out.
        page = feignCall(D + "manager/searcher/list", map("callbackStatus", 0), sales);
        assertEquals(1, page.getJSONObject("pager").getIntValue("total"));
        assertEquals("T9-908c", page.getJSONArray("data").getJSONObject(0).getString("serial"));

        // Export ignores the page size of 1. It returns both rows, newer first.
        rows = feignCall(D + "manager/export", map("page", map("pageNo", 1, "pageSize", 1)), sales).getJSONArray("data");
        assertEquals(2, rows.size());
        assertEquals(newer, rows.getJSONObject(0).getLongValue("id"));
        assertEquals(older, rows.getJSONObject(1).getLongValue("id"));
        // Nine more paid rows make 11 in all. With no page given, the list shows 10 rows on 2
        // pages, so the default page size is 10.
        for (int i = 0; i < 9; i++) {
            deposit("T9-908e" + i, 908, 0, 0, 1, 9901L);
        }
        page = feignCall(D + "manager/searcher/list", map(), sales);
        assertEquals(11, page.getJSONObject("pager").getIntValue("total"));
        assertEquals(2, page.getJSONObject("pager").getIntValue("pages"));
        assertEquals(10, page.getJSONArray("data").size());
        // A sales session whose stamp matches no agent sees a total of 0. Export for it answers
        // with the generic system error rather than an empty list.
        String nobody = feign(session("PREFIX_SALE", null, map("id", 9903, "stamp", "T9X")));
        assertEquals(0, feignCall(D + "manager/searcher/list", map(), nobody).getJSONObject("pager").getIntValue("total"));
        assertEquals("System error, please try again later", feignCall(D + "manager/export", map(), nobody).getString("msg"));

        // The single lookup is made with the back-office token and adds the customer's email to
        // the row.
        JSONObject single = back(D + "manager/searcher/single", map("id", older)).getJSONObject("data");
        assertEquals("T9-908a", single.getString("serial"));
        assertEquals("c908@localhost", single.getString("email"));
        assertEquals("Record not found", back(D + "manager/searcher/single", map("id", -1)).getString("msg"));
    }
}
