/*
 * Declares a payment channel: pay turns a deposit request plus customer info into a string, and
 * callback takes a callback entity and returns a result object.
 */
package com.crm.pay.service;

import com.crm.pay.dto.callback.vertu.VertuResultDto;
import com.crm.pay.entity.callback.VertuCallbackEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface VertuService {
    /**
     * 支付
     */
    String pay(FinanceDepositAddEntity addEntity, InfoEntity INFO) throws Exception;

    VertuResultDto callback(VertuCallbackEntity callbackEntity) throws Exception;
}
