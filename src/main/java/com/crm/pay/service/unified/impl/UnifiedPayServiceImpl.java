/*
 * Handles deposits and withdrawals through the unified payment platform, with a separate notice
 * handler for each. pay and withdraw send a signed JSON request through post and fail when post
 * yields no data; withdraw then approves the record, using the submitted pay type as its actual
 * pay type. Both notice handlers verify the signature, then query the order again through
 * validateOrder, and update the record only when both checks pass. withdrawCallback finds the
 * record by serial and loads the withdraw properties by the actual pay type that withdraw stored.
 */
package com.crm.pay.service.unified.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.property.UnifiedPayPropertyEntity;
import com.crm.pay.entity.property.UnifiedPayWithdrawPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.pay.service.unified.UnifiedPayService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.withdraw.FinanceWithdrawDto;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawUnifiedPayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelSubmitEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawUnifiedPayEntity;
import com.crm.rely.backend.core.pojo.table.FinanceAgentWithdrawTable;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.FinanceWithdrawTable;
import com.crm.rely.backend.core.pojo.table.SysRemitChannelTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MapUtil;
import com.crm.rely.backend.util.RSAUtil;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 统一支付平台: 请求与通知均为除 sign 外非空字段按键排序的 k=v&k=v, SHA1withRSA;
 * 通知验签后再向平台核对订单 (validateOrderUrl) 才更新.
 */
@Service
public class UnifiedPayServiceImpl extends BasePayServiceImpl implements UnifiedPayService {

    private static final Logger log = LoggerFactory.getLogger(UnifiedPayServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Transactional(rollbackFor = Exception.class)
    @Override
    public String pay(FinanceDepositAddEntity entity, InfoEntity info, String way, String code) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(entity.getPayType());
        UnifiedPayPropertyEntity property = getPayProperty(channel, UnifiedPayPropertyEntity.class);
        // Saved before the request so that table holds the serial and login used in orderNo; under
        // rollbackFor = Exception, a failure below rolls the saved deposit back.
        FinanceDepositTable table = financeDepositService.save(entity, channel);
        Map<String, String> map = new HashMap<>();
        map.put("merchantId", property.getMerchantId());
        map.put("orderNo", table.getSerial() + "_" + table.getLogin());
        // The amount goes through doubleValue and %.2f, e.g. 120.5 is sent as 120.50; a null
        // transform amount throws here.
        map.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        map.put("currency", table.getTransformCurrency());
        map.put("payWay", way);
        map.put("bankCode", code);
        map.put("notifyUrl", property.getCallbackUrl());
        JSONObject data = post(property.getBaseUrl() + "/deposit", map, property.getPrivateKey());
        // post returns null for any code other than 200, so a refused order and an accepted one
        // without payUrl both end in the same generic error and the rollback.
        if (data == null || Strings.isNullOrEmpty(data.getString("payUrl"))) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        table.setFormUrl(data.getString("payUrl"));
        sendDepostiEmail(table);
        return table.getFormUrl();
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public BaseResultDto callback(Map<String, String> params) throws Exception {
        log.info("unified callback:{}", JSON.toJSONString(params));
        // Deposit properties come from the fixed UNIFIED_PAY_KEY, whichever channel the deposit
        // used.
        UnifiedPayPropertyEntity property = getPayProperty("UNIFIED_PAY_KEY", UnifiedPayPropertyEntity.class);
        // The || short-circuits, so the platform is queried only for notices whose signature
        // verifies.
        if (!verify(params, property.getPlatformPublicKey())
                || !validateOrder(property.getBaseUrl() + property.getValidateOrderUrl(), property.getMerchantId(), property.getPrivateKey(), params)) {
            return BaseResultDto.error("fail");
        }
        // Statuses other than 1 and 2 map to null, which leaves the deposit untouched but still
        // answers success.
        Integer status = status(params.get("status"));
        if (status != null) {
            financeDepositService.updateCallback(getFinanceDepositCallbackUpdateEntity(params.get("orderNo"), params.get("platformOrderNo"), status, params));
        }
        return BaseResultDto.success();
    }

    @Override
    public FinanceWithdrawUnifiedPayDto withdrawInfo(FinanceWithdrawInfoEntity entity) throws Exception {
        // The pay type comes from the request entity, so the withdraw url follows whichever
        // unified channel was chosen.
        FinanceWithdrawDto withdraw = searchWithdraw(entity);
        SysRemitChannelTable channel = getWithdrawChannel(entity.getPayType());
        FinanceWithdrawUnifiedPayDto dto = new FinanceWithdrawUnifiedPayDto();
        dto.setId(withdraw.getId());
        dto.setSerial(withdraw.getSerial());
        // Cut to two places, e.g. 99.999 becomes 99.99; a null transform amount stays null.
        dto.setAmount(withdraw.getTransformAmount() == null ? null : withdraw.getTransformAmount().setScale(2, BigDecimal.ROUND_DOWN));
        dto.setBankCode(withdraw.getBankCode());
        dto.setAddress(withdraw.getAddress());
        dto.setWithdrawUrl(channel.getWithdrawUrl());
        dto.setPayType(entity.getPayType());
        return dto;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void withdraw(FinanceWithdrawUnifiedPayEntity entity) throws Exception {
        FinanceWithdrawDto withdraw = searchWithdraw(entity);
        UnifiedPayWithdrawPropertyEntity property = getWithdrawProperty(entity.getPayType(), UnifiedPayWithdrawPropertyEntity.class);
        // custom is true for a customer withdrawal (withdrawInfoType null or 1); it picks both the
        // notify url here and the approving service below.
        boolean custom = entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1);
        Map<String, String> map = new HashMap<>();
        map.put("merchantId", property.getMerchantId());
        map.put("orderNo", withdraw.getSerial());
        // Cut to two places, e.g. 120.509 is sent as 120.50; a null transform amount throws a
        // NullPointerException.
        map.put("amount", withdraw.getTransformAmount().setScale(2, BigDecimal.ROUND_DOWN).toPlainString());
        map.put("currency", withdraw.getTransformCurrency());
        map.put("bankCode", withdraw.getBankCode());
        map.put("address", withdraw.getAddress());
        map.put("bankCardNum", withdraw.getBankCardNum());
        map.put("bankUname", withdraw.getBankUname());
        // Customer and agent payouts are given different notify urls.
        map.put("notifyUrl", custom ? property.getCallbackUrl() : property.getAgentCallbackUrl());
        // A null result, from any code other than 200, throws before approval and rolls the
        // transaction back.
        if (post(property.getBaseUrl() + "/withdraw", map, property.getPrivateKey()) == null) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        FinanceWithdrawApproveChannelSubmitEntity submit = new FinanceWithdrawApproveChannelSubmitEntity();
        submit.setId(entity.getId());
        submit.setSubmitStatus(Constants.PASSED_STATUS);
        // Storing the pay type here is what lets withdrawCallback later load the same withdraw
        // properties from the record.
        submit.setActualPayType(entity.getPayType());
        if (custom) {
            financeWithdrawService.approve(submit);
        } else {
            financeAgentWithdrawService.approve(submit);
        }
    }

    /**
     * @param infoId 1 客户出金, 2 代理出金
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public BaseResultDto withdrawCallback(Integer infoId, Map<String, String> params) throws Exception {
        log.info("unified withdraw callback {}:{}", infoId, JSON.toJSONString(params));
        String serial = params.get("orderNo");
        FinanceWithdrawApproveChannelEntity approve = new FinanceWithdrawApproveChannelEntity();
        String payType;
        // == unboxes infoId, so a null infoId throws; any value other than 1 is handled as an
        // agent withdrawal.
        if (infoId == 1) {
            FinanceWithdrawTable table = financeWithdrawService.getBySerial(serial);
            // An unknown serial fails before any property lookup or platform query.
            if (table == null) {
                return BaseResultDto.error("fail");
            }
            approve.setId(table.getId());
            payType = table.getActualPayType();
        } else {
            FinanceAgentWithdrawTable table = financeAgentWithdrawService.getBySerial(serial);
            if (table == null) {
                return BaseResultDto.error("fail");
            }
            approve.setId(table.getId());
            payType = table.getActualPayType();
        }
        // Properties are chosen by the actual pay type stored at submit time, so the notice is
        // checked with the keys of the channel that made the payout.
        UnifiedPayWithdrawPropertyEntity property = getWithdrawProperty(payType, UnifiedPayWithdrawPropertyEntity.class);
        if (!verify(params, property.getPlatformPublicKey())
                || !validateOrder(property.getBaseUrl() + property.getValidateOrderUrl(), property.getMerchantId(), property.getPrivateKey(), params)) {
            return BaseResultDto.error("fail");
        }
        // A pending status maps to null and answers success without touching the record.
        approve.setCallbackStatus(status(params.get("status")));
        if (approve.getCallbackStatus() == null) {
            return BaseResultDto.success();
        }
        approve.setSerial(serial);
        approve.setChannelSerial(params.get("platformOrderNo"));
        // Customer records go through approve and agent records through channel, each given the
        // mapped status, the serial and the platform order number.
        if (infoId == 1) {
            financeWithdrawService.approve(approve);
        } else {
            financeAgentWithdrawService.channel(approve);
        }
        return BaseResultDto.success();
    }

    private FinanceWithdrawDto searchWithdraw(FinanceWithdrawInfoEntity entity) throws Exception {
        if (entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1)) {
            return financeWithdrawService.searchSingle(entity.getId());
        }
        return financeAgentWithdrawService.searchSingle(entity.getId());
    }

    /**
     * 平台状态 1 成功, 2 失败, 其余仍在处理 (null)
     */
    private Integer status(String status) {
        return "1".equals(status) ? Constants.CALLBACE_SUCCESS_STATUS : "2".equals(status) ? Constants.CALLBACE_FAIL_STATUS : null;
    }

    private boolean verify(Map<String, String> params, String publicKey) {
        // Works on a copy so that removing sign leaves the caller's map intact; callback passes
        // that map on whole to the deposit update.
        Map<String, String> map = new HashMap<>(params);
        String sign = map.remove("sign");
        // An empty or missing sign fails without calling RSAUtil.verify.
        return !Strings.isNullOrEmpty(sign) && RSAUtil.verify(MapUtil.getStringSortByKey(map, false, true), sign, publicKey);
    }

    /**
     * 向平台查询订单, 状态与金额须与通知一致
     */
    private boolean validateOrder(String url, String merchantId, String privateKey, Map<String, String> params) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("merchantId", merchantId);
        map.put("orderNo", params.get("orderNo"));
        // A new map holding only merchantId and orderNo is signed and posted; a non-200 answer
        // gives null data, and so false.
        JSONObject data = post(url, map, privateKey);
        // Amounts compare by value with compareTo, so a notice amount of 100.0 matches 100.00; a
        // non-numeric notice amount makes new BigDecimal throw a NumberFormatException out of the
        // callback.
        return data != null && data.getString("status") != null && data.getString("status").equals(params.get("status"))
                && data.getBigDecimal("amount") != null && !Strings.isNullOrEmpty(params.get("amount"))
                && data.getBigDecimal("amount").compareTo(new BigDecimal(params.get("amount"))) == 0;
    }

    /**
     * 签名后以 JSON 提交, 返回 code 为 200 时的 data, 否则 null
     */
    private JSONObject post(String url, Map<String, String> map, String privateKey) throws Exception {
        // The signed string is built before sign is added, and sign is then put into the caller's
        // own map.
        map.put("sign", RSAUtil.signSHA1(MapUtil.getStringSortByKey(map, false, true), privateKey));
        // The same map, now carrying sign, is sent as a JSON body rather than as a form.
        Connection.Response response = HttpUtil.post(url, JSON.toJSONString(map));
        log.info("url:{},json:{},body:{}", url, JSON.toJSONString(map), response.body());
        JSONObject result = JSON.parseObject(response.body());
        // Any code other than 200 gives null, including a missing code, which getIntValue reads as
        // 0.
        return result == null || result.getIntValue("code") != 200 ? null : result.getJSONObject("data");
    }
}
