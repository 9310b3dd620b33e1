package com.crm.pay.service;

import com.crm.pay.entity.merchant.MerchantPayInCallbackEntity;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.merchant.pay.deposit.MerchantPayDepositDto;
import com.crm.rely.backend.core.entity.merchant.pay.deposit.MerchantPayDepositAddEntity;
import com.crm.rely.backend.core.entity.merchant.pay.deposit.MerchantPayDepositSearchEntity;
import com.crm.rely.backend.core.entity.merchant.pay.deposit.MerchantPayDepositUpdateEntity;
import com.crm.rely.backend.core.pojo.table.MerchantPayDepositTable;

import java.util.List;

public interface MerchantPayDepositService {

    /**
     * 根据id查询实体,返回dto
     *
     * @param id 主键
     * @return dto
     */
    MerchantPayDepositDto getById(Long id);

    /**
     * 通过商户id和sepId,判断存不存在,true存在 false不存在
     *
     * @param merchantId 商户Id
     * @param sepId      计费id
     * @return true 存在 false不存在
     */
    boolean isExistByMerIdAndSepId(Long merchantId, String sepId);

    /**
     * 通过商户id和email,判断等待中订单是不是存在,正在等待中的订单记录
     *
     * @param merchantId 商户Id
     * @param email      邮箱
     * @return true 存在 false不存在
     */
    boolean isPayWaitByMerIdAndEmail(Long merchantId, String email);


    /**
     * 根据id查询实体，返回table数据
     *
     * @param id 主键
     * @return pojo
     */
    MerchantPayDepositTable findById(Long id);


    /**
     * 支付/币种业务-回调服务
     *
     * @param payInCallbackEntity 回调实体
     */
    void callback(MerchantPayInCallbackEntity payInCallbackEntity);


    /**
     * 列表查询实体
     *
     * @param queryEntity 查询实体
     * @return 分页列表实体
     */
    ResultWithPagerDto<MerchantPayDepositDto> queryList(MerchantPayDepositSearchEntity queryEntity);

    /**
     * 列表查询实体
     *
     * @param queryEntity 查询实体
     * @return  列表实体
     */
    BaseResultDto<List<MerchantPayDepositDto>> queryListExport(MerchantPayDepositSearchEntity queryEntity);

    /**
     * 列表查询实体-数量
     *
     * @param queryEntity 查询实体
     * @return int
     */
    BaseResultDto<Integer> countList(MerchantPayDepositSearchEntity queryEntity);

    /**
     * 添加实体
     *
     * @param addEntity 添加实体
     * @return id
     */
    BaseResultDto<Long> add(MerchantPayDepositAddEntity addEntity);

    /**
     * 更新实体
     *
     * @param updateEntity 更新实体
     * @return boolean
     */
    BaseResultDto<Boolean> update(MerchantPayDepositUpdateEntity updateEntity);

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
    BaseResultDto<List<MerchantPayDepositTable>> findByIdInWithLock(List<Long> ids);


}
