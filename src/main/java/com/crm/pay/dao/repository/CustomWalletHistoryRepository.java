package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomWalletHistoryTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

/**
 * @title: CustomWalletHistoryRepository
 * @description: 钱包流水仓储
 */
public interface CustomWalletHistoryRepository extends BaseRepository<CustomWalletHistoryTable> {

}
