/*
 * Extends FinanceFollowTransferTable with an email field and declares no @Entity.
 */
package com.crm.rely.backend.core.pojo.view;

import com.crm.rely.backend.core.pojo.table.FinanceFollowTransferTable;
import lombok.Data;

@Data
public class FinanceFollowTransferView extends FinanceFollowTransferTable {
    private String email;
}
