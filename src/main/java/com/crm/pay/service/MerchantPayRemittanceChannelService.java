package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.merchant.pay.remittance.channel.MerchantPayRemittanceChannelDto;
import com.crm.rely.backend.core.entity.merchant.pay.remittance.channel.MerchantPayRemittanceChannelAddEntity;
import com.crm.rely.backend.core.entity.merchant.pay.remittance.channel.MerchantPayRemittanceChannelSearchEntity;
import com.crm.rely.backend.core.entity.merchant.pay.remittance.channel.MerchantPayRemittanceChannelUpdateEntity;
import com.crm.rely.backend.core.pojo.table.MerchantPayRemittanceChannelTable;

import java.util.List;

/**
 * 商户出款渠道管理
 */
public interface MerchantPayRemittanceChannelService {

    /**
     * 根据id查询实体,返回table数据
     *
     * @param id 主键id
     * @return table
     */
    MerchantPayRemittanceChannelTable findById(Long id);

    /**
     * 根据id查询实体,返回dto值
     *
     * @param id 主键id
     * @return dto
     */
    MerchantPayRemittanceChannelDto getById(Long id);

    /**
     * 根据商户id和渠道号查询实体,返回dto值
     *
     * @param merchantId  商户id
     * @param channelCode 渠道号
     * @return dto
     */
    MerchantPayRemittanceChannelDto getByMerIdAndChannelCode(Long merchantId, String channelCode);

    /**
     * 根据商户id查询列表,返回dto列表
     *
     * @param merchantId 商户id
     * @return dto列表
     */
    List<MerchantPayRemittanceChannelDto> getListByMerId(Long merchantId);


    /**
     * 商户id获取渠道号列表
     *
     * @param merchantId 商户id
     * @return 渠道号列表
     */
    List<String> getChannelCodeListByMerId(Long merchantId);

    /**
     * 列表查询实体
     *
     * @param queryEntity 查询实体
     * @return 分页列表实体
     */
    ResultWithPagerDto<MerchantPayRemittanceChannelDto> queryList(MerchantPayRemittanceChannelSearchEntity queryEntity);

    /**
     * 列表查询实体
     *
     * @param queryEntity 查询实体
     * @return 列表实体
     */
    BaseResultDto<List<MerchantPayRemittanceChannelDto>> queryListExport(MerchantPayRemittanceChannelSearchEntity queryEntity);

    /**
     * 列表查询实体-数量
     *
     * @param queryEntity 查询实体
     * @return 列表数量
     */
    BaseResultDto<Integer> countList(MerchantPayRemittanceChannelSearchEntity queryEntity);

    /**
     * 添加实体
     *
     * @param addEntity 添加实体
     * @return id
     */
    BaseResultDto<Long> add(MerchantPayRemittanceChannelAddEntity addEntity);

    /**
     * 更新实体
     *
     * @param updateEntity 更新实体
     * @return boolean
     */
    BaseResultDto<Boolean> update(MerchantPayRemittanceChannelUpdateEntity updateEntity);

    /**
     * 删除实体
     *
     * @param id 主键id
     * @return boolean
     */
    BaseResultDto<Boolean> deleteById(Long id);

    /**
     * 删除实体-多个
     *
     * @param ids 主键id列表
     * @return boolean
     */
    BaseResultDto<Boolean> deleteByIds(List<Long> ids);

}
