/*
 * Declares a deposit gateway integration. pay returns a String, and callback returns an
 * AnxResultDto to its caller instead of void.
 */
package com.crm.pay.service;

import com.crm.pay.dto.anx.AnxResultDto;
import com.crm.pay.entity.callback.AnxCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface AnxService {

    /**
     * 支付
     */
    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    /**
     * 回调
     */
    AnxResultDto callback(AnxCallbackEntity anxCallbackEntity) throws Exception;

}
