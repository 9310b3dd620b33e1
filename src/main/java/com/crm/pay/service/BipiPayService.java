/*
 * Declares a deposit gateway integration. pay returns a String, and callback takes the typed
 * notification entity and returns nothing.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.BipiCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface BipiPayService {

    /**
     * 支付
     */
    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    /**
     * 回调
     */
    void callback(BipiCallbackEntity bipiCallbackEntity) throws Exception;

}
