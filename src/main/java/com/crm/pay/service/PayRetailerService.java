/*
 * Declares a deposit gateway whose pay needs an InfoEntity besides the deposit entity.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.retailer.PayRetailerCallbackEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface PayRetailerService {

    String pay(FinanceDepositAddEntity depositAddEntity, InfoEntity infoEntity) throws Exception;

    /**
     * A token string is passed beside the callback entity rather than inside it. Failure is
     * reported only by exception.
     */
    void callback(PayRetailerCallbackEntity callbackEntity,String token) throws Exception;
}
