/*
 * Declares the second deposit gateway integration of this family. It takes a distinct V2 callback
 * entity, and pay returns a String.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.b2b.v2.B2BinV2CallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface B2BinV2Service {

    /**
     * 支付
     */
    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    /**
     * 回调
     */
    void callback(B2BinV2CallbackEntity b2binV2CallbackEntity) throws Exception;
}
