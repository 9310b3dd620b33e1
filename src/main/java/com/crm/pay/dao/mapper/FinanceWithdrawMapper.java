package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawSearchListEntity;
import com.crm.rely.backend.core.pojo.view.FinanceWithdrawView;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @title: FinanceWithdrawMapper
 * @description: FinanceWithdrawMapper
 */
@Repository
public interface FinanceWithdrawMapper {

    /**
     * 统计数据条数
     *
     * @param searchEntity 搜索条件
     * @return 条数
     */
    Integer countList(FinanceWithdrawSearchListEntity searchEntity);

    /**
     * 分页查询数据列表
     *
     * @param searchEntity 搜索条件
     * @return 出金
     */
    List<FinanceWithdrawView> pageList(FinanceWithdrawSearchListEntity searchEntity);

    /**
     * 根据ID获取详情
     *
     * @param id
     * @return
     */
    FinanceWithdrawView getOne(Long id);
}
