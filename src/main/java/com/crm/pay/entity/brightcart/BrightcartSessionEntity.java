/*
 * Holds a session request's merchant key, operation, method list, nested order, customer and
 * billing address, redirect URLs, recurring flag and hash, with Lombok-generated accessors.
 */
package com.crm.pay.entity.brightcart;

import java.util.List;

import lombok.Data;

@Data
public class BrightcartSessionEntity {
    private String merchant_key;
    private String operation;
    private List<String> methods;
    private BrightcartOrderEntity order;
    private String cancel_url;
    private String success_url;
    private BrightcartCustomerEntity customer;
    private BrightcartBillingAddressEntity billing_address;
    private String recurring_init;
    private String hash;
}
