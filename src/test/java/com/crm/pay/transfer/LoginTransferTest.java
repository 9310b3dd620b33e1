package com.crm.pay.transfer;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** /transfer between two logins of one customer, and the risk reminders it raises */
public class LoginTransferTest extends TransferJobTest {
    @Test
    public void transferIsAppliedListedApprovedAndDeleted() throws Exception {
        String token = customer(1100, 11000, 11001);
        jdbc.update("UPDATE custom_info SET agent_id = 11100 WHERE id = 1100");
        jdbc.update("INSERT INTO user_info (id, sales_id, stamp, add_time) VALUES (11100, 11101, NULL, NOW()), (11101, NULL, 'T11S', NOW())");
        JSONObject info = call("/transfer/info", null, token).getJSONObject("data");
        assertEquals("50000", info.getString("maxAmount"));
        assertEquals("1", info.getString("minAmount"));

        ok(call("/transfer/apply", map("amount", 120.5, "withdrawLogin", 11000, "depositLogin", 11001, "customId", 1), token));
        refused("Only one transfer from a trading account is allowed every five minutes",
                call("/transfer/apply", map("amount", 5, "withdrawLogin", 11000, "depositLogin", 11001), token));
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM finance_transfer WHERE custom_id = 1100");
        String serial = (String) row.get("serial");
        assertTrue(serial.startsWith("PT"));
        assertEquals(101100L, row.get("c_id"));
        assertEquals("Ann Lee", row.get("name"));
        assertEquals(11101L, row.get("sales_id"));
        assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(row.get("status"), row.get("deposit_status"), row.get("withdraw_status")));
        amount("120.5", row.get("deposit_amount"));
        amount("120.5", row.get("withdraw_amount"));
        assertEquals("MT5", row.get("deposit_platform"));
        assertTrue(mail("finance@localhost", serial).startsWith("FINANCE_TRANSFER_NOTICE_NAME"));
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM finance_transfer_risk_remind WHERE custom_id = 1100", Integer.class));

        JSONObject list = call("/transfer/list", PAGE, token);
        assertEquals(1, list.getJSONObject("pager").getIntValue("total"));
        assertEquals(serial, list.getJSONArray("data").getJSONObject(0).getString("serial"));
        assertEquals(0, call("/transfer/list", PAGE, customer(1101)).getJSONObject("pager").getIntValue("total"));
        long id = ((Number) row.get("id")).longValue();
        assertEquals("c1100@localhost", back("/transfer/manager/single", map("id", id)).getJSONObject("data").getString("email"));
        assertEquals(serial, sale("/transfer/manager/list", PAGE, "T11S").getJSONArray("data").getJSONObject(0).getString("serial"));
        assertEquals(0, sale("/transfer/manager/list", PAGE, "T11X").getJSONObject("pager").getIntValue("total"));
        assertEquals(serial, sale("/transfer/manager/export", map(), "T11S").getJSONArray("data").getJSONObject(0).getString("serial"));

        // refused approvals leave the row pending
        refused("Not permitted", back("/transfer/manager/approve", map("id", id, "status", 0)));
        refused("Invalid parameters", back("/transfer/manager/approve", map("id", id, "status", 1, "depositTicket", "7")));
        assertEquals(0, jdbc.queryForObject("SELECT deposit_status FROM finance_transfer WHERE id = ?", Integer.class, id).intValue());
        ok(back("/transfer/manager/approve", map("id", id, "status", 1, "depositTicket", "7", "withdrawTicket", "8")));
        row = jdbc.queryForMap("SELECT * FROM finance_transfer WHERE id = ?", id);
        assertEquals(Arrays.asList(1, 2, 2, "7", "8"), Arrays.asList(row.get("status"), row.get("deposit_status"), row.get("withdraw_status"), row.get("deposit_ticket"), row.get("withdraw_ticket")));
        amount("120.5", cumulative(11001));
        assertTrue(mail("c1100@localhost", "V_DEPOSIT_AMOUNT_V: 120.50").startsWith("CUSTOM_FINANCE_TRANSFER_NOTICE_NAME_EN"));
        refused("This record cannot be approved", back("/transfer/manager/approve", map("id", id, "status", 2)));

        ok(call("/transfer/apply", map("amount", 10, "withdrawLogin", 11001, "depositLogin", 11000), token));
        long second = jdbc.queryForObject("SELECT MAX(id) FROM finance_transfer WHERE custom_id = 1100", Long.class);
        ok(back("/transfer/manager/approve", map("id", second, "status", 2, "depositTicket", "9", "withdrawTicket", "9")));
        row = jdbc.queryForMap("SELECT * FROM finance_transfer WHERE id = ?", second);
        assertEquals(Arrays.asList(2, 1, 1), Arrays.asList(row.get("status"), row.get("deposit_status"), row.get("withdraw_status")));
        assertEquals(null, cumulative(11000));

        ok(back("/transfer/manager/delete", map("ids", Arrays.asList(id, second, 119999L))));
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM finance_transfer WHERE custom_id = 1100", Integer.class));
        refused("Record not found", back("/transfer/manager/delete", map("ids", Arrays.asList(id))));
        refused("Record not found", back("/transfer/manager/single", map("id", id)));
    }

    @Test
    public void refusedApplicationsWriteNothing() throws Exception {
        String token = customer(1102, 11020, 11021);
        customer(1103, 11030);
        stub(8090, "closed", map("login", 11021, "function", "7"));
        stub(8090, "closed", map("login", 11020, "function", "6", "service", "CUSTOM"));
        refused("Source and target accounts must differ", call("/transfer/apply", map("amount", 10, "withdrawLogin", 11020, "depositLogin", 11020), token));
        refused("Invalid parameters", call("/transfer/apply", map("withdrawLogin", 11020, "depositLogin", 11030), token));
        refused("function_closed", call("/transfer/apply", map("amount", 10, "withdrawLogin", 11030, "depositLogin", 11021), token));
        refused("function_closed", call("/transfer/apply", map("amount", 10, "withdrawLogin", 11020, "depositLogin", 11030), token));
        String other = customer(1104, 11040, 11041);
        refused("Minimum transfer amount is 1", call("/transfer/apply", map("amount", 0.99, "withdrawLogin", 11040, "depositLogin", 11041), other));
        refused("Maximum transfer amount is 50000", call("/transfer/apply", map("amount", 50001, "withdrawLogin", 11040, "depositLogin", 11041), other));
        refused("Maximum transfer amount is 50000", call("/transfer/apply", map("amount", 50000.5, "withdrawLogin", 11040, "depositLogin", 11041), other));
        refused("Trading account not found", call("/transfer/apply", map("amount", 10, "withdrawLogin", 11040, "depositLogin", 11030), other));
        assertEquals(401, call("/transfer/apply", map("amount", 10, "withdrawLogin", 11040, "depositLogin", 11041), "t11-none").getIntValue("code"));
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM finance_transfer WHERE custom_id IN (1102, 1104)", Integer.class));
    }

    @Test
    public void riskReminderOfALevelThreeCustomerIsApprovedListedAndDeleted() throws Exception {
        String token = customer(1105, 11050, 11051);
        jdbc.update("UPDATE custom_info SET agent_id = 11150, sales_setting_level = 3 WHERE id = 1105");
        jdbc.update("INSERT INTO user_info (id, sales_id, stamp, add_time) VALUES (11150, 11151, NULL, NOW()), (11151, NULL, 'T11R', NOW())");
        ok(call("/transfer/apply", map("amount", 30, "withdrawLogin", 11050, "depositLogin", 11051), token));
        String serial = jdbc.queryForObject("SELECT serial FROM finance_transfer WHERE custom_id = 1105", String.class);
        Map<String, Object> remind = jdbc.queryForMap("SELECT * FROM finance_transfer_risk_remind WHERE serial = ?", serial);
        assertEquals(Arrays.asList(1105L, 11150L, 11151L, 0), Arrays.asList(remind.get("custom_id"), remind.get("agent_id"), remind.get("sales_id"), remind.get("status")));
        amount("30", remind.get("deposit_amount"));
        long id = ((Number) remind.get("id")).longValue();

        String r = "/transfer/risk/remind/manager/";
        JSONObject page = back(r + "search/list", PAGE);
        assertEquals(1, page.getJSONObject("pager").getIntValue("total"));
        assertEquals(serial, page.getJSONArray("data").getJSONObject(0).getString("serial"));
        assertEquals(serial, sale(r + "list", PAGE, "T11R").getJSONArray("data").getJSONObject(0).getString("serial"));
        assertEquals(0, sale(r + "list", PAGE, "T11X").getJSONArray("data").size());
        assertEquals(serial, back(r + "search/single", map("id", id)).getJSONObject("data").getString("serial"));

        refused("Not permitted", back(r + "approve", map("id", id, "status", 3)));
        ok(back(r + "approve", map("id", id, "status", 2)));
        assertEquals(2, jdbc.queryForObject("SELECT status FROM finance_transfer_risk_remind WHERE id = ?", Integer.class, id).intValue());
        refused("This record cannot be approved", back(r + "approve", map("id", id, "status", 1)));
        refused("Record not found", back(r + "approve", map("id", 119999, "status", 1)));

        ok(back(r + "delete", map("ids", Arrays.asList(id))));
        refused("Record not found", back(r + "search/single", map("id", id)));
        refused("Record not found", back(r + "delete", map("ids", Arrays.asList(id))));
    }
}
