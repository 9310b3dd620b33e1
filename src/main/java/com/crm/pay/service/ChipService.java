/*
 * Declares a deposit gateway integration. Besides the deposit request, pay needs the customer's
 * InfoEntity, and callback handles the typed notification.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.ChipCallbackEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface ChipService {

    /**
     * 支付
     */
    String pay(FinanceDepositAddEntity depositAddEntity, InfoEntity infoEntity) throws Exception;

    /**
     * 回调
     */
    void callback(ChipCallbackEntity chipCallbackEntity) throws Exception;

}
