package com.crm.pay.entity.callback.ozow;

import lombok.Data;

/**
 * 银行账户信息实体
 */
@Data
public class OzowPayoutWebhookBankEntity {
    /** 银行分组 ID */
    private String BankGroupId;
    /** 银行账号 */
    private String AccountNumber;
    /** 分行代码 */
    private String BranchCode;
}
