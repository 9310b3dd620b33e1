/*
 * Declares creating a deposit order, which returns a String, and a void deposit callback taking a
 * callback entity.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.HuaboCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface HuaboService {

    /**
     * 下单
     */
    String pay(FinanceDepositAddEntity addEntity) throws Exception;

    /**
     * 入款回调
     */
    void callback(HuaboCallbackEntity callbackEntity) throws Exception;
}
