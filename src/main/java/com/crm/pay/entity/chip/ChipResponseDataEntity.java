/*
 * Holds a link and an intent order number from a response; @Data generates the accessors.
 */
package com.crm.pay.entity.chip;

import lombok.Data;

@Data
public class ChipResponseDataEntity {

    private String link;
    private String intentOrderNo;
}
