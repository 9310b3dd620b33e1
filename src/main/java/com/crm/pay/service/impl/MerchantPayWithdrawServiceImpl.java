/*
 * Stores merchant withdrawal records and sends each record's result to the merchant's notify URL
 * through a retrying message queue. An external result arrives in callback, which updates the
 * stored row, resets its notification counter and enqueues it on MERCHANT_WITHING_PROCESS.
 * processDepositCallback consumes that queue, signs and posts the notification, and re-enqueues
 * through callbackMq on failure until the counter passes 5. Each attempt that gets past the skip
 * checks is written to the pay log, and the counter and callback status are saved only while the
 * stored status still matches. The other methods wrap mapper lookups, paging, export, count,
 * insert, update and delete, and most of them turn exceptions into error results.
 */
package com.crm.pay.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.pay.constant.MerchantConstants;
import com.crm.pay.dao.mapper.MerchantPayWithdrawMapper;
import com.crm.pay.dto.merchannel.MerchantPayOutCallbackDto;
import com.crm.pay.entity.merchant.MerchantPayOutCallbackEntity;
import com.crm.pay.service.MerchantPayInfoService;
import com.crm.pay.service.MerchantPayLogService;
import com.crm.pay.service.MerchantPayWithdrawService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.merchant.pay.info.MerchantPayInfoDto;
import com.crm.rely.backend.core.dto.merchant.pay.withdraw.MerchantPayWithdrawDto;
import com.crm.rely.backend.core.entity.merchant.pay.log.MerchantPayLogAddEntity;
import com.crm.rely.backend.core.entity.merchant.pay.withdraw.MerchantPayWithdrawAddEntity;
import com.crm.rely.backend.core.entity.merchant.pay.withdraw.MerchantPayWithdrawSearchEntity;
import com.crm.rely.backend.core.entity.merchant.pay.withdraw.MerchantPayWithdrawUpdateEntity;
import com.crm.rely.backend.core.pojo.table.MerchantPayWithdrawTable;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.HttpUtil;
import com.google.common.base.Strings;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.codec.digest.DigestUtils;
import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MerchantPayWithdrawServiceImpl implements MerchantPayWithdrawService {

    private static final Logger log = LoggerFactory.getLogger(MerchantPayWithdrawServiceImpl.class);


    @Autowired
    private MerchantPayWithdrawMapper mapper;

    @Autowired
    private MerchantPayInfoService merchantPayInfoService;

    @Autowired
    private MerchantPayLogService merchantPayLogService;

    @Autowired
    private MqSendService mqSendService;

    /**
     * 将 MerchantPayWithdrawTable 转换为 MerchantPayWithdrawDto
     */
    private MerchantPayWithdrawDto convertToDto(MerchantPayWithdrawTable table) {
        // A null row maps to null, so convertToDtoList keeps a null element at its position
        // instead of dropping it.
        if (table == null) {
            return null;
        }
        MerchantPayWithdrawDto dto = new MerchantPayWithdrawDto();
        // Copies every same-named property that is readable on the table and writable on the DTO;
        // DTO fields with no counterpart keep their defaults.
        BeanUtils.copyProperties(table, dto);
        return dto;
    }


    /**
     * 将 MerchantPayWithdrawTable 集合转换为 MerchantPayWithdrawDto 集合
     */
    private List<MerchantPayWithdrawDto> convertToDtoList(List<MerchantPayWithdrawTable> tableList) {
        // A null list yields null rather than an empty list; the callers here only pass lists they
        // have already checked are non-empty.
        if (tableList == null) {
            return null;
        }
        List<MerchantPayWithdrawDto> dtoList = new ArrayList<>();
        for (MerchantPayWithdrawTable table : tableList) {
            dtoList.add(convertToDto(table));
        }
        return dtoList;
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public MerchantPayWithdrawTable findById(Long id) {
        try {
            // The method is transactional, so any lock the mapper query takes is held until this
            // method returns, unless the caller's transaction is already open and keeps it longer.
            MerchantPayWithdrawTable table = mapper.findByIdWithLock(id);
            return table;
        } catch (Exception e) {
            log.error("Failed to get merchant pay withdraw info by ID with lock, ID: {}", id, e);
            // Rethrows after logging, unlike the list and CRUD methods below, so the caller sees
            // the failure.
            throw e;
        }
    }

    @Override
    public boolean isExistByMerIdAndSepId(Long merchantId, String sepId) {
        // The mapper takes the sequence id first and the merchant id second, the reverse of this
        // method's parameters.
        return mapper.findBySeqIdAndMerId(sepId, merchantId) != null;
    }

    /**
     * Finds the row by seqId and merId and puts the row id on the entity, so the later property
     * copy writes the row's own id back instead of a null. The update runs only when the stored
     * status is non-null and is not the success constant. It copies all entity properties onto the
     * row and sets callbackNumber to 0, which restarts the retry budget checked in callbackMq,
     * then enqueues the row. A row already at success, or with a null status, is left unchanged
     * and nothing is queued.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(MerchantPayOutCallbackEntity callbackEntity) {
        // 获取数据库中的商户取款信息
        MerchantPayWithdrawTable table = mapper.findBySeqIdAndMerId(callbackEntity.getSeqId(), callbackEntity.getMerId());
        if (table == null) {
            // 如果数据库中不存在该商户取款信息，则记录日志并返回
            log.warn("Merchant pay deposit info not found, seqId: {}, merId: {}",
                    callbackEntity.getSeqId(), callbackEntity.getMerId());
            // An unknown seqId/merId pair only logs a warning; no exception is thrown and nothing
            // is written.
            return;
        }
        // 设置回调实体的ID
        callbackEntity.setId(table.getId());
        // 如果状态不是成功，更新数据库中的商户取款信息
        if (table.getStatus() != null && !table.getStatus().equals(MerchantConstants.DEPOSIT_STATUS_SUCCESS)) {
            // 复制回调实体的属性到数据库实体
            BeanUtils.copyProperties(callbackEntity, table);
            // 设置回调次数
            table.setCallbackNumber(0);
            // 调用mapper更新商户取款信息
            mapper.update(table);
            // 发送到MQ
            callbackMq(table);
        }
    }

    /**
     * Consumes the JSON row snapshots that callbackMq sends. The notification fields (amount, URL,
     * note and the rest) come from the message, while the counter and callback status come from
     * the stored row.
     */
    @JmsListener(destination = "MERCHANT_WITHING_PROCESS")
    @Transactional(rollbackFor = Exception.class)
    public void processDepositCallback(String content) throws IOException {
        // 从消息体中获取商户取款信息
        log.info("processDepositCallback:{}", content);
        MerchantPayWithdrawTable callbackTable = JSON.parseObject(content, MerchantPayWithdrawTable.class);
        // 获取数据库中的商户取款信息
        MerchantPayWithdrawTable table = mapper.findBySeqIdAndMerId(callbackTable.getSeqId(), callbackTable.getMerId());
        // A row deleted after its message was queued ends processing here, and no retry is queued.
        if (table == null) {
            log.warn("Merchant pay deposit info not found, seqId: {}, merId: {}",
                    callbackTable.getSeqId(), callbackTable.getMerId());
            return;
        }
        // 状态已变更或已回调成功的消息不再通知
        if (!Objects.equals(table.getStatus(), callbackTable.getStatus())
                || Objects.equals(table.getCallbackStatus(), MerchantConstants.CALLBACK_STATUS_SUCCESS)) {
            // A message is stale when the stored status has moved on since it was queued, or when
            // the merchant has already acknowledged. For example, a message carrying status A is
            // dropped when the row now holds status B.
            log.info("Skip outdated merchant pay withdraw callback, seqId: {}, merId: {}",
                    callbackTable.getSeqId(), callbackTable.getMerId());
            return;
        }
        // 构建回调实体
        MerchantPayOutCallbackDto dto = new MerchantPayOutCallbackDto();
        dto.setMerId(callbackTable.getMerId());
        dto.setCallbackTime(DateUtil.formatTime());
        dto.setSeqId(callbackTable.getSeqId());
        dto.setMerSerial(callbackTable.getMerSerial());
        // 100.50 becomes "100.5" and 100.00 becomes "100", not "1E+2". The amount must be non-null
        // here, because this line runs before the try block.
        dto.setAmount(callbackTable.getAmount().stripTrailingZeros().toPlainString());
        dto.setChannelCode(callbackTable.getChannelCode());
        dto.setPayType(callbackTable.getPayType());
        dto.setExtParam(callbackTable.getExtParam());
        dto.setStatus(callbackTable.getStatus());
        // A null or empty note becomes "", so errorMsg in the payload is never null.
        dto.setErrorMsg(Strings.isNullOrEmpty(callbackTable.getNote()) ? "" : callbackTable.getNote());
        // Computed last because generateSignature reads the fields already set on dto. It is null
        // when the merchant's pay info is not found.
        dto.setSign(generateSignature(dto));
        // 序列化回调数据
        String data = JSON.toJSONString(dto);
        try {
            // A rejected URL throws into the catch below, so it uses up a retry just like a
            // network error.
            if (!isPublicHttpUrl(callbackTable.getNotifyUrl())) {
                throw new IOException("Notify URL is not a public http(s) address: " + callbackTable.getNotifyUrl());
            }
            // 发送post请求
            Connection.Response response = HttpUtil.post(callbackTable.getNotifyUrl(), data);
            // Success needs HTTP 200 and a body that contains SUCCESS anywhere. For example,
            // {"result":"SUCCESS"} passes, while any other status or body counts as a failure.
            log.info("Request URL: {},data:{},response body:{}", callbackTable.getNotifyUrl(), data, response.body());
            // 判断post请求是否成功
            if (response.statusCode() == 200 && response.body().contains("SUCCESS")) {
                // 更新回调状态为成功
                table.setCallbackStatus(MerchantConstants.CALLBACK_STATUS_SUCCESS);
            } else {
                // A null counter is treated as 0, so the first failure stores 1.
                if (table.getCallbackNumber() == null) {
                    table.setCallbackNumber(0);
                }
                // 回调次数
                table.setCallbackNumber(table.getCallbackNumber() + 1);
                // Re-enqueues only while the callback status is still the wait value and the
                // counter is at most 5. For example, a failure at counter 5 stores 6 and no
                // further message is sent.
                callbackMq(table);
            }
        } catch (Exception e) {
            // Any exception, including a rejected URL or a failed request, takes the same
            // increment-and-requeue path as a non-success response.
            log.error("Failed to process merchant pay deposit callback, seqId: {}, merId: {}",
                    callbackTable.getSeqId(), callbackTable.getMerId(), e);
            if (table.getCallbackNumber() == null) {
                table.setCallbackNumber(0);
            }
            table.setCallbackNumber(table.getCallbackNumber() + 1);
            callbackMq(table);
        } finally {
            // 记录日志
            MerchantPayLogAddEntity logEntity = new MerchantPayLogAddEntity();
            // Written in finally, so success, failure and exception each leave one pay-log row
            // that holds the signed payload.
            logEntity.setMerId(table.getMerId());
            logEntity.setSeqId(table.getSeqId());
            logEntity.setNote("商户取款回调");
            logEntity.setCallbackLog(data);
            logEntity.setChannelCode(callbackTable.getChannelCode());
            logEntity.setPayType(callbackTable.getPayType());
            logEntity.setExtParam(callbackTable.getExtParam());
            logEntity.setAmount(callbackTable.getAmount());
            logEntity.setNotifyUrl(callbackTable.getNotifyUrl());
            merchantPayLogService.add(logEntity);
        }
        // 更新数据库中的商户取款信息
        MerchantPayWithdrawTable latest = mapper.findByIdWithLock(table.getId());
        // Re-reads the row under lock and copies only the callback status and counter onto it. If
        // the status changed while the POST was running, the save is skipped, so this older
        // snapshot cannot overwrite a newer row.
        if (latest == null || !Objects.equals(latest.getStatus(), table.getStatus())) {
            return;
        }
        latest.setCallbackStatus(table.getCallbackStatus());
        latest.setCallbackNumber(table.getCallbackNumber());
        mapper.update(latest);
    }

    private static boolean isPublicHttpUrl(String url) {
        if (Strings.isNullOrEmpty(url)) {
            return false;
        }
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return false;
            }
            String host = uri.getHost();
            if (Strings.isNullOrEmpty(host)) {
                return false;
            }
            // Checks every resolved address, so a single private record among several public ones
            // rejects the host.
            for (InetAddress address : InetAddress.getAllByName(host)) {
                // The last test rejects IPv6 unique-local fc00::/7. Masking the first byte with
                // 0xfe maps both 0xfc and 0xfd to 0xfc, so fd12::1 is rejected.
                if (address.isAnyLocalAddress() || address.isLoopbackAddress() || address.isLinkLocalAddress()
                        || address.isSiteLocalAddress() || address.isMulticastAddress()
                        || (address instanceof Inet6Address && (address.getAddress()[0] & 0xfe) == 0xfc)) {
                    return false;
                }
            }
            return true;
        } catch (URISyntaxException | UnknownHostException e) {
            // Malformed URIs and hosts that do not resolve return false instead of throwing.
            return false;
        }
    }

    /**
     * callbackNumber must be non-null here or unboxing throws; both callers set it first. While
     * the callback status stays at the wait value, a counter starting at 0 allows at most six
     * delivery attempts: queued at 0, then requeued after failures at 0 through 4.
     */
    private void callbackMq(MerchantPayWithdrawTable table) {
        if (table.getCallbackStatus() != null && table.getCallbackStatus().equals(MerchantConstants.CALLBACK_STATUS_WAIT)
                && table.getCallbackNumber() <= 5) {
            mqSendService.send("MERCHANT_WITHING_PROCESS", JSON.toJSONString(table), 180000L);
        }
    }

    @Override
    public MerchantPayWithdrawDto getById(Long id) {
        try {
            // Reads without the lock that findById uses.
            MerchantPayWithdrawTable table = mapper.getById(id);
            if (table == null) {
                return null;
            }
            MerchantPayWithdrawDto dto = convertToDto(table);
            return dto;
        } catch (Exception e) {
            log.error("Failed to get merchant pay withdraw info by ID, ID: {}", id, e);
            throw e;
        }
    }

    /**
     * Counts first so PageDto can be built before the list query, and a zero or null count skips
     * that query. Errors come back as a 500 "system_error" result instead of an exception.
     */
    @Override
    public ResultWithPagerDto<MerchantPayWithdrawDto> queryList(MerchantPayWithdrawSearchEntity entity) {
        try {
            // 检查搜索实体是否为空
            if (entity == null) {
                log.warn("Query merchant pay withdraw list failed, search entity is null");
                return ResultWithPagerDto.result(400, "parameter_error", null, null);
            }
            // 统计符合条件的记录总数
            Integer count = mapper.countList(entity);
            // 生成分页信息
            PageDto pageDto = PageDto.format(entity, count);
            // 如果总数为空或小于等于0，则直接返回空结果
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            // 查询符合条件的记录列表
            List<MerchantPayWithdrawTable> tableList = mapper.queryList(entity);
            // 如果列表为空或小于等于0，则直接返回空结果
            if (tableList == null || tableList.size() <= 0) {
                // A positive count with an empty list still returns the pager, with an empty list
                // rather than null.
                return ResultWithPagerDto.success(pageDto, new ArrayList<>());
            }
            List<MerchantPayWithdrawDto> dtoList = convertToDtoList(tableList);
            log.info("Successfully queried merchant pay withdraw list, count: {}", dtoList.size());
            return ResultWithPagerDto.success(pageDto, dtoList);
        } catch (Exception e) {
            log.error("Failed to query merchant pay withdraw list, search entity: {}", entity, e);
            return ResultWithPagerDto.result(500, "system_error", null, null);
        }
    }

    /**
     * Unpaged query for export. A null entity returns parameter_error, and no rows returns success
     * with an empty list.
     */
    @Override
    public BaseResultDto<List<MerchantPayWithdrawDto>> queryListExport(MerchantPayWithdrawSearchEntity entity) {
        try {
            // 检查搜索实体是否为空
            if (entity == null) {
                log.warn("Export merchant pay withdraw list failed, search entity is null");
                return BaseResultDto.error("parameter_error");
            }
            // 查询符合条件的记录列表
            List<MerchantPayWithdrawTable> tableList = mapper.queryListExport(entity);
            // 如果列表为空或小于等于0，则直接返回空结果
            if (tableList == null || tableList.size() <= 0) {
                return BaseResultDto.success(new ArrayList<>());
            }
            List<MerchantPayWithdrawDto> dtoList = convertToDtoList(tableList);
            log.info("Successfully exported merchant pay withdraw list, count: {}", dtoList.size());
            return BaseResultDto.success(dtoList);
        } catch (Exception e) {
            log.error("Failed to export merchant pay withdraw list, search entity: {}", entity, e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    public BaseResultDto<Integer> countList(MerchantPayWithdrawSearchEntity entity) {
        try {
            // 检查搜索实体是否为空
            if (entity == null) {
                log.warn("Count merchant pay withdraw list failed, search entity is null");
                return BaseResultDto.error("parameter_error");
            }
            // 统计符合条件的记录总数
            Integer count = mapper.countList(entity);
            // 如果总数为空，则返回0
            if (count == null) {
                log.warn("Count merchant pay withdraw list returned null result");
                return BaseResultDto.success(0);
            }
            log.info("Successfully counted merchant pay withdraw list, count: {}", count);
            return BaseResultDto.success(count);
        } catch (Exception e) {
            log.error("Failed to count merchant pay withdraw list, search entity: {}", entity, e);
            return BaseResultDto.error("system_error");
        }
    }

    /**
     * Copies the add entity onto a new row, inserts it and returns the id read from the row after
     * the insert. Zero inserted rows and caught exceptions both return "system_error".
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Long> add(MerchantPayWithdrawAddEntity entity) {
        try {
            MerchantPayWithdrawTable table = new MerchantPayWithdrawTable();
            BeanUtils.copyProperties(entity, table);
            int result = mapper.insert(table);
            if (result > 0) {
                return BaseResultDto.success(table.getId());
            }
            log.warn("Failed to add merchant pay withdraw info, no record inserted");
            return BaseResultDto.error("system_error");
        } catch (Exception e) {
            log.error("Failed to add merchant pay withdraw info", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> update(MerchantPayWithdrawUpdateEntity entity) {
        try {
            // 先通过ID查询现有记录
            MerchantPayWithdrawTable existing = mapper.findByIdWithLock(entity.getId());
            if (existing == null) {
                return BaseResultDto.error("info_not_found");
            }
            // 复制更新实体的属性到现有记录
            BeanUtils.copyProperties(entity, existing);
            // 执行更新
            int result = mapper.update(existing);
            if (result > 0) {
                return BaseResultDto.success(true);
            }
            log.warn("Failed to update merchant pay withdraw info, no record updated");
            return BaseResultDto.error("system_error");
        } catch (Exception e) {
            log.error("Failed to update merchant pay withdraw info", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> deleteById(Long id) {
        try {
            // 先通过ID查询现有记录
            MerchantPayWithdrawTable existing = mapper.findByIdWithLock(id);
            if (existing == null) {
                return BaseResultDto.error("info_not_found");
            }
            // 执行删除
            int result = mapper.deleteById(id);
            if (result > 0) {
                return BaseResultDto.success(true);
            }
            log.warn("Failed to delete merchant pay withdraw info, no record deleted");
            return BaseResultDto.error("system_error");
        } catch (Exception e) {
            log.error("Failed to delete merchant pay withdraw info", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> deleteByIds(List<Long> ids) {
        try {
            // 先通过ID查询现有记录
            List<MerchantPayWithdrawTable> existingList = mapper.findByIdInWithLock(ids);
            // info_not_found is returned only when none of the ids exist. Otherwise the full list
            // is deleted and any deleted row counts as success. For example, with ids [1,2,3]
            // where only 2 exists, row 2 is deleted and true is returned.
            if (existingList == null || existingList.isEmpty()) {
                return BaseResultDto.error("info_not_found");
            }
            // 执行批量删除
            int result = mapper.deleteByIds(ids);
            if (result > 0) {
                return BaseResultDto.success(true);
            }
            log.warn("Failed to batch delete merchant pay withdraw info, no record deleted");
            return BaseResultDto.error("system_error");
        } catch (Exception e) {
            log.error("Failed to batch delete merchant pay withdraw info", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<List<MerchantPayWithdrawTable>> findByIdInWithLock(List<Long> ids) {
        try {
            List<MerchantPayWithdrawTable> tableList = mapper.findByIdInWithLock(ids);
            return BaseResultDto.success(tableList);
        } catch (Exception e) {
            log.error("Failed to find merchant pay withdraw info by IDs with lock, IDs: {}", ids, e);
            return BaseResultDto.error("system_error");
        }
    }

    /**
     * 生成回调签名
     */
    private String generateSignature(MerchantPayOutCallbackDto dto) {
        // Loads the merchant's pay info only for its secret key. A missing merchant gives a null
        // signature.
        MerchantPayInfoDto merchantPayInfo = this.merchantPayInfoService.getById(dto.getMerId());
        if (merchantPayInfo == null) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("merId", dto.getMerId().toString());
        params.put("callbackTime", dto.getCallbackTime());
        params.put("seqId", dto.getSeqId());
        params.put("merSerial", dto.getMerSerial());
        params.put("amount", dto.getAmount());
        params.put("channelCode", dto.getChannelCode());
        params.put("payType", dto.getPayType());
        params.put("extParam", dto.getExtParam());
        // status must be non-null, because toString is called on it.
        params.put("status", dto.getStatus().toString());
        params.put("errorMsg", Strings.isNullOrEmpty(dto.getErrorMsg()) ? "" : dto.getErrorMsg());
        String sign = generateSignature(params, merchantPayInfo.getSecretKey());
        return sign;
    }

    /**
     * 生成签名
     */
    private String generateSignature(Map<String, String> params, String secretKey) {
        // 按参数名ASCII码从小到大排序
        StringBuilder sb = new StringBuilder();
        // Keys sort in String natural order: amount, callbackTime, channelCode, errorMsg,
        // extParam, merId, merSerial, payType, seqId, status.
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        // 拼接参数
        for (String key : keys) {
            // Every pair ends with '&', giving "...&status=X&key=SECRET". A null value is appended
            // as the text "null".
            sb.append(key).append("=").append(params.get(key)).append("&");
        }
        // Logged before the key is appended, so the log line does not contain the secret.
        log.info("generateSignature: {}", sb.toString());
        sb.append("key=").append(secretKey);
        // Returns the MD5 of the whole string as 32 lower-case hex characters.
        return DigestUtils.md5Hex(sb.toString());
    }
}
