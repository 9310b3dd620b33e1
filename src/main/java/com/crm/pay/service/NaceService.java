/*
 * Declares a deposit gateway whose callback receives the data and its signature as two separate
 * strings.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface NaceService {
    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    void callback(String data, String sign) throws Exception;
}
