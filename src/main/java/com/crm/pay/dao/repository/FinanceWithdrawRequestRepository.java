/*
 * Withdraw request rows found by id, serial or request id; every lookup locks the returned row
 * until the caller's transaction ends.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.FinanceWithdrawRequestTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface FinanceWithdrawRequestRepository extends BaseRepository<FinanceWithdrawRequestTable> {
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceWithdrawRequestTable findFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceWithdrawRequestTable findFirstBySerial(String serial);

    /**
     * Needs an active transaction like the others; null when no row has this request id.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceWithdrawRequestTable findFirstByRequestId(String requestId);
}
