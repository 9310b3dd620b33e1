/*
 * Transfer rows fetched by serial or id under a pessimistic write lock, or listed per custom id
 * without one.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.FinanceTransferSystemTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface FinanceTransferSystemRepository extends BaseRepository<FinanceTransferSystemTable> {
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceTransferSystemTable findFirstBySerial(String serial);

    /**
     * Unlocked; returns an empty list when the custom id has no transfers.
     */
    List<FinanceTransferSystemTable> getAllByCustomId(Long customId);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceTransferSystemTable findFirstById(Long id);
}
