/*
 * Same shape as MerchantPayByRemitChannelDto plus an Integer expire, which stays null when never
 * set, placed before the limits.
 */
package com.crm.pay.dto.merchannel;

import java.util.List;
import lombok.Data;

@Data
public class MerchantPayByRemittanceChannelDto {
    private String channelCode;
    private String channelName;
    private String icon;
    private String currency;
    private Integer expire;
    private String minAmount;
    private String maxAmount;
    private String rate;
    private List<MerchantPayByPayTypeDto> payTypes;
}
