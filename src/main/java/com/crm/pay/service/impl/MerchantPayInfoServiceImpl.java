/*
 * Provides create, read, update and delete operations on merchant pay info rows through
 * MerchantPayInfoMapper, returning either raw table rows or DTOs built by property copying. List
 * queries run a count query before the row query, so paging data can be built without fetching any
 * rows. Update and both deletes first load their target rows through the mapper's locking lookups,
 * inside the same Spring transaction as the write, and only issue the write when at least one row
 * came back. Most public methods catch every exception, log it and return an error result carrying
 * a code string, while findById and getById log and rethrow instead.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.mapper.MerchantPayInfoMapper;
import com.crm.pay.service.MerchantPayInfoService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.merchant.pay.info.MerchantPayInfoDto;
import com.crm.rely.backend.core.entity.merchant.pay.info.MerchantPayInfoAddEntity;
import com.crm.rely.backend.core.entity.merchant.pay.info.MerchantPayInfoSearchEntity;
import com.crm.rely.backend.core.entity.merchant.pay.info.MerchantPayInfoUpdateEntity;
import com.crm.rely.backend.core.pojo.table.MerchantPayInfoTable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MerchantPayInfoServiceImpl implements MerchantPayInfoService {

    /**
     * Class-scoped SLF4J logger; the error calls pass the exception as the last argument after the
     * placeholder values, so SLF4J logs its stack trace.
     */
    private static final Logger log = LoggerFactory.getLogger(MerchantPayInfoServiceImpl.class);

    /**
     * Field-injected mapper that every query and write in this class goes through.
     */
    @Autowired
    private MerchantPayInfoMapper mapper;

    /**
     * 将实体类转换为DTO
     */
    private MerchantPayInfoDto convertToDto(MerchantPayInfoTable table) {
        // A null row gives a null DTO. Otherwise BeanUtils copies each property with a matching
        // name and compatible type, skips properties found on only one side, and copies object
        // values by reference rather than deeply.
        if (table == null) {
            return null;
        }
        MerchantPayInfoDto dto = new MerchantPayInfoDto();
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

    /**
     * 将实体类列表转换为DTO列表
     */
    private List<MerchantPayInfoDto> convertToDtoList(List<MerchantPayInfoTable> tableList) {
        // A null list gives null rather than an empty list. Elements are mapped in order and a
        // null element becomes a null entry, so the output always has the input's size.
        if (tableList == null) {
            return null;
        }
        List<MerchantPayInfoDto> dtoList = new ArrayList<>();
        for (MerchantPayInfoTable table : tableList) {
            dtoList.add(convertToDto(table));
        }
        return dtoList;
    }

    /**
     * Runs in a Spring transaction, joining the caller's if one exists, so any row lock the
     * locking query takes is held until that transaction ends; with no outer transaction, that is
     * when this method returns.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public MerchantPayInfoTable findById(Long id) {
        try {
            // 使用Mapper提供的带锁查询方法
            MerchantPayInfoTable table = mapper.findByIdWithLock(id);
            // Both branches return the looked-up value, so the result is the row, or null when
            // nothing matches the id.
            if (table != null) {
                return table;
            }
            return null;
        } catch (Exception e) {
            // The exception is logged and rethrown unchanged, so it leaves the transactional
            // method and Spring rolls back. The rethrow needs no throws clause because the try
            // body throws only unchecked exceptions.
            log.error("Failed to get merchant pay info by ID with lock, ID: {}", id, e);
            throw e;
        }
    }

    @Override
    public MerchantPayInfoDto getById(Long id) {
        try {
            // Plain read with no transaction or locking query; a missing row returns null rather
            // than an error result.
            MerchantPayInfoTable table = mapper.getById(id);
            if (table == null) {
                return null;
            }
            
            MerchantPayInfoDto dto = convertToDto(table);
            return dto;
        } catch (Exception e) {
            log.error("Failed to get merchant pay info by ID, ID: {}", id, e);
            throw e;
        }
    }

    @Override
    public ResultWithPagerDto<MerchantPayInfoDto> queryList(MerchantPayInfoSearchEntity entity) {
        try {
            // A null search entity returns code 400 with null page data and a null list before any
            // query runs.
            if(entity == null) {
                log.warn("Query merchant pay info list failed, search entity is null");
                return ResultWithPagerDto.result(400, "parameter_error", null, null);
            }
            
            // 先计算总记录数
            Integer count = mapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            
            // 如果没有数据，直接返回
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            
            // 查询列表
            List<MerchantPayInfoTable> tableList = mapper.queryList(entity);
            // Count and list are separate queries, so the list can still come back empty after a
            // positive count; that case returns an empty list rather than null.
            if (tableList == null || tableList.size() <= 0) {
                return ResultWithPagerDto.success(pageDto, new ArrayList<>());
            }
            
            // 转换为DTO列表
            List<MerchantPayInfoDto> dtoList = convertToDtoList(tableList);
            log.info("Successfully queried merchant pay info list, count: {}", dtoList.size());
            return ResultWithPagerDto.success(pageDto, dtoList);
        } catch (Exception e) {
            log.error("Failed to query merchant pay info list, search entity: {}", entity, e);
            // Any exception, including one from PageDto.format, becomes code 500 with null page
            // data and a null list.
            return ResultWithPagerDto.result(500, "system_error", null, null);
        }
    }

    @Override
    public BaseResultDto<List<MerchantPayInfoDto>> queryListExport(MerchantPayInfoSearchEntity entity) {
        try {
            if(entity == null) {
                log.warn("Export merchant pay info list failed, search entity is null");
                return BaseResultDto.error("merchant.pay.info.export.list.param.invalid");
            }
            
            List<MerchantPayInfoTable> tableList = mapper.queryListExport(entity);
            // Export has no count or paging step. A null mapper result becomes an empty success
            // list, while an empty list goes through conversion and is logged with count 0.
            if (tableList == null) {
                log.warn("Export merchant pay info list returned null result");
                return BaseResultDto.success(new ArrayList<>());
            }
            
            // 转换为DTO列表
            List<MerchantPayInfoDto> dtoList = convertToDtoList(tableList);
            log.info("Successfully exported merchant pay info list, count: {}", dtoList.size());
            return BaseResultDto.success(dtoList);
        } catch (Exception e) {
            log.error("Failed to export merchant pay info list, search entity: {}", entity, e);
            return BaseResultDto.error("merchant.pay.info.export.list.failed");
        }
    }

    @Override
    public BaseResultDto<Integer> countList(MerchantPayInfoSearchEntity entity) {
        try {
            if(entity == null) {
                log.warn("Count merchant pay info list failed, search entity is null");
                return BaseResultDto.error("merchant.pay.info.count.list.param.invalid");
            }
            
            Integer count = mapper.countList(entity);
            // A null count is reported as success with 0, so callers see the same result as a
            // search with no matches.
            if (count == null) {
                log.warn("Count merchant pay info list returned null result");
                return BaseResultDto.success(0);
            }
            
            log.info("Successfully counted merchant pay info list, count: {}", count);
            return BaseResultDto.success(count);
        } catch (Exception e) {
            log.error("Failed to count merchant pay info list, search entity: {}", entity, e);
            return BaseResultDto.error("merchant.pay.info.count.list.failed");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Long> add(MerchantPayInfoAddEntity entity) {
        try {
            MerchantPayInfoTable table = new MerchantPayInfoTable();
            // A null add entity makes BeanUtils.copyProperties throw IllegalArgumentException,
            // which the catch below turns into system_error.
            BeanUtils.copyProperties(entity, table);
            
            int result = mapper.insert(table);
            if (result > 0) {
                // The returned id is read from the table object after insert, so it is whatever
                // value the insert left there.
                return BaseResultDto.success(table.getId());
            } else {
                log.warn("Failed to add merchant pay info, no record inserted");
                return BaseResultDto.error("system_error");
            }
        } catch (Exception e) {            
            log.error("Failed to add merchant pay info", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> update(MerchantPayInfoUpdateEntity entity) {
        try {
            // 检查ID是否存在
            MerchantPayInfoTable existing = mapper.findByIdWithLock(entity.getId());
            if (existing == null) {
                return BaseResultDto.error("info_not_found");
            }
            
            // 更新数据
            BeanUtils.copyProperties(entity, existing);
            
            int result = mapper.update(existing);
            if (result > 0) {
                return BaseResultDto.success(true);
            }
            log.warn("Failed to update merchant pay info, no record updated");
            return BaseResultDto.error("system_error");
        } catch (Exception e) {
            log.error("Failed to update merchant pay info", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> deleteById(Long id) {
        try {
            // 检查ID是否存在
            MerchantPayInfoTable existing = mapper.findByIdWithLock(id);
            if (existing == null) {
                return BaseResultDto.error("info_not_found");
            }
            
            int result = mapper.deleteById(id);
            if (result > 0) {
                return BaseResultDto.success(true);
            }
            log.warn("Failed to delete merchant pay info, no record deleted");
            return BaseResultDto.error("system_error");
        } catch (Exception e) {
            log.error("Failed to delete merchant pay info", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> deleteByIds(List<Long> ids) {
        try {
            // 检查是否存在
            List<MerchantPayInfoTable> existingList = mapper.findByIdInWithLock(ids);
            // The check passes if at least one id matched, and deleteByIds then gets the full
            // list. For example, with ids 1, 2 and 3 where only 1 exists, the check passes and any
            // positive delete count returns true.
            if (existingList == null || existingList.isEmpty()) {
                return BaseResultDto.error("info_not_found");
            }
            
            int result = mapper.deleteByIds(ids);
            if (result > 0) {
                return BaseResultDto.success(true);
            }
            log.warn("Failed to batch delete merchant pay info, no record deleted");
            return BaseResultDto.error("system_error");
        } catch (Exception e) {
            log.error("Failed to batch delete merchant pay info", e);
            return BaseResultDto.error("system_error");
        }
    }
}
