/*
 * Converts amounts between currencies using a rate looked up first in Redis and then in the rate
 * table, for either the deposit (type 0) or the withdrawal (type 1) direction. getRate does the
 * work: it returns 1 for identical currencies, otherwise checks the cache, then a stored rate, and
 * caches whatever it finds or computes for an hour. Both getRateAmount overloads multiply an
 * amount by that rate; one of them picks the type from the amount's sign.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.repository.FinanceRateRepository;
import com.crm.pay.service.FinanceRateService;
import com.crm.rely.backend.core.pojo.table.FinanceRateTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.RedisService;

import java.math.BigDecimal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FinanceRateServiceImpl implements FinanceRateService {

    @Autowired
    private FinanceRateRepository financeRateRepository;
    @Autowired
    private RedisService redisService;

    /**
     * The cache key joins the source currency, the target currency and the type, so deposit and
     * withdrawal rates for the same pair are cached separately; a null type throws before any
     * lookup.
     */
    @Override
    public BigDecimal getRate(String currency, String transformCurrency, Integer type) throws ServiceException {
        if(type == null) throw new ServiceException("system_error");
        BigDecimal rate = null;
        if(currency.equals(transformCurrency))
            return BigDecimal.ONE;
        //从缓存中取
        rate = redisService.getEntity(currency + transformCurrency + type, BigDecimal.class);
        if(rate != null)
            return rate;
        //从汇率表中取
        FinanceRateTable financeRateTable = financeRateRepository.getByTypeAndCurrencyAndTransformCurrency(type, transformCurrency, currency);
        if(financeRateTable == null){
            financeRateTable = financeRateRepository.getByTypeAndCurrencyAndTransformCurrency(type, currency, transformCurrency);
            if(financeRateTable == null){
                if(type != null && type.equals(0))
                    throw new ServiceException("finance_deposit_rate_not_empty");
                else
                    throw new ServiceException("finance_withdraw_rate_not_empty");
            }else{
                //  0 - 向上取整 - 存款  1 - 向下取整 - 取款  默认为向下取整
                int roundingMode = 1;
                if(type != null) {
                    if(type.equals(0)) {
                        roundingMode = 0;
                    } else if(type.equals(1)) {
                        roundingMode = 1;
                    }
                }
                // Inverts the stored rate to 10 decimals using the BigDecimal int modes ROUND_UP
                // (0) and ROUND_DOWN (1). For a stored rate of 7, deposits get 0.1428571429 and
                // withdrawals get 0.1428571428.
                rate = BigDecimal.ONE.divide(financeRateTable.getRate(), 10, roundingMode);
            }
        } else {
            rate = financeRateTable.getRate();
        }

        //缓存汇率 1h = 60m = 3600s = 3600000 毫秒
        redisService.save(currency + transformCurrency + type, rate, 3600 * 1000L);

        return rate;
    }

    public BigDecimal getRateAmount(String currency, String transformCurrency, BigDecimal amount) throws ServiceException {
        if(amount == null) throw ServiceException.exception("system_error");
        //金额大于0查询存款汇率   否则查询取款汇率
        int type;
        // A positive amount selects the deposit rate; zero or a negative amount selects the
        // withdrawal rate, and the product keeps the amount's sign.
        if(amount.compareTo(BigDecimal.ZERO) > 0)
            type = 0;
        else
            type = 1;
        BigDecimal rate = getRate(currency, transformCurrency, type);
        return amount.multiply(rate);
    }

    @Override
    public BigDecimal getRateAmount(String currency, String transformCurrency, Integer type, BigDecimal amount) throws ServiceException {
        if(amount == null) throw ServiceException.exception("system_error");
        BigDecimal rate = getRate(currency, transformCurrency, type);
        return amount.multiply(rate);
    }
}
