/*
 * Declares one payment channel's deposit and withdrawal flows. The customer pay method also takes
 * an InfoEntity, and there are two deposit callback overloads, one with and one without a sign
 * string. Unlike the callbacks of the other channels, withdraw here returns void, while the
 * withdrawal callback returns a String and takes a financeType. Every method declares Exception.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.IbitCallbackEntity;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawIbitDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceMerchantDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawIbitEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;

public interface IbitService {

    /**
     * 下单
     */
    String pay(FinanceDepositAddEntity addEntity, InfoEntity infoEntity) throws Exception;

    /**
     * Overload for a merchant deposit entity. It takes no InfoEntity, unlike the other pay method.
     */
    String pay(FinanceMerchantDepositAddEntity depositAddEntity) throws Exception;

    /**
     * 入款回调
     */
    void callback(IbitCallbackEntity callbackEntity) throws Exception;

    /**
     * 入款回调
     */
    void callback(IbitCallbackEntity callbackEntity, String sign) throws Exception;

    /**
     * 获取提现手续费，可用余额
     */
    FinanceWithdrawIbitDto withdrawInfo(FinanceWithdrawInfoEntity infoEntity) throws Exception;

    /**
     * 提款
     */
    void withdraw(FinanceWithdrawIbitEntity addEntity) throws Exception;

    /**
     * 提款回调
     */
    String withdrawCallback(Integer financeType, IbitCallbackEntity callbackEntity) throws Exception;
}
