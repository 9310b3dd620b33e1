/*
 * Records a wallet transfer history entry: the request is copied onto a new table row, given a
 * generated serial number and, when present, the source's code, then saved in a transaction.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.repository.CustomWalletHistoryRepository;
import com.crm.pay.service.CustomWalletHistoryService;
import com.crm.rely.backend.core.entity.custom.wallet.history.CustomWalletHistoryAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomWalletHistoryTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.GetRandom;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 钱包轉取記錄新增
 */
@Service
public class CustomWalletHistoryServiceImpl implements CustomWalletHistoryService {

    @Autowired
    private CustomWalletHistoryRepository repository;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(CustomWalletHistoryAddEntity entity) throws ServiceException {
        CustomWalletHistoryTable table = new CustomWalletHistoryTable();
        BeanUtils.copyProperties(entity, table);
        // The serial is set after copying, so it replaces any serial value copied from the
        // request.
        table.setSerial(getSerial());
        // The source is stored as its code; with no source, this assignment is skipped.
        if (entity.getSource() != null) {
            table.setSource(entity.getSource().getCode());
        }
        repository.save(table);
    }

    /**
     * 自动生产订单号
     */
    private String getSerial() {
        // The number comes from GetRandom.getOrderNo with the CWH tag; uniqueness depends on that
        // helper.
        String serial = GetRandom.getOrderNo("CWH");
        return serial;
    }
}
