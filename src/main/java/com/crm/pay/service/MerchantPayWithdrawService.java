package com.crm.pay.service;

import com.crm.pay.entity.merchant.MerchantPayOutCallbackEntity;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.merchant.pay.withdraw.MerchantPayWithdrawDto;
import com.crm.rely.backend.core.entity.merchant.pay.withdraw.MerchantPayWithdrawAddEntity;
import com.crm.rely.backend.core.entity.merchant.pay.withdraw.MerchantPayWithdrawSearchEntity;
import com.crm.rely.backend.core.entity.merchant.pay.withdraw.MerchantPayWithdrawUpdateEntity;
import com.crm.rely.backend.core.pojo.table.MerchantPayWithdrawTable;

import java.util.List;

public interface MerchantPayWithdrawService {


    /**
     * 根据id查询实体,返回dto
     *
     * @param id 主键id
     * @return dto
     */
    MerchantPayWithdrawDto getById(Long id);

    /**
     * 根据id查询实体，返回table数据
     *
     * @param id 主键id
     * @return table
     */
    MerchantPayWithdrawTable findById(Long id);

    /**
     * 通过商户id和sepId,判断存不存在,true存在 false不存在
     *
     * @param merchantId 商户Id
     * @param sepId      计费id
     * @return true 存在 false不存在
     */
    boolean isExistByMerIdAndSepId(Long merchantId, String sepId);

    /**
     * 支付/币种业务-回调服务
     *
     * @param payOutCallbackEntity 回调实体
     */
    void callback(MerchantPayOutCallbackEntity payOutCallbackEntity);


    /**
     * 列表查询实体
     *
     * @param queryEntity 查询实体
     * @return 分页列表实体
     */
    ResultWithPagerDto<MerchantPayWithdrawDto> queryList(MerchantPayWithdrawSearchEntity queryEntity);

    /**
     * 列表查询实体
     *
     * @param queryEntity 查询实体
     * @return 列表实体
     */
    BaseResultDto<List<MerchantPayWithdrawDto>> queryListExport(MerchantPayWithdrawSearchEntity queryEntity);

    /**
     * 列表查询实体-数量
     *
     * @param queryEntity 查询实体
     * @return int
     */
    BaseResultDto<Integer> countList(MerchantPayWithdrawSearchEntity queryEntity);

    /**
     * 添加实体
     *
     * @param addEntity 添加实体
     * @return id
     */
    BaseResultDto<Long> add(MerchantPayWithdrawAddEntity addEntity);

    /**
     * 更新实体
     *
     * @param updateEntity 更新实体
     * @return boolean
     */
    BaseResultDto<Boolean> update(MerchantPayWithdrawUpdateEntity updateEntity);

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
    BaseResultDto<List<MerchantPayWithdrawTable>> findByIdInWithLock(List<Long> ids);

}
