package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.entity.finance.transfer.FinanceTransferSearchEntity;
import com.crm.rely.backend.core.pojo.table.FinanceTransferTable;
import com.crm.rely.backend.core.pojo.view.FinanceTransferView;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Finance转账记录查询mapper
 */
@Repository
public interface FinanceTransferMapper {

    /**
     * 分页查询数据列表（客户）
     *
     * @param searchEntity 搜索条件
     * @return 转入转出记录列表
     */
    List<FinanceTransferTable> listCustomBySearch(FinanceTransferSearchEntity searchEntity);

    /**
     * 统计数据条数（客户）
     *
     * @param searchEntity 搜索条件
     * @return 条数
     */
    Integer countCustomBySearch(FinanceTransferSearchEntity searchEntity);

    /**
     * 统计数据条数
     *
     * @param searchEntity 搜索条件
     * @return 条数
     */
    Integer countManagerBySearch(FinanceTransferSearchEntity searchEntity);

    /**
     * 分页查询数据列表
     *
     * @param searchEntity 搜索条件
     * @return 转入转出记录列表
     */
    List<FinanceTransferView> listManagerBySearch(FinanceTransferSearchEntity searchEntity);

    /**
     * 根据ID获取详情
     *
     * @param id ID
     * @return 转入转出记录
     */
    FinanceTransferView getOne(Long id);
}
