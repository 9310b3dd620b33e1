/*
 * Declares a deposit gateway integration. pay starts a deposit from the request and returns a
 * String, and callback handles the gateway's typed notification without returning a value.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.AcepaymentCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface AcepaymentService {

    /**
     * 支付
     */
    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    /**
     * 回调
     */
    void callback(AcepaymentCallbackEntity acepaymentCallbackEntity) throws Exception;

}
