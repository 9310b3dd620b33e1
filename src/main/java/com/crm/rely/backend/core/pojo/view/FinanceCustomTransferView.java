/*
 * Extends FinanceCustomTransferTable with an email field and declares no @Entity.
 */
package com.crm.rely.backend.core.pojo.view;

import com.crm.rely.backend.core.pojo.table.FinanceCustomTransferTable;
import lombok.Data;

@Data
public class FinanceCustomTransferView extends FinanceCustomTransferTable {
    private String email;
}
