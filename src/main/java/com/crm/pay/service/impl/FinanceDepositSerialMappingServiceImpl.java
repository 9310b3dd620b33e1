/*
 * Saves and reads deposit serial mapping rows. save copies request properties into a new row
 * inside a transaction and returns that row. The two getById overloads read the first row by id,
 * and one of them also matches a payment type.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.repository.FinanceDepositSerialMappingRepository;
import com.crm.pay.service.FinanceDepositSerialMappingService;
import com.crm.rely.backend.core.entity.finance.seial.mapping.FinanceDepositSerialMappingEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositSerialMappingTable;
import com.crm.rely.backend.exception.ServiceException;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class FinanceDepositSerialMappingServiceImpl implements FinanceDepositSerialMappingService {

    @Autowired
    private FinanceDepositSerialMappingRepository financeDepositSerialMappingRepository;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public FinanceDepositSerialMappingTable save(FinanceDepositSerialMappingEntity financeDepositSerialMappingEntity) throws ServiceException {
        FinanceDepositSerialMappingTable financeDepositSerialMappingTable = new FinanceDepositSerialMappingTable();
        // Copies only properties whose names and types match, so unmatched table fields keep their
        // defaults.
        BeanUtils.copyProperties(financeDepositSerialMappingEntity, financeDepositSerialMappingTable);
        financeDepositSerialMappingRepository.save(financeDepositSerialMappingTable);
        // The returned object is the one handed to the repository, not the repository's own return
        // value.
        return financeDepositSerialMappingTable;
    }

    @Override
    public FinanceDepositSerialMappingTable getById(Long id) throws ServiceException {
        // Returns the repository's result unchanged, so callers must handle the not-found case
        // themselves.
        FinanceDepositSerialMappingTable financeDepositSerialMappingTable = financeDepositSerialMappingRepository.getFirstById(id);
        return financeDepositSerialMappingTable;
    }

    @Override
    public FinanceDepositSerialMappingTable getById(Long id, String payType) throws ServiceException {
        // Both id and payType must match, so a row with the right id but another payType is not
        // returned.
        FinanceDepositSerialMappingTable financeDepositSerialMappingTable = financeDepositSerialMappingRepository.getFirstByIdAndPayType(id, payType);
        return financeDepositSerialMappingTable;
    }
}
