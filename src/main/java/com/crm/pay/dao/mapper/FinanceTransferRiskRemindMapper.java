package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.entity.finance.transfer.risk.remind.FinanceTransferRiskRemindSearchEntity;
import com.crm.rely.backend.core.pojo.table.FinanceTransferRiskRemindTable;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @title: FinanceTransferRiskRemindMapper
 * @description: FinanceTransferRiskRemindMapper
 */
@Repository
public interface FinanceTransferRiskRemindMapper {

    /**
     * 统计数据条数
     *
     * @param searchEntity 搜索条件
     * @return 条数
     */
    Integer countList(FinanceTransferRiskRemindSearchEntity searchEntity);

    /**
     * 分页查询数据列表
     *
     * @param searchEntity 搜索条件
     * @return 转账风险提醒记录
     */
    List<FinanceTransferRiskRemindTable> searchList(FinanceTransferRiskRemindSearchEntity searchEntity);
}
