/*
 * Declares one payment channel's deposit and withdrawal operations. Both callbacks receive the raw
 * request parameters as a Map<String, String>. The deposit callback also gets a separate sign
 * string, while the withdrawal callback gets a financeType instead. Both callbacks return void, so
 * a rejected callback can only surface as an exception.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawCheezeepayDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawCheezeepayEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;

import java.util.Map;

public interface CheezeepayService {

    /**
     * 下单
     */
    String pay(FinanceDepositAddEntity addEntity) throws Exception;

    /**
     * 入款回调
     */
    void callback(Map<String, String> params, String sign) throws Exception;

    /**
     * 获取提现手续费，可用余额
     */
    FinanceWithdrawCheezeepayDto withdrawInfo(FinanceWithdrawInfoEntity infoEntity) throws Exception;

    /**
     * 提款
     */
    String withdraw(FinanceWithdrawCheezeepayEntity addEntity) throws Exception;

    /**
     * 提款回调
     */
    void withdrawCallback(Integer financeType, Map<String, String> params) throws Exception;
}
