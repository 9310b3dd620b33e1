/*
 * Answers whether a salary login record exists for a numeric login.
 */
package com.crm.pay.service;

public interface SysSalesLoginService {

    boolean existSalaryLoginByLogin(Long login);
}
