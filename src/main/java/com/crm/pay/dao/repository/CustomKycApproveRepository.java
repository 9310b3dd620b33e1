/*
 * Repository for KYC approve records.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomKycApproveTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface CustomKycApproveRepository extends BaseRepository<CustomKycApproveTable> {
    /**
     * First match or null; with no ordering, any of several matches may return.
     */
    CustomKycApproveTable findFirstByCustomIdAndStatus(Long customId, Integer status);
}
