package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.entity.finance.agent.transfer.FinanceAgentTransferSearchEntity;
import com.crm.rely.backend.core.pojo.table.FinanceAgentTransferTable;
import com.crm.rely.backend.core.pojo.view.FinanceAgentTransferView;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @title: FinanceAgentTransferMapper
 * @description: FinanceAgentTransferMapper
 */
@Repository
public interface FinanceAgentTransferMapper {

    /**
     * 分页查询数据列表（客户）
     *
     * @param searchEntity 搜索条件
     * @return 转入转出记录列表
     */
    List<FinanceAgentTransferTable> listCustomBySearch(FinanceAgentTransferSearchEntity searchEntity);

    /**
     * 统计数据条数（客户）
     *
     * @param searchEntity 搜索条件
     * @return 条数
     */
    Integer countCustomBySearch(FinanceAgentTransferSearchEntity searchEntity);

    /**
     * 统计数据条数
     *
     * @param searchEntity 搜索条件
     * @return 条数
     */
    Integer countManagerBySearch(FinanceAgentTransferSearchEntity searchEntity);

    /**
     * 分页查询数据列表
     *
     * @param searchEntity 搜索条件
     * @return 转入转出记录列表
     */
    List<FinanceAgentTransferView> listManagerBySearch(FinanceAgentTransferSearchEntity searchEntity);

    /**
     * 根据ID获取详情
     *
     * @param id ID
     * @return 转入转出记录
     */
    FinanceAgentTransferView getOne(Long id);
}
