/*
 * Declares lookups and maintenance for merchant pay channel bank records. It reads by id, by
 * merchant id with an optional valid flag, by code or channel code, and through WithLock variants,
 * and it can search, export, count, add, update and delete. Seven methods return a table row, DTO,
 * list, map or pager directly; the other thirteen wrap their result in BaseResultDto.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.merchant.pay.channel.bank.MerchantPayChannelBankDto;
import com.crm.rely.backend.core.entity.merchant.pay.channel.bank.MerchantPayChannelBankAddEntity;
import com.crm.rely.backend.core.entity.merchant.pay.channel.bank.MerchantPayChannelBankSearchEntity;
import com.crm.rely.backend.core.entity.merchant.pay.channel.bank.MerchantPayChannelBankUpdateEntity;
import com.crm.rely.backend.core.pojo.table.MerchantPayChannelBankTable;

import java.util.List;
import java.util.Map;

/**
* MerchantPayChannelBankService
*
*/
public interface MerchantPayChannelBankService {

    /**
     * findById returns the table row, while getById below returns the DTO for the same Long id.
     */
    MerchantPayChannelBankTable findById(Long id);

    MerchantPayChannelBankDto getById(Long id);

    List<MerchantPayChannelBankDto> getListByMerId(Long merId);

    List<MerchantPayChannelBankDto> getListByMerIdAndValid(Long merId, Integer valid);

    /**
     * Takes the same inputs as getListByMerIdAndValid but returns the DTOs grouped into lists
     * under String keys.
     */
    Map<String, List<MerchantPayChannelBankDto>> getChannelMapByMerIdAndValid(Long merId, Integer valid);

    ResultWithPagerDto<MerchantPayChannelBankDto> queryList(MerchantPayChannelBankSearchEntity searchEntity);

    BaseResultDto<List<MerchantPayChannelBankDto>> queryListExport(MerchantPayChannelBankSearchEntity searchEntity);

    /**
     * The count comes back wrapped as BaseResultDto<Integer> rather than as a bare number.
     */
    BaseResultDto<Integer> countList(MerchantPayChannelBankSearchEntity searchEntity);

    BaseResultDto<Long> add(MerchantPayChannelBankAddEntity addEntity);

    BaseResultDto<Boolean> update(MerchantPayChannelBankUpdateEntity updateEntity);

    BaseResultDto<Boolean> deleteById(Long id);

    BaseResultDto<Boolean> deleteByIds(List<Long> ids);

    /**
     * This WithLock lookup takes one code, named depositCode; the next two take a list of ids and
     * a list of channel codes.
     */
    BaseResultDto<List<MerchantPayChannelBankDto>> findByChannelCodeWithLock(String depositCode);

    BaseResultDto<List<MerchantPayChannelBankDto>> findByIdInWithLock(List<Long> markIdList);

    BaseResultDto<List<MerchantPayChannelBankDto>> findByChannelCodeInWithLock(List<String> depositChannelCodeList);

    BaseResultDto<MerchantPayChannelBankDto> getByCodeAndChannelCodeAndValid(String code, String channelCode, Integer valid);

    BaseResultDto<List<MerchantPayChannelBankDto>> getAllByCode(String code);

    BaseResultDto<List<MerchantPayChannelBankDto>> getAllByChannelCode(String code);

    /**
     * Returns one bare DTO for a merchant id (the parameter is named customId) and a deposit code,
     * unlike the getAllBy lookups, which return wrapped lists.
     */
    MerchantPayChannelBankDto getFirstByMerIdAndChannelCode(Long customId, String depositCode);

    BaseResultDto<List<MerchantPayChannelBankDto>> getAllByChannelCodeIn(List<String> channelCodeList);
}
