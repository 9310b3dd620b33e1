/*
 * Name and email strings with Lombok accessors.
 */
package com.crm.pay.entity.brightcart;

import lombok.Data;

@Data
public class BrightcartCustomerEntity {
    private String name;
    private String email;
}
