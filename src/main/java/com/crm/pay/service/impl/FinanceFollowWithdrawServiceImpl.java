/*
 * Records a follow withdrawal request against a login, storing a generated serial and pending
 * status. add resolves the login, copies the request, overrides the currency and ownership fields
 * from the login, and only then computes the converted amount with getWithdrawAmount before the
 * single save.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.repository.FinanceFollowWithdrawRepository;
import com.crm.pay.service.CustomLoginService;
import com.crm.pay.service.FinanceFollowWithdrawService;
import com.crm.pay.service.FinanceRateService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.entity.finance.follow.transfer.FinanceFollowWithdrawAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.core.pojo.table.FinanceFollowWithdrawTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.GetRandom;

import java.math.BigDecimal;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class FinanceFollowWithdrawServiceImpl implements FinanceFollowWithdrawService {

    @Autowired
    private FinanceFollowWithdrawRepository repository;

    @Autowired
    private FinanceRateService financeRateService;

    @Autowired
    private CustomLoginService customLoginService;

    /**
     * A null login or one with no matching row both give login_not_null_error.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(FinanceFollowWithdrawAddEntity entity) throws ServiceException {
        CustomLoginTable customLoginTable = null;
        if (entity.getLogin() != null) {
            customLoginTable = customLoginService.getByLogin(entity.getLogin());
        }
        if (customLoginTable == null) {
            throw ServiceException.exception("login_not_null_error");
        }
        FinanceFollowWithdrawTable table = new FinanceFollowWithdrawTable();
        // The request is copied first, so the fields set after it replace any request values for
        // serial, currency, ownership, platform and status.
        BeanUtils.copyProperties(entity, table);
        table.setSerial(getOrderNo());
        table.setCurrency("USD");
        table.setCId(customLoginTable.getCId());
        table.setCustomId(customLoginTable.getCustomId());
        table.setPlatform(customLoginTable.getPlatform());
        table.setWithdrawCurrency(customLoginTable.getCurrency());
        table.setWithdrawStatus(Constants.MANAGER_PENDING_STATUS);
        // This must run after both currencies are set, because getWithdrawAmount reads them from
        // the row.
        table.setWithdrawAmount(getWithdrawAmount(table));
        repository.save(table);
    }

    /**
     * Converts the USD amount into the login's currency. Equal currencies keep the amount
     * unchanged; otherwise it is multiplied by the rate from financeRateService, and a null rate
     * throws.
     */
    private BigDecimal getWithdrawAmount(FinanceFollowWithdrawTable table) throws ServiceException {
        BigDecimal withdrawAmount = null;
        BigDecimal rate = null;
        if (table.getWithdrawCurrency().equals(table.getCurrency())) {
            withdrawAmount = table.getAmount();
        } else {
            rate = financeRateService.getRate(table.getCurrency(), table.getWithdrawCurrency(), 1);
            if (rate == null) {
                throw ServiceException.exception();
            }
            withdrawAmount = table.getAmount().multiply(rate);
        }
        // ROUND_UP rounds away from zero at two decimals, e.g. 100 at rate 7.12345 gives 712.345,
        // stored as 712.35; 712.341 also becomes 712.35.
        return withdrawAmount.setScale(2, BigDecimal.ROUND_UP);
    }

    /**
     * Serial numbers for withdrawals use the "PFW" prefix.
     */
    private String getOrderNo() {
        String orderNo = GetRandom.getOrderNo("PFW");
        return orderNo;
    }

}
