package com.crm.pay.withdraw;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.JobTest;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.mail.internet.MimeMessage;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/** withdrawal channels, closed functions and the notice mail shared by the withdrawal tests */
public abstract class WithdrawJobTest extends JobTest {
    private static final String STATE = "http://127.0.0.1:8090/_admin/state";

    /** a withdrawal channel in USD as the back office keeps it, with bank {code}_B when bankValid is 1 */
    protected void remit(String code, String type, int bankValid) {
        jdbc.update("INSERT INTO sys_remit_channel (code, name, en_name, currency, transform_currency, type, valid, bank_valid, sub_index, add_time) VALUES (?, ?, ?, 'USD', 'USD', ?, 1, ?, 1, NOW())",
                code, code, code, type, bankValid);
        if (bankValid == 1) {
            jdbc.update("INSERT INTO sys_channel_bank (code, channel_code, name, currency, valid, sub_index, add_time) VALUES (?, ?, ?, 'USD', 1, 1, NOW())",
                    code + "_B", code, code);
        }
    }

    /** closes (or opens) the withdraw function "2" of a customer in the stand-in */
    protected void close(long customId, boolean shut) {
        RestTemplate rest = new RestTemplate();
        JSONArray closed = JSON.parseObject(rest.getForObject(STATE, String.class)).getJSONArray("closed");
        closed.removeIf(c -> ((JSONObject) c).getLongValue("customId") == customId);
        if (shut) {
            closed.add(map("customId", customId, "function", "2"));
        }
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        rest.postForObject(STATE, new HttpEntity<>(JSON.toJSONString(map("closed", closed)), headers), String.class);
    }

    /** the trading accounts (login to balance fields) the stand-in answers for */
    protected void accounts(Map<String, Object> accounts) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        new RestTemplate().postForObject(STATE, new HttpEntity<>(JSON.toJSONString(map("accounts", accounts)), headers), String.class);
    }

    /** the notice mail of a withdrawal: its template name, then its fields */
    protected String mailOf(String serial) throws Exception {
        for (int i = 0; i < 50; i++) {
            for (MimeMessage m : mail.getReceivedMessages()) {
                String text = m.getContent().toString();
                if (text.contains(serial)) {
                    assertEquals("withdraw@localhost", m.getAllRecipients()[0].toString());
                    return text;
                }
            }
            TimeUnit.MILLISECONDS.sleep(100);
        }
        fail("no mail for " + serial);
        return null;
    }

    /** a back-office call on behalf of the session of token */
    protected JSONObject as(String token, String url, Object body) throws Exception {
        String feign = UUID.randomUUID().toString().replace("-", "");
        redis.opsForValue().set(feign, token, 1, TimeUnit.HOURS);
        return call(post(url).header("Feign-Token", feign), body);
    }

    protected Map<String, Object> row(String table, long id) {
        return jdbc.queryForMap("SELECT * FROM " + table + " WHERE id = ?", id);
    }

    protected static void ok(JSONObject result) {
        assertEquals(result.toJSONString(), 200, result.getIntValue("code"));
    }

    protected static void refused(String msg, JSONObject result) {
        assertEquals(result.toJSONString(), msg, result.getString("msg"));
    }
}
