/*
 * Extends FinanceTransferSystemTable with an email field and declares no @Entity.
 */
package com.crm.rely.backend.core.pojo.view;

import com.crm.rely.backend.core.pojo.table.FinanceTransferSystemTable;
import lombok.Data;

@Data
public class FinanceTransferSystemView extends FinanceTransferSystemTable {
    private String email;
}
