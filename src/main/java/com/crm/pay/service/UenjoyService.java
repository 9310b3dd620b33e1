/*
 * Declares a two-step deposit gateway: pay returns a String for a deposit entity. callback takes
 * an UenjoyCallbackEntity and returns nothing.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.UenjoyCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface UenjoyService {

    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    void callback(UenjoyCallbackEntity callbackEntity) throws Exception;

}
