/*
 * Extends FinanceDepositTable with an email field and declares no @Entity.
 */
package com.crm.rely.backend.core.pojo.view;

import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import lombok.Data;

@Data
public class FinanceDepositView extends FinanceDepositTable {
    private String email;
}
