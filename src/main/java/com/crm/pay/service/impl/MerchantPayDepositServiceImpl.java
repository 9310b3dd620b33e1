/*
 * Stores merchant deposit records and delivers signed deposit-result callbacks to each merchant's
 * notify URL. callback applies an incoming status to the stored row, resets its retry counter and
 * passes the row to callbackMq, which queues a 3-minute delayed message on
 * MERCHANT_DEPOSIT_PROCESS. processDepositCallback consumes that message, re-reads the row, posts
 * an MD5-signed JSON payload, logs the attempt and requeues on failure. The remaining methods
 * page, export, count, add, update and delete rows through the mapper, taking row locks before
 * writes.
 */
package com.crm.pay.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.pay.constant.MerchantConstants;
import com.crm.pay.dao.mapper.MerchantPayDepositMapper;
import com.crm.pay.dto.merchannel.MerchantPayInCallbackDto;
import com.crm.pay.entity.merchant.MerchantPayInCallbackEntity;
import com.crm.pay.service.MerchantPayDepositService;
import com.crm.pay.service.MerchantPayInfoService;
import com.crm.pay.service.MerchantPayLogService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.merchant.pay.deposit.MerchantPayDepositDto;
import com.crm.rely.backend.core.dto.merchant.pay.info.MerchantPayInfoDto;
import com.crm.rely.backend.core.entity.merchant.pay.deposit.MerchantPayDepositAddEntity;
import com.crm.rely.backend.core.entity.merchant.pay.deposit.MerchantPayDepositSearchEntity;
import com.crm.rely.backend.core.entity.merchant.pay.deposit.MerchantPayDepositUpdateEntity;
import com.crm.rely.backend.core.entity.merchant.pay.log.MerchantPayLogAddEntity;
import com.crm.rely.backend.core.pojo.BaseTable;
import com.crm.rely.backend.core.pojo.table.MerchantPayDepositTable;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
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
public class MerchantPayDepositServiceImpl implements MerchantPayDepositService {

    private static final Logger log = LoggerFactory.getLogger(MerchantPayDepositServiceImpl.class);

    /**
     * Every read and write of deposit rows goes through this mapper; the WithLock variants are
     * used inside transactional methods so the lock lasts until commit.
     */
    @Autowired
    private MerchantPayDepositMapper mapper;

    /**
     * Supplies the merchant's secret key used to sign callback payloads.
     */
    @Autowired
    private MerchantPayInfoService merchantPayInfoService;

    /**
     * Receives one log entry per callback delivery attempt, whatever its outcome.
     */
    @Autowired
    private MerchantPayLogService merchantPayLogService;

    /**
     * Sends the delayed retry messages that drive processDepositCallback.
     */
    @Autowired
    private MqSendService mqSendService;

    /**
     * 实体转DTO
     */
    private MerchantPayDepositDto convertToDto(MerchantPayDepositTable table) {
        // A null row maps to null, so convertToDtoList keeps a null entry for each null element.
        if (table == null) {
            return null;
        }

        MerchantPayDepositDto dto = new MerchantPayDepositDto();
        // Properties are matched by name and type; DTO properties with no counterpart keep their
        // defaults.
        BeanUtils.copyProperties(table, dto);

        return dto;
    }

    /**
     * 实体列表转DTO列表
     */
    private List<MerchantPayDepositDto> convertToDtoList(List<MerchantPayDepositTable> tableList) {
        // A null list gives null and an empty list gives an empty list, which the callers rely on
        // when checking for no rows.
        if (tableList == null) {
            return null;
        }

        List<MerchantPayDepositDto> dtoList = new ArrayList<>();
        for (MerchantPayDepositTable table : tableList) {
            dtoList.add(convertToDto(table));
        }

        return dtoList;
    }

    /**
     * Runs in a transaction so the row lock from findByIdWithLock lasts until that transaction
     * ends; when joined to a caller's transaction it lasts until the caller commits.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public MerchantPayDepositTable findById(Long id) {
        try {
            MerchantPayDepositTable table = mapper.findByIdWithLock(id);
            return table;
        } catch (Exception e) {
            log.error("Failed to get merchant pay deposit info by ID with lock, ID: {}", id, e);
            throw e;
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(MerchantPayInCallbackEntity callbackEntity) {
        // 根据seqId和merId查询存款信息
        MerchantPayDepositTable table = mapper.findBySeqIdAndMerId(callbackEntity.getSeqId(), callbackEntity.getMerId());

        // An unknown deposit is logged and ignored, so the sender of the callback gets no error.
        if (table == null) {
            // 存款信息不存在
            log.warn("Merchant pay deposit info not found, seqId: {}, merId: {}", callbackEntity.getSeqId(), callbackEntity.getMerId());
            return;
        }

        // 填充id
        callbackEntity.setId(table.getId());

        // 检查当前请求是否允许变更状态
        if (table.getStatus() == null || table.getStatus().equals(MerchantConstants.DEPOSIT_STATUS_SUCCESS)) {
            // 状态为空或存款已成功不允许变更状态
            return;
        }

        // 更新存款信息
        BeanUtils.copyProperties(callbackEntity, table);

        // 初始化回调次数
        table.setCallbackNumber(0);

        // The row is saved before queuing so the consumer, which compares statuses, sees the new
        // status.
        mapper.update(table);

        // Queues only when the copied callbackStatus is WAIT; the message carries the whole row as
        // JSON.
        this.callbackMq(table);
    }

    @JmsListener(destination = "MERCHANT_DEPOSIT_PROCESS")
    @Transactional(rollbackFor = Exception.class)
    public void processDepositCallback(String content) throws IOException {
        log.info("processDepositCallback:{}", content);
        // 根据seqId和merId查询存款信息
        MerchantPayDepositTable callbackTable = JSON.parseObject(content, MerchantPayDepositTable.class);
        // The message is a snapshot taken at enqueue time, so the current row is loaded to decide
        // whether the notice is still relevant.
        MerchantPayDepositTable table = mapper.findBySeqIdAndMerId(callbackTable.getSeqId(), callbackTable.getMerId());

        if (table == null) {
            // 存款信息不存在
            log.warn("Merchant pay deposit info not found, seqId: {}, merId: {}", callbackTable.getSeqId(), callbackTable.getMerId());
            return;
        }
        // 状态已变更或已回调成功的消息不再通知
        if (!Objects.equals(table.getStatus(), callbackTable.getStatus())
                || Objects.equals(table.getCallbackStatus(), MerchantConstants.CALLBACK_STATUS_SUCCESS)) {
            log.info("Skip outdated merchant pay deposit callback, seqId: {}, merId: {}", callbackTable.getSeqId(), callbackTable.getMerId());
            return;
        }

        MerchantPayInCallbackDto dto = new MerchantPayInCallbackDto();
        dto.setMerId(callbackTable.getMerId());
        dto.setCallbackTime(DateUtil.nowUtcString());
        dto.setSeqId(callbackTable.getSeqId());
        dto.setMerSerial(callbackTable.getMerSerial());
        // Trailing zeros are dropped without exponent notation, so 100.50 becomes "100.5" and
        // 100.00 becomes "100" instead of "1E+2".
        dto.setAmount(callbackTable.getAmount().stripTrailingZeros().toPlainString());
        dto.setChannelCode(callbackTable.getChannelCode());
        dto.setPayType(callbackTable.getPayType());
        dto.setExtParam(callbackTable.getExtParam());
        dto.setStatus(callbackTable.getStatus());
        // The signature is computed last, over every other field; callbackTime is fresh on each
        // attempt, so the signature differs between retries.
        dto.setSign(this.generateSignature(dto));

        // 执行回调
        String data = JSON.toJSONString(dto);
        try {
            // The payload is posted as JSON to the notify URL stored in the message snapshot.
            Connection.Response response = HttpUtil.post(callbackTable.getNotifyUrl(), data);

            log.info("Request URL: {},data:{},response body:{}", callbackTable.getNotifyUrl(), data, response.body());

            // Delivery counts as successful only on HTTP 200 with a body containing the substring
            // SUCCESS; anything else is a failed attempt.
            if (response.statusCode() == 200 && response.body().contains("SUCCESS")) {
                // 成功
                table.setCallbackStatus(MerchantConstants.CALLBACK_STATUS_SUCCESS);
            }
            else {
                // 失败
                if (table.getCallbackNumber() == null) {
                    table.setCallbackNumber(0);
                }

                // Trace: callback sets the counter to 0 and queues. Failures 1 to 5 give counts 1
                // to 5, each of which requeues. The sixth failure gives 6 and queuing stops, so
                // there are at most six attempts three minutes apart.
                table.setCallbackNumber(table.getCallbackNumber() + 1);

                // 确认失败次数
                this.callbackMq(table);
            }
        } catch (Exception e) {
            // A thrown exception, for example a network error, is handled exactly like a rejected
            // response: the counter goes up and the message may be requeued.
            log.error("Failed to process merchant pay deposit callback, seqId: {}, merId: {}", callbackTable.getSeqId(), callbackTable.getMerId(), e);

            // 失败
            if (table.getCallbackNumber() == null) {
                table.setCallbackNumber(0);
            }

            table.setCallbackNumber(table.getCallbackNumber() + 1);

            // 确认失败次数
            this.callbackMq(table);
        }
        finally {
            // Runs after success, rejection and exception alike, so every attempt leaves a log
            // entry holding the exact signed payload sent.
            MerchantPayLogAddEntity logEntity = new MerchantPayLogAddEntity();
            logEntity.setMerId(table.getMerId());
            logEntity.setSeqId(table.getSeqId());
            logEntity.setNote("商户支付存款回调");
            logEntity.setCallbackLog(data);
            logEntity.setChannelCode(callbackTable.getChannelCode());
            logEntity.setPayType(callbackTable.getPayType());
            logEntity.setExtParam(callbackTable.getExtParam());
            logEntity.setAmount(callbackTable.getAmount());
            logEntity.setNotifyUrl(callbackTable.getNotifyUrl());

            this.merchantPayLogService.add(logEntity);
        }

        // 更新存款信息
        MerchantPayDepositTable latest = mapper.findByIdWithLock(table.getId());
        // If the status moved on meanwhile, this attempt's result is dropped so it cannot
        // overwrite the newer state's counters.
        if (latest == null || !Objects.equals(latest.getStatus(), table.getStatus())) {
            return;
        }
        latest.setCallbackStatus(table.getCallbackStatus());
        latest.setCallbackNumber(table.getCallbackNumber());
        mapper.update(latest);
    }

    /**
     * 生成签名
     */
    private String generateSignature(MerchantPayInCallbackDto dto) {
        // 获取商户信息
        MerchantPayInfoDto merchantPayInfo = merchantPayInfoService.getById(dto.getMerId());
        // With no merchant record no key exists, and the payload is sent with a null sign.
        if (merchantPayInfo == null) {
            return null;
        }

        // 收集除sign字段之外的所有参数
        Map<String, String> params = new HashMap<>();
        params.put("merId", dto.getMerId().toString());
        params.put("callbackTime", dto.getCallbackTime());
        params.put("seqId", dto.getSeqId());
        params.put("merSerial", dto.getMerSerial());
        params.put("amount", dto.getAmount().toString());
        params.put("channelCode", dto.getChannelCode());
        params.put("payType", dto.getPayType());
        params.put("extParam", dto.getExtParam());
        params.put("status", dto.getStatus().toString());

        // 根据商户密钥生成签名
        String sign = generateSignature(params, merchantPayInfo.getSecretKey());

        return sign;
    }

    /**
     * 生成签名
     */
    private String generateSignature(Map<String, String> params, String secretKey) {
        StringBuilder sb = new StringBuilder();

        // 按字典序排序参数
        List<String> keys = new ArrayList<>(params.keySet());
        // Keys are sorted by natural String order: amount, callbackTime, channelCode, extParam,
        // merId, merSerial, payType, seqId, status.
        Collections.sort(keys);

        for (String key : keys) {
            // Each pair ends with "&", so the key follows directly, as in
            // "...seqId=S1&status=2&key=<secret>".
            sb.append(key).append("=").append(params.get(key)).append("&");
        }

        // Logged before the secret is appended, so the log shows the signed text without the key.
        log.info("generateSignature: {}", sb.toString());

        sb.append("key=").append(secretKey);

        // The result is the lowercase hex MD5 of the whole string, including the key.
        return DigestUtils.md5Hex(sb.toString());
    }

    /**
     * 回调mq
     */
    private void callbackMq(MerchantPayDepositTable table) {
        // Requeues only while callback status is WAIT and at most 5 attempts are counted; the
        // delay of 180000 ms is three minutes.
        if(table.getCallbackStatus() != null && table.getCallbackStatus().equals(MerchantConstants.CALLBACK_STATUS_WAIT)
                && table.getCallbackNumber() <= 5){
            // 不超过5次, 三分钟后重新通知
            this.mqSendService.send("MERCHANT_DEPOSIT_PROCESS",JSON.toJSONString(table),180000L);
        }
    }



    /**
     * Reads without a lock, unlike findById, and returns a DTO instead of the table row.
     */
    @Override
    public MerchantPayDepositDto getById(Long id) {
        try {
            MerchantPayDepositTable table = mapper.getById(id);
            if (table == null) {
                return null;
            }

            MerchantPayDepositDto dto = convertToDto(table);
            return dto;
        } catch (Exception e) {
            log.error("Failed to get merchant pay deposit info by ID, ID: {}", id, e);
            throw e;
        }
    }

    @Override
    public boolean isExistByMerIdAndSepId(Long merchantId, String sepId) {
        // A null count from the mapper is treated as no matching record.
        Integer count = mapper.existByMerIdAndSepId(merchantId, sepId);
        return count != null && count > 0;
    }

    @Override
    public boolean isPayWaitByMerIdAndEmail(Long merchantId, String email) {
        // 白名单
        String w = "10000000001,10000000002,10000000003";
        // An email on this comma-separated list always gets false, and the history check is
        // skipped.
        if(Arrays.asList(w.split(",")).contains(email)){
            return false;
        }
        // The loop below still checks each status, so rows other than WAIT from this query end the
        // streak.
        List<MerchantPayDepositTable> list = mapper.getFailByMerIdAndEmail(merchantId, email);
        if (list != null && !list.isEmpty()) {
            long now = System.currentTimeMillis();
            int failCount = 0;
            // 按照添加时间排序
            list.sort(Comparator.comparing(BaseTable::getAddTime, Comparator.reverseOrder()));

            for(MerchantPayDepositTable model : list){
                // Only an unbroken run of WAIT rows from the newest backwards counts; the first
                // row with another status ends the check with false.
                if(!MerchantConstants.DEPOSIT_STATUS_WAIT.equals(model.getStatus())) {
                    // 非待处理
                    break;
                }

                failCount++;

                long addTime = model.getAddTime().getTime();

                // Thresholds apply to the nth newest waiting row: the first within 15 minutes, the
                // second within 60 minutes, or any run of three. For example, waits 20 and 40
                // minutes old fail the first test (20 > 15) but pass the second (40 < 60), giving
                // true.
                if(failCount == 1 && addTime + 15 * 60 * 1000 > now) {
                    return true;
                } else if(failCount == 2 && addTime + 60 * 60 * 1000 > now) {
                    return true;
                } else if(failCount >= 3) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public ResultWithPagerDto<MerchantPayDepositDto> queryList(MerchantPayDepositSearchEntity entity) {
        try {
            if (entity == null) {
                log.warn("Query merchant pay deposit list failed, search entity is null");
                return ResultWithPagerDto.result(400, "parameter_error", null, null);
            }

            // 查询数据总数
            Integer count = mapper.countList(entity);

            // 构造分页参数
            PageDto pageDto = PageDto.format(entity, count);

            // With no matches the page info is returned without a list, whereas the branch below
            // adds an explicit empty list.
            if (count == null || count <= 0) {
                // 无
                return ResultWithPagerDto.success(pageDto);
            }

            // 查询列表
            List<MerchantPayDepositTable> tableList = mapper.queryList(entity);

            // The count and the list come from separate queries, so rows can change between them;
            // an empty list is still a success.
            if (tableList == null || tableList.size() <= 0) {
                return ResultWithPagerDto.success(pageDto, new ArrayList<>());
            }

            // 转换为DTO列表
            List<MerchantPayDepositDto> dtoList = convertToDtoList(tableList);

            log.info("Successfully queried merchant pay deposit list, count: {}", dtoList.size());
            return ResultWithPagerDto.success(pageDto, dtoList);
        } catch (Exception e) {
            log.error("Failed to query merchant pay deposit list, search entity: {}", entity, e);
            // Exceptions are logged and turned into a 500 result instead of being thrown to the
            // caller.
            return ResultWithPagerDto.result(500, "system_error", null, null);
        }
    }

    @Override
    public BaseResultDto<List<MerchantPayDepositDto>> queryListExport(MerchantPayDepositSearchEntity entity) {
        try {
            if (entity == null) {
                log.warn("Export merchant pay deposit list failed, search entity is null");
                return BaseResultDto.error("parameter_error");
            }

            // 查询列表
            List<MerchantPayDepositTable> tableList = mapper.queryListExport(entity);

            if (tableList == null || tableList.size() <= 0) {
                return BaseResultDto.success(new ArrayList<>());
            }

            // 转换为DTO列表
            List<MerchantPayDepositDto> dtoList = convertToDtoList(tableList);

            log.info("Successfully exported merchant pay deposit list, count: {}", dtoList.size());
            return BaseResultDto.success(dtoList);
        } catch (Exception e) {
            log.error("Failed to export merchant pay deposit list, search entity: {}", entity, e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    public BaseResultDto<Integer> countList(MerchantPayDepositSearchEntity entity) {
        try {
            if (entity == null) {
                log.warn("Count merchant pay deposit list failed, search entity is null");
                return BaseResultDto.error("parameter_error");
            }

            Integer count = mapper.countList(entity);
            // A null count is reported as 0 with success, not as an error.
            if(count == null) {
                log.warn("Count merchant pay deposit list returned null result");
                return BaseResultDto.success(0);
            }

            log.info("Successfully counted merchant pay deposit list, count: {}", count);
            return BaseResultDto.success(count);
        } catch (Exception e) {
            log.error("Failed to count merchant pay deposit list, search entity: {}", entity, e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Long> add(MerchantPayDepositAddEntity entity) {
        try {
            MerchantPayDepositTable table = new MerchantPayDepositTable();
            // Only properties whose names match the table class are copied; the id is read back
            // after insert, so it depends on the mapper filling the generated key.
            BeanUtils.copyProperties(entity, table);

            int result = mapper.insert(table);

            if (result > 0) {
                return BaseResultDto.success(table.getId());
            }
            log.warn("Failed to add merchant pay deposit info, no record inserted");
            return BaseResultDto.error("system_error");
        } catch (Exception e) {
            log.error("Failed to add merchant pay deposit info", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> update(MerchantPayDepositUpdateEntity entity) {
        try {
            // 加锁查询
            MerchantPayDepositTable existing = mapper.findByIdWithLock(entity.getId());
            if (existing == null) {
                return BaseResultDto.error("info_not_found");
            }

            // 更新字段
            BeanUtils.copyProperties(entity, existing);
            int result = mapper.update(existing);

            if (result > 0) {
                return BaseResultDto.success(true);
            }
            log.warn("Failed to update merchant pay deposit info, no record updated");
            return BaseResultDto.error("system_error");
        } catch (Exception e) {
            log.error("Failed to update merchant pay deposit info", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> deleteById(Long id) {
        try {
            // 加锁获取原数据
            MerchantPayDepositTable existing = mapper.findByIdWithLock(id);
            if (existing == null) {
                return BaseResultDto.error("info_not_found");
            }

            // 执行删除操作
            int result = mapper.deleteById(id);

            if (result > 0) {

                return BaseResultDto.success(true);
            }
            log.warn("Failed to delete merchant pay deposit info, no record deleted");
            return BaseResultDto.error("system_error");
        } catch (Exception e) {
            log.error("Failed to delete merchant pay deposit info", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Boolean> deleteByIds(List<Long> ids) {
        try {
            // 加锁获取原数据
            List<MerchantPayDepositTable> existingList = mapper.findByIdInWithLock(ids);
            if (existingList == null || existingList.isEmpty()) {
                return BaseResultDto.error("info_not_found");
            }

            // 执行批量删除操作
            int result = mapper.deleteByIds(ids);

            if (result > 0) {

                return BaseResultDto.success(true);
            }
            log.warn("Failed to batch delete merchant pay deposit info, no record deleted");
            return BaseResultDto.error("system_error");
        } catch (Exception e) {
            log.error("Failed to batch delete merchant pay deposit info", e);
            return BaseResultDto.error("system_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<List<MerchantPayDepositTable>> findByIdInWithLock(List<Long> ids) {
        try {
            // The locks last only as long as the surrounding transaction; without a caller's
            // transaction they are released when this method commits.
            List<MerchantPayDepositTable> tableList = mapper.findByIdInWithLock(ids);
            return BaseResultDto.success(tableList);
        } catch (Exception e) {
            log.error("Failed to find merchant pay deposit info by IDs with lock, IDs: {}", ids, e);
            return BaseResultDto.error("system_error");
        }
    }
}
