package com.crm.pay.channel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.JobTest;
import com.icegreen.greenmail.util.GreenMailUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/** back-office calls made for a session of one's own, and mail read back */
public abstract class BackOfficeTest extends JobTest {

    /** a Feign-Token naming the given Access-Token */
    protected String feign(String accessToken) {
        String feign = UUID.randomUUID().toString();
        redis.opsForValue().set(feign, accessToken, 1, TimeUnit.HOURS);
        return feign;
    }

    /** a manager with an id and a mail address, as the channel routes need */
    protected String boss(String email) {
        return feign(session("PREFIX_MANAGER", null, map("id", 9500, "email", email)));
    }

    protected JSONObject feignCall(String url, Object body, String feign) throws Exception {
        return call(post(url).header("Feign-Token", feign), body);
    }

    /** the codes of this helper's channels (T9..., BIPI_PAY_TYPE_KEY, UNION_PAY_TELEGRAPHIC_TWO) in the list, in its order */
    protected static List<String> codes(JSONArray channels) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; channels != null && i < channels.size(); i++) {
            String code = channels.getJSONObject(i).getString("code");
            if (code.matches("T9.*|BIPI_PAY_TYPE_KEY|UNION_PAY_TELEGRAPHIC_TWO")) {
                codes.add(code);
            }
        }
        return codes;
    }

    protected static JSONObject find(JSONArray channels, String code) {
        for (int i = 0; i < channels.size(); i++) {
            if (code.equals(channels.getJSONObject(i).getString("code"))) {
                return channels.getJSONObject(i);
            }
        }
        return null;
    }

    /** the whole list as the back office sends it back to batch update: one channel left out, one replaced, one added */
    protected List<Object> edited(JSONArray all, String dropped, Map<String, Object> replaced, Map<String, Object> added) {
        List<Object> data = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            String code = all.getJSONObject(i).getString("code");
            if (!code.equals(dropped)) {
                data.add(code.equals(replaced.get("code")) ? replaced : all.get(i));
            }
        }
        data.add(added);
        return data;
    }

    /** a multipart upload of a small file (none when name is null) as the back office sends it */
    protected JSONObject upload(String url, String name, String feign) throws Exception {
        MockMultipartHttpServletRequestBuilder request = fileUpload(url);
        if (name != null) {
            request.file(new MockMultipartFile("file", name, "image/png", new byte[]{1, 2, 3}));
        }
        return JSON.parseObject(mvc.perform(request.header("Feign-Token", feign)).andReturn().getResponse().getContentAsString());
    }

    protected static String mailTo(String address) throws Exception {
        String body = null;
        for (MimeMessage message : mail.getReceivedMessages()) {
            if (message.getAllRecipients()[0].toString().equals(address)) {
                body = GreenMailUtil.getBody(message);
            }
        }
        return body;
    }

    /** the confirmation code of the last mail to the address */
    protected static String mailedCode(String address) throws Exception {
        Matcher matcher = Pattern.compile("V_CODE_V: (\\w+)").matcher(mailTo(address));
        return matcher.find() ? matcher.group(1) : null;
    }
}
