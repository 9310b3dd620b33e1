/*
 * Besides the chosen bankingCode and accountNumber, carries bankingCodeSelect, a string-to-string
 * map, along with amount, id, serial and withdrawUrl, but has no payType.
 */
package com.crm.rely.backend.core.dto.finance.withdraw.automatic;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Map;

@Data
public class FinanceWithdrawOzowDto {
    private BigDecimal amount;
    private Map<String, String> bankingCodeSelect;
    private String bankingCode;
    private String accountNumber;
    private Long id;
    private String serial;
    private String withdrawUrl;
}
