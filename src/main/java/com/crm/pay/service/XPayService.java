/*
 * Declares starting a deposit payment, which returns a string, and handling callback parameters
 * passed as a plain map.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

import java.util.Map;

public interface XPayService {
    /**
     * 支付
     */
    String pay(FinanceDepositAddEntity addEntity) throws Exception;

    void callback(Map<String, String> paramsMap) throws Exception;
}
