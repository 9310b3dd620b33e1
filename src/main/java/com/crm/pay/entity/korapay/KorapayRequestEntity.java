/*
 * Reference, currency, Float amount and redirect_url, with nested customer and card objects.
 */
package com.crm.pay.entity.korapay;

import lombok.Data;

@Data
public class KorapayRequestEntity {
    private String reference;
    private String currency;
    private Float amount;
    private String redirect_url;
    private KorapayRequestCustomerEntity customer;
    private KorapayRequestCardEntity card;
}
