/*
 * Declares a two-step deposit gateway whose pay returns a String for a deposit entity.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.PayOkCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface PayOkService {

    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    /**
     * The signature and version arrive as separate strings beside the callback entity, not inside
     * it.
     */
    void callback(PayOkCallbackEntity callbackEntity, String sign, String version) throws Exception;
}
