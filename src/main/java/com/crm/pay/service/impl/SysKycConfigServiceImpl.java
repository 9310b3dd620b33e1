/*
 * Looks up KYC configuration rows by code, using Redis as a cache in front of the repository; the
 * lookup by code, country and enable flag goes straight to the repository with no cache.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.repository.SysKycConfigRepository;
import com.crm.pay.service.SysKycConfigService;
import com.crm.rely.backend.core.pojo.table.SysKycConfigTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.RedisService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysKycConfigServiceImpl implements SysKycConfigService {

    @Autowired
    private SysKycConfigRepository sysKycConfigRepository;

    @Autowired
    private RedisService redisService;

    @Override
    public SysKycConfigTable getByCode(String code) throws ServiceException {

        // The raw code is the Redis key; a hit returns without a repository read.
        SysKycConfigTable sysKycConfigTable = redisService.getEntity(
                code,
                SysKycConfigTable.class);

        if (sysKycConfigTable == null) {

            sysKycConfigTable =
                    sysKycConfigRepository.getByCode(code);

            if (sysKycConfigTable == null) {

                // A code found in neither the cache nor the repository raises info_not_found, and
                // nothing is cached for it.
                throw ServiceException.exception(
                        "info_not_found");
            }

            redisService.save(
                    sysKycConfigTable.getCode(),
                    sysKycConfigTable);
        }

        return sysKycConfigTable;
    }

    @Override
    public SysKycConfigTable getByCodeAndCountryAndEnable(String code, String country, Integer enable) throws ServiceException {
        // Not cached; unlike getByCode it does not raise for a missing row.
        SysKycConfigTable sysKycConfigTable = sysKycConfigRepository.getByCodeAndCountryAndEnable(code, country, enable);
        return sysKycConfigTable;
    }
}
