/*
 * Mutable holder, through Lombok getters and setters, for a wallet change: two ids, a BigDecimal
 * amount, record type and frozen value.
 */
package com.crm.rely.backend.core.entity.follow.wallet;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class FollowWalletUpdateEntity {
    private Long customId;
    private Long cId;
    private BigDecimal amount;
    private Integer recordType;
    private Integer frozen;
}
