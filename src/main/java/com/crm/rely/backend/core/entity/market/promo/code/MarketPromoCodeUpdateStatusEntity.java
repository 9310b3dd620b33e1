/*
 * Sets a promo code's status and records the using ids, plus the modifying user, IP and time.
 */
package com.crm.rely.backend.core.entity.market.promo.code;

import lombok.Data;

import java.util.Date;

@Data
public class MarketPromoCodeUpdateStatusEntity {
    private String promoCode;
    private Integer status;
    private Long useCustomId;
    private Long useLogin;
    private Long useCId;
    private String modifyIp;
    private Date modifyTime;
    private Long modifyUser;
}
