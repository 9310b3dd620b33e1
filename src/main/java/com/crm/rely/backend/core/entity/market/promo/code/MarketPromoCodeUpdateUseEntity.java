/*
 * Records one use of a promo code: the user's ids, name and email, with a BigDecimal amount and
 * its currency string.
 */
package com.crm.rely.backend.core.entity.market.promo.code;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class MarketPromoCodeUpdateUseEntity {
    private String promoCode;
    private Long useCustomId;
    private String useCustomName;
    private Long useLogin;
    private Long useCId;
    private BigDecimal amount;
    private String currency;
    private String email;
}
