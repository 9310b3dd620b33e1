/*
 * Declares a two-step deposit gateway: pay starts from a deposit entity and returns a String.
 * callback consumes a GroupOtcCallbackEntity and returns nothing.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.GroupOtcCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface GroupOtcService {
    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    void callback(GroupOtcCallbackEntity callbackEntity) throws Exception;
}
