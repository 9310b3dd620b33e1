/*
 * Holds only the customer's email string.
 */
package com.crm.pay.entity.korapay;

import lombok.Data;

@Data
public class KorapayRequestCustomerEntity {
    private String email;
}
