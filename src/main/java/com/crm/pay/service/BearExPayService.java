/*
 * Declares a deposit gateway integration. pay turns the deposit request into a String, and
 * callback handles its typed notification and returns nothing.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.bear.BearExPayCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface BearExPayService {

    /**
     * 支付
     */
    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    /**
     * 回调
     */
    void callback(BearExPayCallbackEntity callbackEntity) throws Exception;

}
