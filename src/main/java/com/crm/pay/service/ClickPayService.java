/*
 * Declares a deposit gateway integration. pay returns a String, and callback returns a
 * ClickPayResultDto built from the typed notification entity.
 */
package com.crm.pay.service;

import com.crm.pay.dto.callback.click.ClickPayResultDto;
import com.crm.pay.entity.callback.ClickPayCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface ClickPayService {

    /**
     * 支付
     */
    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    /**
     * 回调
     */
    ClickPayResultDto callback(ClickPayCallbackEntity callbackEntity) throws Exception;

}
