/*
 * Holds to, status and content as strings, a Long timestamp and a BigDecimal amount.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class TxResult {
    private String to;
    private String status;
    private Long timestamp;
    private BigDecimal amount;
    private String content;
}
