/*
 * JPA entity for the finance_deposit_serial_mapping table, pairing a serial string with a payType
 * string, with accessors generated by Lombok @Data.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "finance_deposit_serial_mapping")
public class FinanceDepositSerialMappingTable extends BaseTable {
    private String serial;
    private String payType;
}
