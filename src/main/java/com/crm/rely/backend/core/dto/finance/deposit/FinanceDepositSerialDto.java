/*
 * Adds two Date fields, nowTime and payTime, to the fields inherited from FinanceDepositTable.
 */
package com.crm.rely.backend.core.dto.finance.deposit;

import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import lombok.Data;

import java.util.Date;

@Data
public class FinanceDepositSerialDto extends FinanceDepositTable {
    private Date nowTime;
    private Date payTime;
}
