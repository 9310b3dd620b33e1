package com.crm.pay.service;

import com.crm.pay.entity.callback.Pay3PayCallbackEntity;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawPay3payDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawPay3payEntity;

/**
 * 支付渠道 Pay3
 */
public interface Pay3PayService {


    //支付--跳转支付

    /**
     * 存款
     *
     * @param financeDepositAddEntity 存款实体
     * @return 重定向url
     * @throws Exception 异常
     */
    String pay(FinanceDepositAddEntity financeDepositAddEntity) throws Exception;

    /**
     * 存款回调-post
     *
     * @param pay3PayCallbackEntity 回调实体
     * @return 重定向url
     * @throws Exception 异常
     */
    String callbackPost(Pay3PayCallbackEntity pay3PayCallbackEntity) throws Exception;


    /**
     * 获取提现相关信息
     *
     * @param financeWithdrawInfoEntity 提现信息实体
     * @return 配置信息
     * @throws Exception 异常
     */
    FinanceWithdrawPay3payDto withdrawInfo(FinanceWithdrawInfoEntity financeWithdrawInfoEntity) throws Exception;

    /**
     * 提现
     *
     * @param financeWithdrawPay3payEntity 提现实体
     * @return 配置信息
     * @throws Exception 异常
     */
    String withdraw(FinanceWithdrawPay3payEntity financeWithdrawPay3payEntity) throws Exception;


    /**
     * 提现回调-Get 通过中转页
     *
     * @param userId                用户id
     * @param pay3PayCallbackEntity 回调实体
     * @return 重定向url
     * @throws Exception 异常
     */
    String withdrawCallbackGet(Integer userId, Pay3PayCallbackEntity pay3PayCallbackEntity) throws Exception;


    /**
     * 提现回调-post 通过中转页
     *
     * @param userId                用户id
     * @param pay3PayCallbackEntity 回调实体
     * @return 重定向url
     * @throws Exception 异常
     */
    String withdrawCallbackPost(Integer userId, Pay3PayCallbackEntity pay3PayCallbackEntity) throws Exception;


}
