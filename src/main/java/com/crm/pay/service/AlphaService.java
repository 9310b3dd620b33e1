/*
 * Declares a deposit gateway integration. pay returns a String, and callback takes, besides the
 * notification entity, two strings named key and did, which the caller must supply.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.alpha.AlphaCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface AlphaService {

    /**
     * 支付
     */
    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    /**
     * 回调
     */
    void callback(AlphaCallbackEntity alphaCallbackEntity, String key, String did) throws Exception;

}
