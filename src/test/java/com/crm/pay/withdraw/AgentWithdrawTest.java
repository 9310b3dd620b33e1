/*
 * Checks the agent withdrawal flow through three path groups: the agent's own endpoints under A,
 * the back-office ones under MS and the IB service ones under IS. Each test makes an agent with
 * agent(), registers a remit channel, applies, and follows the new finance_agent_withdraw row
 * found by last(). The row's state is compared as one four-character string from status(). last()
 * takes the highest id in the whole table, so it must be read right after the apply it belongs to,
 * before any other row is added.
 */
package com.crm.pay.withdraw;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

public class AgentWithdrawTest extends WithdrawJobTest {
    private static final String A = "/agent/withdraw";
    private static final String MS = "/manage/service/agent/withdraw";
    private static final String IS = "/ib/service/finance/agent/withdraw";

    /** agent id with its own customer row id + 50; answers the agent's Access-Token */
    private String agent(long id, int status) {
        // user_info gets stamp T10 and sales_id id + 10, so agent 1000 belongs to sales 1010, whom
        // the list test signs in as; the session cId is 100050 + id, 101050 for agent 1000.
        jdbc.update("INSERT INTO user_info (id, ib_no, sales_id, stamp, add_time) VALUES (?, ?, ?, 'T10', NOW())", id, "IB" + id, id + 10);
        customer(id + 50);
        // The status given in the session's first map is the profile state; 0 leads to the
        // not-approved refusal.
        return session("PREFIX_CUSTOM", map("id", id + 50, "cId", 100050 + id, "status", status), map("id", id, "cId", 100050 + id));
    }

    private long last() {
        // Taken as the row just applied for, since each test calls it right after its apply.
        return jdbc.queryForObject("SELECT MAX(id) FROM finance_agent_withdraw", Long.class);
    }

    private static String status(Map<String, Object> row) {
        // Joins the four columns so one assert checks the whole state: status 1, sales 1, withdraw
        // 2, callback 1 reads 1121; a null column shows as null.
        return "" + row.get("status") + row.get("sales_status") + row.get("withdraw_status") + row.get("callback_status");
    }

    @Test
    public void agentBankWithdrawalIsApprovedCompletedPaidAndListed() throws Exception {
        remit("T10_AGENT", "BANK", 1);
        String token = agent(1000, 1);
        Map<String, Object> body = map("payType", "T10_AGENT", "bankCode", "T10_AGENT_B", "amount", 200, "bankCardNum", "6222");
        ok(call(A + "/apply/bank", body, token));
        long id = last();
        Map<String, Object> row = row("finance_agent_withdraw", id);
        String serial = (String) row.get("serial");
        assertTrue(serial.startsWith("PWC"));
        assertEquals(1000L, row.get("agent_id"));
        // c_id 101050 is 100050 + 1000 and sales_id 1010 is 1000 + 10, both set by agent().
        assertEquals(101050L, row.get("c_id"));
        assertEquals(1010L, row.get("sales_id"));
        assertEquals("Ann Lee", row.get("name"));
        // A new application reads 0000: nothing approved, completed or paid yet.
        assertEquals("0000", status(row));
        assertTrue(mailOf(serial).startsWith("FINANCE_WITHDRAW_BANK_NOTICE_NAME"));
        // A second application is refused while the first is open.
        refused("A withdrawal is already in progress", call(A + "/apply/bank", body, token));

        // The steps must come in this order: complete before approval is refused; sales approval,
        // then manager approval with status 1 (status 3 is not permitted), then complete with a
        // withdrawTicket, then the channel result with callbackStatus 1 and a channelSerial.
        refused("This record cannot be approved", back(MS + "/complete", map("id", id, "withdrawStatus", 2, "withdrawTicket", "T1")));
        ok(back(MS + "/manager/sales/approve", map("id", id, "status", 1)));
        refused("Not permitted", back(MS + "/approve", map("id", id, "status", 3)));
        ok(back(MS + "/approve", map("id", id, "status", 1)));
        // Both approvals give 1110, after which the agent can no longer cancel.
        assertEquals("1110", status(row("finance_agent_withdraw", id)));
        refused("This record can no longer be cancelled", call(A + "/cancel", map("id", id), token));
        refused("Invalid parameters", back(MS + "/complete", map("id", id, "withdrawStatus", 2)));
        ok(back(MS + "/complete", map("id", id, "withdrawStatus", 2, "withdrawTicket", "T1")));
        // Still in progress after completion, while the channel result is pending.
        refused("A withdrawal is already in progress", call(A + "/apply/bank", body, token));
        refused("Not permitted", back(MS + "/channel", map("id", id, "callbackStatus", 0)));
        ok(back(MS + "/channel", map("id", id, "callbackStatus", 1, "channelSerial", "CH1")));
        row = row("finance_agent_withdraw", id);
        // 1121 with the serial unchanged and the ticket stored; a further channel result is
        // refused.
        assertEquals("1121", status(row));
        assertEquals(serial, row.get("serial"));
        assertEquals("T1", row.get("withdraw_ticket"));
        refused("This record cannot be approved", back(MS + "/channel", map("id", id, "callbackStatus", 2)));

        JSONObject list = back(MS + "/search/list", map("startDate", "2020-01-01", "page", map("pageNo", 1, "pageSize", 100)));
        assertTrue(list.getJSONArray("data").toJSONString().contains(serial));
        assertEquals(1, list.getJSONObject("pager").getIntValue("pageNo"));
        jdbc.update("INSERT INTO user_info (id, stamp, add_time) VALUES (1010, 'T10S', NOW())");
        // Sales 1010, the one agent() linked, sees the serial; sales 1011 with stamp T10X gets a
        // total of 0.
        assertTrue(as(session("PREFIX_SALE", null, map("id", 1010, "stamp", "T10S")), MS + "/search/list", map()).getJSONArray("data").toJSONString().contains(serial));
        assertEquals(0, as(session("PREFIX_SALE", null, map("id", 1011, "stamp", "T10X")), MS + "/search/list", map()).getJSONObject("pager").getIntValue("total"));
        assertTrue(back(MS + "/search/list/export", map("cId", 101050)).getJSONArray("data").toJSONString().contains(serial));
        JSONObject single = back(MS + "/search/single", map("id", id)).getJSONObject("data");
        assertEquals(serial, single.getString("serial"));
        assertEquals(200, single.getBigDecimal("amount").intValue());
        // Once the channel result is in, the agent may apply again.
        ok(call(A + "/apply/bank", body, token));
    }

    @Test
    public void agentAppliesByEachKindAndCancels() throws Exception {
        String token = agent(1001, 1);
        // Each row holds the path suffix, the channel type and the word expected in the mail
        // template name.
        for (String[] kind : new String[][]{{"/bank/telegraphic", "BANK_TELEGRAPHIC", "BANK_TELEGRAPHIC"}, {"/digital/currency", "DIGITAL_CURRENCY", "DIGITAL"},
                {"/wallet", "CHANNEL_TYPE_WALLET", "WALLET"}, {"/card", "CHANNEL_TYPE_CARD", "CARD"}}) {
            remit("T10_A_" + kind[1], kind[1], 0);
            ok(call(A + "/apply" + kind[0], map("payType", "T10_A_" + kind[1], "amount", 50, "address", "0xabc", "agentId", 1001), token));
            long id = last();
            Map<String, Object> row = row("finance_agent_withdraw", id);
            assertEquals(1001L, row.get("agent_id"));
            assertTrue(mailOf((String) row.get("serial")).startsWith("FINANCE_WITHDRAW_" + kind[2] + "_NOTICE_NAME"));
            // Cancelling at once lets the next kind apply without the in-progress refusal; status
            // 3 marks the record cancelled.
            ok(call(A + "/cancel", map("id", id), token));
            assertEquals(3, row("finance_agent_withdraw", id).get("status"));
        }
        // The last record is already cancelled, so cancelling again is refused; an unknown id
        // gives Record not found.
        refused("This record can no longer be cancelled", call(A + "/cancel", map("id", last()), token));
        refused("Record not found", call(A + "/cancel", map("id", 999999), token));
    }

    @Test
    public void agentApplicationsAreRefused() throws Exception {
        remit("T10_A_REF", "CHANNEL_TYPE_WALLET", 0);
        Map<String, Object> body = map("payType", "T10_A_REF", "amount", 50);
        // Agent 1002 has profile status 0, so even a valid wallet body is refused.
        refused("Your profile has not been approved yet", call(A + "/apply/wallet", body, agent(1002, 0)));
        String token = agent(1003, 1);
        // T10_A_REF is a wallet channel, so a bank application on it gets the generic error.
        refused("System error, please try again later", call(A + "/apply/bank", body, token));
        // An amount of 1 is under the 10 USD minimum.
        refused("Minimum withdrawal amount is 10USD", call(A + "/apply/wallet", map("payType", "T10_A_REF", "amount", 1), token));
        // 1053 is agent 1003's customer row (1003 + 50); reopening in finally keeps a failed
        // assert from leaving it closed for other tests.
        close(1053, true);
        try {
            refused("function_closed", call(A + "/apply/wallet", body, token));
        } finally {
            close(1053, false);
        }
        // None of the refused applications stored a row.
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM finance_agent_withdraw WHERE agent_id IN (1002, 1003)", Integer.class));
    }

    @Test
    public void ibServiceAppliesListsAndCancelsForTheAgent() throws Exception {
        remit("T10_IS", "BANK", 1);
        String token = agent(1004, 1);
        Map<String, Object> body = map("payType", "T10_IS", "bankCode", "T10_IS_B", "amount", 80);
        // Without agentId in the body the IB service finds no user.
        refused("User not found", as(token, IS + "/apply/bank", body));
        body.put("agentId", 1004);
        ok(as(token, IS + "/apply/bank", body));
        long id = last();
        // cId 101054 is 100050 + 1004, so the list holds just this agent's one record.
        JSONObject list = as(token, IS + "/search/list", map("cId", 101054));
        assertEquals(1, list.getJSONArray("data").size());
        assertEquals(id, list.getJSONArray("data").getJSONObject(0).getLongValue("id"));
        assertEquals(1, list.getJSONObject("pager").getIntValue("total"));
        ok(as(token, IS + "/cancel", map("id", id)));
        assertEquals(3, row("finance_agent_withdraw", id).get("status"));
        // Without a token, cancel asks the caller to sign in again.
        refused("Please sign in again", call(post(IS + "/cancel"), map("id", id)));
    }
}
