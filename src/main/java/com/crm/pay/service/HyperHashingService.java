/*
 * Declares creating a deposit order, which returns a String, and a void callback that receives
 * only a signType string.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface HyperHashingService {

    /**
     * 下单
     */
    String pay(FinanceDepositAddEntity addEntity) throws Exception;

    /**
     * 入款回调
     */
    void callback(String signType) throws Exception;

}
