/*
 * Provides create, read, update, delete and paged search for merchant pay channel bank records,
 * converting mapper table rows to DTOs by copying bean properties. Every database call goes
 * through the injected mapper, and results pass through convertToDto or convertToDtoList. Methods
 * returning BaseResultDto or ResultWithPagerDto catch any Exception, log it and return an error
 * code. findById and getById log and rethrow instead. Update and both deletes first read their
 * target rows with the mapper's lock-named queries and then write, all inside one transaction.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.mapper.MerchantPayChannelBankMapper;
import com.crm.pay.service.MerchantPayChannelBankService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.merchant.pay.channel.bank.MerchantPayChannelBankDto;
import com.crm.rely.backend.core.entity.merchant.pay.channel.bank.MerchantPayChannelBankAddEntity;
import com.crm.rely.backend.core.entity.merchant.pay.channel.bank.MerchantPayChannelBankSearchEntity;
import com.crm.rely.backend.core.entity.merchant.pay.channel.bank.MerchantPayChannelBankUpdateEntity;
import com.crm.rely.backend.core.pojo.table.MerchantPayChannelBankTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 商户支付渠道银行服务实现类
 */
@Service
public class MerchantPayChannelBankServiceImpl implements MerchantPayChannelBankService {

    private static final Logger log = LoggerFactory.getLogger(MerchantPayChannelBankServiceImpl.class);

    /**
     * Sole data-access dependency, injected by Spring; every query and write in this class goes
     * through it.
     */
    @Autowired
    private MerchantPayChannelBankMapper mapper;

    /**
     * 将表实体转换为DTO
     */
    private MerchantPayChannelBankDto convertToDto(MerchantPayChannelBankTable table) {
        // A null row maps to null rather than to an empty DTO, so callers such as
        // getFirstByMerIdAndChannelCode pass a missing row straight through as null.
        if (table == null) {
            return null;
        }
        MerchantPayChannelBankDto dto = new MerchantPayChannelBankDto();
        // Copies each property that is readable on the row and writable on the DTO with an
        // assignable type; DTO fields with no counterpart keep their defaults.
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

    /**
     * 将表实体列表转换为DTO列表
     */
    private List<MerchantPayChannelBankDto> convertToDtoList(List<MerchantPayChannelBankTable> tableList) {
        // A null list yields null, not an empty list. A non-null list yields a new list of the
        // same size and order, with any null element kept as a null entry.
        if (tableList == null) {
            return null;
        }
        List<MerchantPayChannelBankDto> dtoList = new ArrayList<>();
        for (MerchantPayChannelBankTable table : tableList) {
            dtoList.add(convertToDto(table));
        }
        return dtoList;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public MerchantPayChannelBankTable findById(Long id) {
        try {
            // Uses the mapper's lock-named query inside this method's transaction and returns the
            // raw table row without converting it to a DTO.
            MerchantPayChannelBankTable table = mapper.findByIdWithLock(id);
            return table;
        } catch (Exception e) {
            log.error("Failed to get merchant pay channel bank info by ID with lock, ID: {}", id, e);
            // Rethrown after logging, so with rollbackFor = Exception.class the transaction rolls
            // back and the caller receives the original exception.
            throw e;
        }
    }

    @Override
    public MerchantPayChannelBankDto getById(Long id) {
        try {
            // Plain read, with no lock-named query and no transaction annotation. An absent row
            // returns null rather than an error result.
            MerchantPayChannelBankTable table = mapper.getById(id);
            if (table == null) {
                return null;
            }
            MerchantPayChannelBankDto dto = convertToDto(table);
            return dto;
        } catch (Exception e) {
            log.error("Failed to get merchant pay channel bank info by ID, ID: {}", id, e);
            throw e;
        }
    }

    @Override
    public List<MerchantPayChannelBankDto> getListByMerId(Long merId) {
        // There is no try/catch here, so mapper exceptions propagate. A null mapper result stays
        // null through convertToDtoList.
        List<MerchantPayChannelBankTable> tableList = mapper.getListByMerId(merId);
        return convertToDtoList(tableList);
    }

    @Override
    public List<MerchantPayChannelBankDto> getListByMerIdAndValid(Long merId, Integer valid) {
        List<MerchantPayChannelBankTable> tableList = mapper.getListByMerIdAndValid(merId, valid);
        return convertToDtoList(tableList);
    }

    @Override
    public Map<String, List<MerchantPayChannelBankDto>> getChannelMapByMerIdAndValid(Long merId, Integer valid) {
        // Groups the merchant's rows by channel code, keeping query order within each group; for
        // example, rows with codes A, B, A give {A=[first, third], B=[second]}.
        List<MerchantPayChannelBankDto> list = getListByMerIdAndValid(merId, valid);
        // A null or empty list returns null, not an empty map, so callers must check for null.
        if (list != null && list.size() > 0) {
            Map<String, List<MerchantPayChannelBankDto>> map = new HashMap<>();
            for (MerchantPayChannelBankDto merchantPayChannelBankDto : list) {
                // getOrDefault followed by put both creates the bucket for a new code and
                // re-stores an existing one. A null channel code is accepted as a HashMap key and
                // forms its own group.
                List<MerchantPayChannelBankDto> dtoList = map.getOrDefault(merchantPayChannelBankDto.getChannelCode(), new ArrayList<>());
                dtoList.add(merchantPayChannelBankDto);
                map.put(merchantPayChannelBankDto.getChannelCode(), dtoList);
            }
            return map;
        }
        return null;
    }

    @Override
    public ResultWithPagerDto<MerchantPayChannelBankDto> queryList(MerchantPayChannelBankSearchEntity entity) {
        try {
            // 检查输入参数
            if (entity == null) {
                // A null search entity is answered with code 400 and parameter_error without
                // touching the database.
                log.warn("Query merchant pay channel bank list failed, search entity is null");
                return ResultWithPagerDto.result(400,
                    "parameter_error", null, null);
            }
            
            // 查询总数
            Integer count = mapper.countList(entity);
            // The page descriptor is built from the raw count before the null check, so
            // PageDto.format receives whatever countList returned, null included.
            PageDto pageDto = PageDto.format(entity, count);
            // A null, zero or negative count returns the page info alone and skips the list query;
            // for example, a count of 0 never reaches mapper.queryList.
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            
            // 查询列表数据
            List<MerchantPayChannelBankTable> tableList = mapper.queryList(entity);
            // Count and list are two separate queries, so rows can change between them. An empty
            // list after a positive count still succeeds, with an empty list.
            if (tableList == null || tableList.size() <= 0) {
                return ResultWithPagerDto.success(pageDto, new ArrayList<>());
            }
            
            // 转换为DTO列表
            List<MerchantPayChannelBankDto> dtoList = convertToDtoList(tableList);
            
            log.info("Successfully queried merchant pay channel bank list, count: {}", dtoList.size());
            return ResultWithPagerDto.success(pageDto, dtoList);
        } catch (Exception e) {
            log.error("Failed to query merchant pay channel bank list, search entity: {}", entity, e);
            // Any failure in counting, paging or conversion becomes code 500 with system_error,
            // and the exception itself is only logged.
            return ResultWithPagerDto.result(500,
                "system_error", null, null);
        }
    }

    @Override
    public BaseResultDto<List<MerchantPayChannelBankDto>> queryListExport(MerchantPayChannelBankSearchEntity entity) {
        try {
            // 检查输入参数
            if (entity == null) {
                log.warn("Export merchant pay channel bank list failed, search entity is null");
                return BaseResultDto.error("parameter_error");
            }

            // 执行导出查询
            List<MerchantPayChannelBankTable> tableList = mapper.queryListExport(entity);

            // Unlike queryList, no count is taken and no page descriptor is built. A null or empty
            // export result becomes a successful empty list.
            if (tableList == null || tableList.size() <= 0) {
                return BaseResultDto.success(new ArrayList<>());
            }

            // 转换为DTO列表
            List<MerchantPayChannelBankDto> dtoList = convertToDtoList(tableList);

            log.info("Successfully exported merchant pay channel bank list, count: {}", dtoList.size());
            return BaseResultDto.success(dtoList);
        } catch (Exception e) {
            log.error("Failed to export merchant pay channel bank list, search entity: {}", entity, e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    public BaseResultDto<Integer> countList(MerchantPayChannelBankSearchEntity entity) {
        try {
            // 检查输入参数
            if (entity == null) {
                log.warn("Count merchant pay channel bank list failed, search entity is null");
                return BaseResultDto.error("parameter_error");
            }

            // 执行统计查询
            Integer count = mapper.countList(entity);

            // A null count is reported as success with 0, while a thrown exception gives
            // system_error, so callers can tell an empty match from a failed query.
            if (count == null) {
                log.warn("Count merchant pay channel bank list returned null result");
                return BaseResultDto.success(0);
            }

            log.info("Successfully counted merchant pay channel bank list, count: {}", count);
            return BaseResultDto.success(count);
        } catch (Exception e) {
            log.error("Failed to count merchant pay channel bank list, search entity: {}", entity, e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Long> add(MerchantPayChannelBankAddEntity entity) {
        try {
            // 创建新的表实体对象
            MerchantPayChannelBankTable table = new MerchantPayChannelBankTable();
            // Copies matching properties of the add entity onto a fresh row; properties with no
            // counterpart on the entity stay unset.
            BeanUtils.copyProperties(entity, table);
            
            // 插入数据
            int result = mapper.insert(table);
            if (result > 0) {
                // Returns the id read back from the row object after insert, so the value is only
                // set if the mapper writes the generated key into that object.
                return BaseResultDto.success(table.getId());
            }
            
            // An insert that reports zero rows ends in the same system_error as an exception.
            log.warn("Failed to add merchant pay channel bank info, no record inserted");
            return BaseResultDto.error("system_error");
        } catch (Exception e) {
            log.error("Failed to add merchant pay channel bank info", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> update(MerchantPayChannelBankUpdateEntity entity) {
        // entity.getId() is called before any check, so a null entity throws inside the try and is
        // returned as system_error. The lock-named read and the later update share this
        // transaction.
        try {
            // 查询现有数据（通过ID，加行锁）
            MerchantPayChannelBankTable existing = mapper.findByIdWithLock(entity.getId());
            if (existing == null) {
                return BaseResultDto.error("info_not_found");
            }
            
            // 在Java代码中更新数据
            BeanUtils.copyProperties(entity, existing);
            
            // 更新数据
            int result = mapper.update(existing);
            // The row sent to mapper.update holds every matching property copied from the update
            // entity, nulls included, so a field left null in the entity becomes null in that row.
            if (result > 0) {
                return BaseResultDto.success(true);
            }
            
            log.warn("Failed to update merchant pay channel bank info, no record updated");
            return BaseResultDto.error("system_error");
        } catch (Exception e) {
            log.error("Failed to update merchant pay channel bank info", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> deleteById(Long id) {
        try {
            // 先查询记录是否存在（通过ID，加行锁）
            MerchantPayChannelBankTable existing = mapper.findByIdWithLock(id);
            // The existence check separates info_not_found from a delete that affects no rows,
            // which ends in system_error instead.
            if (existing == null) {
                return BaseResultDto.error("info_not_found");
            }
            
            // 执行删除
            int result = mapper.deleteById(id);
            if (result > 0) {
                return BaseResultDto.success(true);
            }
            
            log.warn("Failed to delete merchant pay channel bank info, no record deleted");
            return BaseResultDto.error("system_error");
        } catch (Exception e) {
            log.error("Failed to delete merchant pay channel bank info", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> deleteByIds(List<Long> ids) {
        try {
            // 先查询记录是否存在（通过ID，加行锁）
            List<MerchantPayChannelBankTable> existingList = mapper.findByIdInWithLock(ids);
            // Passes when at least one id exists; for example, with ids [1, 2, 3] and only 2
            // present, the lookup returns one row, deleteByIds runs with all three ids, and a
            // result of 1 gives success true.
            if (existingList == null || existingList.isEmpty()) {
                return BaseResultDto.error("info_not_found");
            }
            
            // 执行批量删除
            int result = mapper.deleteByIds(ids);
            if (result > 0) {
                return BaseResultDto.success(true);
            }
            
            log.warn("Failed to batch delete merchant pay channel bank info, no record deleted");
            return BaseResultDto.error("system_error");
        } catch (Exception e) {
            log.error("Failed to batch delete merchant pay channel bank info", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<List<MerchantPayChannelBankDto>> findByChannelCodeWithLock(String channelCode) {
        try {
            // The lock-named finders wrap the converted rows in a success result. A null mapper
            // result stays null inside that success wrapper instead of becoming an empty list.
            List<MerchantPayChannelBankTable> tableList = mapper.findByChannelCodeWithLock(channelCode);
            List<MerchantPayChannelBankDto> dtoList = convertToDtoList(tableList);
            return BaseResultDto.success(dtoList);
        } catch (Exception e) {
            log.error("Failed to find merchant pay channel bank info by channel code with lock, channelCode: {}", channelCode, e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<List<MerchantPayChannelBankDto>> findByIdInWithLock(List<Long> ids) {
        try {
            List<MerchantPayChannelBankTable> tableList = mapper.findByIdInWithLock(ids);
            List<MerchantPayChannelBankDto> dtoList = convertToDtoList(tableList);
            return BaseResultDto.success(dtoList);
        } catch (Exception e) {
            log.error("Failed to find merchant pay channel bank info by IDs with lock, IDs: {}", ids, e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<List<MerchantPayChannelBankDto>> findByChannelCodeInWithLock(List<String> channelCodes) {
        try {
            List<MerchantPayChannelBankTable> tableList = mapper.findByChannelCodeInWithLock(channelCodes);
            List<MerchantPayChannelBankDto> dtoList = convertToDtoList(tableList);
            return BaseResultDto.success(dtoList);
        } catch (Exception e) {
            log.error("Failed to find merchant pay channel bank info by channel codes with lock, channelCodes: {}", channelCodes, e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    public BaseResultDto<MerchantPayChannelBankDto> getByCodeAndChannelCodeAndValid(String code, String channelCode, Integer valid) {
        try {
            MerchantPayChannelBankTable table = mapper.getByCodeAndChannelCodeAndValid(code, channelCode, valid);
            // Unlike getById, a missing row here produces an error result with info_not_found
            // rather than null.
            if (table == null) {
                return BaseResultDto.error("info_not_found");
            }
            MerchantPayChannelBankDto dto = convertToDto(table);
            return BaseResultDto.success(dto);
        } catch (Exception e) {
            log.error("Failed to get merchant pay channel bank info by code and channel code and valid, code: {}, channelCode: {}, valid: {}", code, channelCode, valid, e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    public BaseResultDto<List<MerchantPayChannelBankDto>> getAllByCode(String code) {
        try {
            List<MerchantPayChannelBankTable> tableList = mapper.getAllByCode(code);
            List<MerchantPayChannelBankDto> dtoList = convertToDtoList(tableList);
            return BaseResultDto.success(dtoList);
        } catch (Exception e) {
            log.error("Failed to get all merchant pay channel bank info by code, code: {}", code, e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    public BaseResultDto<List<MerchantPayChannelBankDto>> getAllByChannelCode(String channelCode) {
        try {
            List<MerchantPayChannelBankTable> tableList = mapper.getAllByChannelCode(channelCode);
            List<MerchantPayChannelBankDto> dtoList = convertToDtoList(tableList);
            return BaseResultDto.success(dtoList);
        } catch (Exception e) {
            log.error("Failed to get all merchant pay channel bank info by channel code, channelCode: {}", channelCode, e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    public MerchantPayChannelBankDto getFirstByMerIdAndChannelCode(Long merId, String channelCode) {
        // No try/catch and no result wrapper: exceptions propagate, and a missing row comes back
        // as null through convertToDto.
        MerchantPayChannelBankTable table = mapper.getFirstByMerIdAndChannelCode(merId, channelCode);
        return convertToDto(table);
    }

    @Override
    public BaseResultDto<List<MerchantPayChannelBankDto>> getAllByChannelCodeIn(List<String> channelCodes) {
        try {
            // An empty or null code list goes to the mapper unchanged; this method adds no guard
            // of its own.
            List<MerchantPayChannelBankTable> tableList = mapper.getAllByChannelCodeIn(channelCodes);
            List<MerchantPayChannelBankDto> dtoList = convertToDtoList(tableList);
            return BaseResultDto.success(dtoList);
        } catch (Exception e) {
            log.error("Failed to get all merchant pay channel bank info by channel codes, channelCodes: {}", channelCodes, e);
            return BaseResultDto.error("system_error");
        }
    }
}
