/*
 * Pairs an integer transferType with a list of AccountDropdownDto entries, each holding one login.
 */
package com.crm.rely.backend.core.dto.finance.transfer.system;

import com.crm.rely.backend.core.dto.ib.account.AccountDropdownDto;
import lombok.Data;

import java.util.List;

@Data
public class SyncTransferSystemAccountDto {
    private Integer transferType;
    private List<AccountDropdownDto> accountList;
}
