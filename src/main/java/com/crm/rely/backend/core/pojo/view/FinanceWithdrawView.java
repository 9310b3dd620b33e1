/*
 * Extends FinanceWithdrawTable with an email field and declares no @Entity.
 */
package com.crm.rely.backend.core.pojo.view;

import com.crm.rely.backend.core.pojo.table.FinanceWithdrawTable;
import lombok.Data;

@Data
public class FinanceWithdrawView extends FinanceWithdrawTable {
    private String email;
}
