/*
 * Declares one payment channel's deposit and withdrawal flows. Deposit has a single pay method and
 * a callback taking only the callback entity. Withdrawal has a fee and balance lookup, a withdraw
 * call and a callback that adds a financeType to the same entity type. Every method returns a
 * value except none, and all declare Exception.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.HuanyuPayCallbackEntity;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawHuanyuDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawHuanyuEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;

public interface HuanyuPayService {

    /**
     * 下单
     */
    String pay(FinanceDepositAddEntity addEntity) throws Exception;

    /**
     * 入款回调
     */
    String callback(HuanyuPayCallbackEntity top) throws Exception;

    /**
     * 获取提现手续费，可用余额
     */
    FinanceWithdrawHuanyuDto withdrawInfo(FinanceWithdrawInfoEntity infoEntity) throws Exception;

    /**
     * 提款
     */
    String withdraw(FinanceWithdrawHuanyuEntity addEntity) throws Exception;

    /**
     * 提款回调
     */
    String withdrawCallback(Integer financeType, HuanyuPayCallbackEntity allLandPayCallbackEntity) throws Exception;
}
