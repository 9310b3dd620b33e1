/*
 * Finance balance rows fetched by serial, id or id list, each under a pessimistic write lock held
 * to transaction end.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.FinanceBalanceTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface FinanceBalanceRepository extends BaseRepository<FinanceBalanceTable> {
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceBalanceTable findFirstBySerial(String serial);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceBalanceTable findFirstById(Long id);


    /**
     * Ids without a row are skipped; result order need not match the input list.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<FinanceBalanceTable> findAllByIdIn(List<Long> ids);
}
