/*
 * Number, amount, currency and description strings; amount is held as text.
 */
package com.crm.pay.entity.brightcart;

import lombok.Data;

@Data
public class BrightcartOrderEntity {
    private String number;
    private String amount;
    private String currency;
    private String description;
}
