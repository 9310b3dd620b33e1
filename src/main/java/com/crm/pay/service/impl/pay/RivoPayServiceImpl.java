/*
 * Runs Rivo deposits and payouts. pay saves a deposit and sends a signed order through post, which
 * adds the sign, posts JSON and insists on code "0"; pay then returns the payUrl from the reply's
 * data. callback and withdrawCallback recompute the sign over the notice with validate and answer
 * "fail", changing nothing, on a mismatch. withdraw posts the stored payout with the API key
 * header and then approves it. withdrawCallback later records success or failure through the
 * customer or agent service named by its code argument.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.callback.RivoPayCallbackEntity;
import com.crm.pay.entity.property.RivoPayPropertyEntity;
import com.crm.pay.entity.property.RivoWithdrawPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.FinanceWithdrawService;
import com.crm.pay.service.RivoPayService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.finance.withdraw.FinanceWithdrawDto;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawRivoDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelSubmitEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawRivoEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.MapUtil;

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
 * Rivo: orders and payouts are posted as signed JSON (payouts also carry apiKey in X-API-KEY).
 * Sign: upper-case MD5 of the key-sorted non-empty fields (k=v&amp;...) + "&amp;key=" + apiSecret.
 */
@Service
public class RivoPayServiceImpl extends BasePayServiceImpl implements RivoPayService {

    private static final Logger log = LoggerFactory.getLogger(RivoPayServiceImpl.class);

    /**
     * Withdraw channel and property key, also stored as the actual pay type on approval.
     */
    private static final String REMIT = "RIVO_PAY_KEY_REMIT";

    @Autowired
    private FinanceDepositService financeDepositService;

    @Autowired
    private FinanceWithdrawService financeWithdrawService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity entity) throws Exception {
        // Currencies from the channel are set before saving so the deposit row holds them.
        SysRemittanceChannelTable channel = getPayChannel(entity.getPayType());
        RivoPayPropertyEntity property = getPayProperty(channel, RivoPayPropertyEntity.class);
        entity.setCurrency(channel.getCurrency());
        entity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(entity, channel);
        // The order of this map does not matter, because sign sorts keys before hashing.
        Map<String, String> map = new HashMap<>(8);
        map.put("mchId", property.getMchId());
        // serial_login comes back as outTradeNo in the notice.
        map.put("outTradeNo", table.getSerial() + "_" + table.getLogin());
        map.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        map.put("currency", table.getTransformCurrency());
        map.put("payerbankcode", table.getBankCode());
        // Order time in epoch milliseconds at the moment of the request.
        map.put("orderDate", String.valueOf(System.currentTimeMillis()));
        map.put("notifyUrl", property.getNotifyUrl());
        // A null apiKey means deposit orders carry no X-API-KEY header. post has already thrown
        // unless the code was "0".
        JSONObject result = post(property.getBaseUrl() + property.getDepositUrl(), null, property.getApiSecret(), map);
        String url = result.getJSONObject("data").getString("payUrl");
        table.setFormUrl(url);
        return url;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String callback(RivoPayCallbackEntity entity) throws Exception {
        log.info(String.format("callback data:%s", JSON.toJSONString(entity)));
        // Loads the deposit settings by key, since the notice carries no channel.
        RivoPayPropertyEntity property = getPayProperty("RIVO_PAY_KEY", false, RivoPayPropertyEntity.class);
        // An unverified notice answers "fail" and leaves the deposit untouched.
        if (!validate(entity, property.getApiSecret())) {
            return "fail";
        }
        // Passes the fixed value 1 with the notice's payStatus, its tradeNo as the channel serial
        // and the whole notice.
        financeDepositService.updateCallback(getFinanceDepositCallbackUpdateEntity(1, entity.getOutTradeNo(),
                entity.getTradeNo(), entity.getPayStatus(), entity));
        return "success";
    }

    @Override
    public FinanceWithdrawRivoDto withdrawInfo(FinanceWithdrawInfoEntity entity) throws Exception {
        FinanceWithdrawDto withdrawDto = searchWithdraw(entity);
        FinanceWithdrawRivoDto dto = new FinanceWithdrawRivoDto();
        dto.setId(withdrawDto.getId());
        dto.setSerial(withdrawDto.getSerial());
        // Truncated to two decimals for display, e.g. 10.239 shows as 10.23; null stays null.
        dto.setAmount(withdrawDto.getTransformAmount() == null ? null : withdrawDto.getTransformAmount().setScale(2, BigDecimal.ROUND_DOWN));
        dto.setBankName(withdrawDto.getBankName());
        dto.setBankCardNum(withdrawDto.getBankCardNum());
        dto.setBankUname(withdrawDto.getBankUname());
        dto.setWithdrawUrl(getWithdrawChannel(REMIT).getWithdrawUrl());
        dto.setPayType(REMIT);
        return dto;
    }

    /**
     * Pays out the stored withdrawal (amount and bank card as recorded), then approves it.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String withdraw(FinanceWithdrawRivoEntity entity) throws Exception {
        FinanceWithdrawDto withdrawDto = searchWithdraw(entity);
        RivoWithdrawPropertyEntity property = getWithdrawProperty(REMIT, RivoWithdrawPropertyEntity.class);
        // Computed once: null or 1 marks a customer withdrawal, and that choice sets both the
        // notify URL and the approving service.
        boolean customer = entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1);
        Map<String, String> map = new HashMap<>(10);
        map.put("mchId", property.getMchId());
        map.put("outTradeNo", withdrawDto.getSerial());
        // The stored converted amount with two decimals, e.g. 75.5 becomes "75.50".
        map.put("amount", String.format("%.2f", withdrawDto.getTransformAmount().doubleValue()));
        map.put("currency", withdrawDto.getTransformCurrency());
        map.put("bankcode", withdrawDto.getCustomBankCode());
        map.put("bankname", withdrawDto.getBankName());
        map.put("accountname", withdrawDto.getBankUname());
        map.put("accountno", withdrawDto.getBankCardNum());
        // Agent payouts name a separate notify address from customer payouts.
        map.put("notifyUrl", customer ? property.getNotifyUrl() : property.getAgentNotifyUrl());
        // The reply is not read. post throws on any code other than "0", which rolls back before
        // approval.
        post(property.getBaseUrl() + property.getWithdrawUrl(), property.getApiKey(), property.getApiSecret(), map);
        FinanceWithdrawApproveChannelSubmitEntity submitEntity = new FinanceWithdrawApproveChannelSubmitEntity();
        submitEntity.setSubmitStatus(Constants.PASSED_STATUS);
        submitEntity.setId(entity.getId());
        submitEntity.setActualPayType(REMIT);
        if (customer) {
            financeWithdrawService.approve(submitEntity);
        } else {
            financeAgentWithdrawService.approve(submitEntity);
        }
        // Returns null; payouts give the caller no link.
        return null;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String withdrawCallback(Integer code, RivoPayCallbackEntity entity) throws Exception {
        log.info(String.format("withdraw callback data:%s", JSON.toJSONString(entity)));
        // Verified with the withdraw channel's secret, not the deposit secret.
        RivoWithdrawPropertyEntity property = getWithdrawProperty(REMIT, RivoWithdrawPropertyEntity.class);
        if (!validate(entity, property.getApiSecret())) {
            return "fail";
        }
        FinanceWithdrawApproveChannelEntity approveEntity = new FinanceWithdrawApproveChannelEntity();
        approveEntity.setSerial(entity.getOutTradeNo());
        approveEntity.setChannelSerial(entity.getTradeNo());
        // Only status 1 counts as success; null or any other value records a failure.
        approveEntity.setCallbackStatus(Integer.valueOf(1).equals(entity.getStatus()) ? Constants.CALLBACE_SUCCESS_STATUS : Constants.CALLBACE_FAIL_STATUS);
        // Null or 1 updates a customer withdrawal; anything else updates an agent withdrawal
        // through its channel method.
        if (code == null || code.equals(1)) {
            financeWithdrawService.approve(approveEntity);
        } else {
            financeAgentWithdrawService.channel(approveEntity);
        }
        return "success";
    }

    private FinanceWithdrawDto searchWithdraw(FinanceWithdrawInfoEntity entity) throws Exception {
        if (entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1)) {
            return financeWithdrawService.searchSingle(entity.getId());
        }
        return financeAgentWithdrawService.searchSingle(entity.getId());
    }

    /**
     * The sign is added to the caller's map, so both the map and the logged JSON hold it
     * afterwards.
     */
    private JSONObject post(String url, String apiKey, String apiSecret, Map<String, String> map) throws Exception {
        map.put("sign", sign(map, apiSecret));
        Map<String, String> headers = new HashMap<>(2);
        headers.put("Content-Type", "application/json");
        if (apiKey != null) {
            headers.put("X-API-KEY", apiKey);
        }
        Connection.Response response = HttpUtil.post(url, headers, JSON.toJSONString(map));
        log.info(String.format("url:%s,json:%s,body:%s", url, JSON.toJSONString(map), response.body()));
        JSONObject result = JSON.parseObject(response.body());
        // code is read as a string, so both "0" and the number 0 pass. A missing body or any other
        // code throws.
        if (result == null || !"0".equals(result.getString("code"))) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        return result;
    }

    private boolean validate(RivoPayCallbackEntity entity, String apiSecret) {
        // The notice bean is turned into a JSON map so its fields are signed the same way as
        // outgoing ones, with sign itself left out.
        String sign = sign((JSONObject) JSON.toJSON(entity), apiSecret);
        log.info(String.format("order no:%s callback sign:%s, sign:%s", entity.getOutTradeNo(), entity.getSign(), sign));
        // Case is ignored because the local digest is upper-cased.
        return sign.equalsIgnoreCase(entity.getSign());
    }

    private String sign(Map<String, ?> map, String apiSecret) {
        // Works on a copy, so removing sign never alters the caller's map.
        Map<String, Object> params = new HashMap<>(map);
        params.remove("sign");
        // e.g. {mchId=M1, amount=10.00} hashes "amount=10.00&mchId=M1&key=" plus the secret, and
        // the result is upper-cased.
        return MD5Util.getMD5(MapUtil.getStringSortByKey(params, false, true) + "&key=" + apiSecret).toUpperCase();
    }
}
