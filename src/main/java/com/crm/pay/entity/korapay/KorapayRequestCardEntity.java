/*
 * Card data as strings with snake_case expiry fields, so getters read getExpiry_month.
 */
package com.crm.pay.entity.korapay;

import lombok.Data;

@Data
public class KorapayRequestCardEntity {
    private String name;
    private String number;
    private String cvv;
    private String expiry_month;
    private String expiry_year;
    private String pin;
}
