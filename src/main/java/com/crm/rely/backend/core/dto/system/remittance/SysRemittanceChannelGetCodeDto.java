/*
 * A SysRemittanceChannelTable subclass that declares no new fields or methods.
 */
package com.crm.rely.backend.core.dto.system.remittance;

import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;

public class SysRemittanceChannelGetCodeDto extends SysRemittanceChannelTable {
}
