/*
 * Declares a single void add for a FinanceWithdrawRefundAddEntity; failure surfaces only as a
 * thrown ServiceException.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.entity.finance.withdraw.refund.FinanceWithdrawRefundAddEntity;
import com.crm.rely.backend.exception.ServiceException;

public interface FinanceWithdrawRefundService {

    void add(FinanceWithdrawRefundAddEntity entity) throws ServiceException;

}
