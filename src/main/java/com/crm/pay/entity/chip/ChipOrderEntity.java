/*
 * Holds the fields of an order request; Lombok's @Data generates the accessors.
 */
package com.crm.pay.entity.chip;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ChipOrderEntity {

    private String companyId;

    private String companyOrderNum;

    private String syncUrl;

    private String asyncUrl;

    private String phone;

    private String sign;

    /**
     * BigDecimal keeps the coin quantity exact, free of binary floating-point rounding.
     */
    private BigDecimal coinQuantity;
}
