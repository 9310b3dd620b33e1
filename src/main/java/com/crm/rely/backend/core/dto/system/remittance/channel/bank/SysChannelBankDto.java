/*
 * Has no members of its own; the channel search DTOs hold lists of it.
 */
package com.crm.rely.backend.core.dto.system.remittance.channel.bank;

import com.crm.rely.backend.core.pojo.table.SysChannelBankTable;

public class SysChannelBankDto extends SysChannelBankTable {
}
