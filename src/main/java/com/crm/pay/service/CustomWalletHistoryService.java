/*
 * Declares adding a wallet history entry from an add entity, with failures reported through
 * ServiceException.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.entity.custom.wallet.history.CustomWalletHistoryAddEntity;
import com.crm.rely.backend.exception.ServiceException;

public interface CustomWalletHistoryService {

    /**
     * 添加
     */
    void add(CustomWalletHistoryAddEntity walletHistoryAddEntity) throws ServiceException;

}
