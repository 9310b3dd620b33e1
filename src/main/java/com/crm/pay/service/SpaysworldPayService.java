/*
 * Declares a deposit gateway whose callback receives its parameters as an untyped string map and
 * returns nothing.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

import java.util.Map;

public interface SpaysworldPayService {
    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    void callback(Map<String, String> params) throws Exception;
}
