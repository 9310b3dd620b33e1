package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.entity.finance.balance.FinanceBalanceEntity;
import com.crm.rely.backend.core.pojo.view.FinanceBalanceView;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @title: FinanceBalanceMapper
 * @description: FinanceBalanceMapper
 */
@Repository
public interface FinanceBalanceMapper {

    /**
     * 分页查询数据列表
     *
     * @param entity 搜索条件
     * @return 出入金记录
     */
    List<FinanceBalanceView> listBySearch(FinanceBalanceEntity entity);

    /**
     * 统计数据条数
     *
     * @param entity 搜索条件
     * @return 条数
     */
    Integer countBySearch(FinanceBalanceEntity entity);
}
