/*
 * JPA entity for follow_wallet_history: each row records an amount for a customer with an integer
 * recordType, with Lombok accessors.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

import java.math.BigDecimal;

@Data
@Entity
@Table(name = "follow_wallet_history")
public class FollowWalletHistoryTable extends BaseTable {
    private Long customId;
    private Long cId;
    private BigDecimal amount;
    private Integer recordType;
}
