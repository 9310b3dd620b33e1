/*
 * Declares a two-step deposit gateway: pay returns a String for a deposit entity. callback takes a
 * Long77CallbackEntity and returns nothing.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.Long77CallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface Long77PayService {

    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    void callback(Long77CallbackEntity callbackEntity) throws Exception;

}
