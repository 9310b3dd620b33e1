package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.merchant.pay.info.MerchantPayInfoDto;
import com.crm.rely.backend.core.entity.merchant.pay.info.MerchantPayInfoAddEntity;
import com.crm.rely.backend.core.entity.merchant.pay.info.MerchantPayInfoSearchEntity;
import com.crm.rely.backend.core.entity.merchant.pay.info.MerchantPayInfoUpdateEntity;
import com.crm.rely.backend.core.pojo.table.MerchantPayInfoTable;

import java.util.List;

public interface MerchantPayInfoService {

    /**
     * 根据id查询实体
     *
     * @param id 主键id
     * @return table
     */
    MerchantPayInfoTable findById(Long id);

    /**
     * 根据id查询实体,返回dto
     *
     * @param id 主键id
     * @return dto
     */
    MerchantPayInfoDto getById(Long id);

    /**
     * 列表查询实体
     *
     * @param queryEntity 查询实体
     * @return 分页列表实体
     */
    ResultWithPagerDto<MerchantPayInfoDto> queryList(MerchantPayInfoSearchEntity queryEntity);

    /**
     * 列表查询实体
     *
     * @param queryEntity 查询实体
     * @return 列表实体
     */
    BaseResultDto<List<MerchantPayInfoDto>> queryListExport(MerchantPayInfoSearchEntity queryEntity);

    /**
     * 列表查询实体-数量
     *
     * @param queryEntity 查询实体
     * @return 列表数量
     */
    BaseResultDto<Integer> countList(MerchantPayInfoSearchEntity queryEntity);

    /**
     * 添加实体
     *
     * @param addEntity 添加实体
     * @return id
     */
    BaseResultDto<Long> add(MerchantPayInfoAddEntity addEntity);

    /**
     * 更新实体
     *
     * @param updateEntity 更新实体
     * @return boolean
     */
    BaseResultDto<Boolean> update(MerchantPayInfoUpdateEntity updateEntity);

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
     * @param ids 主键id
     * @return boolean
     */
    BaseResultDto<Boolean> deleteByIds(List<Long> ids);
}
