/*
 * Tests the deposit-gift and trade-interest endpoints and the nightly interest job. Setup rows go
 * straight through jdbc. Back-office calls use back. Sales views use sale, which puts a session
 * with a chosen stamp into redis under a fresh key and sends that key as the Feign-Token. The gift
 * test checks currency conversion, gift sources, batch all-or-nothing and stamp scoping. The
 * interest test checks which open positions earn interest, manual adds and the listings, then
 * reads Spring's scheduler registry to find the cron task bound to the interest controller.
 */
package com.crm.pay.finance;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.JobTest;
import com.crm.pay.controller.FinanceTradeInterestController;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.ScheduledAnnotationBeanPostProcessor;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.scheduling.support.ScheduledMethodRunnable;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

public class FinanceGiveInterestTest extends JobTest {
    private static final String GIVE = "/finance/deposit/give/";
    private static final String INTEREST = "/finance/trade/interest/";

    @Autowired
    private ScheduledAnnotationBeanPostProcessor scheduler;

    /** a back-office call made by a sale whose Feign-Token names a session with the stamp */
    private JSONObject sale(String url, Object body, String stamp) throws Exception {
        // The nanoTime suffix gives each call its own redis key, and the one-hour expiry keeps the
        // session alive for the call. Callers pass a stamp that is or is not linked to the test's
        // agents.
        String feign = "t12sale" + System.nanoTime();
        redis.opsForValue().set(feign, session("PREFIX_SALE", null, map("stamp", stamp)), 1, TimeUnit.HOURS);
        return call(post(url).header("Feign-Token", feign), body);
    }

    private static List<Object> serials(JSONObject result) {
        // Collects the serial field of each row in the reply's data array, in order, for
        // containsAll checks.
        return result.getJSONArray("data").stream().map(o -> ((JSONObject) o).get("serial")).collect(Collectors.toList());
    }

    @Test
    public void depositGiveAddsListsAndExports() throws Exception {
        customer(1200, 12000);
        // User 12000 is the agent and 12001 its sales user with stamp T12S. The login is then tied
        // to agent 12000, so sale calls with T12S see its gifts.
        jdbc.update("INSERT INTO user_info (id, sales_id, stamp, add_time) VALUES (12000, 12001, NULL, NOW()), (12001, NULL, 'T12S', NOW())");
        jdbc.update("UPDATE custom_login SET agent_id = 12000 WHERE login = 12000");
        // The CHF rate of 1.1 against USD is type 0. The redis key for this pair is removed so
        // that no value left in redis from an earlier run can replace this row.
        jdbc.update("INSERT INTO finance_rate (type, currency, transform_currency, rate, add_time) VALUES (0, 'USD', 'CHF', 1.1, NOW())");
        redis.delete("CHFUSD0");

        // 100 CHF converted at 1.1 is stored as a deposit of 110 USD. The manager source is 1,
        // deposit_status starts at 0, and c_id, agent_id and the name come from the login's
        // account. The serial starts with PDG.
        assertEquals(200, (int) back(GIVE + "manager/add", map("login", 12000, "amount", 100, "currency", "CHF", "type", 1, "giveContent", "welcome")).getInteger("code"));
        // An activity gift with no currency is kept as USD with source 2. In the batch, the entry
        // that names PROMO_CODE gets source 3, and a given name is kept.
        assertEquals(200, (int) back(GIVE + "activity/add", map("login", 12000, "amount", 50, "giveSource", "ACTIVITY")).getInteger("code"));
        assertEquals(200, (int) back(GIVE + "activity/adds", Arrays.asList(map("login", 12000, "amount", 5, "currency", "USD", "name", "Promo One"),
                map("login", 12000, "amount", 6, "currency", "USD", "giveSource", "PROMO_CODE"))).getInteger("code"));
        List<Map<String, Object>> rows = jdbc.queryForList("SELECT * FROM finance_deposit_give WHERE login = 12000 ORDER BY id");
        assertEquals(4, rows.size());
        Map<String, Object> manager = rows.get(0);
        assertEquals(0, new java.math.BigDecimal("110").compareTo((java.math.BigDecimal) manager.get("deposit_amount")));
        assertEquals("USD", manager.get("deposit_currency"));
        assertEquals(1, manager.get("give_source"));
        assertEquals(0, manager.get("deposit_status"));
        assertEquals("Ann Lee", manager.get("name"));
        assertEquals(101200L, manager.get("c_id"));
        assertEquals(12000L, manager.get("agent_id"));
        assertTrue(((String) manager.get("serial")).startsWith("PDG"));
        assertEquals("USD", rows.get(1).get("currency"));
        assertEquals(0, new java.math.BigDecimal("50").compareTo((java.math.BigDecimal) rows.get(1).get("deposit_amount")));
        assertEquals(2, rows.get(1).get("give_source"));
        assertEquals("Promo One", rows.get(2).get("name"));
        assertEquals(3, rows.get(3).get("give_source"));

        // refused: no back-office token, a missing amount, an unknown login, and one bad entry of a batch keeps none
        assertEquals(401, (int) call(post(GIVE + "manager/add"), map("login", 12000, "amount", 1)).getInteger("code"));
        // Refusals: a missing amount is invalid and an unknown login is not found.
        assertEquals("Invalid parameters", back(GIVE + "manager/add", map("login", 12000)).getString("msg"));
        assertEquals("Trading account not found", back(GIVE + "activity/add", map("login", 12999, "amount", 1)).getString("msg"));
        // The second entry's login does not exist, so the batch fails. The count stays at 4, so
        // the valid first entry was not kept either.
        back(GIVE + "activity/adds", Arrays.asList(map("login", 12000, "amount", 7, "currency", "USD"), map("login", 12999, "amount", 8, "currency", "USD")));
        assertEquals(4, (int) jdbc.queryForObject("SELECT COUNT(*) FROM finance_deposit_give WHERE login = 12000", Integer.class));
        // SEK has no rate row, so the conversion is refused.
        assertEquals("Exchange rate not available", back(GIVE + "manager/add", map("login", 12000, "amount", 1, "currency", "SEK")).getString("msg"));

        // The plain back-office list sees every stamp. The total is at least 4 because other rows
        // may share the table.
        JSONObject list = back(GIVE + "manager/searcher/list", map("page", map("pageNo", 1, "pageSize", 100)));
        assertTrue(serials(list).containsAll(rows.stream().map(r -> r.get("serial")).collect(Collectors.toList())));
        assertTrue(list.getJSONObject("pager").getLong("total") >= 4);
        // The T12S sale sees exactly this login's 4 gifts, each joined to the customer's email. An
        // unrelated stamp sees 0.
        JSONObject mine = sale(GIVE + "manager/searcher/list", map("page", map("pageNo", 1, "pageSize", 10)), "T12S");
        assertEquals(4L, (long) mine.getJSONObject("pager").getLong("total"));
        assertEquals("c1200@localhost", mine.getJSONArray("data").getJSONObject(3).getString("email"));
        assertEquals(0L, (long) sale(GIVE + "manager/searcher/list", map(), "T12X").getJSONObject("pager").getLong("total"));
        // Both export dates are the current epoch milliseconds, so today's four rows fall in
        // range. An unknown stamp gets an empty export here rather than an error.
        JSONArray export = sale(GIVE + "manager/export", map("startDate", System.currentTimeMillis(), "endDate", System.currentTimeMillis()), "T12S").getJSONArray("data");
        assertEquals(4, export.size());
        assertEquals(0, sale(GIVE + "manager/export", map(), "T12X").getJSONArray("data").size());

        // The single lookup by id returns the serial and the manager's giveContent text.
        JSONObject single = back(GIVE + "manager/searcher/single", map("id", manager.get("id"))).getJSONObject("data");
        assertEquals(manager.get("serial"), single.getString("serial"));
        assertEquals("welcome", single.getString("giveContent"));
        assertEquals("Record not found", back(GIVE + "manager/searcher/single", map("id", 0)).getString("msg"));
    }

    @Test
    public void tradeInterestAddsFromPositionsAndByManager() throws Exception {
        // One customer with three logins. 12010 and 12011 are in group type 1 and 12012 in type 2.
        customer(1201, 12010, 12011, 12012);
        jdbc.update("UPDATE custom_login SET group_type = 1 WHERE login IN (12010, 12011)");
        jdbc.update("UPDATE custom_login SET group_type = 2 WHERE login = 12012");
        // EURUSD.t12 pays 2 and GBPUSD.t12 pays 0.
        jdbc.update("INSERT INTO trade_symbol_interest (symbol, amount) VALUES ('EURUSD.t12', 2), ('GBPUSD.t12', 0)");
        // Only ticket 1 earns interest in the run below. Ticket 2 is closed, ticket 3 was opened a
        // day ago, ticket 4's symbol pays 0, and ticket 5's login is group type 2.
        jdbc.update("INSERT INTO trade_position (login, platform, ticket, symbol, cmd, volume, open_time, close_time) VALUES "
                + "(12010, 'MT5', 1, 'EURUSD.t12', 0, 250, NOW() - INTERVAL 4 DAY, NULL),"
                + "(12010, 'MT5', 2, 'EURUSD.t12', 0, 100, NOW() - INTERVAL 4 DAY, NOW()),"
                + "(12010, 'MT5', 3, 'EURUSD.t12', 0, 100, NOW() - INTERVAL 1 DAY, NULL),"
                + "(12011, 'MT5', 4, 'GBPUSD.t12', 0, 100, NOW() - INTERVAL 4 DAY, NULL),"
                + "(12012, 'MT5', 5, 'EURUSD.t12', 0, 100, NOW() - INTERVAL 4 DAY, NULL)");

        // A GET with no token on this endpoint performs the automatic run and yields the single
        // row checked below.
        assertEquals(200, (int) call(get(INTEREST + "gXUlLnrtZO5zzhZse7Auw"), null).getInteger("code"));
        List<Map<String, Object>> rows = jdbc.queryForList("SELECT * FROM finance_trade_interest WHERE login IN (12010, 12011, 12012)");
        assertEquals(1, rows.size());
        Map<String, Object> auto = rows.get(0);
        // The row holds 5 for volume 250 on a symbol paying 2. Its text names the login, volume
        // and symbol, its source is 2, its trade_status is 0, and its serial starts with PTI.
        assertEquals(0, new java.math.BigDecimal("5").compareTo((java.math.BigDecimal) auto.get("trade_amount")));
        assertEquals("login:12010,trade interest,volume:250,symbol:EURUSD.t12", auto.get("interest_content"));
        assertEquals(2, auto.get("interest_source"));
        assertEquals(0, auto.get("trade_status"));
        assertEquals("Ann Lee", auto.get("name"));
        assertTrue(((String) auto.get("serial")).startsWith("PTI"));

        // A manual add needs the login and amount. The currency defaults to USD, the given name is
        // kept, and the source is 1.
        assertEquals(200, (int) back(INTEREST + "manager/add", map("login", 12011, "amount", 7.5, "name", "Desk")).getInteger("code"));
        Map<String, Object> manual = jdbc.queryForMap("SELECT * FROM finance_trade_interest WHERE login = 12011");
        assertEquals(1, manual.get("interest_source"));
        assertEquals("USD", manual.get("currency"));
        assertEquals("Desk", manual.get("name"));
        assertEquals(0, new java.math.BigDecimal("7.5").compareTo((java.math.BigDecimal) manual.get("trade_amount")));
        assertEquals("Invalid parameters", back(INTEREST + "manager/add", map("amount", 1)).getString("msg"));
        assertEquals("Trading account not found", back(INTEREST + "manager/add", map("login", 12999, "amount", 1)).getString("msg"));

        // The back-office list holds both serials. A sale with an unlinked stamp sees none, and
        // export from now on includes the manual row.
        assertTrue(serials(back(INTEREST + "manager/searcher/list", map("page", map("pageNo", 1, "pageSize", 100))))
                .containsAll(Arrays.asList(auto.get("serial"), manual.get("serial"))));
        assertEquals(0L, (long) sale(INTEREST + "manager/searcher/list", map(), "T12X").getJSONObject("pager").getLong("total"));
        assertTrue(serials(back(INTEREST + "manager/export", map("startDate", System.currentTimeMillis()))).contains(manual.get("serial")));
        assertEquals("Desk", back(INTEREST + "manager/searcher/single", map("id", manual.get("id"))).getJSONObject("data").getString("name"));
        assertEquals("Record not found", back(INTEREST + "manager/searcher/single", map("id", 0)).getString("msg"));

        // the daily run at 01:00 is registered on the controller's automaticAdd
        ScheduledTaskRegistrar registrar = (ScheduledTaskRegistrar) ReflectionTestUtils.getField(scheduler, "registrar");
        // findFirst().get() throws when no cron task targets the controller, which fails the test.
        CronTask task = registrar.getCronTaskList().stream()
                .filter(t -> ((ScheduledMethodRunnable) t.getRunnable()).getTarget() instanceof FinanceTradeInterestController).findFirst().get();
        // The six cron fields are second 0, minute 0, hour 1, any day of month, any month, and no
        // specific weekday.
        assertEquals("0 0 1 * * ?", task.getExpression());
        assertEquals("automaticAdd", ((ScheduledMethodRunnable) task.getRunnable()).getMethod().getName());
    }
}
