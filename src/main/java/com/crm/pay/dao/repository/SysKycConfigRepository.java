/*
 * KYC config rows looked up by code, or by code, country and enable flag.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.SysKycConfigTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface SysKycConfigRepository extends BaseRepository<SysKycConfigTable> {

    /**
     * Throws if the code matches more than one row; null when none.
     */
    SysKycConfigTable getByCode(String code);

    SysKycConfigTable getByCodeAndCountryAndEnable(String code, String country, Integer enable);
}
