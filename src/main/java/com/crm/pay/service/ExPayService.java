/*
 * Declares a deposit gateway integration. pay returns a String, and callback returns an
 * ExPayCallbackResultDto for the typed notification entity.
 */
package com.crm.pay.service;

import com.crm.pay.dto.callback.ex.ExPayCallbackResultDto;
import com.crm.pay.entity.callback.ExPayCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface ExPayService {

    /**
     * 支付
     */
    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    /**
     * 回调
     */
    ExPayCallbackResultDto callback(ExPayCallbackEntity callbackEntity) throws Exception;

}
