/*
 * Records a bank-transfer deposit with no gateway call, and stores its voucher. pay hands the
 * deposit and the channel for its pay type to the deposit service, inside a transaction that rolls
 * back on any exception.
 */
package com.crm.pay.service.impl.pay;

import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.TelegraphicPayService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * Bank transfer: the deposit is saved with its voucher for manual review; validated is inherited.
 */
@Service
public class TelegraphicPayServiceImpl extends BasePayServiceImpl implements TelegraphicPayService {

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void pay(FinanceDepositAddEntity depositAddEntity) throws Exception {
        financeDepositService.save(depositAddEntity, getPayChannel(depositAddEntity.getPayType()));
    }

    @Override
    public String uploadFile(Long fileId, MultipartFile multipartFile) throws Exception {
        // The storage path is the file id followed by /telegraphic/voucher, e.g. fileId 42 gives
        // 42/telegraphic/voucher; a null id gives null/telegraphic/voucher.
        return saveFile(fileId + "/telegraphic/voucher", multipartFile);
    }
}
