/*
 * Passes straight through to the withdrawal email repository: one method fetches the first row for
 * a country and the other saves a given row, with no validation or transaction declared here.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.repository.FinanceWithdrawEmailRepository;
import com.crm.pay.service.FinanceWithdrawEmailService;
import com.crm.rely.backend.core.pojo.table.FinanceWithdrawEmailTable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FinanceWithdrawEmailServiceImpl implements FinanceWithdrawEmailService {

    @Autowired
    private FinanceWithdrawEmailRepository financeWithdrawEmailRepository;

    @Override
    public FinanceWithdrawEmailTable findFirstByCountry(String country) {
        // When several rows share a country, only the first one the repository picks is returned.
        return financeWithdrawEmailRepository.findFirstByCountry(country);
    }

    @Override
    public void save(FinanceWithdrawEmailTable financeWithdrawEmailTable) {
        financeWithdrawEmailRepository.save(financeWithdrawEmailTable);
    }
}
