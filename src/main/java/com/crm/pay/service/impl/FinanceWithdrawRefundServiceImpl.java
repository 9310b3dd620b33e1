/*
 * Creates withdrawal refund records. add copies matching properties from the request onto a new
 * row, then overwrites the serial with a fresh order number and the refund status with
 * MANAGER_PENDING_STATUS, so a request cannot preset either value.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.repository.FinanceWithdrawRefundRepository;
import com.crm.pay.service.FinanceWithdrawRefundService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.entity.finance.withdraw.refund.FinanceWithdrawRefundAddEntity;
import com.crm.rely.backend.core.pojo.table.FinanceWithdrawRefundTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.GetRandom;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 出金退款信息 服务实现类
 * </p>
 *
 */
@Service
public class FinanceWithdrawRefundServiceImpl implements FinanceWithdrawRefundService {
    @Autowired
    private FinanceWithdrawRefundRepository financeWithdrawRefundRepository;

    /**
     * Runs in a transaction that rolls back on any exception. The serial and the status are set
     * after the copy so that they replace whatever params carried.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(FinanceWithdrawRefundAddEntity params) throws ServiceException {
        FinanceWithdrawRefundTable financeWithdrawRefundTable = new FinanceWithdrawRefundTable();
        BeanUtils.copyProperties(params, financeWithdrawRefundTable);
        financeWithdrawRefundTable.setSerial(getOrderNo());
        financeWithdrawRefundTable.setRefundStatus(Constants.MANAGER_PENDING_STATUS);
        financeWithdrawRefundRepository.save(financeWithdrawRefundTable);
    }

    /**
     * 获取订单号
     *
     * @return
     */
    private String getOrderNo() {
        // Uses the same generator as the transfer service, but with the "PWR" prefix argument.
        String orderNo = GetRandom.getOrderNo("PWR");
        return orderNo;
    }
}
