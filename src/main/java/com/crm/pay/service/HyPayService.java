/*
 * Declares deposit order creation for two entity types and a deposit callback that takes a token
 * string. All three methods return a String.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.HyPayCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceMerchantDepositAddEntity;

public interface HyPayService {

    /**
     * 下单
     */
    String pay(FinanceDepositAddEntity addEntity) throws Exception;

    /**
     * Overload resolution is by static type, so a null argument needs a cast to pick this
     * overload.
     */
    String pay(FinanceMerchantDepositAddEntity addEntity) throws Exception;

    /**
     * 入款回调
     */
    String callback(HyPayCallbackEntity callbackEntity, String token) throws Exception;

}
