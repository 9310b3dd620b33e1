package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.entity.finance.synonym.transfer.FinanceSynonymTransferSearchEntity;
import com.crm.rely.backend.core.pojo.view.FinanceSynonymTransferView;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @title: FinanceSynonymTransferMapper
 * @description: FinanceSynonymTransferMapper
 */
@Repository
public interface FinanceSynonymTransferMapper {

    /**
     * 统计数据条数
     *
     * @param searchEntity 搜索条件
     * @return 条数
     */
    Integer countManagerBySearch(FinanceSynonymTransferSearchEntity searchEntity);

    /**
     * 分页查询数据列表
     *
     * @param searchEntity 搜索条件
     * @return 转入转出记录列表
     */
    List<FinanceSynonymTransferView> listManagerBySearch(FinanceSynonymTransferSearchEntity searchEntity);

    /**
     * 根据ID获取详情
     *
     * @param id ID
     * @return 转入转出记录
     */
    FinanceSynonymTransferView getOne(Long id);
}
