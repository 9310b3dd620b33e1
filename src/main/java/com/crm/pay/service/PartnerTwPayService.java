package com.crm.pay.service;

import com.crm.pay.entity.callback.PartnerTwPayCallbackEntity;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawPartnerTwDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawPartnerTwEntity;

/**
 * 支付渠道 PartnerTw
 */
public interface PartnerTwPayService {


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
     * @param partnerTwPayCallbackEntity 回调实体
     * @return 重定向url
     * @throws Exception 异常
     */
    String callback(PartnerTwPayCallbackEntity partnerTwPayCallbackEntity) throws Exception;


    /**
     * 获取提现相关信息
     *
     * @param financeWithdrawInfoEntity 提现信息实体
     * @return 配置信息
     * @throws Exception 异常
     */
    FinanceWithdrawPartnerTwDto withdrawInfo(FinanceWithdrawInfoEntity financeWithdrawInfoEntity) throws Exception;

    /**
     * 提现
     *
     * @param financeWithdrawPartnerTwEntity 提现实体
     * @return 配置信息
     * @throws Exception 异常
     */
    String withdraw(FinanceWithdrawPartnerTwEntity financeWithdrawPartnerTwEntity) throws Exception;


    /**
     * 提现回调 通过中转页
     *
     * @param userId                   用户id
     * @param partnerTwPayCallbackEntity 回调实体
     * @return 重定向url
     * @throws Exception 异常
     */
    String withdrawCallback(Integer userId, PartnerTwPayCallbackEntity partnerTwPayCallbackEntity) throws Exception;


}
