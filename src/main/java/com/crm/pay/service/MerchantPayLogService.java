package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.merchant.pay.log.MerchantPayLogDto;
import com.crm.rely.backend.core.entity.merchant.pay.log.MerchantPayLogAddEntity;
import com.crm.rely.backend.core.entity.merchant.pay.log.MerchantPayLogSearchEntity;
import com.crm.rely.backend.core.entity.merchant.pay.log.MerchantPayLogUpdateEntity;
import com.crm.rely.backend.core.pojo.table.MerchantPayLogTable;

import java.util.List;

public interface MerchantPayLogService {
    /**
     * 根据id查询实体,返回dto
     *
     * @param id 主键
     * @return dto
     */
    MerchantPayLogDto getById(Long id);

    /**
     * 根据id查询实体
     *
     * @param id 主键
     * @return table
     */
    MerchantPayLogTable findById(Long id);


    /**
     * 列表查询实体
     *
     * @param queryEntity 查询实体
     * @return 分页列表实体
     */
    ResultWithPagerDto<MerchantPayLogDto> queryList(MerchantPayLogSearchEntity queryEntity);

    /**
     * 列表查询实体
     *
     * @param queryEntity 查询实体
     * @return 列表实体
     */
    BaseResultDto<List<MerchantPayLogDto>> queryListExport(MerchantPayLogSearchEntity queryEntity);

    /**
     * 列表查询实体-数量
     *
     * @param queryEntity 查询实体
     * @return 列表数量
     */
    BaseResultDto<Integer> countList(MerchantPayLogSearchEntity queryEntity);

    /**
     * 添加实体
     *
     * @param addEntity 添加实体
     * @return id
     */
    BaseResultDto<Long> add(MerchantPayLogAddEntity addEntity);

    /**
     * 更新实体
     *
     * @param updateEntity 更新实体
     * @return boolean
     */
    BaseResultDto<Boolean> update(MerchantPayLogUpdateEntity updateEntity);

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

    /**
     * 查询列表通过多个id,附带锁
     *
     * @param ids id列表
     * @return 列表结果
     */
    BaseResultDto<List<MerchantPayLogTable>> findByIdInWithLock(List<Long> ids);

}
