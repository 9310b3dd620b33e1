package com.crm.rely.backend.core.pojo.view;

import com.crm.rely.backend.core.pojo.table.FinanceDepositGiveTable;
import lombok.Data;

/**
 * Adds email to FinanceDepositGiveTable. Lombok's generated equals and hashCode here use only
 * email.
 */
@Data
public class FinanceDepositGiveView extends FinanceDepositGiveTable {
    private String email;
}
