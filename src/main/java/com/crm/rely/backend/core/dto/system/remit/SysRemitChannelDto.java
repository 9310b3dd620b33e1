/*
 * Adds a BigDecimal rate, null until set, to the SysRemitChannelTable fields.
 */
package com.crm.rely.backend.core.dto.system.remit;

import com.crm.rely.backend.core.pojo.table.SysRemitChannelTable;
import lombok.Data;

import java.math.BigDecimal;

@Data
public class SysRemitChannelDto extends SysRemitChannelTable {
    private BigDecimal rate;
}
