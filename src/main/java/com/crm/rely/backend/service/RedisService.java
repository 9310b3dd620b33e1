package com.crm.rely.backend.service;

import com.alibaba.fastjson.JSON;
import com.crm.rely.backend.exception.ServiceException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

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
        if (!Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent(key, value))) {
            return false;
        }
        redisTemplate.expire(key, expire, TimeUnit.MILLISECONDS);
        return true;
    }

    /** frees the lock only for its owner */
    public void unlock(String key, String value) {
        if (value.equals(redisTemplate.opsForValue().get(key))) {
            redisTemplate.delete(key);
        }
    }

    private void set(String key, Object value, long expire) {
        String text = value instanceof String ? (String) value : JSON.toJSONString(value);
        if (expire > 0) {
            redisTemplate.opsForValue().set(key, text, expire, TimeUnit.MILLISECONDS);
        } else {
            redisTemplate.opsForValue().set(key, text);
        }
    }
}
