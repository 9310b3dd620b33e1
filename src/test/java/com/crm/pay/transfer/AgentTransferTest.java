/*
 * Covers two transfer flows. In the first, an agent who is also a customer applies through
 * /agent/transfer to move money from its own login to a login under its agency. The test walks
 * each refusal, then follows the pending PAT row through agent, sales and back-office listings,
 * approval and deletion. In the second, the back office's /synonym/transfer saves transfers
 * between any two logins, singly or as a batch. A batch with one bad item writes nothing. Approval
 * in both flows sets status 1 and both sides 2, stores the tickets and adds the amount to the
 * receiving login's cumulative figure.
 */
package com.crm.pay.transfer;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** /agent/transfer from an agent's own login to a client's, and the back office's /synonym/transfer */
public class AgentTransferTest extends TransferJobTest {
    /** an agent who is also a customer: its session carries both */
    private String agent(long customId, long ibId, long login) {
        // Setting ib_id makes the same customer an agent. The session then carries the customer
        // map and the agent map {id: ibId}, and cId is 100000 + customId, e.g. 1130 gives 101130
        // as withdrawcid.
        customer(customId, login);
        jdbc.update("UPDATE custom_info SET ib_id = ? WHERE id = ?", ibId, customId);
        return session("PREFIX_CUSTOM", map("id", customId, "cId", 100000 + customId, "email", "c" + customId + "@localhost"), map("id", ibId));
    }

    /**
     * Reads one row by id from the named table; it is only called with fixed table names.
     */
    private Map<String, Object> row(String table, Object id) {
        return jdbc.queryForMap("SELECT * FROM " + table + " WHERE id = ?", id);
    }

    @Test
    public void agentTransfersToAClientAndIsApproved() throws Exception {
        String token = agent(1130, 11300, 11300);
        customer(1131, 11310, 11311);
        customer(1132, 11320);
        // Only customer 1131's logins are under agent 11300; login 11320 is not, which is why it
        // is refused as "Not permitted".
        jdbc.update("UPDATE custom_login SET agent_id = 11300 WHERE login IN (11310, 11311)");
        // Agent user 11300 has sales user 11301, whose stamp T11A lets the sales list see the
        // transfer while T11X sees none.
        jdbc.update("INSERT INTO user_info (id, sales_id, stamp, add_time) VALUES (11300, 11301, NULL, NOW()), (11301, NULL, 'T11A', NOW())");
        String t = "/agent/transfer/";
        assertEquals("50000", call(t + "info", null, token).getJSONObject("data").getString("maxAmount"));
        refused("Source and target accounts must differ", call(t + "apply", map("amount", 25, "withdrawLogin", 11300, "depositLogin", 11300), token));
        refused("Not permitted", call(t + "apply", map("amount", 25, "withdrawLogin", 11300, "depositLogin", 11320), token));
        // The source login belongs to the client, not the agent, so the agent may not withdraw
        // from it.
        refused("Trading account not found", call(t + "apply", map("amount", 25, "withdrawLogin", 11311, "depositLogin", 11310), token));
        refused("Minimum transfer amount is 1", call(t + "apply", map("amount", 0.1, "withdrawLogin", 11300, "depositLogin", 11310), token));
        String closed = agent(1133, 11330, 11330);
        // Closes function "5" only for id 11330, so only that second agent is refused.
        stub(8090, "closed", map("id", 11330, "function", "5"));
        refused("function_closed", call(t + "apply", map("amount", 25, "withdrawLogin", 11330, "depositLogin", 11310), closed));
        // The ids above 1129 cover every customer in this test, so this proves none of the
        // refusals wrote a row.
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM finance_agent_transfer WHERE withdraw_custom_id > 1129", Integer.class));

        ok(call(t + "apply", map("amount", 25, "withdrawLogin", 11300, "depositLogin", 11310, "activityTwoPercentGive", 5), token));
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM finance_agent_transfer WHERE withdraw_custom_id = 1130");
        String serial = (String) row.get("serial");
        assertTrue(serial.startsWith("PAT"));
        // The row records both cIds, the client's name and the agent and sales ids from user_info.
        // The activity value 5 is stored as 1.
        assertEquals(Arrays.asList(101130L, 1131L, 101131L, "Ann Lee", 11300L, 11301L, 1), Arrays.asList(row.get("withdrawcid"), row.get("deposit_custom_id"),
                row.get("depositcid"), row.get("deposit_name"), row.get("deposit_agent_id"), row.get("deposit_sales_id"), row.get("activity_two_percent_give")));
        assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(row.get("status"), row.get("deposit_status"), row.get("withdraw_status")));
        mail("finance@localhost", serial);
        Object id = row.get("id");
        assertEquals(serial, call(t + "list", PAGE, token).getJSONArray("data").getJSONObject(0).getString("serial"));
        assertEquals(1, sale(t + "manager/list", PAGE, "T11A").getJSONObject("pager").getIntValue("total"));
        assertEquals(0, sale(t + "manager/list", PAGE, "T11X").getJSONObject("pager").getIntValue("total"));
        assertEquals(serial, sale(t + "manager/export", map(), "T11A").getJSONArray("data").getJSONObject(0).getString("serial"));
        assertEquals(serial, back(t + "manager/single", map("id", id)).getJSONObject("data").getString("serial"));

        // Approving with only one ticket is refused; both deposit and withdraw tickets are
        // required.
        refused("Invalid parameters", back(t + "manager/approve", map("id", id, "status", 1, "withdrawTicket", "1")));
        ok(back(t + "manager/approve", map("id", id, "status", 1, "depositTicket", "1", "withdrawTicket", "2")));
        row = row("finance_agent_transfer", id);
        assertEquals(Arrays.asList(1, 2, 2, "1", "2"), Arrays.asList(row.get("status"), row.get("deposit_status"), row.get("withdraw_status"), row.get("deposit_ticket"), row.get("withdraw_ticket")));
        // The approved amount is added to login 11310's cumulative figure.
        amount("25", cumulative(11310));
        mail("c1130@localhost", "V_DEPOSIT_LOGIN_V: 11310");
        // An approved record is no longer pending, so a second decision is refused.
        refused("This record cannot be approved", back(t + "manager/approve", map("id", id, "status", 2)));
        ok(back(t + "manager/delete", map("ids", Arrays.asList(id))));
        refused("Record not found", back(t + "manager/single", map("id", id)));
    }

    @Test
    public void backOfficeMovesMoneyBetweenAnyTwoLogins() throws Exception {
        customer(1135, 11350);
        customer(1136, 11360);
        String s = "/synonym/transfer/manager/";
        refused("Source and target accounts must differ", back(s + "save", map("amount", 12, "withdrawLogin", 11350, "depositLogin", 11350)));
        // One bad item (same source and target) refuses the whole batch.
        refused("Source and target accounts must differ", back(s + "saves", Arrays.asList(map("amount", 1, "withdrawLogin", 11350, "depositLogin", 11360),
                map("amount", 1, "withdrawLogin", 11360, "depositLogin", 11360))));
        refused("Trading account not found", back(s + "saves", Arrays.asList(map("amount", 1, "withdrawLogin", 11350, "depositLogin", 11360),
                map("amount", 1, "withdrawLogin", 11360, "depositLogin", 119999))));
        refused("Invalid parameters", back(s + "save", map("withdrawLogin", 11350, "depositLogin", 11360)));
        // Confirms that none of the refused saves or batches left a row.
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM finance_synonym_transfer WHERE withdraw_login > 11349", Integer.class));

        ok(back(s + "save", map("amount", 12, "withdrawLogin", 11350, "depositLogin", 11360)));
        // Together with the single save this makes three rows, the total the list returns.
        ok(back(s + "saves", Arrays.asList(map("amount", 2, "withdrawLogin", 11360, "depositLogin", 11350), map("amount", 3, "withdrawLogin", 11360, "depositLogin", 11350))));
        // Only the single save withdraws from 11350, so this picks exactly that row.
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM finance_synonym_transfer WHERE withdraw_login = 11350");
        assertTrue(((String) row.get("serial")).startsWith("PST"));
        // Currency and platform are filled from the logins rather than the request.
        assertEquals(Arrays.asList(0, 0, 0, "USD", "MT5"), Arrays.asList(row.get("status"), row.get("deposit_status"), row.get("withdraw_status"), row.get("deposit_currency"), row.get("withdraw_platform")));
        assertEquals(3, back(s + "list", PAGE).getJSONObject("pager").getIntValue("total"));
        Object id = row.get("id");
        assertEquals(row.get("serial"), back(s + "single", map("id", id)).getJSONObject("data").getString("serial"));

        // Status 0 is not an allowed approval decision.
        refused("Not permitted", back(s + "approve", map("id", id, "status", 0)));
        ok(back(s + "approve", map("id", id, "status", 1, "depositTicket", "1", "withdrawTicket", "2")));
        row = row("finance_synonym_transfer", id);
        assertEquals(Arrays.asList(1, 2, 2, "1", "2"), Arrays.asList(row.get("status"), row.get("deposit_status"), row.get("withdraw_status"), row.get("deposit_ticket"), row.get("withdraw_ticket")));
        amount("12", cumulative(11360));
        refused("This record cannot be approved", back(s + "approve", map("id", id, "status", 2)));
        ok(back(s + "delete", map("ids", Arrays.asList(id))));
        refused("Record not found", back(s + "single", map("id", id)));
    }
}
