/*
 * Declares two BigDecimal lookups over the same pair of currency Strings and Integer code;
 * getRateAmount also takes a BigDecimal amount.
 */
package com.crm.pay.service;

import com.crm.rely.backend.exception.ServiceException;

import java.math.BigDecimal;

public interface FinanceRateService {

    BigDecimal getRate(String customerCurrency,String orderCurrency,Integer iso4217) throws ServiceException ;

    BigDecimal getRateAmount(String customerCurrency,String orderCurrency,Integer iso4217,BigDecimal amount) throws ServiceException ;

}
