/*
 * Repository for withdraw-refund records that adds no queries, so only the inherited
 * BaseRepository operations are available.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.FinanceWithdrawRefundTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface FinanceWithdrawRefundRepository extends BaseRepository<FinanceWithdrawRefundTable> {
}
