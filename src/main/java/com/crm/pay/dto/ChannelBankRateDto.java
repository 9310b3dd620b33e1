/*
 * Mutable Lombok bean holding a currency string and a nullable Integer type.
 */
package com.crm.pay.dto;

import lombok.Data;

@Data
public class ChannelBankRateDto {
    private String currency;
    private Integer type;
}
