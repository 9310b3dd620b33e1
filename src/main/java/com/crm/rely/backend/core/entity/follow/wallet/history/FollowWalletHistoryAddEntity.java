/*
 * Holds the two ids, BigDecimal amount and record type for adding one wallet history entry.
 */
package com.crm.rely.backend.core.entity.follow.wallet.history;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class FollowWalletHistoryAddEntity {
    private Long customId;
    private Long cId;
    private BigDecimal amount;
    private Integer recordType;
}
