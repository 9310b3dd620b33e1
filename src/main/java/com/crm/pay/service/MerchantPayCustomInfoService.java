/*
 * Declares storage and search for merchant pay custom info records. It covers lookups by id, a
 * paged search with an export and a count over the same search entity, saving, adding and
 * updating, and deletion by one id or a list of ids.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.merchant.pay.custom.info.MerchantPayCustomInfoDto;
import com.crm.rely.backend.core.entity.merchant.pay.custom.info.MerchantPayCustomInfoAddEntity;
import com.crm.rely.backend.core.entity.merchant.pay.custom.info.MerchantPayCustomInfoSearchEntity;
import com.crm.rely.backend.core.entity.merchant.pay.custom.info.MerchantPayCustomInfoUpdateEntity;
import com.crm.rely.backend.core.pojo.table.MerchantPayCustomInfoTable;

import java.util.List;

/**
* MerchantPayCustomInfoService
*
*/
public interface MerchantPayCustomInfoService {

    /**
     * findById returns the table row, while getById returns the DTO for the same Long id.
     */
    MerchantPayCustomInfoTable findById(Long id);

    /**
     * Returns the table row, whereas add below takes the same add entity type and returns only a
     * Long inside BaseResultDto.
     */
    MerchantPayCustomInfoTable save(MerchantPayCustomInfoAddEntity merchantPayCustomInfoTable);

    MerchantPayCustomInfoDto getById(Long id);

    ResultWithPagerDto<MerchantPayCustomInfoDto> queryList(MerchantPayCustomInfoSearchEntity searchEntity);

    BaseResultDto<List<MerchantPayCustomInfoDto>> queryListExport(MerchantPayCustomInfoSearchEntity searchEntity);

    BaseResultDto<Integer> countList(MerchantPayCustomInfoSearchEntity searchEntity);

    BaseResultDto<Long> add(MerchantPayCustomInfoAddEntity addEntity);

    BaseResultDto<Boolean> update(MerchantPayCustomInfoUpdateEntity updateEntity);

    BaseResultDto<Boolean> deleteById(Long id);

    /**
     * Bulk form of deleteById, returning a single Boolean for the whole list.
     */
    BaseResultDto<Boolean> deleteByIds(List<Long> ids);
}
