/*
 * Creates or updates a customer's bank record and keeps the default-bank flag consistent. A
 * missing id creates a new row with add-audit fields and type 1; an existing id loads the row and
 * fills modify-audit fields. The request's properties are then copied onto the row, and if it is
 * marked default, the customer's other stored default rows are reset before it is saved.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.repository.CustomBankRepository;
import com.crm.pay.service.CustomBankService;
import com.crm.rely.backend.core.entity.custom.bank.CustomBankSaveEntity;
import com.crm.rely.backend.core.pojo.table.CustomBankTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 客户银行服务
 */
@Service
public class CustomBankServiceImpl implements CustomBankService {
    @Autowired
    private CustomBankRepository customBankRepository;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(CustomBankSaveEntity customBankSaveEntity) throws ServiceException {
        // Every bank row must belong to a customer, so a request without customId fails before
        // anything is read or written.
        if (customBankSaveEntity.getCustomId() == null) {
            throw ServiceException.exception("system_error");
        }
        CustomBankTable customBankTable;
        // No id means a new record, so the lookup is skipped.
        if (customBankSaveEntity.getId() == null) {
            customBankTable = null;
            customBankSaveEntity.setId(null);
        } else {
            customBankTable = customBankRepository.findFirstById(customBankSaveEntity.getId());
        }
        // An id that matches no row also lands here and is treated as a new record with add-audit
        // fields.
        if (customBankTable == null) {
            customBankTable = new CustomBankTable();
            customBankTable.setAddIp(customBankSaveEntity.getIp());
            customBankTable.setAddTime(customBankSaveEntity.getTime());
            customBankTable.setAddUser(customBankSaveEntity.getUserId());
            customBankTable.setType(1);
        } else {
            customBankTable.setModifyIp(customBankSaveEntity.getIp());
            customBankTable.setModifyTime(customBankSaveEntity.getTime());
            customBankTable.setModifyUser(customBankSaveEntity.getUserId());
        }
        // Null is turned into 0 before copying so the stored row always has an explicit
        // non-default flag.
        if (customBankSaveEntity.getDefaultBank() == null) {
            customBankSaveEntity.setDefaultBank(0);
        }
        // 保存正常数据
        BeanUtils.copyProperties(customBankSaveEntity, customBankTable);

        // 如果存在默认银行，将其他默认银行取消
        if (customBankTable.getDefaultBank() != null && customBankTable.getDefaultBank().equals(1)) {
            // 是默认银行
            // 判断新数据是否是默认银行
            if (customBankSaveEntity.getDefaultBank() != null && customBankSaveEntity.getDefaultBank().equals(1)) {
                // 是默认银行，更新之前的默认银行
                List<CustomBankTable> customBankTables = customBankRepository.findAllByCustomIdAndDefaultBank(customBankSaveEntity.getCustomId(), customBankSaveEntity.getDefaultBank());
                // The customer's other rows currently stored as default (defaultBank 1) are reset to 0.
                for (CustomBankTable updateTable : customBankTables) {
                    if (updateTable.getId().equals(customBankTable.getId())) {
                        continue;
                    }
                    updateTable.setDefaultBank(0);
                }
                // The reset rows are saved before this row, so its value 1 is written last.
                customBankRepository.save(customBankTables);
            }
        }
        // Saves the new or updated row in the same transaction as any default reset.
        customBankRepository.save(customBankTable);
    }
}
