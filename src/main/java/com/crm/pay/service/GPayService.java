/*
 * Declares a deposit gateway that also answers a per-user check. Both the check and callback take
 * a provider code, so one implementation can serve several provider codes.
 */
package com.crm.pay.service;

import com.crm.pay.dto.g.GPayDto;
import com.crm.pay.entity.callback.GPayCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface GPayService {
    /**
     * Answers with a boolean for the given user id and provider code.
     */
    boolean verificationLimitQuantity(Long uid, String providerCode);

    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    /**
     * Unlike most gateways here, callback returns a typed GPayDto instead of void.
     */
    GPayDto callback(GPayCallbackEntity callbackEntity, String providerCode) throws Exception;
}
