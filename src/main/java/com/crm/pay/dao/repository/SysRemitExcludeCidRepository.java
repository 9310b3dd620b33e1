/*
 * Repository for remit exclude rows keyed by cId.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.SysRemitExcludeCidTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface SysRemitExcludeCidRepository extends BaseRepository<SysRemitExcludeCidTable> {
    /**
     * First row for the cId, or null when the cId has none.
     */
    SysRemitExcludeCidTable getFirstByCId(Long cId);
}
