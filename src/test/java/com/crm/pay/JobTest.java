/*
 * Shared base for integration tests. It boots the Spring application with MockMvc and, once per
 * JVM, starts an SMTP server and four Python helper scripts on local ports, then resets the
 * database and Redis before the first test. Subclasses create customers, sessions and channels
 * through the helpers and call endpoints as JSON POSTs, reading each reply back as a fastjson
 * object. Static fields carry this one-time state across test classes.
 */
package com.crm.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.util.AESUtil;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.io.FileSystemResource;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * Base of the job tests: the program as it starts, the stand-ins of stubs/ (started here when
 * their ports are closed), a mail server, the seed of stubs/seed.sql on emptied tables, and
 * sessions written into Redis as the sign-in service leaves them.
 */
@RunWith(SpringRunner.class)
@SpringBootTest
@AutoConfigureMockMvc
public abstract class JobTest {
    /**
     * Set by the first class that runs, and doubles as the guard that skips the outside setup
     * later; subclasses read received mail from it.
     */
    protected static GreenMail mail;
    /**
     * Holds only the processes launched here; a service that was already listening is left
     * running.
     */
    private static final List<Process> STUBS = new ArrayList<>();
    /**
     * Static, so the truncate-and-seed step runs before the first test of the whole run, not
     * before each class.
     */
    private static boolean seeded;

    @Autowired
    protected MockMvc mvc;
    @Autowired
    protected JdbcTemplate jdbc;
    @Autowired
    protected StringRedisTemplate redis;
    @Autowired
    private DataSource dataSource;

    @BeforeClass
    public static void outside() throws Exception {
        if (mail != null) {
            return;
        }
        // The port comes from the spring.mail.port system property, 3025 when unset, and the
        // server binds to loopback.
        mail = new GreenMail(new ServerSetup(Integer.getInteger("spring.mail.port", 3025), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.setUser("pay@localhost", "pay@localhost", "pay");
        mail.start();
        stub(8090, "stubs/services.py");
        stub(8091, "stubs/gateway/server.py");
        stub(8092, "stubs/merchant.py");
        stub(8093, "stubs/outside.py");
        // The hook kills the launched scripts when the JVM exits, since no test tears them down.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> STUBS.forEach(Process::destroy)));
    }

    private static void stub(int port, String script) throws Exception {
        // A port that already accepts connections is taken as a running service, so no second copy
        // is started.
        if (!open(port)) {
            STUBS.add(new ProcessBuilder("python3", script, String.valueOf(port)).inheritIO().start());
            // Polls up to 100 times at 100 ms, about ten seconds. If the port never opens, the
            // method returns quietly and later calls fail instead.
            for (int i = 0; i < 100 && !open(port); i++) {
                TimeUnit.MILLISECONDS.sleep(100);
            }
        }
    }

    private static boolean open(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Before
    public void seed() throws Exception {
        if (seeded) {
            return;
        }
        // Every table except sys_config is truncated, keeping settings such as
        // FINANCE_PROPERTY_KEY that channel() and the tests read back.
        for (String table : jdbc.queryForList("SHOW TABLES", String.class)) {
            if (!"sys_config".equals(table)) {
                jdbc.execute("TRUNCATE TABLE " + table);
            }
        }
        ScriptUtils.executeSqlScript(dataSource.getConnection(), new FileSystemResource("stubs/seed.sql"));
        // what earlier runs left in Redis (cached config, rows, codes) goes; the start's own entry stays
        Set<String> keys = redis.keys("*");
        // StartTest expects this Redis value to equal the sys_config row of the same code, so it
        // is kept out of the delete set.
        keys.remove("ADDRESS_ID_CONTROL_AUTO_NUMBER");
        redis.delete(keys);
        seeded = true;
    }

    /** a customer with its custom_info row and trading logins; answers its Access-Token */
    protected String customer(long customId, long... logins) {
        // The c_id is 100000 plus the customer id, e.g. 920 gives 100920. The same number goes
        // into each login row and into the session's cId.
        jdbc.update("INSERT INTO custom_info (id, c_id, first_name, last_name, email, country, add_time) VALUES (?, ?, 'Ann', 'Lee', ?, 'GB', NOW())",
                customId, 100000 + customId, "c" + customId + "@localhost");
        for (long login : logins) {
            jdbc.update("INSERT INTO custom_login (custom_id, c_id, login, platform, currency, type, valid, login_status, add_time) VALUES (?, ?, ?, 'MT5', 'USD', 1, 1, 1, NOW())",
                    customId, 100000 + customId, login);
        }
        Map<String, Object> info = new HashMap<>();
        info.put("id", customId);
        info.put("cId", 100000 + customId);
        info.put("status", 1);
        info.put("email", "c" + customId + "@localhost");
        info.put("country", "GB");
        return session("PREFIX_CUSTOM", info, null);
    }

    /**
     * Stores the session JSON in Redis under a fresh UUID without dashes for one hour and returns
     * that UUID as the token. customInfo or ibInfo may be null.
     */
    protected String session(String prefix, Map<String, Object> customInfo, Map<String, Object> ibInfo) {
        JSONObject session = new JSONObject();
        session.put("prefix", prefix);
        session.put("firstName", "Ann");
        session.put("lastName", "Lee");
        session.put("customInfo", customInfo);
        session.put("ibInfo", ibInfo);
        String token = UUID.randomUUID().toString().replace("-", "");
        redis.opsForValue().set(token, session.toJSONString(), 1, TimeUnit.HOURS);
        return token;
    }

    /** a back-office Feign-Token naming a manager session */
    protected String manager() {
        // The Feign-Token key holds another token, whose own key holds the manager session, so a
        // lookup follows two Redis entries.
        String feign = UUID.randomUUID().toString().replace("-", "");
        redis.opsForValue().set(feign, session("PREFIX_MANAGER", null, null), 1, TimeUnit.HOURS);
        return feign;
    }

    /** a deposit channel as /remittance/channel stores it: the property encrypted with FINANCE_PROPERTY_KEY */
    protected void channel(String code, String currency, String transformCurrency, Object property) throws Exception {
        // The key is read from the live sys_config row, which seeding leaves untouched, so the
        // channel row is encrypted with the key the tests later decrypt with.
        String key = jdbc.queryForObject("SELECT value FROM sys_config WHERE code = 'FINANCE_PROPERTY_KEY'", String.class);
        jdbc.update("INSERT INTO sys_remittance_channel (code, name, en_name, currency, transform_currency, property, type, valid, bank_valid, sub_index, rate, add_time) VALUES (?, ?, ?, ?, ?, ?, 1, 1, 1, 1, 1, NOW())",
                code, code, code, currency, transformCurrency, AESUtil.encrypt(JSON.toJSONString(property), key));
    }

    protected JSONObject call(String url, Object body, String token) throws Exception {
        // Customer calls send the Access-Token header; back() instead makes a new manager
        // Feign-Token for every call.
        return call(post(url).header("Access-Token", token), body);
    }

    protected JSONObject back(String url, Object body) throws Exception {
        return call(post(url).header("Feign-Token", manager()), body);
    }

    protected JSONObject call(MockHttpServletRequestBuilder request, Object body) throws Exception {
        // A null body is sent as "{}", a String as given, and anything else is serialised by
        // fastjson. The reply is parsed whatever its HTTP status.
        String text = mvc.perform(request.contentType(MediaType.APPLICATION_JSON)
                .content(body == null ? "{}" : body instanceof String ? (String) body : JSON.toJSONString(body)))
                .andReturn().getResponse().getContentAsString();
        return JSON.parseObject(text);
    }

    protected static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key and value, and keys must be Strings; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
