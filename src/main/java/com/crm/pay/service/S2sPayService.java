/*
 * Declares a gateway's deposit pair: start a payment from a deposit request, then handle its
 * callback entity, both returning a String.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.S2sPayCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface S2sPayService {

    String pay(FinanceDepositAddEntity entity) throws Exception;

    String callback(S2sPayCallbackEntity entity) throws Exception;
}
