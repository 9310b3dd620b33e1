/*
 * Declares a deposit gateway whose pay needs an InfoEntity as well as the deposit entity. callback
 * takes a HelpCallbackEntity and returns nothing.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.HelpCallbackEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface HelpService {
    String pay(FinanceDepositAddEntity depositAddEntity, InfoEntity infoEntity) throws Exception;

    void callback(HelpCallbackEntity callbackEntity) throws Exception;
}
