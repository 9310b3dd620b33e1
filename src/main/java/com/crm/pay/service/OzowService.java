package com.crm.pay.service;

import com.crm.pay.entity.callback.ozow.OzowCallbackEntity;
import com.crm.pay.entity.callback.ozow.OzowPayoutCallbackEntity;
import com.crm.pay.entity.callback.ozow.OzowPayoutWebhookEntity;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawOzowDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawOzowEntity;

/**
 * 支付渠道 Ozow
 */
public interface OzowService {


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
     * @param ozowCallbackEntity 回调实体
     * @throws Exception 异常
     */
    void callback(OzowCallbackEntity ozowCallbackEntity) throws Exception;


    /**
     * 获取提现相关信息
     *
     * @param financeWithdrawInfoEntity 提现信息实体
     * @return 配置信息
     * @throws Exception 异常
     */
    FinanceWithdrawOzowDto withdrawInfo(FinanceWithdrawInfoEntity financeWithdrawInfoEntity) throws Exception;

    /**
     * 提现
     *
     * @param financeWithdrawOzowEntity 提现实体
     * @return 配置信息
     * @throws Exception 异常
     */
    String withdraw(FinanceWithdrawOzowEntity financeWithdrawOzowEntity) throws Exception;


    /**
     * 提现回调 通过中转页
     *
     * @param userId                 用户id
     * @param ozowPayoutCallbackEntity 回调实体
     * @throws Exception 异常
     */
    void withdrawCallback(Integer userId, OzowPayoutCallbackEntity ozowPayoutCallbackEntity) throws Exception;

    /**
     * webhook
     * 用于更新出款情况
     *
     * @param payoutWebhookEntity 回调实体
     * @throws Exception 异常
     */
    String webhook(OzowPayoutWebhookEntity payoutWebhookEntity) throws Exception;



}
