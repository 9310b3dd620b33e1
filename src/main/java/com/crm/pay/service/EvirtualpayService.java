/*
 * Declares a deposit gateway integration whose callback receives the raw notification parameters
 * as a string map, not a typed entity.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

import java.util.Map;

public interface EvirtualpayService {

    /**
     * 支付
     */
    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    /**
     * 回调
     */
    void callback(Map<String, String> callbackParams) throws Exception;

}
