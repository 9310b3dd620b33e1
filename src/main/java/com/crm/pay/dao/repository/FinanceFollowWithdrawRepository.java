package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.FinanceFollowWithdrawTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

/**
 * @title: FinanceFollowWithdrawRepository
 * @description: 出金单
 */
public interface FinanceFollowWithdrawRepository extends BaseRepository<FinanceFollowWithdrawTable> {

}
