/*
 * Checks three customer-facing areas against the running application: the balance list seen by a
 * signed-in customer, the back-office finance comments, and file uploads stored per customer.
 * Balance rows go straight into the table through jdbc. Requests go through helpers inherited from
 * BackOfficeTest: customer sessions, call and back for JSON posts, and map for bodies. Replies are
 * read with fastjson. The upload test deletes each file it makes so that a passing run leaves no
 * files behind.
 */
package com.crm.pay.deposit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.channel.BackOfficeTest;

import java.io.File;

import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;

/** balance records, finance comments and the customers' uploads */
public class CustomerRecordsTest extends BackOfficeTest {

    /**
     * Inserts one MT5 balance row of 50 USD with trade_status 1 for the given login. Only the
     * serial and the add_time vary, so the list tests can tell rows apart and filter them by date.
     */
    private void balance(String serial, long login, String time) {
        jdbc.update("INSERT INTO finance_balance (serial, login, platform, currency, amount, trade_status, add_time) VALUES (?, ?, 'MT5', 'USD', 50, 1, ?)",
                serial, login, time);
    }

    @Test
    public void balanceListKeepsToTheCustomerAndDates() throws Exception {
        // The customer's token scopes the list. The second customer exists only to own a row that
        // must not appear in it.
        String token = customer(930, 9300);
        customer(931, 9310);
        balance("T9-B1", 9300, "2024-01-10 23:30:00");
        balance("T9-B2", 9300, "2024-01-12 08:00:00");
        balance("T9-B3", 9310, "2024-01-10 09:00:00");

        // A page size of 1 shows paging and ownership together. The total is 2 because the third
        // row belongs to login 9310. The single row returned is B2, so the newest add_time comes
        // first.
        JSONObject all = call("/balance/list", map("page", map("pageNo", 1, "pageSize", 1)), token);
        assertEquals(2, all.getJSONObject("pager").getIntValue("total"));
        assertEquals(1, all.getJSONArray("data").size());
        assertEquals("T9-B2", all.getJSONArray("data").getJSONObject(0).getString("serial"));
        // The start and end dates name the same day. The row stamped late in the evening of that
        // day is still counted, so the end date covers the whole day and not just its midnight.
        // The row from another customer on that day stays out.
        JSONObject day = call("/balance/list", map("startDate", "2024-01-10", "endDate", "2024-01-10"), token);
        assertEquals(1, day.getJSONObject("pager").getIntValue("total"));
        assertEquals("T9-B1", day.getJSONArray("data").getJSONObject(0).getString("serial"));
        // A start date after every inserted row gives a total of 0 rather than an error.
        assertEquals(0, call("/balance/list", map("startDate", "2024-01-13"), token).getJSONObject("pager").getIntValue("total"));
    }

    @Test
    public void managerCommentsAddAndList() throws Exception {
        // Two comments on one serial with different types. Both calls must answer code 200 before
        // the list is read.
        assertEquals(200, back("/finance/comment/manager/add", map("serial", "T9-C1", "type", 1, "content", "called the customer")).getIntValue("code"));
        assertEquals(200, back("/finance/comment/manager/add", map("serial", "T9-C1", "type", 2, "content", "paid")).getIntValue("code"));
        // The list is called with an empty body and no serial filter. Index 0 is the comment added
        // last, so newer comments come first.
        JSONArray comments = back("/finance/comment/manager/list", map()).getJSONArray("data");
        assertEquals("paid", comments.getJSONObject(0).getString("content"));
        assertEquals("called the customer", comments.getJSONObject(1).getString("content"));
        assertEquals("T9-C1", comments.getJSONObject(1).getString("serial"));
    }

    /**
     * Posts a two-byte multipart part named "file" with the customer's Access-Token header. The
     * content type is always image/jpeg, so only the file name's extension changes between calls,
     * and that extension is what the type check judges.
     */
    private JSONObject customerUpload(String url, String name, String token) throws Exception {
        return JSON.parseObject(mvc.perform(fileUpload(url).file(new MockMultipartFile("file", name, "image/jpeg", new byte[]{1, 2}))
                .header("Access-Token", token)).andReturn().getResponse().getContentAsString());
    }

    @Test
    public void customerUploadsGoToTheirFolders() throws Exception {
        String token = customer(932, 9320);
        // The name has an upper-case extension. It is accepted, and the stored name ends in
        // lower-case ".jpg".
        JSONObject common = customerUpload("/common/upload", "id.JPG", token);
        assertEquals("Uploaded", common.getString("msg"));
        // The returned path is matched against a pattern holding the customer id 932 and a random
        // word-character name. The path is passed as the assertion message so a mismatch shows it.
        assertTrue(common.getString("data"), common.getString("data").matches("/file//file/932/common/\\w+\\.jpg"));
        // The returned path resolves under the "upload" directory in the working directory. The
        // delete both proves the file was written and removes it.
        assertTrue(new File("upload" + common.getString("data")).delete());
        // Vouchers go to their own requite/voucher folder under the same customer id.
        String voucher = customerUpload("/activity/requite/voucher/upload", "v.png", token).getString("data");
        assertTrue(voucher, voucher.matches("/file/932/requite/voucher/\\w+\\.png"));
        assertTrue(new File("upload" + voucher).delete());

        // Both endpoints refuse other extensions with the same message listing the allowed types,
        // even though the part's content type claims a JPEG.
        assertEquals("Allowed file types: jpg|jpeg|png|gif|pdf", customerUpload("/common/upload", "id.svg", token).getString("msg"));
        assertEquals("Allowed file types: jpg|jpeg|png|gif|pdf", customerUpload("/activity/requite/voucher/upload", "v.html", token).getString("msg"));
    }
}
