/*
 * Declares a two-step deposit gateway: pay returns a String for a deposit entity. callback takes a
 * KuboCallbackEntity and returns nothing.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.kubo.KuboCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface KuboService {

    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    void callback(KuboCallbackEntity callbackEntity) throws Exception;

}
