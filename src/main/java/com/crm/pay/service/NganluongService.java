/*
 * Declares a two-step deposit gateway: pay returns a String for a deposit entity. callback takes a
 * NganluongCallbackEntity and returns nothing.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.NganluongCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface NganluongService {
    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    void callback(NganluongCallbackEntity callbackEntity) throws Exception;
}
