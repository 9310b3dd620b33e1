/*
 * Provides create, read, update and delete operations on merchant pay log rows through
 * MerchantPayLogMapper, handing back table rows or DTOs made by copying properties. The paged list
 * query counts matches first and only fetches rows when the count is positive, while export and
 * count skip paging. Writes run in Spring transactions, and update and the deletes load their
 * target rows through the mapper's locking lookups before writing, refusing with info_not_found
 * when none come back. Failures are mostly caught, logged and turned into generic code strings
 * such as parameter_error and system_error; findById and getById rethrow. The batch locking lookup
 * is also exposed directly, returning table rows wrapped in a result object.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.mapper.MerchantPayLogMapper;
import com.crm.pay.service.MerchantPayLogService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.merchant.pay.log.MerchantPayLogDto;
import com.crm.rely.backend.core.entity.merchant.pay.log.MerchantPayLogAddEntity;
import com.crm.rely.backend.core.entity.merchant.pay.log.MerchantPayLogSearchEntity;
import com.crm.rely.backend.core.entity.merchant.pay.log.MerchantPayLogUpdateEntity;
import com.crm.rely.backend.core.pojo.table.MerchantPayLogTable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 商户支付日志服务实现类
 */
@Service
public class MerchantPayLogServiceImpl implements MerchantPayLogService {

    /**
     * Logger for this class; the exception is passed after the placeholder values so its stack
     * trace is included.
     */
    private static final Logger log = LoggerFactory.getLogger(MerchantPayLogServiceImpl.class);

    /**
     * Field-injected mapper behind every read and write below.
     */
    @Autowired
    private MerchantPayLogMapper merchantPayLogMapper;

    /**
     * 将实体类转换为DTO
     */
    private MerchantPayLogDto convertToDto(MerchantPayLogTable table) {
        // Null in gives null out; otherwise matching properties are copied shallowly, so nested
        // objects are shared between table row and DTO.
        if (table == null) {
            return null;
        }
        MerchantPayLogDto dto = new MerchantPayLogDto();
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

    /**
     * 将实体类列表转换为DTO列表
     */
    private List<MerchantPayLogDto> convertToDtoList(List<MerchantPayLogTable> tableList) {
        // Keeps null as null instead of returning an empty list, maps elements in order, and turns
        // a null element into a null entry, so sizes always match.
        if (tableList == null) {
            return null;
        }
        List<MerchantPayLogDto> dtoList = new ArrayList<>();
        for (MerchantPayLogTable table : tableList) {
            dtoList.add(convertToDto(table));
        }
        return dtoList;
    }

    /**
     * The transaction, its own or the caller's, keeps any lock from the locking query until it
     * ends; called without an outer transaction, the lock lasts only for this method.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public MerchantPayLogTable findById(Long id) {
        try {
            MerchantPayLogTable table = merchantPayLogMapper.findByIdWithLock(id);
            // The row is returned as is, so a missing id yields null rather than an error.
            return table;
        } catch (Exception e) {
            log.error("Failed to get merchant pay log info by ID with lock, ID: {}", id, e);
            // The rethrown exception leaves the transactional method, so Spring rolls back; only
            // unchecked exceptions can reach here, so no throws clause is needed.
            throw e;
        }
    }

    @Override
    public MerchantPayLogDto getById(Long id) {
        try {
            // Non-locking read outside any transaction; a missing row returns null.
            MerchantPayLogTable table = merchantPayLogMapper.getById(id);
            if (table == null) {
                return null;
            }
            
            MerchantPayLogDto dto = convertToDto(table);
            return dto;
        } catch (Exception e) {
            log.error("Failed to get merchant pay log info by ID, ID: {}", id, e);
            throw e;
        }
    }

    @Override
    public ResultWithPagerDto<MerchantPayLogDto> queryList(MerchantPayLogSearchEntity entity) {
        try {
            // A null search entity returns code 400 with no page data and no list, and no query is
            // run.
            if(entity == null) {
                log.warn("Query merchant pay log list failed, search entity is null");
                return ResultWithPagerDto.result(400, "parameter_error", null, null);
            }
            
            // 先计算总记录数
            Integer count = merchantPayLogMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            
            // 如果没有数据，直接返回
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            
            // 查询列表
            List<MerchantPayLogTable> tableList = merchantPayLogMapper.queryList(entity);
            // The list is a separate query from the count, so it may be empty even after a
            // positive count; an empty list is returned rather than null.
            if (tableList == null || tableList.size() <= 0) {
                return ResultWithPagerDto.success(pageDto, new ArrayList<>());
            }
            
            // 转换为DTO列表
            List<MerchantPayLogDto> dtoList = convertToDtoList(tableList);
            log.info("Successfully queried merchant pay log list, count: {}", dtoList.size());
            return ResultWithPagerDto.success(pageDto, dtoList);
        } catch (Exception e) {
            log.error("Failed to query merchant pay log list, search entity: {}", entity, e);
            // Any exception becomes code 500 with null page data and a null list.
            return ResultWithPagerDto.result(500, "system_error", null, null);
        }
    }

    @Override
    public BaseResultDto<List<MerchantPayLogDto>> queryListExport(MerchantPayLogSearchEntity entity) {
        try {
            if(entity == null) {
                log.warn("Export merchant pay log list failed, search entity is null");
                // Unlike the info service, invalid input and failures here return the generic
                // parameter_error and system_error codes.
                return BaseResultDto.error("parameter_error");
            }
            
            List<MerchantPayLogTable> tableList = merchantPayLogMapper.queryListExport(entity);
            // Null and empty results both return an empty success list directly, so the success
            // log below only runs when rows were found.
            if (tableList == null || tableList.size() <= 0) {
                // 返回空列表而不是错误
                return BaseResultDto.success(new ArrayList<>());
            }
            
            // 转换为DTO列表
            List<MerchantPayLogDto> dtoList = convertToDtoList(tableList);
            log.info("Successfully exported merchant pay log list, count: {}", dtoList.size());
            return BaseResultDto.success(dtoList);
        } catch (Exception e) {
            log.error("Failed to export merchant pay log list, search entity: {}", entity, e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    public BaseResultDto<Integer> countList(MerchantPayLogSearchEntity entity) {
        try {
            if(entity == null) {
                log.warn("Count merchant pay log list failed, search entity is null");
                return BaseResultDto.error("parameter_error");
            }
            
            Integer count = merchantPayLogMapper.countList(entity);
            // A null count is reported as success with 0, indistinguishable from a search with no
            // matches.
            if (count == null) {
                log.warn("Count merchant pay log list returned null result");
                return BaseResultDto.success(0);
            }
            
            log.info("Successfully counted merchant pay log list, count: {}", count);
            return BaseResultDto.success(count);
        } catch (Exception e) {
            log.error("Failed to count merchant pay log list, search entity: {}", entity, e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Long> add(MerchantPayLogAddEntity entity) {
        try {
            MerchantPayLogTable table = new MerchantPayLogTable();
            // A null add entity makes BeanUtils.copyProperties throw IllegalArgumentException,
            // caught below as system_error.
            BeanUtils.copyProperties(entity, table);
            
            int result = merchantPayLogMapper.insert(table);
            if (result > 0) {
                // The id comes from the table object after insert, whatever value the insert left
                // in it.
                return BaseResultDto.success(table.getId());
            } else {
                log.warn("Failed to add merchant pay log info, no record inserted");
                return BaseResultDto.error("system_error");
            }
        } catch (Exception e) {            
            log.error("Failed to add merchant pay log info", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> update(MerchantPayLogUpdateEntity entity) {
        try {
            // 检查ID是否存在
            MerchantPayLogTable existing = merchantPayLogMapper.findByIdWithLock(entity.getId());
            if (existing == null) {
                return BaseResultDto.error("info_not_found");
            }
            
            // 更新数据
            BeanUtils.copyProperties(entity, existing);
            
            int result = merchantPayLogMapper.update(existing);
            if (result > 0) {
                return BaseResultDto.success(true);
            }
            log.warn("Failed to update merchant pay log info, no record updated");
            return BaseResultDto.error("system_error");
        } catch (Exception e) {
            log.error("Failed to update merchant pay log info", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> deleteById(Long id) {
        try {
            // 检查ID是否存在
            MerchantPayLogTable existing = merchantPayLogMapper.findByIdWithLock(id);
            if (existing == null) {
                return BaseResultDto.error("info_not_found");
            }
            
            int result = merchantPayLogMapper.deleteById(id);
            if (result > 0) {
                return BaseResultDto.success(true);
            }
            log.warn("Failed to delete merchant pay log info, no record deleted");
            return BaseResultDto.error("system_error");
        } catch (Exception e) {
            log.error("Failed to delete merchant pay log info", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> deleteByIds(List<Long> ids) {
        try {
            // 检查是否存在
            List<MerchantPayLogTable> existingList = merchantPayLogMapper.findByIdInWithLock(ids);
            // Passes when any id matched, then deletes with the full list. For example, ids 4 and
            // 5 where only 4 exists pass the check, and a delete count of 1 returns true.
            if (existingList == null || existingList.isEmpty()) {
                return BaseResultDto.error("info_not_found");
            }
            
            int result = merchantPayLogMapper.deleteByIds(ids);
            if (result > 0) {
                return BaseResultDto.success(true);
            }
            log.warn("Failed to batch delete merchant pay log info, no record deleted");
            return BaseResultDto.error("system_error");
        } catch (Exception e) {
            log.error("Failed to batch delete merchant pay log info", e);
            return BaseResultDto.error("system_error");
        }
    }

    /**
     * Returns the locked rows as table objects without DTO conversion. Any lock lasts only as long
     * as the enclosing transaction, which is this method's own unless the caller already has one.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<List<MerchantPayLogTable>> findByIdInWithLock(List<Long> ids) {
        try {
            // 使用Mapper提供的带锁查询方法
            List<MerchantPayLogTable> tableList = merchantPayLogMapper.findByIdInWithLock(ids);
            // Whatever the mapper returns, including null or an empty list, is wrapped as success
            // without further checks.
            return BaseResultDto.success(tableList);
        } catch (Exception e) {
            log.error("Failed to find merchant pay log info by IDs with lock, IDs: {}", ids, e);
            // Exceptions become system_error here instead of propagating, unlike findById.
            return BaseResultDto.error("system_error");
        }
    }
}
