/*
 * Holds only a Long login; SyncTransferSystemAccountDto carries a list of these.
 */
package com.crm.rely.backend.core.dto.ib.account;

import lombok.Data;

@Data
public class AccountDropdownDto {
    private Long login;
}
