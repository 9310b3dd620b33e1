/*
 * Repository for remittance channel rows per custom id and channel code.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomKycRemittanceChannelTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomKycRemittanceChannelRepository extends BaseRepository<CustomKycRemittanceChannelTable> {
    /**
     * Locks the found row until the caller's transaction ends, so it needs one; null if no match.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomKycRemittanceChannelTable findFirstByCustomIdAndCode(Long customId, String code);
}
