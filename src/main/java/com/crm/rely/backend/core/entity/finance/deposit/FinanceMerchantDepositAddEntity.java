/*
 * Extends the deposit request with identity, email, merCustomId, requiteVoucherUrl, activityGive,
 * the fixed rate values, callbackMq and extParam. Its implicit constructor runs the parent one, so
 * addUser is stamped from the current request in the same way.
 */
package com.crm.rely.backend.core.entity.finance.deposit;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class FinanceMerchantDepositAddEntity extends FinanceDepositAddEntity {
    private String identity;
    private String email;
    private String merCustomId;
    private String requiteVoucherUrl;
    private Integer activityGive;
    private BigDecimal fixedRate;
    private BigDecimal fixedRateAmount;
    private String callbackMq;
    private String extParam;
}
