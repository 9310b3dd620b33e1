/*
 * Serves merchant pay remittance channel records in the same way as the remit channel service: one
 * injected mapper does all persistence, and Spring's BeanUtils copies table objects into DTOs.
 * Lookups return a table object, a DTO, a DTO list or a plain code list, with null when the mapper
 * returns null. The paged query counts first and fetches rows only for a positive count, while
 * export and count turn null mapper results into an empty list or 0. Update and delete run in
 * transactions that first fetch the target through the mapper's WithLock queries and answer
 * info_not_found before any write. Export and count failures use dotted message keys, and the
 * other wrapped methods use parameter_error, info_not_found or system_error.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.mapper.MerchantPayRemittanceChannelMapper;
import com.crm.pay.service.MerchantPayRemittanceChannelService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.merchant.pay.remittance.channel.MerchantPayRemittanceChannelDto;
import com.crm.rely.backend.core.entity.merchant.pay.remittance.channel.MerchantPayRemittanceChannelAddEntity;
import com.crm.rely.backend.core.entity.merchant.pay.remittance.channel.MerchantPayRemittanceChannelSearchEntity;
import com.crm.rely.backend.core.entity.merchant.pay.remittance.channel.MerchantPayRemittanceChannelUpdateEntity;
import com.crm.rely.backend.core.pojo.table.MerchantPayRemittanceChannelTable;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
public class MerchantPayRemittanceChannelServiceImpl implements MerchantPayRemittanceChannelService {

    /**
     * The only data-access dependency; every lookup and write in this class goes through it.
     */
    @Autowired
    private MerchantPayRemittanceChannelMapper mapper;

    /**
     * 转换为DTO
     */
    private MerchantPayRemittanceChannelDto convertToDto(MerchantPayRemittanceChannelTable table) {
        // Null in, null out, so callers of the single-row lookups keep a null check as their "not
        // found" test.
        if (table == null) {
            return null;
        }
        MerchantPayRemittanceChannelDto dto = new MerchantPayRemittanceChannelDto();
        // Copies by property name: each readable table property goes to the DTO property with the
        // same name and an assignable type, and the rest are ignored.
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

    /**
     * 转换为DTO列表
     */
    private List<MerchantPayRemittanceChannelDto> convertToDtoList(List<MerchantPayRemittanceChannelTable> tableList) {
        // Null input gives null; getListByMerId passes the mapper's result here without its own
        // check, so it returns null whenever the mapper does.
        if (tableList == null) {
            return null;
        }
        List<MerchantPayRemittanceChannelDto> dtoList = new ArrayList<>();
        for (MerchantPayRemittanceChannelTable table : tableList) {
            // Order is kept, and a null element becomes a null entry through convertToDto.
            dtoList.add(convertToDto(table));
        }
        return dtoList;
    }

    /**
     * Returns the raw table object, not a DTO, from the mapper's findByIdWithLock query inside a
     * transaction that rolls back on checked exceptions as well; both branches below return the
     * mapper value, so a missing row yields null.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public MerchantPayRemittanceChannelTable findById(Long id) {
        try {
            MerchantPayRemittanceChannelTable table = mapper.findByIdWithLock(id);
            if (table != null) {
                return table;
            } else {
                return null;
            }
        } catch (Exception e) {
            log.error("Failed to get merchant pay remittance channel by ID with lock, ID: {}", id, e);
            // Logged and rethrown, so the failure still reaches the caller and the transaction
            // proxy.
            throw e;
        }
    }

    /**
     * Uses the mapper's plain getById query with no transaction and converts the row to a DTO; no
     * match gives null.
     */
    @Override
    public MerchantPayRemittanceChannelDto getById(Long id) {
        try {
            MerchantPayRemittanceChannelTable table = mapper.getById(id);
            if (table == null) {
                return null;
            }
            MerchantPayRemittanceChannelDto dto = convertToDto(table);
            return dto;
        } catch (Exception e) {
            log.error("Failed to get merchant pay remittance channel by ID, ID: {}", id, e);
            throw e;
        }
    }

    /**
     * No try/catch, so mapper exceptions propagate unlogged; an unknown merchant and channel pair
     * returns null.
     */
    @Override
    public MerchantPayRemittanceChannelDto getByMerIdAndChannelCode(Long merId, String channelCode) {
        MerchantPayRemittanceChannelTable table = mapper.getByMerIdAndChannelCode(merId, channelCode);
        if (table == null) {
            return null;
        }
        return convertToDto(table);
    }

    /**
     * The one merchant-wide lookup that converts rows to DTOs: an empty mapper list gives an empty
     * DTO list, and null gives null.
     */
    @Override
    public List<MerchantPayRemittanceChannelDto> getListByMerId(Long merId) {
        List<MerchantPayRemittanceChannelTable> tableList = mapper.getListByMerId(merId);
        return convertToDtoList(tableList);
    }

    @Override
    public List<String> getChannelCodeListByMerId(Long merId) {
        // The mapper's codes are returned as they are, with no copy and no null handling.
        List<String> channelCodeList = mapper.getChannelCodeListByMerId(merId);
        return channelCodeList;
    }

    @Override
    public ResultWithPagerDto<MerchantPayRemittanceChannelDto> queryList(MerchantPayRemittanceChannelSearchEntity entity) {
        try {
            // 参数验证
            if (entity == null) {
                log.warn("Query merchant pay remittance channel list failed, search entity is null");
                // Null criteria are answered with a 400 result instead of an exception.
                return ResultWithPagerDto.result(400, "parameter_error", null, null);
            }

            // 查询总数
            Integer count = mapper.countList(entity);

            // The pager is made from the count before that count is checked, so empty answers
            // still carry paging data; a null count reaches PageDto.format unchanged.
            PageDto pageDto = PageDto.format(entity, count);

            // Null, zero or negative counts skip the row query and return only the pager.
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }

            List<MerchantPayRemittanceChannelTable> tableList = mapper.queryList(entity);

            // A positive count with no rows, e.g. count 25 but nothing for the requested page,
            // gives success with an empty typed list, not null.
            if (tableList == null || tableList.size() <= 0) {
                return ResultWithPagerDto.success(pageDto, new ArrayList<MerchantPayRemittanceChannelDto>());
            }

            // 转换为DTO
            List<MerchantPayRemittanceChannelDto> dtoList = convertToDtoList(tableList);

            log.info("Successfully queried merchant pay remittance channel list, count: {}", dtoList.size());
            return ResultWithPagerDto.success(pageDto, dtoList);
        } catch (Exception e) {
            log.error("Failed to query merchant pay remittance channel list, search entity: {}", entity, e);
            // Exceptions from the count, the row query or the conversion all end as a 500 result
            // with no pager and no data.
            return ResultWithPagerDto.result(500, "system_error", null, null);
        }
    }

    /**
     * No count and no paging: the export query's rows are converted as they come.
     */
    @Override
    public BaseResultDto<List<MerchantPayRemittanceChannelDto>> queryListExport(MerchantPayRemittanceChannelSearchEntity entity) {
        try {
            // 参数验证
            if (entity == null) {
                log.warn("Export merchant pay remittance channel list failed, search entity is null");
                // This method and countList answer with their own dotted message keys rather than
                // parameter_error and system_error.
                return BaseResultDto.error("merchant.pay.remittance.channel.export.list.param.invalid");
            }

            List<MerchantPayRemittanceChannelTable> tableList = mapper.queryListExport(entity);

            // Only a null result is handled here; an empty list goes through the conversion, is
            // logged with count 0 and gives the same empty success.
            if (tableList == null) {
                log.warn("Export merchant pay remittance channel list returned null result");
                return BaseResultDto.success(new ArrayList<>());
            }

            // 转换为DTO
            List<MerchantPayRemittanceChannelDto> dtoList = convertToDtoList(tableList);

            log.info("Successfully exported merchant pay remittance channel list, count: {}", dtoList.size());
            return BaseResultDto.success(dtoList);
        } catch (Exception e) {
            log.error("Failed to export merchant pay remittance channel list, search entity: {}", entity, e);
            return BaseResultDto.error("merchant.pay.remittance.channel.export.list.failed");
        }
    }

    @Override
    public BaseResultDto<Integer> countList(MerchantPayRemittanceChannelSearchEntity entity) {
        try {
            // 参数验证
            if (entity == null) {
                log.warn("Count merchant pay remittance channel list failed, search entity is null");
                return BaseResultDto.error("merchant.pay.remittance.channel.count.list.param.invalid");
            }

            Integer count = mapper.countList(entity);

            // A null count becomes 0, so a successful answer always holds a number.
            if (count == null) {
                log.warn("Count merchant pay remittance channel list returned null result");
                return BaseResultDto.success(0);
            }

            log.info("Successfully counted merchant pay remittance channel list, count: {}", count);
            return BaseResultDto.success(count);
        } catch (Exception e) {
            log.error("Failed to count merchant pay remittance channel list, search entity: {}", entity, e);
            return BaseResultDto.error("merchant.pay.remittance.channel.count.list.failed");
        }
    }

    /**
     * Copies the same-named properties of the add entity onto a new table object, inserts it and
     * returns the id read back from that same object; a null entity fails in the copy and becomes
     * system_error.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Long> add(MerchantPayRemittanceChannelAddEntity entity) {
        try {
            // 转换实体
            MerchantPayRemittanceChannelTable table = new MerchantPayRemittanceChannelTable();
            BeanUtils.copyProperties(entity, table);

            int result = mapper.insert(table);

            // A zero row count is a failure and gets the same system_error code as a caught
            // exception.
            if (result > 0) {
                return BaseResultDto.success(table.getId());
            } else {
                log.warn("Failed to add merchant pay remittance channel, no record inserted");
                return BaseResultDto.error("system_error");
            }
        } catch (Exception e) {
            log.error("Failed to add merchant pay remittance channel", e);
            return BaseResultDto.error("system_error");
        }
    }

    /**
     * Loads the stored row first, so properties the update entity lacks keep their current values;
     * a null entity fails at getId and is caught as system_error.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> update(MerchantPayRemittanceChannelUpdateEntity entity) {
        try {
            // 检查信息是否存在
            MerchantPayRemittanceChannelTable existing = mapper.findByIdWithLock(entity.getId());
            if (existing == null) {
                return BaseResultDto.error("info_not_found");
            }

            // 使用实体直接更新对象
            BeanUtils.copyProperties(entity, existing);

            int result = mapper.update(existing);

            if (result > 0) {
                return BaseResultDto.success(true);
            } else {
                log.warn("Failed to update merchant pay remittance channel, no record updated");
                return BaseResultDto.error("system_error");
            }
        } catch (Exception e) {
            log.error("Failed to update merchant pay remittance channel", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> deleteById(Long id) {
        try {
            // 检查信息是否存在
            MerchantPayRemittanceChannelTable existing = mapper.findByIdWithLock(id);
            if (existing == null) {
                return BaseResultDto.error("info_not_found");
            }

            int result = mapper.deleteById(id);

            if (result > 0) {
                return BaseResultDto.success(true);
            } else {
                log.warn("Failed to delete merchant pay remittance channel, no record deleted");
                return BaseResultDto.error("system_error");
            }
        } catch (Exception e) {
            log.error("Failed to delete merchant pay remittance channel", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> deleteByIds(List<Long> ids) {
        try {
            // 检查信息是否存在
            List<MerchantPayRemittanceChannelTable> existingList = mapper.findByIdInWithLock(ids);
            // The check passes when any listed id exists: with ids [4, 5] and only 5 present,
            // deleteByIds still receives both ids, and success needs only one removed row.
            if (existingList == null || existingList.isEmpty()) {
                return BaseResultDto.error("info_not_found");
            }

            int result = mapper.deleteByIds(ids);

            if (result > 0) {
                return BaseResultDto.success(true);
            } else {
                log.warn("Failed to batch delete merchant pay remittance channel, no record deleted");
                return BaseResultDto.error("system_error");
            }
        } catch (Exception e) {
            log.error("Failed to batch delete merchant pay remittance channel", e);
            return BaseResultDto.error("system_error");
        }
    }

}
