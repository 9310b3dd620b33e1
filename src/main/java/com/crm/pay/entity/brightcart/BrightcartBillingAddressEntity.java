/*
 * Billing address whose six fields, phone included, are all free-form strings.
 */
package com.crm.pay.entity.brightcart;

import lombok.Data;

@Data
public class BrightcartBillingAddressEntity {
    private String country;
    private String state;
    private String city;
    private String address;
    private String zip;
    private String phone;
}
