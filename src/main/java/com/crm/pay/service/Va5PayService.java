/*
 * Declares starting a deposit payment, which returns a string, and handling its callback from
 * sorted parameters plus the caller's IP.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

import java.util.TreeMap;

public interface Va5PayService {
    /**
     * 支付
     */
    String pay(FinanceDepositAddEntity addEntity) throws Exception;

    void callback(TreeMap<String, String> paramsMap, String ipStr) throws Exception;
}
