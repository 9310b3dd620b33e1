/*
 * Declares a deposit gateway integration in two steps. pay takes the deposit request and returns a
 * String, and callback consumes the gateway's typed notification entity.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.AcePayCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface AcePayService {

    /**
     * 支付
     */
    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    /**
     * 回调
     */
    void callback(AcePayCallbackEntity acePayCallbackEntity) throws Exception;

}
