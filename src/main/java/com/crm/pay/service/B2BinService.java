/*
 * Declares a deposit gateway integration. pay returns a String, and callback handles the typed
 * notification entity and returns nothing.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.B2BinCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface B2BinService {

    /**
     * 支付
     */
    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    /**
     * 回调
     */
    void callback(B2BinCallbackEntity b2binCallbackEntity) throws Exception;

}
