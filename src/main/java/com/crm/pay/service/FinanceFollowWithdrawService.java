/*
 * Declares a single void add for a FinanceFollowWithdrawAddEntity, reporting failure only by
 * throwing ServiceException.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.entity.finance.follow.transfer.FinanceFollowWithdrawAddEntity;
import com.crm.rely.backend.exception.ServiceException;

public interface FinanceFollowWithdrawService {

    void add(FinanceFollowWithdrawAddEntity entity) throws ServiceException;

}
