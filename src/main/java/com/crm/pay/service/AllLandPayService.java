/*
 * Declares one payment channel's deposit and withdrawal flows. The deposit side has two pay
 * overloads that return a String and a callback that takes an extra String argument. The
 * withdrawal side has a fee and balance lookup, a withdraw call and a withdrawal callback that
 * also takes a financeType. Every method declares Exception.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.AllLandPayCallbackEntity;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawAllLandDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceMerchantDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawAllLandEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;

public interface AllLandPayService {

    /**
     * 下单
     */
    String pay(FinanceDepositAddEntity addEntity) throws Exception;

    /**
     * Overload chosen by the static type of the argument, so a call with a bare null literal is
     * ambiguous and must be cast to one of the two entity types.
     */
    String pay(FinanceMerchantDepositAddEntity addEntity) throws Exception;

    /**
     * 入款回调
     */
    String callback(AllLandPayCallbackEntity callbackEntity, String top) throws Exception;

    /**
     * 获取提现手续费，可用余额
     */
    FinanceWithdrawAllLandDto withdrawInfo(FinanceWithdrawInfoEntity infoEntity) throws Exception;

    /**
     * 提款
     */
    String withdraw(FinanceWithdrawAllLandEntity addEntity) throws Exception;

    /**
     * 提款回调
     */
    String withdrawCallback(Integer financeType, AllLandPayCallbackEntity allLandPayCallbackEntity) throws Exception;
}
