package com.crm.pay.service;

import com.crm.pay.dto.merchannel.MerchantPayByRemitChannelDto;
import com.crm.pay.dto.merchannel.MerchantPayByRemittanceChannelDto;
import com.crm.pay.entity.merchant.MerchantPayInRequestEntity;
import com.crm.pay.entity.merchant.MerchantPayOutCancelRequestEntity;
import com.crm.pay.entity.merchant.MerchantPayOutRequestEntity;
import com.crm.pay.entity.merchant.MerchantPayRemitChannelEntity;
import com.crm.pay.entity.merchant.MerchantPayRemittanceChannelEntity;
import com.crm.rely.backend.core.dto.base.BaseResultDto;

import java.util.List;

public interface MerchantPayService {


    /**
     * 请求支付
     *
     * @param payInRequestEntity 支付请求
     * @return 请求结果
     * @throws Exception 异常
     */
    BaseResultDto payIn(MerchantPayInRequestEntity payInRequestEntity) throws Exception;

    /**
     * 请求出款
     *
     * @param payOutRequestEntity 出款请求
     * @return 请求结果
     * @throws Exception 异常
     */
    BaseResultDto payOut(MerchantPayOutRequestEntity payOutRequestEntity) throws Exception;

    /**
     * 请求取消出款
     *
     * @param payOutCancelRequestEntity 取消出款请求
     * @return 请求结果
     * @throws Exception 异常
     */
    BaseResultDto payOutCancel(MerchantPayOutCancelRequestEntity payOutCancelRequestEntity) throws Exception;

    /**
     * 出款渠道查询
     *
     * @param requestEntity 请求查询渠道
     * @return 渠道列表
     * @throws Exception 异常
     */
    BaseResultDto<List<MerchantPayByRemittanceChannelDto>> getRemittanceChannelByMerchant(MerchantPayRemittanceChannelEntity requestEntity) throws Exception;

    /**
     * 入款渠道查询
     *
     * @param requestEntity 请求查询渠道
     * @return 渠道列表
     * @throws Exception 异常
     */
    BaseResultDto<List<MerchantPayByRemitChannelDto>> getRemitChannelByMerchant(MerchantPayRemitChannelEntity requestEntity) throws Exception;


}
