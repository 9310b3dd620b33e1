/*
 * Repository for refusal reason rows.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.SysReasonsRefusalTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface SysReasonsRefusalRepository extends BaseRepository<SysReasonsRefusalTable> {
    /**
     * First row with this id, or null when none; no lock is taken.
     */
    SysReasonsRefusalTable getFirstById(Long id);
}
