/*
 * Provides create, read, update and delete operations for merchant pay request records on top of
 * MerchantPayRequestMapper, converting rows to MerchantPayRequestDto for the read paths. The write
 * methods and findById run in a transaction and read the target rows through the mapper's WithLock
 * queries before changing them. List, export, count and write methods turn failures into
 * BaseResultDto or ResultWithPagerDto error results, while findById and getById log and rethrow.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.mapper.MerchantPayRequestMapper;
import com.crm.pay.service.MerchantPayRequestService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.merchant.pay.request.MerchantPayRequestDto;
import com.crm.rely.backend.core.entity.merchant.pay.request.MerchantPayRequestAddEntity;
import com.crm.rely.backend.core.entity.merchant.pay.request.MerchantPayRequestSearchEntity;
import com.crm.rely.backend.core.entity.merchant.pay.request.MerchantPayRequestUpdateEntity;
import com.crm.rely.backend.core.pojo.table.MerchantPayRequestTable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MerchantPayRequestServiceImpl implements MerchantPayRequestService {

    private static final Logger log = LoggerFactory.getLogger(MerchantPayRequestServiceImpl.class);

    @Autowired
    private MerchantPayRequestMapper mapper;

    // table toDto
    private MerchantPayRequestDto convertToDto(MerchantPayRequestTable table) {
        // A null row maps to a null DTO, so callers of the converters must handle null rather than
        // an empty object.
        if (table == null) {
            return null;
        }
        MerchantPayRequestDto dto = new MerchantPayRequestDto();
        // Properties are matched by name and compatible type, so a field present only on the table
        // or only on the DTO is left unset on the DTO.
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

    // table toDtoList
    private List<MerchantPayRequestDto> convertToDtoList(List<MerchantPayRequestTable> tableList) {
        // Null input yields null, not an empty list; an empty input yields an empty list.
        if (tableList == null) {
            return null;
        }
        List<MerchantPayRequestDto> dtoList = new ArrayList<>();
        for (MerchantPayRequestTable table : tableList) {
            // Elements are converted one by one, so a null row in the input becomes a null entry
            // at the same position, e.g. [row, null] gives [dto, null].
            dtoList.add(convertToDto(table));
        }
        return dtoList;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public MerchantPayRequestTable findById(Long id) {
        // Declared transactional so the WithLock read runs inside a transaction; with Spring's
        // default propagation it joins the caller's transaction when there is one.
        try {
            // Find merchant pay request by ID with lock
            MerchantPayRequestTable table = mapper.findByIdWithLock(id);
            if (table != null) {
                return table;
            }
        } catch (Exception e) {
            log.error("Failed to get merchant pay request by ID with lock, ID: {}", id, e);
            // The exception is rethrown after logging, so unlike the list and write methods the
            // caller sees the failure itself and not an error result.
            throw e;
        }
        return null;
    }

    @Override
    public MerchantPayRequestDto getById(Long id) {
        // Not transactional and uses the plain mapper query, so it takes no lock and suits
        // read-only callers.
        try {
            // Get merchant pay request by ID using regular query
            MerchantPayRequestTable table = mapper.getById(id);
            if (table != null) {
                MerchantPayRequestDto dto = convertToDto(table);
                return dto;
            }
        } catch (Exception e) {
            log.error("Failed to get merchant pay request by ID, ID: {}", id, e);
            throw e;
        }
        return null;
    }

    @Override
    public ResultWithPagerDto<MerchantPayRequestDto> queryList(MerchantPayRequestSearchEntity entity) {
        try {
            if (entity == null) {
                log.warn("Query merchant pay request list failed, search entity is null");
                return ResultWithPagerDto.result(400, "parameter_error", null, null);
            }

            // Count total records before querying data
            Integer count = mapper.countList(entity);
            // The page descriptor is built from the count before any early return, so even an
            // empty result carries paging information.
            PageDto pageDto = PageDto.format(entity, count);

            // If no records found, return empty result
            if (count == null || count <= 0) {
                // A null or non-positive count skips the data query entirely; this success variant
                // carries no list at all, unlike the branch below which supplies an empty one.
                return ResultWithPagerDto.success(pageDto);
            }

            // Query paginated list
            List<MerchantPayRequestTable> tableList = mapper.queryList(entity);
            if (tableList == null || tableList.size() <= 0) {
                // The count and the page query are separate statements, so rows can disappear
                // between them; a non-zero count with no rows still returns success with an empty
                // list.
                return ResultWithPagerDto.success(pageDto, new ArrayList<>());
            }

            // Convert table list to DTO list
            List<MerchantPayRequestDto> dtoList = convertToDtoList(tableList);
            log.info("Successfully queried merchant pay request list, count: {}", dtoList.size());
            return ResultWithPagerDto.success(pageDto, dtoList);
        } catch (Exception e) {
            log.error("Failed to query merchant pay request list, search entity: {}", entity, e);
            // Any exception, including one from the mapper or PageDto.format, is logged and
            // reported as a 500 result, so callers must check the code rather than catch.
            return ResultWithPagerDto.result(500, "system_error", null, null);
        }
    }

    @Override
    public BaseResultDto<List<MerchantPayRequestDto>> queryListExport(MerchantPayRequestSearchEntity entity) {
        try {
            if (entity == null) {
                log.warn("Export merchant pay request list failed, search entity is null");
                return BaseResultDto.error("merchant.pay.request.export.list.param.invalid");
            }

            // Query records for export
            List<MerchantPayRequestTable> tableList = mapper.queryListExport(entity);
            if (tableList == null) {
                log.warn("Export merchant pay request list returned null result");
                // A null mapper result is treated as no matches and returned as a successful empty
                // list.
                return BaseResultDto.success(new ArrayList<>());
            }

            // Convert table list to DTO list
            List<MerchantPayRequestDto> dtoList = convertToDtoList(tableList);
            log.info("Successfully exported merchant pay request list, count: {}", dtoList.size());
            return BaseResultDto.success(dtoList);
        } catch (Exception e) {
            log.error("Failed to export merchant pay request list, search entity: {}", entity, e);
            return BaseResultDto.error("merchant.pay.request.export.list.failed");
        }
    }

    @Override
    public BaseResultDto<Integer> countList(MerchantPayRequestSearchEntity entity) {
        try {
            if (entity == null) {
                log.warn("Count merchant pay request list failed, search entity is null");
                return BaseResultDto.error("merchant.pay.request.count.list.param.invalid");
            }

            // Count total records
            Integer count = mapper.countList(entity);
            // A null count is reported as success with zero, matching how queryList treats a null
            // count.
            if (count == null) {
                log.warn("Count merchant pay request list returned null result");
                return BaseResultDto.success(0);
            }

            log.info("Successfully counted merchant pay request list, count: {}", count);
            return BaseResultDto.success(count);
        } catch (Exception e) {
            log.error("Failed to count merchant pay request list, search entity: {}", entity, e);
            return BaseResultDto.error("merchant.pay.request.count.list.failed");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Long> add(MerchantPayRequestAddEntity entity) {
        try {
            // Create merchant pay request table entity
            MerchantPayRequestTable table = new MerchantPayRequestTable();
            // A null entity makes Spring's copyProperties throw IllegalArgumentException, which
            // the catch below reports as system_error.
            BeanUtils.copyProperties(entity, table);

            // Insert merchant pay request
            int result = mapper.insert(table);
            if (result > 0) {
                // The id is read back from the same object passed to insert, so it is whatever the
                // mapper leaves in that field after inserting.
                return BaseResultDto.success(table.getId());
            } else {
                log.warn("Failed to add merchant pay request, no record inserted");
                return BaseResultDto.error("system_error");
            }
        } catch (Exception e) {
            log.error("Failed to add merchant pay request", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> update(MerchantPayRequestUpdateEntity entity) {
        try {
            // Get merchant pay request with lock
            MerchantPayRequestTable existing = mapper.findByIdWithLock(entity.getId());
            if (existing == null) {
                return BaseResultDto.error("info_not_found");
            }

            // Update merchant pay request basic information
            BeanUtils.copyProperties(entity, existing);

            // Update merchant pay request
            int result = mapper.update(existing);
            if (result > 0) {
                return BaseResultDto.success(true);
            } else {
                log.warn("Failed to update merchant pay request, no record updated");
                return BaseResultDto.error("system_error");
            }
        } catch (Exception e) {
            log.error("Failed to update merchant pay request", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> deleteById(Long id) {
        try {
            // Get merchant pay request with lock
            MerchantPayRequestTable existing = mapper.findByIdWithLock(id);
            // Reading the row first lets a missing id return info_not_found instead of falling
            // through to a zero-row delete reported as system_error.
            if (existing == null) {
                return BaseResultDto.error("info_not_found");
            }

            // Delete merchant pay request
            int result = mapper.deleteById(id);
            if (result > 0) {
                return BaseResultDto.success(true);
            } else {
                log.warn("Failed to delete merchant pay request, no record deleted");
                return BaseResultDto.error("system_error");
            }
        } catch (Exception e) {
            log.error("Failed to delete merchant pay request", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> deleteByIds(List<Long> ids) {
        try {
            // Get merchant pay requests with lock
            List<MerchantPayRequestTable> existingList = mapper.findByIdInWithLock(ids);
            // The check only requires that at least one of the ids exists; ids that match nothing
            // are not reported.
            if (existingList == null || existingList.isEmpty()) {
                return BaseResultDto.error("info_not_found");
            }

            // Delete merchant pay requests
            int result = mapper.deleteByIds(ids);
            if (result > 0) {
                return BaseResultDto.success(true);
            } else {
                log.warn("Failed to batch delete merchant pay request, no record deleted");
                return BaseResultDto.error("system_error");
            }
        } catch (Exception e) {
            log.error("Failed to batch delete merchant pay request", e);
            return BaseResultDto.error("system_error");
        }
    }
}
