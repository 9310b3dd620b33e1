/*
 * Repository for follow-wallet history rows that adds no queries to BaseRepository.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.FollowWalletHistoryTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

public interface FollowWalletHistoryRepository extends BaseRepository<FollowWalletHistoryTable> {
}
