/*
 * Repository for activity requite apply rows.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityRequiteApplyTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityRequiteApplyRepository extends BaseRepository<CustomActivityRequiteApplyTable> {
    /**
     * First row matching the custom id, or null if none; further matches are ignored.
     */
    CustomActivityRequiteApplyTable getFirstByCustomId(Long id);
}
