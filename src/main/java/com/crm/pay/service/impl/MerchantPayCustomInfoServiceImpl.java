/*
 * Manages merchant pay customer info records through the injected mapper, converting table rows to
 * DTOs by copying bean properties. It follows the same create, read, update, delete and
 * paged-search pattern as the channel bank service. In addition, save performs a get-or-insert
 * keyed by merchant id and phone and returns the stored row. Methods returning result wrappers
 * catch any Exception, log it and return an error key; findById and getById log and rethrow, and
 * save has no catch. Update and both deletes read their targets with lock-named mapper queries
 * before writing, inside one transaction.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.mapper.MerchantPayCustomInfoMapper;
import com.crm.pay.service.MerchantPayCustomInfoService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.merchant.pay.custom.info.MerchantPayCustomInfoDto;
import com.crm.rely.backend.core.entity.merchant.pay.custom.info.MerchantPayCustomInfoAddEntity;
import com.crm.rely.backend.core.entity.merchant.pay.custom.info.MerchantPayCustomInfoSearchEntity;
import com.crm.rely.backend.core.entity.merchant.pay.custom.info.MerchantPayCustomInfoUpdateEntity;
import com.crm.rely.backend.core.pojo.table.MerchantPayCustomInfoTable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 商户支付客户信息服务实现类
 */
@Service
public class MerchantPayCustomInfoServiceImpl implements MerchantPayCustomInfoService {

    private static final Logger log = LoggerFactory.getLogger(MerchantPayCustomInfoServiceImpl.class);

    /**
     * Sole data-access dependency, injected by Spring; every read and write in this class goes
     * through it.
     */
    @Autowired
    private MerchantPayCustomInfoMapper mapper;

    /**
     * 将表实体转换为DTO
     */
    private MerchantPayCustomInfoDto convertToDto(MerchantPayCustomInfoTable table) {
        // A null row maps to null rather than to an empty DTO.
        if (table == null) {
            return null;
        }
        MerchantPayCustomInfoDto dto = new MerchantPayCustomInfoDto();
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

    /**
     * 将表实体列表转换为DTO列表
     */
    private List<MerchantPayCustomInfoDto> convertToDtoList(List<MerchantPayCustomInfoTable> tableList) {
        // A null list yields null. Otherwise the result is a new list of the same size and order,
        // with null elements kept as null entries.
        if (tableList == null) {
            return null;
        }
        List<MerchantPayCustomInfoDto> dtoList = new ArrayList<>();
        for (MerchantPayCustomInfoTable table : tableList) {
            dtoList.add(convertToDto(table));
        }
        return dtoList;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public MerchantPayCustomInfoTable findById(Long id) {
        try {
            // Uses the mapper's lock-named query inside this transaction and returns the raw table
            // row unconverted.
            MerchantPayCustomInfoTable table = mapper.findByIdWithLock(id);
            return table;
        } catch (Exception e) {
            log.error("Failed to get merchant pay custom info by ID with lock, ID: {}", id, e);
            // Rethrown after logging, so the transaction rolls back and the caller receives the
            // original exception.
            throw e;
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public MerchantPayCustomInfoTable save(MerchantPayCustomInfoAddEntity entity) {
        // Looks up an existing row by merchant id and phone first. When one is found it is
        // returned unchanged and the entity's other fields are ignored, so a second save with the
        // same merId and phone returns the first row instead of inserting.
        MerchantPayCustomInfoTable table = mapper.getByPhone(entity.getMerId(), entity.getPhone());
        if (table == null) {
            table = new MerchantPayCustomInfoTable();
            // Only when no row matches is a new row built from the entity. The mapper's return
            // value is not read, and the object passed to insert is what gets returned.
            BeanUtils.copyProperties(entity, table);
            mapper.insert(table);
        }
        return table;
    }

    @Override
    public MerchantPayCustomInfoDto getById(Long id) {
        try {
            // Plain read without the lock-named query; an absent row returns null.
            MerchantPayCustomInfoTable table = mapper.getById(id);
            if (table == null) {
                return null;
            }
            MerchantPayCustomInfoDto dto = convertToDto(table);
            return dto;
        } catch (Exception e) {
            log.error("Failed to get merchant pay custom info by ID, ID: {}", id, e);
            throw e;
        }
    }

    @Override
    public ResultWithPagerDto<MerchantPayCustomInfoDto> queryList(MerchantPayCustomInfoSearchEntity entity) {
        try {
            // 检查输入参数
            if (entity == null) {
                // A null search entity gives code 400 with parameter_error and makes no database
                // call.
                log.warn("Query merchant pay custom info list failed, search entity is null");
                return ResultWithPagerDto.result(400,
                    "parameter_error", null, null);
            }
            
            // 查询总数
            Integer count = mapper.countList(entity);
            // The page descriptor is built from the raw count before the null check, so
            // PageDto.format can receive null.
            PageDto pageDto = PageDto.format(entity, count);
            // A null, zero or negative count returns the page info alone and skips the list query.
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            
            // 查询列表数据
            List<MerchantPayCustomInfoTable> tableList = mapper.queryList(entity);
            // An empty list after a positive count still succeeds, with an empty list, because
            // count and list are separate queries.
            if (tableList == null || tableList.size() <= 0) {
                return ResultWithPagerDto.success(pageDto, new ArrayList<>());
            }
            
            // 转换为DTO列表
            List<MerchantPayCustomInfoDto> dtoList = convertToDtoList(tableList);
            
            log.info("Successfully queried merchant pay custom info list, count: {}", dtoList.size());
            return ResultWithPagerDto.success(pageDto, dtoList);
        } catch (Exception e) {
            log.error("Failed to query merchant pay custom info list, search entity: {}", entity, e);
            // Any failure becomes code 500 with system_error; the exception is only logged.
            return ResultWithPagerDto.result(500,
                "system_error", null, null);
        }
    }

    @Override
    public BaseResultDto<List<MerchantPayCustomInfoDto>> queryListExport(MerchantPayCustomInfoSearchEntity entity) {
        try {
            // 检查输入参数
            if (entity == null) {
                log.warn("Export merchant pay custom info list failed, search entity is null");
                // This method and countList return their own message keys instead of the shared
                // parameter_error and system_error codes used by the other methods.
                return BaseResultDto.error("merchant.pay.custom.info.export.list.param.invalid");
            }

            // 执行导出查询
            List<MerchantPayCustomInfoTable> tableList = mapper.queryListExport(entity);

            // Only a null result is special-cased; an empty list still goes through conversion and
            // logs a count of 0.
            if (tableList == null) {
                log.warn("Export merchant pay custom info list returned null result");
                return BaseResultDto.success(new ArrayList<>());
            }

            // 转换为DTO列表
            List<MerchantPayCustomInfoDto> dtoList = convertToDtoList(tableList);

            log.info("Successfully exported merchant pay custom info list, count: {}", dtoList.size());
            return BaseResultDto.success(dtoList);
        } catch (Exception e) {
            log.error("Failed to export merchant pay custom info list, search entity: {}", entity, e);
            return BaseResultDto.error("merchant.pay.custom.info.export.list.failed");
        }
    }

    @Override
    public BaseResultDto<Integer> countList(MerchantPayCustomInfoSearchEntity entity) {
        try {
            // 检查输入参数
            if (entity == null) {
                log.warn("Count merchant pay custom info list failed, search entity is null");
                return BaseResultDto.error("merchant.pay.custom.info.count.list.param.invalid");
            }

            // 执行统计查询
            Integer count = mapper.countList(entity);

            // A null count becomes success with 0, keeping it distinct from the error key returned
            // on an exception.
            if (count == null) {
                log.warn("Count merchant pay custom info list returned null result");
                return BaseResultDto.success(0);
            }

            log.info("Successfully counted merchant pay custom info list, count: {}", count);
            return BaseResultDto.success(count);
        } catch (Exception e) {
            log.error("Failed to count merchant pay custom info list, search entity: {}", entity, e);
            return BaseResultDto.error("merchant.pay.custom.info.count.list.failed");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Long> add(MerchantPayCustomInfoAddEntity entity) {
        try {
            // 创建新的表实体对象
            MerchantPayCustomInfoTable table = new MerchantPayCustomInfoTable();
            BeanUtils.copyProperties(entity, table);
            
            // 插入数据
            int result = mapper.insert(table);
            if (result > 0) {
                // The id is read from the row object after insert, so it is only set if the mapper
                // writes the generated key back into it.
                return BaseResultDto.success(table.getId());
            }
            
            log.warn("Failed to add merchant pay custom info, no record inserted");
            return BaseResultDto.error("system_error");
        } catch (Exception e) {
            log.error("Failed to add merchant pay custom info", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> update(MerchantPayCustomInfoUpdateEntity entity) {
        // A null entity fails at entity.getId() inside the try and is returned as system_error.
        // The lock-named read and the update share this transaction.
        try {
            // 查询现有数据（通过ID，加行锁）
            MerchantPayCustomInfoTable existing = mapper.findByIdWithLock(entity.getId());
            if (existing == null) {
                return BaseResultDto.error("info_not_found");
            }
            
            // 在Java代码中更新数据
            BeanUtils.copyProperties(entity, existing);
            
            // 更新数据
            int result = mapper.update(existing);
            // The updated row carries every matching property copied from the entity, nulls
            // included, so a null field in the entity becomes null in the row passed to
            // mapper.update.
            if (result > 0) {
                return BaseResultDto.success(true);
            }
            
            log.warn("Failed to update merchant pay custom info, no record updated");
            return BaseResultDto.error("system_error");
        } catch (Exception e) {
            log.error("Failed to update merchant pay custom info", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> deleteById(Long id) {
        try {
            // 先查询记录是否存在（通过ID，加行锁）
            MerchantPayCustomInfoTable existing = mapper.findByIdWithLock(id);
            // A missing row gives info_not_found, while a delete that affects no rows gives
            // system_error.
            if (existing == null) {
                return BaseResultDto.error("info_not_found");
            }
            
            // 执行删除
            int result = mapper.deleteById(id);
            if (result > 0) {
                return BaseResultDto.success(true);
            }
            
            log.warn("Failed to delete merchant pay custom info, no record deleted");
            return BaseResultDto.error("system_error");
        } catch (Exception e) {
            log.error("Failed to delete merchant pay custom info", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> deleteByIds(List<Long> ids) {
        try {
            // 先查询记录是否存在（通过ID，加行锁）
            List<MerchantPayCustomInfoTable> existingList = mapper.findByIdInWithLock(ids);
            // Passes if at least one of the ids is found; deleteByIds then runs with the full
            // list, and any positive count is reported as success true.
            if (existingList == null || existingList.isEmpty()) {
                return BaseResultDto.error("info_not_found");
            }
            
            // 执行批量删除
            int result = mapper.deleteByIds(ids);
            if (result > 0) {
                return BaseResultDto.success(true);
            }
            
            log.warn("Failed to batch delete merchant pay custom info, no record deleted");
            return BaseResultDto.error("system_error");
        } catch (Exception e) {
            log.error("Failed to batch delete merchant pay custom info", e);
            return BaseResultDto.error("system_error");
        }
    }
}
