/*
 * Third copy of the status, message and payload envelope, getter isStatus.
 */
package com.crm.pay.dto.korapay;

import lombok.Data;

@Data
public class KorapayRequestReferenceDto {
    private boolean status;
    private String message;
    private KorapayRequestPayDataDto data;
}
