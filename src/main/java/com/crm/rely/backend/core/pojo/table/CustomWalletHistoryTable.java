/*
 * Maps custom_wallet_history: a serial, customId and cId, a BigDecimal amount, an integer source
 * and a note.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

import java.math.BigDecimal;

@Data
@Entity
@Table(name = "custom_wallet_history")
public class CustomWalletHistoryTable extends BaseTable {
    private String serial;
    private Long customId;
    private Long cId;
    private BigDecimal amount;
    private Integer source;
    private String note;
}
