/*
 * Holds no fields, so Lombok's generated equality treats all instances as equal.
 */
package com.crm.rely.backend.core.entity.finance.seial.mapping;

import lombok.Data;

@Data
public class FinanceDepositSerialMappingEntity {
}
