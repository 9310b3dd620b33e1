/*
 * Repository for deposit address rows, looked up by address.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.FinanceDepositAddressTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface FinanceDepositAddressRepository extends BaseRepository<FinanceDepositAddressTable> {

    /**
     * Picks the row with the latest add time when an address has several, and locks it until the
     * transaction ends.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceDepositAddressTable findFirstByAddressOrderByAddTimeDesc(String address);

}
