package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.merchant.pay.remit.MerchantPayRemitChannelDto;
import com.crm.rely.backend.core.entity.merchant.pay.remit.MerchantPayRemitChannelAddEntity;
import com.crm.rely.backend.core.entity.merchant.pay.remit.MerchantPayRemitChannelSearchEntity;
import com.crm.rely.backend.core.entity.merchant.pay.remit.MerchantPayRemitChannelUpdateEntity;
import com.crm.rely.backend.core.pojo.table.MerchantPayRemitChannelTable;

import java.util.List;

/**
 * 商户支付渠道管理
 */
public interface MerchantPayRemitChannelService {

    /**
     * 根据id查询实体,返回dto值
     *
     * @param id 主键id
     * @return dto
     */
    MerchantPayRemitChannelDto getById(Long id);

    /**
     * 根据商户id和渠道号查询实体,返回dto值
     *
     * @param merchantId  商户id
     * @param channelCode 渠道号
     * @return dto
     */
    MerchantPayRemitChannelDto getByMerIdAndChannelCode(Long merchantId, String channelCode);

    /**
     * 商户id获取渠道号列表
     *
     * @param merchantId 商户id
     * @return 渠道号列表
     */
    List<String> getChannelCodeListByMerId(Long merchantId);

    /**
     * 根据id查询实体，返回table数据
     *
     * @param id 主键id
     * @return table
     */
    MerchantPayRemitChannelTable findById(Long id);

    /**
     * 列表查询实体
     *
     * @param queryEntity 查询实体
     * @return 分页列表实体
     */
    ResultWithPagerDto<MerchantPayRemitChannelDto> queryList(MerchantPayRemitChannelSearchEntity queryEntity);

    /**
     * 列表查询实体
     *
     * @param queryEntity 查询实体
     * @return 列表实体
     */
    BaseResultDto<List<MerchantPayRemitChannelDto>> queryListExport(MerchantPayRemitChannelSearchEntity queryEntity);

    /**
     * 列表查询实体-数量
     *
     * @param queryEntity 查询实体
     * @return 列表数量
     */
    BaseResultDto<Integer> countList(MerchantPayRemitChannelSearchEntity queryEntity);

    /**
     * 添加实体
     *
     * @param addEntity 添加实体
     * @return id
     */
    BaseResultDto<Long> add(MerchantPayRemitChannelAddEntity addEntity);

    /**
     * 更新实体
     *
     * @param updateEntity 更新实体
     * @return boolean
     */
    BaseResultDto<Boolean> update(MerchantPayRemitChannelUpdateEntity updateEntity);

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

    /**
     * 查询列表通过多个id,附带锁
     *
     * @param ids id列表
     * @return 列表结果
     */
    BaseResultDto<List<MerchantPayRemitChannelTable>> findByIdInWithLock(List<Long> ids);

}
