/*
 * Declares a single operation that records a follow-wallet history entry. It returns nothing, so
 * failure is reported only by throwing ServiceException.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.entity.follow.wallet.history.FollowWalletHistoryAddEntity;
import com.crm.rely.backend.exception.ServiceException;

public interface FollowWalletHistoryService {
    void add(FollowWalletHistoryAddEntity walletHistoryAddEntity) throws ServiceException;
}
