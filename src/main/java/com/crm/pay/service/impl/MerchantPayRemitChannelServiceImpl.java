/*
 * Serves merchant pay remit channel records: it looks them up, pages, exports, counts, inserts,
 * updates and deletes them through one injected mapper, and turns table objects into DTOs by
 * Spring's BeanUtils property copy. Plain lookups return the value directly, with null when
 * nothing matches. The paged, export, count and write methods wrap their answers in BaseResultDto
 * or ResultWithPagerDto, catching exceptions and returning an error code instead of throwing.
 * Update and delete first fetch the target through the mapper's WithLock queries inside a
 * @Transactional method. They write only if it exists and report success when the mapper says at
 * least one row changed.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.mapper.MerchantPayRemitChannelMapper;
import com.crm.pay.service.MerchantPayRemitChannelService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.merchant.pay.remit.MerchantPayRemitChannelDto;
import com.crm.rely.backend.core.entity.merchant.pay.remit.MerchantPayRemitChannelAddEntity;
import com.crm.rely.backend.core.entity.merchant.pay.remit.MerchantPayRemitChannelSearchEntity;
import com.crm.rely.backend.core.entity.merchant.pay.remit.MerchantPayRemitChannelUpdateEntity;
import com.crm.rely.backend.core.pojo.table.MerchantPayRemitChannelTable;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
public class MerchantPayRemitChannelServiceImpl implements MerchantPayRemitChannelService {

    /**
     * The only data-access dependency; every query, insert, update and delete in this class goes
     * through it.
     */
    @Autowired
    private MerchantPayRemitChannelMapper mapper;

    /**
     * 转换为DTO
     */
    private MerchantPayRemitChannelDto convertToDto(MerchantPayRemitChannelTable table) {
        // A null row maps to a null DTO rather than an empty one, so callers can keep testing the
        // result for null.
        if (table == null) {
            return null;
        }
        MerchantPayRemitChannelDto dto = new MerchantPayRemitChannelDto();
        // Spring copies each readable table property onto a DTO property with the same name and an
        // assignable type; table properties with no counterpart are dropped.
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

    /**
     * 转换为DTO列表
     */
    private List<MerchantPayRemitChannelDto> convertToDtoList(List<MerchantPayRemitChannelTable> tableList) {
        // Null input yields null, not an empty list; queryList and queryListExport both reject
        // null and empty lists before calling, so they never take this branch.
        if (tableList == null) {
            return null;
        }

        List<MerchantPayRemitChannelDto> dtoList = new ArrayList<>();
        for (MerchantPayRemitChannelTable table : tableList) {
            // Order is kept one to one, and a null element becomes a null entry because
            // convertToDto passes null through.
            dtoList.add(convertToDto(table));
        }
        return dtoList;
    }

    /**
     * Returns the raw table object, not a DTO, from the mapper's findByIdWithLock query inside a
     * transaction that also rolls back on checked exceptions; a missing row gives null.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public MerchantPayRemitChannelTable findById(Long id) {
        try {
            MerchantPayRemitChannelTable table = mapper.findByIdWithLock(id);
            return table;
        } catch (Exception e) {
            log.error("Failed to get merchant pay remit channel info by ID with lock, ID: {}", id, e);
            // Rethrown after logging, so the caller and the transaction proxy still see the
            // failure instead of an error result.
            throw e;
        }
    }

    /**
     * Uses the mapper's plain getById query outside any transaction and converts the row to a DTO;
     * no match gives null.
     */
    @Override
    public MerchantPayRemitChannelDto getById(Long id) {
        try {
            MerchantPayRemitChannelTable table = mapper.getById(id);
            if (table == null) {
                return null;
            }
            MerchantPayRemitChannelDto dto = convertToDto(table);
            return dto;
        } catch (Exception e) {
            log.error("Failed to get merchant pay remit channel info by ID, ID: {}", id, e);
            throw e;
        }
    }

    /**
     * No try/catch here, so mapper exceptions propagate without being logged, and a missing
     * merchant and channel pair returns null.
     */
    @Override
    public MerchantPayRemitChannelDto getByMerIdAndChannelCode(Long merId, String channelCode) {
        MerchantPayRemitChannelTable table = mapper.getByMerIdAndChannelCode(merId,channelCode);
        if (table == null) {
            return null;
        }
        MerchantPayRemitChannelDto dto = convertToDto(table);
        return dto;
    }

    @Override
    public List<String> getChannelCodeListByMerId(Long merId) {
        // Passes the mapper's list straight through, with no conversion and no null handling.
        return mapper.getChannelCodeListByMerId(merId);
    }

    @Override
    public ResultWithPagerDto<MerchantPayRemitChannelDto> queryList(MerchantPayRemitChannelSearchEntity entity) {
        try {
            // 参数验证
            if (entity == null) {
                log.warn("Query merchant pay remit channel list failed, search entity is null");
                // Null criteria become a 400 result rather than an exception.
                return ResultWithPagerDto.result(400, "parameter_error", null, null);
            }

            // 查询总数
            Integer count = mapper.countList(entity);
            // The pager is built from the raw count before it is checked, so even empty answers
            // carry paging data; a null count reaches PageDto.format unchanged.
            PageDto pageDto = PageDto.format(entity, count);
            // A count that is null, zero or negative skips the row query entirely, and the answer
            // carries only the pager.
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }

            // 查询列表
            List<MerchantPayRemitChannelTable> tableList = mapper.queryList(entity);
            // A positive count with no rows, e.g. count 25 but nothing returned for the requested
            // page, still gives success with an empty list rather than null.
            if (tableList == null || tableList.size() <= 0) {
                return ResultWithPagerDto.success(pageDto, new ArrayList<>());
            }

            // 转换为DTO
            List<MerchantPayRemitChannelDto> dtoList = convertToDtoList(tableList);

            log.info("Successfully queried merchant pay remit channel list, count: {}", dtoList.size());
            return ResultWithPagerDto.success(pageDto, dtoList);
        } catch (Exception e) {
            log.error("Failed to query merchant pay remit channel list, search entity: {}", entity, e);
            // Any exception from the count, the row query or the conversion becomes a 500 result
            // with no pager and no data.
            return ResultWithPagerDto.result(500, "system_error", null, null);
        }
    }

    /**
     * Unlike queryList there is no count and no pager; the export query's rows are converted as
     * they come, and a null or empty result becomes an empty list.
     */
    @Override
    public BaseResultDto<List<MerchantPayRemitChannelDto>> queryListExport(MerchantPayRemitChannelSearchEntity entity) {
        try {
            // 参数验证
            if (entity == null) {
                log.warn("Export merchant pay remit channel list failed, search entity is null");
                return BaseResultDto.error("parameter_error");
            }

            // 查询列表
            List<MerchantPayRemitChannelTable> tableList = mapper.queryListExport(entity);
            if (tableList == null || tableList.size() <= 0) {
                return BaseResultDto.success(new ArrayList<>());
            }

            // 转换为DTO
            List<MerchantPayRemitChannelDto> dtoList = convertToDtoList(tableList);

            log.info("Successfully exported merchant pay remit channel list, count: {}", dtoList.size());
            return BaseResultDto.success(dtoList);
        } catch (Exception e) {
            log.error("Failed to export merchant pay remit channel list, search entity: {}", entity, e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    public BaseResultDto<Integer> countList(MerchantPayRemitChannelSearchEntity entity) {
        try {
            // 参数验证
            if (entity == null) {
                log.warn("Count merchant pay remit channel list failed, search entity is null");
                return BaseResultDto.error("parameter_error");
            }

            // 统计数量
            Integer count = mapper.countList(entity);
            // A null count is normalised to 0, so a successful answer always carries a number.
            if (count == null) {
                log.warn("Count merchant pay remit channel list returned null result");
                return BaseResultDto.success(0);
            }

            log.info("Successfully counted merchant pay remit channel list, count: {}", count);
            return BaseResultDto.success(count);
        } catch (Exception e) {
            log.error("Failed to count merchant pay remit channel list, search entity: {}", entity, e);
            return BaseResultDto.error("system_error");
        }
    }

    /**
     * Copies the same-named properties of the add entity onto a new table object and inserts it; a
     * null entity fails inside the copy and ends as system_error.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Long> add(MerchantPayRemitChannelAddEntity entity) {
        try {
            MerchantPayRemitChannelTable table = new MerchantPayRemitChannelTable();
            BeanUtils.copyProperties(entity, table);
            int result = mapper.insert(table);

            if (result > 0) {
                // The id is read from the same object passed to insert, so the answer carries
                // whatever id the insert left on it.
                return BaseResultDto.success(table.getId());
            } else {
                log.warn("Failed to add merchant pay remit channel info, no record inserted");
                return BaseResultDto.error("system_error");
            }
        } catch (Exception e) {
            log.error("Failed to add merchant pay remit channel info", e);
            return BaseResultDto.error("system_error");
        }
    }

    /**
     * Loads the current row first, so properties the update entity lacks keep their stored values;
     * a null entity fails at getId and is caught as system_error.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> update(MerchantPayRemitChannelUpdateEntity entity) {
        try {
            // 检查信息是否存在
            MerchantPayRemitChannelTable existing = mapper.findByIdWithLock(entity.getId());
            if (existing == null) {
                return BaseResultDto.error("info_not_found");
            }

            // BeanUtils copies null values too, so any update-entity property that is null
            // overwrites the stored value before the whole object is written back.
            BeanUtils.copyProperties(entity, existing);

            int result = mapper.update(existing);

            if (result > 0) {
                return BaseResultDto.success(true);
            } else {
                log.warn("Failed to update merchant pay remit channel info, no record updated");
                return BaseResultDto.error("system_error");
            }
        } catch (Exception e) {
            log.error("Failed to update merchant pay remit channel info", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> deleteById(Long id) {
        try {
            // The existence check comes first, so a missing id reports info_not_found rather than
            // the generic system_error a zero-row delete would give.
            MerchantPayRemitChannelTable existing = mapper.findByIdWithLock(id);
            if (existing == null) {
                return BaseResultDto.error("info_not_found");
            }

            int result = mapper.deleteById(id);

            if (result > 0) {
                return BaseResultDto.success(true);
            } else {
                log.warn("Failed to delete merchant pay remit channel info, no record deleted");
                return BaseResultDto.error("system_error");
            }
        } catch (Exception e) {
            log.error("Failed to delete merchant pay remit channel info", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> deleteByIds(List<Long> ids) {
        try {
            List<MerchantPayRemitChannelTable> existingList = mapper.findByIdInWithLock(ids);
            // The check passes if any listed id exists: with ids [1, 2, 3] and only 2 present,
            // deleteByIds still runs with all three ids, and success needs only one removed row.
            if (existingList == null || existingList.isEmpty()) {
                return BaseResultDto.error("info_not_found");
            }
            int result = mapper.deleteByIds(ids);

            if (result > 0) {
                return BaseResultDto.success(true);
            } else {
                log.warn("Failed to batch delete merchant pay remit channel info, no record deleted");
                return BaseResultDto.error("system_error");
            }
        } catch (Exception e) {
            log.error("Failed to batch delete merchant pay remit channel info", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<List<MerchantPayRemitChannelTable>> findByIdInWithLock(List<Long> ids) {
        try {
            List<MerchantPayRemitChannelTable> tableList = mapper.findByIdInWithLock(ids);
            return BaseResultDto.success(tableList);
        } catch (Exception e) {
            log.error("Failed to find merchant pay remit channel info by IDs with lock, IDs: {}", ids, e);
            return BaseResultDto.error("system_error");
        }
    }
}
