/*
 * Declares a two-step deposit gateway: pay returns a String for a deposit entity. callback takes a
 * KonnexoyCallbackEntity, spelled as it stands, and returns nothing.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.KonnexoyCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface KonnexpyService {

    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    void callback(KonnexoyCallbackEntity callbackEntity) throws Exception;

}
