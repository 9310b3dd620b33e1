/*
 * Adds bank name, branch, card number, holder name, bankFront, fixedRate and fixedRateAmount,
 * callbackMq and extParam on top of the base withdraw fields.
 */
package com.crm.rely.backend.core.entity.finance.withdraw;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class FinanceWithdrawBankAddEntity extends FinanceWithdrawBaseAddEntity {
    private String bankName;
    private String bankBranchName;
    private String bankCardNum;
    private String bankUname;
    private String bankFront;
    private BigDecimal fixedRate;
    private BigDecimal fixedRateAmount;
    private String callbackMq;
    private String extParam;
}
