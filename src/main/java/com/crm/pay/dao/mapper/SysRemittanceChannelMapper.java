package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.entity.system.remittance.SysRemittanceChannelByCIdEntity;
import com.crm.rely.backend.core.entity.system.remittance.SysRemittanceChannelListEntity;
import com.crm.rely.backend.core.entity.system.remittance.SysRemittanceChannelUpdateCustomByCIdEntity;
import com.crm.rely.backend.core.pojo.view.SysRemittanceChannelShowView;
import com.crm.rely.backend.core.pojo.view.SysRemittanceChannelView;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @title: SysRemittanceChannelMapper
 * @description: SysRemittanceChannelMapper
 */
@Repository
public interface SysRemittanceChannelMapper {

    /**
     * 根据有效状态查询所有渠道配置并按子序号排序查询
     *
     * @param listEntityByValid
     * @return
     */
    List<SysRemittanceChannelView> getAllByValidOrderBySubIndex(SysRemittanceChannelListEntity listEntityByValid);

    /**
     * 查询选择的渠道数据
     * @param selectEntity
     */
    List<SysRemittanceChannelShowView> getSelectByCId(SysRemittanceChannelByCIdEntity selectEntity);

    /**
     * 所有渠道移除关联id
     * @param cId
     */
    void updateAllChannelRemoveCId(Long cId);

    /**
     * 更新客户选择渠道的cId
     * @param updateCustomEntity
     */
    void updateChannelCIdByCIdAndChannelCode(SysRemittanceChannelUpdateCustomByCIdEntity updateCustomEntity);
}
