/*
 * Declares a deposit gateway whose pay needs an InfoEntity besides the deposit entity. callback
 * takes a NetellerCallbackEntity and returns nothing.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.neteller.NetellerCallbackEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface NetellerService {
    String pay(FinanceDepositAddEntity depositAddEntity, InfoEntity infoEntity) throws Exception;

    void callback(NetellerCallbackEntity callbackEntity) throws Exception;
}
