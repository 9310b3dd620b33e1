/*
 * Thin layer over StringRedisTemplate: every write goes through set, which turns the value into
 * text, and reads parse that text back with fastjson into the requested type. The lock pair runs
 * as Lua scripts, so each check-and-change happens atomically on the server. tryLock and unlock
 * must get the same owner value for the release to take effect.
 */
package com.crm.rely.backend.service;

import com.alibaba.fastjson.JSON;
import com.crm.rely.backend.exception.ServiceException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.stereotype.Service;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Values are kept as text: strings as they are, anything else as fastjson JSON.
 * Expiry times are in milliseconds.
 */
@Service
public class RedisService {

    @Autowired
    private StringRedisTemplate redisTemplate;

    /**
     * SET NX PX writes the key with a millisecond expiry only if it is absent; on an existing key
     * SET returns nil, which Lua sees as false, so the script returns 0.
     */
    private static final DefaultRedisScript<Long> LOCK_SCRIPT = new DefaultRedisScript<>(
            "if redis.call('set', KEYS[1], ARGV[1], 'NX', 'PX', ARGV[2]) then return 1 else return 0 end",
            Long.class);

    /**
     * Deletes only when the stored value matches the owner, so a holder whose lock expired and was
     * taken by another cannot release the new owner's lock.
     */
    private static final DefaultRedisScript<Long> UNLOCK_SCRIPT = new DefaultRedisScript<>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end",
            Long.class);

    public void save(String key, Object value) {
        set(key, value, 0L);
    }

    public void save(String key, Object value, long expire) {
        set(key, value, expire);
    }

    public void saveObject(String key, Object value) throws ServiceException {
        set(key, value, 0L);
    }

    public void saveObject(String key, Object value, long expire) throws ServiceException {
        set(key, value, expire);
    }

    @SuppressWarnings("unchecked")
    public <T> T getEntity(String key, Class<T> clazz) {
        String text = redisTemplate.opsForValue().get(key);
        // String requests skip JSON parsing, so a saved code comes back exactly as stored.
        if (text == null || clazz == String.class) {
            return (T) text;
        }
        return JSON.parseObject(text, clazz);
    }

    public <T> List<T> getList(String key, Class<T> clazz) {
        String text = redisTemplate.opsForValue().get(key);
        return text == null ? null : JSON.parseArray(text, clazz);
    }

    public Long incr(String key) {
        return redisTemplate.opsForValue().increment(key, 1L);
    }

    /** takes the lock key for the owner value if nobody holds it */
    public boolean tryLock(String key, String value, long expire) {
        return Long.valueOf(1L).equals(redisTemplate.execute(LOCK_SCRIPT, Collections.singletonList(key), value, String.valueOf(expire)));
    }

    /** frees the lock only for its owner */
    public void unlock(String key, String value) {
        redisTemplate.execute(UNLOCK_SCRIPT, Collections.singletonList(key), value);
    }

    private void set(String key, Object value, long expire) {
        String text = value instanceof String ? (String) value : JSON.toJSONString(value);
        // A zero or negative expire stores the key with no expiry.
        if (expire > 0) {
            redisTemplate.opsForValue().set(key, text, expire, TimeUnit.MILLISECONDS);
        } else {
            redisTemplate.opsForValue().set(key, text);
        }
    }
}
