/*
 * Declares saving a deposit serial mapping entity and reading mapping rows back by finance id.
 * Every method returns the table type rather than a DTO.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.entity.finance.seial.mapping.FinanceDepositSerialMappingEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositSerialMappingTable;
import com.crm.rely.backend.exception.ServiceException;

public interface FinanceDepositSerialMappingService {


    FinanceDepositSerialMappingTable save(FinanceDepositSerialMappingEntity pointMappingEntity) throws ServiceException;

    FinanceDepositSerialMappingTable getById(Long financeId) throws ServiceException;

    /**
     * Overload that adds a types string to the finance id. Both getById overloads return the same
     * table type.
     */
    FinanceDepositSerialMappingTable getById(Long financeId, String types) throws ServiceException;
}
