/*
 * Declares a two-step deposit gateway: pay returns a String for a deposit entity. callback takes a
 * UniotcCallbackEntity and returns nothing.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.UniotcCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface UniotcService {

    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    void callback(UniotcCallbackEntity callbackEntity) throws Exception;

}
