/*
 * Declares a deposit gateway integration. pay maps the deposit request to a String, and callback
 * handles the typed notification without a return value.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.brightcart.BrightcartCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface BrightcartService {

    /**
     * 支付
     */
    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    /**
     * 回调
     */
    void callback(BrightcartCallbackEntity brightcartCallbackEntity) throws Exception;

}
