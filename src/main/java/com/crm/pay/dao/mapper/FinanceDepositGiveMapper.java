package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveSearchListEntity;
import com.crm.rely.backend.core.pojo.view.FinanceDepositGiveView;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @title: FinanceDepositGiveMapper
 * @description: FinanceDepositGiveMapper
 */
@Repository
public interface FinanceDepositGiveMapper {

    /**
     * 统计数据条数
     *
     * @param searchEntity 搜索条件
     * @return 条数
     */
    Integer countList(FinanceDepositGiveSearchListEntity searchEntity);

    /**
     * 分页查询数据列表
     *
     * @param searchEntity 搜索条件
     * @return 赠金记录
     */
    List<FinanceDepositGiveView> searchList(FinanceDepositGiveSearchListEntity searchEntity);

    /**
     * 根据ID获取详情
     * @param id
     * @return
     */
    FinanceDepositGiveView getOne(Long id);
}
