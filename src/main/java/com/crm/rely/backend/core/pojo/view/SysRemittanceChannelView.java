/*
 * Extends SysRemittanceChannelTable with a BigDecimal financeRate, which is kept apart from the
 * inherited rate field.
 */
package com.crm.rely.backend.core.pojo.view;

import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import lombok.Data;

import java.math.BigDecimal;

@Data
public class SysRemittanceChannelView extends SysRemittanceChannelTable {
    private BigDecimal financeRate;
}
