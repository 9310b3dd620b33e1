package com.crm.pay.service;

import com.crm.pay.entity.callback.NePayCallbackEntity;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawNepayDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceMerchantDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawNepayEntity;

/**
 * 支付渠道 NePay
 */
public interface NePayService {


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
     * 存款
     *
     * @param financeDepositAddEntity 存款实体
     * @return 重定向url
     * @throws Exception 异常
     */
    String pay(FinanceMerchantDepositAddEntity financeDepositAddEntity) throws Exception;

    /**
     * 存款回调
     *
     * @param nePayCallbackEntity 回调实体
     * @return 跳转页面
     * @throws Exception 异常
     */
    String callback(NePayCallbackEntity nePayCallbackEntity, String txnId) throws Exception;


    /**
     * 获取提现相关信息
     *
     * @param financeWithdrawInfoEntity 提现信息实体
     * @return 配置信息
     * @throws Exception 异常
     */
    FinanceWithdrawNepayDto withdrawInfo(FinanceWithdrawInfoEntity financeWithdrawInfoEntity) throws Exception;

    /**
     * 提现
     *
     * @param financeWithdrawNepayEntity 提现实体
     * @return 配置信息
     * @throws Exception 异常
     */
    String withdraw(FinanceWithdrawNepayEntity financeWithdrawNepayEntity) throws Exception;


    /**
     * 提现回调 通过中转页
     *
     * @param userId              用户id
     * @param nePayCallbackEntity 回调实体
     * @return 重定向url
     * @throws Exception 异常
     */
    String withdrawCallback(Integer userId, NePayCallbackEntity nePayCallbackEntity) throws Exception;


}
