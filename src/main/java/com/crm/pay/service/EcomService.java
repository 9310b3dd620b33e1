/*
 * Declares a deposit gateway integration. pay returns a String, and callback returns an
 * EcomResultDto derived from the typed notification entity.
 */
package com.crm.pay.service;

import com.crm.pay.dto.callback.ecom.EcomResultDto;
import com.crm.pay.entity.callback.EcomCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface EcomService {

    /**
     * 支付
     */
    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    /**
     * 回调
     */
    EcomResultDto callback(EcomCallbackEntity ecomCallbackEntity) throws Exception;

}
