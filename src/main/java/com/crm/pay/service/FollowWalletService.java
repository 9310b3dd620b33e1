/*
 * Declares a wallet update that takes the same entity the FOLLOW-SERVICE Feign client sends.
 * Errors surface as ServiceException.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.entity.follow.wallet.FollowWalletUpdateEntity;
import com.crm.rely.backend.exception.ServiceException;

public interface FollowWalletService {
    void update(FollowWalletUpdateEntity updateEntity) throws ServiceException;
}
