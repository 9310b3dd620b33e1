package com.crm.pay.service;

import com.crm.pay.entity.callback.MtPayCallbackEntity;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawMtpayDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawMtpayEntity;

/**
 * 支付渠道 MtPay
 */
public interface MtPayService {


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
     * @param mtPayCallbackEntity 回调实体
     * @return 重定向url
     * @throws Exception 异常
     */
    String callback(MtPayCallbackEntity mtPayCallbackEntity) throws Exception;


    /**
     * 获取提现相关信息
     *
     * @param financeWithdrawInfoEntity 提现信息实体
     * @return 配置信息
     * @throws Exception 异常
     */
    FinanceWithdrawMtpayDto withdrawInfo(FinanceWithdrawInfoEntity financeWithdrawInfoEntity) throws Exception;

    /**
     * 提现
     *
     * @param financeWithdrawMtpayEntity 提现实体
     * @return 配置信息
     * @throws Exception 异常
     */
    String withdraw(FinanceWithdrawMtpayEntity financeWithdrawMtpayEntity) throws Exception;


    /**
     * 提现回调 通过中转页
     *
     * @param userId              用户id
     * @param mtPayCallbackEntity 回调实体
     * @return 重定向url
     * @throws Exception 异常
     */
    String withdrawCallback(Integer userId, MtPayCallbackEntity mtPayCallbackEntity) throws Exception;


}
