/*
 * Repository for sales login rows.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.SysSalesLoginTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface SysSalesLoginRepository extends BaseRepository<SysSalesLoginTable> {
    /**
     * True when at least one row has this login value.
     */
    boolean existsByLogin(Long login);
}
