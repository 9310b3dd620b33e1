/*
 * Declares a two-step deposit gateway: pay returns a String for a deposit entity. callback takes a
 * PayPagaCallbackEntity and returns nothing.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.PayPagaCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface PayPagaService {

    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    void callback(PayPagaCallbackEntity callbackEntity) throws Exception;
}
