/*
 * Declares one payment channel's deposit and withdrawal flows. Both pay overloads, both callbacks
 * and withdraw return a String, and withdrawInfo returns a fee and balance DTO. The deposit
 * callback takes a sign string, and the withdrawal callback takes a financeType together with the
 * same callback entity type. Every method declares Exception.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.FlashPayCallbackEntity;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawFlashDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceMerchantDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawFlashEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;

public interface FlashPayService {

    /**
     * 下单
     */
    String pay(FinanceDepositAddEntity addEntity) throws Exception;

    /**
     * The overload is picked by the argument's static type, so a null argument must be cast to
     * choose between the two deposit entity types.
     */
    String pay(FinanceMerchantDepositAddEntity depositAddEntity) throws Exception;

    /**
     * 入款回调
     */
    String callback(FlashPayCallbackEntity callbackEntity, String sign) throws Exception;

    /**
     * 获取提现手续费，可用余额
     */
    FinanceWithdrawFlashDto withdrawInfo(FinanceWithdrawInfoEntity infoEntity) throws Exception;

    /**
     * 提款
     */
    String withdraw(FinanceWithdrawFlashEntity addEntity) throws Exception;

    /**
     * 提款回调
     */
    String withdrawCallback(Integer financeType, FlashPayCallbackEntity flashPayCallbackEntity) throws Exception;

}
