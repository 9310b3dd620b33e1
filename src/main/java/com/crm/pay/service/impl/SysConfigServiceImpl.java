/*
 * Looks up configuration rows by code, reading the Redis cache first and falling back to the
 * repository for any codes the cache misses. Rows loaded from the database are written back to the
 * cache under their own code. Each cached code is also recorded in a shared list stored under
 * "CONFIG_CACHE_LIST", which is read, extended and saved again on every cache write.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.repository.SysConfigRepository;
import com.crm.pay.service.SysConfigService;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.RedisService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysConfigServiceImpl implements SysConfigService {
    @Autowired
    private SysConfigRepository configRepository;
    @Autowired
    private RedisService redisService;

    /**
     * Cache hits are removed from the caller's codes list as they are found, so the list must be
     * mutable, and on return it holds only the codes that missed the cache. Example: codes [A, B,
     * C] with only B cached leaves [A, C], and the result starts with B.
     */
    @Override
    public List<SysConfigTable> getByCodes(List<String> codes) throws ServiceException {
        // 从缓存获取
        List<SysConfigTable> sysConfigTables = new ArrayList<>(codes.size());
        // i advances only on a miss, because remove(i) shifts the next code into position i and it
        // must be checked before moving on.
        int i = 0;
        while (i < codes.size()) {
            SysConfigTable sysConfigTable = redisService.getEntity(codes.get(i), SysConfigTable.class);
            if (sysConfigTable != null) {
                sysConfigTables.add(sysConfigTable);
                codes.remove(i);
            } else {
                i++;
            }
        }
        // When every code was found in the cache, the database is not queried at all.
        if (codes == null || codes.size() <= 0) {
            return sysConfigTables;
        }
        // 补充从数据库获取并缓存
        List<SysConfigTable> supplementTables = configRepository.getByCodeIn(codes);
        // An empty database result is an error only when the cache also returned nothing. With
        // some cache hits the partial list is returned, so callers must check which codes came
        // back.
        if (supplementTables != null && supplementTables.size() > 0) {
            // 缓存
            saveCache(supplementTables);
            // 添加到列表
            sysConfigTables.addAll(supplementTables);
        } else if (sysConfigTables.isEmpty()) {
            throw ServiceException.exception("info_not_found");
        }
        return sysConfigTables;
    }

    /**
     * Single-code lookup. A code absent from both the cache and the database raises
     * "info_not_found" rather than returning null.
     */
    @Override
    public SysConfigTable getByCode(String code) throws ServiceException {
        // 从缓存中获取
        SysConfigTable sysConfigTable = redisService.getEntity(code, SysConfigTable.class);
        if (sysConfigTable == null) {
            // 缓存不存在 从数据库获取
            sysConfigTable = configRepository.getByCode(code);
            if (sysConfigTable == null) {
                throw ServiceException.exception("info_not_found");
            } else {
                // 缓存
                redisService.save(sysConfigTable.getCode(), sysConfigTable);
            }
        }
        return sysConfigTable;
    }

    /**
     * Reads the shared code list once and reuses it for every row. A failure while caching one row
     * is printed, and the remaining rows are still cached.
     */
    private void saveCache(List<SysConfigTable> sysConfigTables) throws ServiceException {
        List<String> configListKey = redisService.getList("CONFIG_CACHE_LIST", String.class);
        sysConfigTables.forEach(table -> {
            try {
                saveCache(table, configListKey);
            } catch (ServiceException e) {
                e.printStackTrace();
            }
        });
    }

    private void saveCache(SysConfigTable sysConfigTable) throws ServiceException {
        saveCache(sysConfigTable, null);
    }

    /**
     * With no list passed and none stored yet, a new list is started. A code is added only once,
     * and the list is saved again after each row.
     */
    private void saveCache(SysConfigTable sysConfigTable, List<String> configListKey) throws ServiceException {
        if (configListKey == null) {
            configListKey = redisService.getList("CONFIG_CACHE_LIST", String.class);
        }
        if (configListKey == null) {
            configListKey = new ArrayList<>(10);
        }
        // 缓存数据
        if (!configListKey.contains(sysConfigTable.getCode())) {
            configListKey.add(sysConfigTable.getCode());
        }
        redisService.save(sysConfigTable.getCode(), sysConfigTable);
        // 更新缓存数据
        redisService.save("CONFIG_CACHE_LIST", configListKey);
    }
}
