/*
 * Declares a two-step deposit gateway: pay returns a String for a deposit entity. callback takes a
 * SticPayCallbackEntity and returns nothing.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.SticPayCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface SticPayService {

    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    void callback(SticPayCallbackEntity callbackEntity) throws Exception;

}
