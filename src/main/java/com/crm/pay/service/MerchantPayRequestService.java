package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.merchant.pay.request.MerchantPayRequestDto;
import com.crm.rely.backend.core.entity.merchant.pay.request.MerchantPayRequestAddEntity;
import com.crm.rely.backend.core.entity.merchant.pay.request.MerchantPayRequestSearchEntity;
import com.crm.rely.backend.core.entity.merchant.pay.request.MerchantPayRequestUpdateEntity;
import com.crm.rely.backend.core.pojo.table.MerchantPayRequestTable;

import java.util.List;

public interface MerchantPayRequestService {

    /**
     * 根据id查询实体，返回table数据
     *
     * @param id 主键id
     * @return table
     */
    MerchantPayRequestTable findById(Long id);

    /**
     * 根据id查询实体,返回dto
     *
     * @param id 主键id
     * @return dto
     */
    MerchantPayRequestDto getById(Long id);

    /**
     * 列表查询实体
     *
     * @param queryEntity 查询实体
     * @return 分页列表实体
     */
    ResultWithPagerDto<MerchantPayRequestDto> queryList(MerchantPayRequestSearchEntity queryEntity);

    /**
     * 列表查询实体
     *
     * @param queryEntity 查询实体
     * @return 列表实体
     */
    BaseResultDto<List<MerchantPayRequestDto>> queryListExport(MerchantPayRequestSearchEntity queryEntity);

    /**
     * 列表查询实体-数量
     *
     * @param queryEntity 查询实体
     * @return 列表数量
     */
    BaseResultDto<Integer> countList(MerchantPayRequestSearchEntity queryEntity);

    /**
     * 添加实体
     *
     * @param addEntity 添加实体
     * @return id
     */
    BaseResultDto<Long> add(MerchantPayRequestAddEntity addEntity);

    /**
     * 更新实体
     *
     * @param updateEntity 更新实体
     * @return boolean
     */
    BaseResultDto<Boolean> update(MerchantPayRequestUpdateEntity updateEntity);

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
