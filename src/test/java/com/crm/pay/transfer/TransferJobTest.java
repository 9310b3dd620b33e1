package com.crm.pay.transfer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.JobTest;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.mail.internet.MimeMessage;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/** stand-in state, mails, queued effects and sale sessions shared by the transfer tests */
public abstract class TransferJobTest extends JobTest {
    protected static final Map<String, Object> PAGE = map("page", map("pageNo", 1, "pageSize", 10));
    private final RestTemplate rest = new RestTemplate();

    /** adds an entry to a list ("closed") or a map ("accounts.11120") of a stand-in's state, keeping the others' entries */
    protected void stub(int port, String path, Object entry) {
        String url = "http://127.0.0.1:" + port + "/_admin/state";
        String[] keys = path.split("\\.");
        Object items = JSON.parseObject(rest.getForObject(url, String.class)).get(keys[0]);
        if (items instanceof JSONArray) {
            ((JSONArray) items).add(entry);
        } else {
            ((JSONObject) items).put(keys[1], entry);
        }
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        rest.postForObject(url, new HttpEntity<>(JSON.toJSONString(map(keys[0], items)), headers), String.class);
    }

    protected JSONArray records(int port) {
        return JSON.parseArray(rest.getForObject("http://127.0.0.1:" + port + "/_admin/records", String.class));
    }

    /** waits (5 s at most) until the queued step has taken effect */
    protected static <T> T await(Supplier<T> probe) throws Exception {
        for (int i = 0; i < 50; i++) {
            T value = probe.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            TimeUnit.MILLISECONDS.sleep(100);
        }
        fail("queued step not taken");
        return null;
    }

    /** the text of the mail to a recipient that names the given word */
    protected String mail(String to, String word) throws Exception {
        return await(() -> {
            try {
                for (MimeMessage m : mail.getReceivedMessages()) {
                    String text = m.getContent().toString();
                    if (m.getAllRecipients()[0].toString().equals(to) && text.contains(word)) {
                        return text;
                    }
                }
                return null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** a back-office call made by a sale whose session carries the stamp */
    protected JSONObject sale(String url, Object body, String stamp) throws Exception {
        String feign = "t11sale" + System.nanoTime();
        redis.opsForValue().set(feign, session("PREFIX_SALE", null, map("stamp", stamp)), 1, TimeUnit.HOURS);
        return call(post(url).header("Feign-Token", feign), body);
    }

    protected static void amount(String expected, Object actual) {
        assertEquals(String.valueOf(actual), 0, new BigDecimal(expected).compareTo((BigDecimal) actual));
    }

    protected BigDecimal cumulative(long login) {
        return jdbc.queryForObject("SELECT cumulative_amount FROM custom_login WHERE login = ?", BigDecimal.class, login);
    }

    protected static void ok(JSONObject result) {
        assertEquals(result.toJSONString(), 200, result.getIntValue("code"));
    }

    protected static void refused(String msg, JSONObject result) {
        assertEquals(result.toJSONString(), msg, result.getString("msg"));
    }
}
