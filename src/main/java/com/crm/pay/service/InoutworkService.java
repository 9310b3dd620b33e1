/*
 * Declares a two-step deposit gateway: pay returns a String for a deposit entity. callback takes
 * an InoutworkCallbackEntity and reports failure only by exception.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.InoutworkCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface InoutworkService {
    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    void callback(InoutworkCallbackEntity callbackEntity) throws Exception;
}
