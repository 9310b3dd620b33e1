/*
 * Declares a deposit gateway whose pay needs an InfoEntity besides the deposit entity. callback
 * takes a PaymentasiaCallbackEntity and returns nothing.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.PaymentasiaCallbackEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface PaymentasiaService {

    String pay(FinanceDepositAddEntity depositAddEntity, InfoEntity infoEntity) throws Exception;

    void callback(PaymentasiaCallbackEntity callbackEntity) throws Exception;

}
