/*
 * merId, requestTime, ip and sign; same fields as MerchantPayRemittanceChannelEntity.
 */
package com.crm.pay.entity.merchant;

import lombok.Data;

@Data
public class MerchantPayRemitChannelEntity {
    private Long merId;
    private String requestTime;
    private String ip;
    private String sign;
}
