/*
 * Declares a two-step deposit gateway: pay returns a String for a deposit entity. callback takes
 * an MtCallbackEntity and returns nothing.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.MtCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface MtService {

    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    void callback(MtCallbackEntity callbackEntity) throws Exception;

}
