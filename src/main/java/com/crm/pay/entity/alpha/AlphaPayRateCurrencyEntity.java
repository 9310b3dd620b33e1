/*
 * Holds a single currency string with Lombok getter and setter.
 */
package com.crm.pay.entity.alpha;

import lombok.Data;

@Data
public class AlphaPayRateCurrencyEntity {
    private String currency;
}
