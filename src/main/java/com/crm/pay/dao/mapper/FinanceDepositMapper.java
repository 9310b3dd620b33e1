package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositSearchListEntity;
import com.crm.rely.backend.core.pojo.view.FinanceDepositView;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @title: FinanceDepositMapper
 * @description: FinanceDepositMapper
 */
@Repository
public interface FinanceDepositMapper {

    /**
     * 统计数据条数
     *
     * @param searchEntity 搜索条件
     * @return 条数
     */
    Integer countList(FinanceDepositSearchListEntity searchEntity);

    /**
     * 分页查询数据列表
     *
     * @param searchEntity 搜索条件
     * @return 入金记录
     */
    List<FinanceDepositView> searchList(FinanceDepositSearchListEntity searchEntity);

    /**
     * 根据ID获取详情
     * @param id
     * @return
     */
    FinanceDepositView getOne(Long id);
}
