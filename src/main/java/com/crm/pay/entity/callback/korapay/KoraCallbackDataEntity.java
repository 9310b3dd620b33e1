/*
 * reference and status strings and a nullable Float amount.
 */
package com.crm.pay.entity.callback.korapay;

import lombok.Data;

@Data
public class KoraCallbackDataEntity {
    private String reference;
    private String status;
    private Float amount;
}
