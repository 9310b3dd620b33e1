package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.FinanceRateTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

/**
 * @title: FinanceRateRepository
 * @description: 汇率仓储
 */
@Repository
public interface FinanceRateRepository extends BaseRepository<FinanceRateTable> {

    /**
     * 根据类型和货币获取汇率
     * @param type
     * @param currency
     * @param transformCurrency
     * @return
     */
    FinanceRateTable getByTypeAndCurrencyAndTransformCurrency(Integer type, String currency, String transformCurrency);
}
