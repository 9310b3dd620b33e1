package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.entity.finance.follow.transfer.FinanceFollowTransferSearchEntity;
import com.crm.rely.backend.core.pojo.table.FinanceFollowTransferTable;
import com.crm.rely.backend.core.pojo.view.FinanceFollowTransferView;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @title: FinanceFollowTransferMapper
 * @description: FinanceFollowTransferMapper
 */
@Repository
public interface FinanceFollowTransferMapper {

    /**
     * 分页查询数据列表（客户）
     *
     * @param searchEntity 搜索条件
     * @return 转入转出记录列表
     */
    List<FinanceFollowTransferTable> listCustomBySearch(FinanceFollowTransferSearchEntity searchEntity);

    /**
     * 统计数据条数（客户）
     *
     * @param searchEntity 搜索条件
     * @return 条数
     */
    Integer countCustomBySearch(FinanceFollowTransferSearchEntity searchEntity);

    /**
     * 统计数据条数
     *
     * @param searchEntity 搜索条件
     * @return 条数
     */
    Integer countManagerBySearch(FinanceFollowTransferSearchEntity searchEntity);

    /**
     * 分页查询数据列表
     *
     * @param searchEntity 搜索条件
     * @return 转入转出记录列表
     */
    List<FinanceFollowTransferView> listManagerBySearch(FinanceFollowTransferSearchEntity searchEntity);

    /**
     * 根据ID获取详情
     *
     * @param id ID
     * @return 转入转出记录
     */
    FinanceFollowTransferView getOne(Long id);
}
