/*
 * Records a pending balance entry for a trading login. It looks up the login, converts the
 * requested amount from USD into the login's currency and saves a new balance row carrying the
 * login's platform and currency. All of this runs in one transaction that rolls back on any
 * exception.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.repository.FinanceBalanceRepository;
import com.crm.pay.service.CustomLoginService;
import com.crm.pay.service.FinanceBalancePayService;
import com.crm.pay.service.FinanceRateService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.finance.balance.FinanceBalanceAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.core.pojo.table.FinanceBalanceTable;

import java.math.BigDecimal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class FinanceBalancePayServiceImpl implements FinanceBalancePayService {

    /**
     * Persists the new balance rows.
     */
    @Autowired
    private FinanceBalanceRepository repository;

    /**
     * Supplies the login row that decides currency, platform and login of the entry.
     */
    @Autowired
    private CustomLoginService customLoginService;

    @Autowired
    private FinanceRateService financeRateService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto save(FinanceBalanceAddEntity entity) throws Exception {
        CustomLoginTable customLoginTable = customLoginService.getByLogin(entity.getLogin());
        // An unknown login is not an exception: the caller gets an error result and nothing is
        // saved.
        if (customLoginTable == null) {
            return BaseResultDto.error("system_error");
        }
        // The request amount is treated as USD and converted into the login's currency, and the
        // row stores this converted value, not the raw input.
        BigDecimal amount = financeRateService.getRateAmount("USD", customLoginTable.getCurrency(), 1, entity.getAmount());
        FinanceBalanceTable table = new FinanceBalanceTable();
        table.setAddIp(entity.getAddIp());
        table.setAddTime(entity.getAddTime());
        table.setAddUser(entity.getAddUser());
        table.setNote(entity.getNote());
        table.setCallbackMq(entity.getCallbackMq());
        table.setSerial(entity.getSerial());
        table.setAmount(amount);
        // Currency, platform and login come from the looked-up row rather than the request, so the
        // row matches the account the amount was converted for.
        table.setCurrency(customLoginTable.getCurrency());
        table.setPlatform(customLoginTable.getPlatform());
        table.setLogin(customLoginTable.getLogin());
        // Every new row starts in the pending status, whatever the request holds.
        table.setTradeStatus(Constants.MANAGER_PENDING_STATUS);
        repository.save(table);
        return BaseResultDto.success();
    }

}
