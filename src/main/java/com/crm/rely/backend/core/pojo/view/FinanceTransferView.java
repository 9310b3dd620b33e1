/*
 * Extends FinanceTransferTable with an email field and declares no @Entity.
 */
package com.crm.rely.backend.core.pojo.view;

import com.crm.rely.backend.core.pojo.table.FinanceTransferTable;
import lombok.Data;

@Data
public class FinanceTransferView extends FinanceTransferTable {
    private String email;
}
