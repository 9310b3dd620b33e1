package com.crm.pay.service;

import com.crm.pay.entity.callback.PartnerPayCallbackEntity;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawPartnerDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawPartnerEntity;

/**
 * 支付渠道 Partner
 */
public interface PartnerPayService {


    /**
     * 存款
     *
     * @param financeDepositPartnerPayEntity 存款实体
     * @return 重定向url
     * @throws Exception 异常
     */
    String pay(FinanceDepositAddEntity financeDepositPartnerPayEntity) throws Exception;

    /**
     * 存款回调
     *
     * @param partnerPayCallbackEntity 回调实体
     * @return 重定向url
     * @throws Exception 异常
     */
    String callback(PartnerPayCallbackEntity partnerPayCallbackEntity) throws Exception;


    /**
     * 获取提现相关信息
     *
     * @param financeWithdrawInfoEntity 提现信息实体
     * @return 配置信息
     * @throws Exception 异常
     */
    FinanceWithdrawPartnerDto withdrawInfo(FinanceWithdrawInfoEntity financeWithdrawInfoEntity) throws Exception;

    /**
     * 提现
     *
     * @param financeWithdrawPartnerEntity 提现实体
     * @return 配置信息
     * @throws Exception 异常
     */
    String withdraw(FinanceWithdrawPartnerEntity financeWithdrawPartnerEntity) throws Exception;


    /**
     * 提现回调 通过中转页
     *
     * @param userId                   用户id
     * @param partnerPayCallbackEntity 回调实体
     * @return 重定向url
     * @throws Exception 异常
     */
    String withdrawCallback(Integer userId, PartnerPayCallbackEntity partnerPayCallbackEntity) throws Exception;


}
