/*
 * Declares a deposit gateway whose callback takes a string map and returns an Object-valued map to
 * the caller.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

import java.util.Map;

public interface PraxisService {

    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    Map<String, Object> callback(Map<String, String> callbackEntity) throws Exception;

}
