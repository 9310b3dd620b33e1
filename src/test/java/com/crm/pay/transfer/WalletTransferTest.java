package com.crm.pay.transfer;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** transfers between a customer's wallets and logins: /custom/transfer, /follow/transfer and /follow/withdraw */
public class WalletTransferTest extends TransferJobTest {
    @Test
    public void walletMoneyGoesToALoginAndIsApproved() throws Exception {
        String token = customer(1120, 11200);
        customer(1121, 11210);
        jdbc.update("UPDATE custom_info SET balance = 100, agent_id = 11120 WHERE id = 1120");
        jdbc.update("INSERT INTO user_info (id, sales_id, stamp, add_time) VALUES (11120, 11121, NULL, NOW()), (11121, NULL, 'T11W', NOW())");
        stub(8090, "closed", map("customId", 1122, "function", "7"));
        String t = "/custom/transfer/";
        refused("Insufficient wallet balance", call(t + "apply", map("login", 11200, "amount", 100.01), token));
        refused("fail", call(t + "apply", map("login", 11200, "amount", 0), token));
        refused("Trading account not found", call(t + "apply", map("login", 11210, "amount", 10), token));
        refused("function_closed", call(t + "apply", map("login", 11210, "amount", 10), customer(1122)));
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM finance_custom_transfer WHERE custom_id > 1119", Integer.class));

        ok(call(t + "apply", map("login", 11200, "amount", 30), token));
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM finance_custom_transfer WHERE custom_id = 1120");
        assertTrue(((String) row.get("serial")).startsWith("PTC"));
        assertEquals(Arrays.asList(0, 0, "USD", 101120L), Arrays.asList(row.get("status"), row.get("trade_status"), row.get("currency"), row.get("c_id")));
        amount("30", row.get("amount"));
        amount("70", jdbc.queryForObject("SELECT balance FROM custom_info WHERE id = 1120", BigDecimal.class));
        Map<String, Object> history = jdbc.queryForMap("SELECT * FROM custom_wallet_history WHERE custom_id = 1120");
        amount("-30", history.get("amount"));
        assertEquals(Arrays.asList(1, "transfer to login"), Arrays.asList(history.get("source"), history.get("note")));

        long id = ((Number) row.get("id")).longValue();
        assertEquals(id, call(t + "list", PAGE, token).getJSONArray("data").getJSONObject(0).getLongValue("id"));
        assertEquals(1, sale(t + "manager/list", PAGE, "T11W").getJSONObject("pager").getIntValue("total"));
        assertEquals(0, sale(t + "manager/list", PAGE, "T11X").getJSONObject("pager").getIntValue("total"));
        assertEquals("c1120@localhost", back(t + "manager/single", map("id", id)).getJSONObject("data").getString("email"));
        refused("Invalid parameters", back(t + "manager/approve", map("id", id, "status", 1)));
        refused("Not permitted", back(t + "manager/approve", map("id", id, "status", 3, "ticket", "5")));
        ok(back(t + "manager/approve", map("id", id, "status", 1, "ticket", "5")));
        assertEquals(Arrays.asList(1, 2), Arrays.asList(jdbc.queryForList("SELECT status, trade_status FROM finance_custom_transfer WHERE id = ?", id).get(0).values().toArray()));
        assertTrue(mail("c1120@localhost", "V_WITHDRAW_LOGIN_V: wallet").contains("V_DEPOSIT_AMOUNT_V: 30.00"));
        refused("This record cannot be approved", back(t + "manager/approve", map("id", id, "status", 2)));
        ok(back(t + "manager/delete", map("ids", Arrays.asList(id))));
        refused("Record not found", back(t + "manager/single", map("id", id)));

        // a login in another currency: the wallet gives the dollars asked for
        jdbc.update("INSERT INTO custom_login (custom_id, c_id, login, platform, currency, type, valid, login_status, add_time) VALUES (1120, 101120, 11201, 'MT5', 'GBP', 1, 1, 1, NOW())");
        jdbc.update("INSERT INTO finance_rate (type, currency, transform_currency, rate, add_time) VALUES (1, 'GBP', 'USD', 0.8, NOW())");
        ok(call(t + "apply", map("login", 11201, "amount", 10), token));
        amount("60", jdbc.queryForObject("SELECT balance FROM custom_info WHERE id = 1120", BigDecimal.class));
    }

    @Test
    public void followTransfersMoveMoneyBetweenLoginAndFollowWallet() throws Exception {
        String token = customer(1123, 11230);
        String t = "/follow/transfer/";
        JSONObject info = call(t + "info", null, token).getJSONObject("data");
        assertEquals(Arrays.asList("50000", "1"), Arrays.asList(info.getString("maxAmount"), info.getString("minAmount")));

        ok(call(t + "apply", map("login", 11230, "amount", 20, "transferType", 1), token));
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM finance_follow_transfer WHERE custom_id = 1123");
        String serial = (String) row.get("serial");
        assertTrue(serial.startsWith("PTF"));
        assertEquals(Arrays.asList(1, 0, 0), Arrays.asList(row.get("transfer_type"), row.get("status"), row.get("trade_status")));
        assertTrue(mail("finance@localhost", serial).contains("V_DEPOSIT_LOGIN_V: 101123 wallet"));
        long id = ((Number) row.get("id")).longValue();
        ok(back(t + "manager/approve", map("id", id, "status", 1, "ticket", "3")));
        assertEquals(2, jdbc.queryForObject("SELECT trade_status FROM finance_follow_transfer WHERE id = ?", Integer.class, id).intValue());
        assertTrue(mail("c1123@localhost", "V_DEPOSIT_LOGIN_V: wallet").startsWith("CUSTOM_FINANCE_TRANSFER_NOTICE_NAME_EN"));
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM follow_wallet WHERE custom_id = 1123", Integer.class));

        // from the follow wallet to the login: the amount is held (frozen) until approval
        refused("Insufficient balance", call(t + "apply", map("login", 11230, "amount", 20, "transferType", 2), token));
        jdbc.update("INSERT INTO follow_wallet (custom_id, c_id, wallet_amount, frozen_amount, add_time) VALUES (1123, 101123, 50, 0, NOW())");
        ok(call(t + "apply", map("login", 11230, "amount", 20, "transferType", 2), token));
        Map<String, Object> wallet = jdbc.queryForMap("SELECT * FROM follow_wallet WHERE custom_id = 1123");
        amount("30", wallet.get("wallet_amount"));
        amount("20", wallet.get("frozen_amount"));
        assertEquals(2, (int) jdbc.queryForObject("SELECT COUNT(*) FROM finance_follow_transfer WHERE custom_id = 1123", Integer.class));

        assertEquals(2, call(t + "list", PAGE, token).getJSONObject("pager").getIntValue("total"));
        ok(call(t + "list", map("page", map("pageNo", 9, "pageSize", 10)), token));
        assertEquals(2, back(t + "manager/list", PAGE).getJSONArray("data").size());
        assertEquals(serial, back(t + "manager/single", map("id", id)).getJSONObject("data").getString("serial"));
        refused("This record cannot be approved", back(t + "manager/approve", map("id", id, "status", 2)));
        ok(back(t + "manager/delete", map("ids", Arrays.asList(id))));
        refused("Record not found", back(t + "manager/single", map("id", id)));

        // refused, the held amount goes back; approved, it is paid out of the held amount; a login in another currency holds the dollars asked for
        String held = "SELECT MAX(id) FROM finance_follow_transfer WHERE custom_id = 1123";
        ok(back(t + "manager/approve", map("id", jdbc.queryForObject(held, Long.class), "status", 2)));
        wallet = jdbc.queryForMap("SELECT * FROM follow_wallet WHERE custom_id = 1123");
        amount("50", wallet.get("wallet_amount"));
        amount("0", wallet.get("frozen_amount"));
        jdbc.update("UPDATE custom_login SET currency = 'CHF' WHERE login = 11230");
        jdbc.update("INSERT INTO finance_rate (type, currency, transform_currency, rate, add_time) VALUES (1, 'CHF', 'USD', 0.9, NOW())");
        redis.delete("USDCHF1");
        ok(call(t + "apply", map("login", 11230, "amount", 20, "transferType", 2), token));
        ok(back(t + "manager/approve", map("id", jdbc.queryForObject(held, Long.class), "status", 1, "ticket", "4")));
        wallet = jdbc.queryForMap("SELECT * FROM follow_wallet WHERE custom_id = 1123");
        amount("30", wallet.get("wallet_amount"));
        amount("0", wallet.get("frozen_amount"));
    }

    @Test
    public void refusedFollowTransfersWriteNothing() throws Exception {
        String token = customer(1124, 11240, 11241);
        stub(8090, "closed", map("login", 11240, "function", "6"));
        stub(8090, "closed", map("login", 11241, "function", "7"));
        refused("function_closed", call("/follow/transfer/apply", map("login", 11240, "amount", 5, "transferType", 1), token));
        refused("function_closed", call("/follow/transfer/apply", map("login", 11241, "amount", 5, "transferType", 2), token));
        refused("Invalid parameters", call("/follow/transfer/apply", map("login", 11241, "amount", 5), token));
        refused("Maximum transfer amount is 50000", call("/follow/transfer/apply", map("login", 11241, "amount", 50001, "transferType", 1), token));
        refused("Trading account not found", call("/follow/transfer/apply", map("login", 11230, "amount", 5, "transferType", 1), token));
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM finance_follow_transfer WHERE custom_id = 1124", Integer.class));
    }

    @Test
    public void followWithdrawalIsRecordedInTheLoginCurrency() throws Exception {
        customer(1125, 11250, 11251);
        jdbc.update("UPDATE custom_login SET currency = 'EUR' WHERE login = 11251");
        jdbc.update("INSERT INTO finance_rate (type, currency, transform_currency, rate, add_time) VALUES (1, 'EUR', 'USD', 0.9, NOW())");
        redis.delete("USDEUR1");
        ok(back("/follow/withdraw/add", map("login", 11250, "amount", 15, "status", 7)));
        ok(back("/follow/withdraw/add", map("login", 11251, "amount", 15.01, "status", 2, "endValid", 1)));
        Map<String, Object> usd = jdbc.queryForMap("SELECT * FROM finance_follow_withdraw WHERE login = 11250");
        assertTrue(((String) usd.get("serial")).startsWith("PFW"));
        assertEquals(Arrays.asList(1, 0, 0, 1125L, 101125L, "MT5", "USD"), Arrays.asList(usd.get("status"), usd.get("end_valid"), usd.get("withdraw_status"),
                usd.get("custom_id"), usd.get("c_id"), usd.get("platform"), usd.get("withdraw_currency")));
        amount("15", usd.get("withdraw_amount"));
        Map<String, Object> eur = jdbc.queryForMap("SELECT * FROM finance_follow_withdraw WHERE login = 11251");
        assertEquals(Arrays.asList(2, 1, "USD", "EUR"), Arrays.asList(eur.get("status"), eur.get("end_valid"), eur.get("currency"), eur.get("withdraw_currency")));
        amount("13.51", eur.get("withdraw_amount"));
        refused("Trading account not found", back("/follow/withdraw/add", map("login", 119999, "amount", 15, "status", 1)));
        refused("Trading account is required", back("/follow/withdraw/add", map("amount", 15, "status", 1)));
        refused("Invalid parameters", back("/follow/withdraw/add", map("login", 11250, "status", 1)));
        assertEquals(2, (int) jdbc.queryForObject("SELECT COUNT(*) FROM finance_follow_withdraw WHERE custom_id = 1125", Integer.class));
    }
}
