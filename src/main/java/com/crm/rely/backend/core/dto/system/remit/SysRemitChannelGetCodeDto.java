/*
 * Extends SysRemitChannelTable without adding any fields or methods of its own.
 */
package com.crm.rely.backend.core.dto.system.remit;

import com.crm.rely.backend.core.pojo.table.SysRemitChannelTable;

public class SysRemitChannelGetCodeDto extends SysRemitChannelTable {
}
