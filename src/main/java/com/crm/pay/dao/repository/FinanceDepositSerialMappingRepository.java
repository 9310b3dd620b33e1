/*
 * Deposit serial mapping rows found by id, optionally with pay type; the find variant locks, the
 * get variants read without a lock.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.FinanceDepositSerialMappingTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface FinanceDepositSerialMappingRepository extends BaseRepository<FinanceDepositSerialMappingTable> {
    /**
     * The parameter named serial is matched against the id column.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceDepositSerialMappingTable findFirstById(Long serial);

    FinanceDepositSerialMappingTable getFirstById(Long serial);

    FinanceDepositSerialMappingTable getFirstByIdAndPayType(Long serial, String payType);
}
