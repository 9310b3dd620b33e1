/*
 * Checks the customer withdrawal flow under W: applying through each channel kind, refusals for
 * profile, amount, channel, trading account and a closed function, and the back-office steps of
 * sales approval, manager approval, completion with a ticket, submission to a channel and the
 * channel result. apply() returns the new finance_withdraw row by highest id, and status() turns a
 * row into a five-character string so one assert checks every stage. The list and export are
 * checked with account figures given through accounts(), and a second delete of a record is
 * refused.
 */
package com.crm.pay.withdraw;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

public class CustomerWithdrawTest extends WithdrawJobTest {
    private static final String W = "/withdraw";

    /**
     * Reads the new row as MAX(id) right after the call, so no other withdrawal may be inserted
     * between the apply and this query.
     */
    private long apply(String token, String kind, Map<String, Object> body) throws Exception {
        ok(call(W + "/apply" + kind, body, token));
        return jdbc.queryForObject("SELECT MAX(id) FROM finance_withdraw", Long.class);
    }

    private static String status(Map<String, Object> row) {
        // Columns in order status, sales_status, withdraw_status, submit_status, callback_status:
        // 11211 means sales 1, manager 1, withdraw 2, submitted 1, callback 1; a null column
        // prints as null, as in 3030null.
        return "" + row.get("status") + row.get("sales_status") + row.get("withdraw_status") + row.get("submit_status") + row.get("callback_status");
    }

    @Test
    public void bankWithdrawalPassesEveryStepAndIsListedExportedAndDeleted() throws Exception {
        remit("T10_BANK", "BANK", 1);
        String token = customer(1000, 10000);
        long id = apply(token, "/bank", map("payType", "T10_BANK", "bankCode", "T10_BANK_B", "amount", 100, "login", 10000, "bankCardNum", "6222"));
        Map<String, Object> row = row("finance_withdraw", id);
        String serial = (String) row.get("serial");
        // A new application reads 00000.
        assertEquals("00000", status(row));
        assertEquals("Ann Lee", row.get("name"));
        assertEquals(100, ((BigDecimal) row.get("withdraw_amount")).intValue());
        assertTrue(mailOf(serial).startsWith("FINANCE_WITHDRAW_BANK_NOTICE_NAME"));

        // The order these calls need: completion before approval is refused, manager approval with
        // status 0 is not permitted, submission before completion is refused and completion needs
        // a withdrawTicket.
        refused("This record cannot be approved", back(W + "/manager/approve/manager", map("id", id, "withdrawStatus", 2, "withdrawTicket", "T1")));
        ok(back(W + "/manager/sales/approve", map("id", id, "status", 1)));
        refused("Not permitted", back(W + "/manager/approve", map("id", id, "status", 0)));
        ok(back(W + "/manager/approve", map("id", id, "status", 1)));
        assertEquals("11100", status(row("finance_withdraw", id)));
        refused("This record can no longer be cancelled", call(W + "/cancel", map("id", id), token));
        refused("This record cannot be approved", back(W + "/manager/approve/submit/channel", map("id", id, "submitStatus", 1)));
        refused("Invalid parameters", back(W + "/manager/approve/manager", map("id", id, "withdrawStatus", 2)));
        ok(back(W + "/manager/approve/manager", map("id", id, "withdrawStatus", 2, "withdrawTicket", "T1")));
        // Submission with status 1 records actualPayType and sets submit_time; callbackStatus 0 is
        // then not permitted, 1 with a channelSerial closes the record.
        ok(back(W + "/manager/approve/submit/channel", map("id", id, "submitStatus", 1, "actualPayType", "T10_BANK")));
        refused("Not permitted", call(post(W + "/manager/approve/channel"), map("id", id, "callbackStatus", 0)));
        ok(call(post(W + "/manager/approve/channel"), map("id", id, "callbackStatus", 1, "channelSerial", "CH1")));
        row = row("finance_withdraw", id);
        assertEquals("11211", status(row));
        assertEquals(serial, row.get("serial"));
        assertEquals("T1", row.get("withdraw_ticket"));
        assertNotNull(row.get("submit_time"));

        // The figures for login 10000 come back on the listed row as given, e.g. 1234.5 and -34.5,
        // joined by spaces for one compare.
        accounts(map("10000", map("balance", 1234.5, "equity", 1200, "credit", 5, "floating", -34.5, "leverage", 100)));
        JSONObject list = back(W + "/manager/searcher/list", map("page", map("pageNo", 1, "pageSize", 100)));
        JSONObject listed = (JSONObject) list.getJSONArray("data").stream().filter(r -> serial.equals(((JSONObject) r).getString("serial"))).findFirst().get();
        assertEquals("1234.5 1200 5 -34.5 100", listed.get("balance") + " " + listed.get("equity") + " " + listed.get("credit") + " " + listed.get("floating") + " " + listed.get("leverage"));
        // With no account figures the first listed row carries no balance.
        accounts(map());
        assertNull(back(W + "/manager/searcher/list", map("page", map("pageNo", 1, "pageSize", 100))).getJSONArray("data").getJSONObject(0).get("balance"));
        assertTrue(back(W + "/manager/searcher/list/export", map("startDate", "2020-01-01")).getJSONArray("data").toJSONString().contains(serial));
        JSONObject single = back(W + "/manager/searcher/single", map("id", id)).getJSONObject("data");
        assertEquals(serial, single.getString("serial"));
        // The single view adds the customer's email, c1000@localhost for customer 1000.
        assertEquals("c1000@localhost", single.getString("email"));
        assertNotNull(single.getString("statusName"));

        // The same id deleted twice gives Record not found the second time; without a session the
        // delete asks to sign in.
        ok(back(W + "/manager/delete", map("ids", Collections.singletonList(id))));
        refused("Record not found", back(W + "/manager/delete", map("ids", Collections.singletonList(id))));
        refused("Please sign in again", call(post(W + "/manager/delete"), map("ids", Collections.singletonList(id))));
    }

    @Test
    public void eachKindOfApplicationTakesItsOwnChannelTypeAndMail() throws Exception {
        String token = customer(1001, 10010);
        // Each pair is the path suffix and the channel type; the channel is named T10_ plus the
        // type.
        for (String[] kind : new String[][]{{"/bank/telegraphic", "BANK_TELEGRAPHIC"}, {"/digital/currency", "DIGITAL_CURRENCY"},
                {"/wallet", "CHANNEL_TYPE_WALLET"}, {"/card", "CHANNEL_TYPE_CARD"}}) {
            remit("T10_" + kind[1], kind[1], 0);
            long id = apply(token, kind[0], map("payType", "T10_" + kind[1], "amount", 20, "login", 10010, "address", "0xabc"));
            Map<String, Object> row = row("finance_withdraw", id);
            // The channel type goes into remit_channel_type and the payType into bank_code.
            assertEquals(kind[1], row.get("remit_channel_type"));
            assertEquals("T10_" + kind[1], row.get("bank_code"));
            // Template word: CHANNEL_TYPE_WALLET gives WALLET, CHANNEL_TYPE_CARD gives CARD,
            // DIGITAL_CURRENCY gives DIGITAL, BANK_TELEGRAPHIC stays as it is.
            String template = kind[1].replace("CHANNEL_TYPE_", "").replace("DIGITAL_CURRENCY", "DIGITAL");
            assertTrue(mailOf((String) row.get("serial")).startsWith("FINANCE_WITHDRAW_" + template + "_NOTICE_NAME"));
        }
    }

    @Test
    public void applicationsAreRefusedByProfileAmountChannelAccountAndClosedFunction() throws Exception {
        remit("T10_REF", "BANK", 1);
        remit("T10_REF_WALLET", "CHANNEL_TYPE_WALLET", 0);
        String token = customer(1002, 10020, 10021);
        // A session for the same customer with profile status 0, used for the not-approved
        // refusal.
        String pending = session("PREFIX_CUSTOM", map("id", 1002L, "cId", 101002L, "status", 0), null);
        Map<String, Object> bank = map("payType", "T10_REF", "bankCode", "T10_REF_B", "amount", 100, "login", 10020);
        refused("Your profile has not been approved yet", call(W + "/apply/bank", bank, pending));
        refused("Please choose a trading account", call(W + "/apply/bank", map("payType", "T10_REF", "login", 10020), token));
        // Each case changes one field of the valid bank body: an unknown channel, a wallet channel
        // used for a bank application, an unknown bank code, 5 under the 10 minimum, 60000 over
        // the 50000 maximum, and an unknown login.
        for (Object[] c : new Object[][]{{"payType", "T10_NONE", "Withdrawal channel not available"},
                {"payType", "T10_REF_WALLET", "System error, please try again later"},
                {"bankCode", "T10_NONE", "System error, please try again later"},
                {"amount", 5, "Minimum withdrawal amount is 10USD"},
                {"amount", 60000, "Maximum withdrawal amount is 50000USD"},
                {"login", 10999, "Trading account not found"}}) {
            // A fresh copy for each case, so a changed field does not carry into the next case.
            Map<String, Object> body = map();
            body.putAll(bank);
            body.put((String) c[0], c[1]);
            refused((String) c[2], call(W + "/apply/bank", body, token));
        }
        // a bank's own limits come before the channel's
        jdbc.update("INSERT INTO sys_channel_bank (code, channel_code, name, currency, min_amount, max_amount, valid, sub_index, add_time) VALUES ('T10_REF_L', 'T10_REF', 'L', 'USD', 100, 900, 1, 1, NOW())");
        // Bank T10_REF_L's limits of 100 to 900 take the place of the channel's 10 to 50000: 50 is
        // under 100, 950 over 900, and 900.5 is over 900 too, so the decimals count.
        refused("Minimum withdrawal amount is 100USD", call(W + "/apply/bank", map("payType", "T10_REF", "bankCode", "T10_REF_L", "amount", 50, "login", 10020), token));
        refused("Maximum withdrawal amount is 900USD", call(W + "/apply/bank", map("payType", "T10_REF", "bankCode", "T10_REF_L", "amount", 950, "login", 10020), token));
        refused("Maximum withdrawal amount is 900USD", call(W + "/apply/bank", map("payType", "T10_REF", "bankCode", "T10_REF_L", "amount", 900.5, "login", 10020), token));
        // Reopening in finally keeps a failed assert from leaving the function closed.
        close(1002, true);
        try {
            refused("function_closed", call(W + "/apply/bank", bank, token));
        } finally {
            close(1002, false);
        }
        // No refused application stored a row, and the original body succeeds once the function is
        // open again.
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM finance_withdraw WHERE custom_id = 1002", Integer.class));
        ok(call(W + "/apply/bank", bank, token));
    }

    @Test
    public void cancelledAndRejectedWithdrawalsStop() throws Exception {
        remit("T10_STOP", "CHANNEL_TYPE_WALLET", 0);
        String token = customer(1003, 10030);
        Map<String, Object> body = map("payType", "T10_STOP", "amount", 30, "login", 10030);
        long cancelled = apply(token, "/wallet", body);
        // Cancel sets status 3; cancelling again or approving the record is then refused.
        ok(call(W + "/cancel", map("id", cancelled), token));
        assertEquals(3, row("finance_withdraw", cancelled).get("status"));
        refused("This record can no longer be cancelled", call(W + "/cancel", map("id", cancelled), token));
        refused("Record not found", call(W + "/cancel", map("id", 999999), token));
        refused("This record cannot be approved", back(W + "/manager/approve", map("id", cancelled, "status", 1)));

        long salesRejected = apply(token, "/wallet", body);
        // Sales rejection with status 2 sets status and sales_status to 2, giving 22000, after
        // which manager approval is refused.
        ok(back(W + "/manager/sales/approve", map("id", salesRejected, "status", 2, "approveDesc", "no")));
        assertEquals("22000", status(row("finance_withdraw", salesRejected)));
        refused("This record cannot be approved", back(W + "/manager/approve", map("id", salesRejected, "status", 1)));

        long managerRejected = apply(token, "/wallet", body);
        // The manager can reject without a sales step: 20000.
        ok(back(W + "/manager/approve", map("id", managerRejected, "status", 2)));
        assertEquals("20000", status(row("finance_withdraw", managerRejected)));

        long failed = apply(token, "/wallet", body);
        ok(back(W + "/manager/approve", map("id", failed, "status", 1)));
        // withdrawStatus 1 is not permitted; 3 marks a failure, giving 3030null with submit_status
        // null and the ticket X not stored.
        refused("Not permitted", back(W + "/manager/approve/manager", map("id", failed, "withdrawStatus", 1)));
        ok(back(W + "/manager/approve/manager", map("id", failed, "withdrawStatus", 3, "withdrawTicket", "X")));
        assertEquals("3030null", status(row("finance_withdraw", failed)));
        assertNull(row("finance_withdraw", failed).get("withdraw_ticket"));

        long submitRejected = apply(token, "/wallet", body);
        ok(back(W + "/manager/approve", map("id", submitRejected, "status", 1)));
        ok(back(W + "/manager/approve/manager", map("id", submitRejected, "withdrawStatus", 2, "withdrawTicket", "T2")));
        // submitStatus 2 rejects the submission, giving 20220, and a channel result is then
        // refused.
        ok(back(W + "/manager/approve/submit/channel", map("id", submitRejected, "submitStatus", 2)));
        assertEquals("20220", status(row("finance_withdraw", submitRejected)));
        refused("This record cannot be approved", call(post(W + "/manager/approve/channel"), map("id", submitRejected, "callbackStatus", 1)));

        long channelFailed = apply(token, "/wallet", body);
        ok(back(W + "/manager/approve", map("id", channelFailed, "status", 1)));
        ok(back(W + "/manager/approve/manager", map("id", channelFailed, "withdrawStatus", 2, "withdrawTicket", "T3")));
        // A channel result can come without a submission: callbackStatus 2 gives 10202, after
        // which a success is refused.
        ok(call(post(W + "/manager/approve/channel"), map("id", channelFailed, "callbackStatus", 2, "note", "bounced")));
        assertEquals("10202", status(row("finance_withdraw", channelFailed)));
        refused("This record cannot be approved", call(post(W + "/manager/approve/channel"), map("id", channelFailed, "callbackStatus", 1)));
        // None of these stopped withdrawals wrote a refund row.
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM finance_withdraw_refund", Integer.class));
    }
}
