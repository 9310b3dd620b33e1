package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomInvestingCplTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

/**
 * @title: CustomInvestingCplRepository
 * @description:  缓存用户的CPL状态
 */
public interface CustomInvestingCplRepository extends BaseRepository<CustomInvestingCplTable> {

    /**
     * 根据用户id获取详情信息
     * @param cId 用户id
     * @return cpl数据
     */
    CustomInvestingCplTable getFirstByCId(Long cId);

}
