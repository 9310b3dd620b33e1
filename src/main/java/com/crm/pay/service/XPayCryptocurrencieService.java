/*
 * Declares a crypto deposit start that returns a String, and a callback that takes an already
 * parsed key-value map and returns nothing.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

import java.util.Map;

/**
 * @Description: XPay
 */

public interface XPayCryptocurrencieService {


    String pay(FinanceDepositAddEntity entity) throws Exception;

    void callback(Map<String, String> parseMap) throws Exception;
}
