/*
 * Compact channel record: code, name, icon, currencies, an integer expire, BigDecimal min and max
 * amount and rate, a bankValid flag and property; SysRemittanceChannelSearchDto builds on it.
 */
package com.crm.rely.backend.core.dto.system.remittance;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class SysRemittanceChannelDto {
    private String code;
    private String name;
    private String icon;
    private String currency;
    private String transformCurrency;
    private Integer expire;
    private BigDecimal minAmount;
    private BigDecimal maxAmount;
    private BigDecimal rate;
    private Integer bankValid;
    private String property;
}
