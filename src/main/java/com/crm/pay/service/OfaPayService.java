package com.crm.pay.service;

import com.crm.pay.entity.callback.ofa.OfaPayCallbackEntity;
import com.crm.pay.entity.callback.ofa.OfaPayoutCallbackEntity;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawOfaDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawOfaEntity;

/**
 * 支付渠道 Ofa
 */
public interface OfaPayService {


    /**
     * 存款
     *
     * @param financeDepositAddEntity 存款实体
     * @return 重定向url
     * @throws Exception 异常
     */
    String pay(FinanceDepositAddEntity financeDepositAddEntity) throws Exception;

    /**
     * 存款回调
     *
     * @param ofaPayCallbackEntity 回调实体
     * @throws Exception 异常
     */
    void callback(OfaPayCallbackEntity ofaPayCallbackEntity) throws Exception;


    /**
     * 获取提现相关信息
     *
     * @param financeWithdrawInfoEntity 提现信息实体
     * @return 配置信息
     * @throws Exception 异常
     */
    FinanceWithdrawOfaDto withdrawInfo(FinanceWithdrawInfoEntity financeWithdrawInfoEntity) throws Exception;

    /**
     * 提现
     *
     * @param financeWithdrawOfaEntity 提现实体
     * @return 配置信息
     * @throws Exception 异常
     */
    String withdraw(FinanceWithdrawOfaEntity financeWithdrawOfaEntity) throws Exception;


    /**
     * 提现回调 通过中转页
     *
     * @param userId               用户id
     * @param ofaPayoutCallbackEntity 回调实体
     * @throws Exception 异常
     */
    void withdrawCallback(Integer userId, OfaPayoutCallbackEntity ofaPayoutCallbackEntity) throws Exception;


}
