/*
 * Repository for KYC image rows.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomKycImageTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

public interface CustomKycImageRepository extends BaseRepository<CustomKycImageTable> {
    /**
     * All rows for the external user id; an empty list when none match.
     */
    List<CustomKycImageTable> findByExternalUserId(String id);
}
