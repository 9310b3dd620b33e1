/*
 * Declares a two-step deposit gateway: pay returns a String for a deposit entity. callback takes a
 * SafeCallbackEntity and returns nothing.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.SafeCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface SafeService {

    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    void callback(SafeCallbackEntity callbackEntity) throws Exception;

}
