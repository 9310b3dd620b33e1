package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.entity.finance.custom.FinanceCustomTransferSearchEntity;
import com.crm.rely.backend.core.pojo.table.FinanceCustomTransferTable;
import com.crm.rely.backend.core.pojo.view.FinanceCustomTransferView;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @description 内部客户转账记录查询mapper
 */
@Repository
public interface FinanceCustomTransferMapper {

    /**
     * 分页查询数据列表（客户）
     *
     * @param searchEntity 搜索条件
     * @return 转入转出记录列表
     */
    List<FinanceCustomTransferTable> listCustomBySearch(FinanceCustomTransferSearchEntity searchEntity);

    /**
     * 统计数据条数（客户）
     *
     * @param searchEntity 搜索条件
     * @return 条数
     */
    Integer countCustomBySearch(FinanceCustomTransferSearchEntity searchEntity);

    /**
     * 统计数据条数
     *
     * @param searchEntity 搜索条件
     * @return 条数
     */
    Integer countManagerBySearch(FinanceCustomTransferSearchEntity searchEntity);

    /**
     * 分页查询数据列表
     *
     * @param searchEntity 搜索条件
     * @return 转入转出记录列表
     */
    List<FinanceCustomTransferView> listManagerBySearch(FinanceCustomTransferSearchEntity searchEntity);

    /**
     * 根据ID获取详情
     *
     * @param id ID
     * @return 转入转出记录
     */
    FinanceCustomTransferView getOne(Long id);
}
