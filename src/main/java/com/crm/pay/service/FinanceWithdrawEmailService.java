/*
 * Declares reading a withdraw email row by country and saving such a row. Neither method declares
 * a checked exception.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.pojo.table.FinanceWithdrawEmailTable;

public interface FinanceWithdrawEmailService {

    /**
     * findFirstByCountry
     */
    FinanceWithdrawEmailTable findFirstByCountry(String country);

    /**
     * 发邮件
     */
    void save(FinanceWithdrawEmailTable emailTable);
}
