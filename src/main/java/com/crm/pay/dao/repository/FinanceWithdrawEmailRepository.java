/*
 * Repository interface for FinanceWithdrawEmailTable records, adding a lookup by country string to
 * the operations inherited from BaseRepository.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.FinanceWithdrawEmailTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

public interface FinanceWithdrawEmailRepository extends BaseRepository<FinanceWithdrawEmailTable> {
    FinanceWithdrawEmailTable findFirstByCountry(String country);
}
