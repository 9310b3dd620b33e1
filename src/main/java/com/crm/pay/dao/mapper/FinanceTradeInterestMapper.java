package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.entity.finance.trade.interest.FinanceTradeInterestSearchListEntity;
import com.crm.rely.backend.core.pojo.view.FinanceTradeInterestStatisticsView;
import com.crm.rely.backend.core.pojo.view.FinanceTradeInterestView;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * @title: FinanceTradeInterestMapper
 * @description: FinanceTradeInterestMapper
 */
@Repository
public interface FinanceTradeInterestMapper {

    /**
     * 统计数据条数
     *
     * @param searchEntity 搜索条件
     * @return 条数
     */
    Integer countList(FinanceTradeInterestSearchListEntity searchEntity);

    /**
     * 分页查询数据列表
     *
     * @param searchEntity 搜索条件
     * @return 利息记录
     */
    List<FinanceTradeInterestView> searchList(FinanceTradeInterestSearchListEntity searchEntity);

    /**
     * 根据ID获取详情
     *
     * @param id
     * @return
     */
    FinanceTradeInterestView getOne(Long id);

    /**
     * 获取利息派送IB利润信息
     * @param groupTypes
     * @param time
     * @return
     */
    List<FinanceTradeInterestStatisticsView> getInterestAddInfo(@Param("groupTypes") List<Integer> groupTypes, @Param("time") Date time);
}
