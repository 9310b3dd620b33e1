/*
 * Declares a deposit gateway with two operations: pay turns a FinanceDepositAddEntity into a
 * String. callback accepts the notification as a plain string-to-string map.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

import java.util.Map;

public interface FlashExService {
    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    void callback(Map<String, String> callbackEntity) throws Exception;
}
