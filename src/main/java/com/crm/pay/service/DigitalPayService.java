/*
 * Declares one deposit operation, pay, which returns no value and may throw any Exception.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface DigitalPayService {

    /**
     * 支付
     */
    void pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

}
