package com.crm.pay.service.unified;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawUnifiedPayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawUnifiedPayEntity;

import java.util.Map;

public interface UnifiedPayService {

    /**
     * 统一支付
     *
     * @param entity 充值订单
     * @param info 会员账户信息
     * @param way 支付方式
     * @return 支付链接
     */
    String pay(FinanceDepositAddEntity entity, InfoEntity info, String way, String returnUrl) throws Exception;

    /**
     * 统一支付回调
     *
     * @param params 支付回调参数
     * @return 处理结果
     */
    BaseResultDto callback(Map<String, String> params) throws Exception;

    /**
     * 统一支付 - 提现信息
     *
     * @param entity 提现信息
     */
    FinanceWithdrawUnifiedPayDto withdrawInfo(FinanceWithdrawInfoEntity entity) throws Exception;

    /**
     * 统一支付 - 提现
     *
     * @param entity 提现明细
     */
    void withdraw(FinanceWithdrawUnifiedPayEntity entity) throws Exception;

    /**
     * 统一支付 - 提现回调
     *
     * @param infoId 账户ID
     * @param params 请求参数
     * @return 结果
     * @throws Exception 异常
     */
    BaseResultDto withdrawCallback(Integer infoId, Map<String, String> params) throws Exception;

}
