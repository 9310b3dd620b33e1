package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.entity.finance.withdraw.FinanceAgentWithdrawSearchListEntity;
import com.crm.rely.backend.core.pojo.view.FinanceAgentWithdrawView;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @title: FinanceAgentWithdrawMapper
 * @description: FinanceAgentWithdrawMapper
 */
@Repository
public interface FinanceAgentWithdrawMapper {

    /**
     * 统计数据条数
     *
     * @param searchEntity 搜索条件
     * @return 条数
     */
    Integer countList(FinanceAgentWithdrawSearchListEntity searchEntity);

    /**
     * 分页查询数据列表
     *
     * @param searchEntity 搜索条件
     * @return 出金
     */
    List<FinanceAgentWithdrawView> pageList(FinanceAgentWithdrawSearchListEntity searchEntity);

    /**
     * 根据ID获取详情
     *
     * @param id
     * @return
     */
    FinanceAgentWithdrawView getOne(Long id);
}
