/*
 * Like UnifiedPay it has bankCode and address, and it adds bankCodeSelect, a string-to-string map,
 * plus amount, id, serial, withdrawUrl and payType.
 */
package com.crm.rely.backend.core.dto.finance.withdraw.automatic;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Map;

@Data
public class FinanceWithdrawVaultodyPayDto {
    private BigDecimal amount;
    private String bankCode;
    private String address;
    private Map<String, String> bankCodeSelect;
    private Long id;
    private String serial;
    private String withdrawUrl;
    private String payType;
}
