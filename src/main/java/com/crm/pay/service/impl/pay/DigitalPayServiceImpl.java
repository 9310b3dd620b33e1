/*
 * Records a digital deposit with financeDepositService.save inside a transaction that rolls back
 * on any exception; no gateway request is made and nothing is returned.
 */
package com.crm.pay.service.impl.pay;

import com.crm.pay.service.DigitalPayService;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Digital deposit with a voucher: saved on its channel, which marks DIGITAL_PAY_TYPE_KEY paid at once.
 */
@Service
public class DigitalPayServiceImpl extends BasePayServiceImpl implements DigitalPayService {

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void pay(FinanceDepositAddEntity depositAddEntity) throws Exception {
        // Uses the one-argument save, with no channel passed, unlike the gateway services.
        financeDepositService.save(depositAddEntity);
    }
}
