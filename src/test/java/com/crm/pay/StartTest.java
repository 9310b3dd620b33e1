/*
 * Checks that after start-up the ADDRESS_ID_CONTROL_AUTO_NUMBER config row parses as a long, and
 * that Redis holds the identical string under the same key.
 */
package com.crm.pay;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class StartTest extends JobTest {

    @Test
    public void startStoresWalletAddressCountInConfigAndRedis() {
        String value = jdbc.queryForObject("SELECT value FROM sys_config WHERE code = 'ADDRESS_ID_CONTROL_AUTO_NUMBER'", String.class);
        assertNotNull(Long.valueOf(value));
        assertEquals(value, redis.opsForValue().get("ADDRESS_ID_CONTROL_AUTO_NUMBER"));
    }
}
