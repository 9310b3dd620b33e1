/*
 * One pay-type entry; rate and the amount limits are kept as strings, not numbers.
 */
package com.crm.pay.dto.merchannel;

import lombok.Data;

@Data
public class MerchantPayByPayTypeDto {
    private String payType;
    private String payName;
    private String currency;
    private String rate;
    private String minAmount;
    private String maxAmount;
}
