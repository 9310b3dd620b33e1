/*
 * Handles Pay3 deposits and payouts for both clients and agents. pay saves the deposit and posts a
 * checkout order, then returns data.url from the answer. withdrawInfo and withdraw read the stored
 * withdrawal from the client or agent service according to withdrawInfoType. withdraw posts a
 * payout and then approves the withdrawal as passed. Deposit and payout notices are checked by
 * validate before they settle the deposit or the withdrawal. Every outgoing request goes through
 * post, which stamps timestamp and sign into the given map.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.callback.Pay3PayCallbackEntity;
import com.crm.pay.entity.property.Pay3PayPropertyEntity;
import com.crm.pay.entity.property.Pay3PayWithdrawPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.FinanceWithdrawService;
import com.crm.pay.service.Pay3PayService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.finance.withdraw.FinanceWithdrawDto;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawPay3payDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelSubmitEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawPay3payEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.HAMCSHA256Util;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MapUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Pay3: checkout orders and payouts are posted as signed JSON; notices carry the same signature:
 * HMAC-SHA256 of the key-sorted non-empty fields (sign left out) with apiSecret.
 */
@Service
public class Pay3PayServiceImpl extends BasePayServiceImpl implements Pay3PayService {

    private static final Logger log = LoggerFactory.getLogger(Pay3PayServiceImpl.class);

    /**
     * Settings key for deposit notices.
     */
    private static final String PAY_TYPE = "PAY3_PAY_KEY";

    /**
     * Settings key for payouts and payout notices, also reported back to the caller as the pay
     * type.
     */
    private static final String REMIT = "PAY3_PAY_KEY_REMIT";

    @Autowired
    private FinanceDepositService financeDepositService;

    @Autowired
    private FinanceWithdrawService financeWithdrawService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity addEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(addEntity.getPayType());
        Pay3PayPropertyEntity property = getPayProperty(channel, Pay3PayPropertyEntity.class);
        addEntity.setCurrency(channel.getCurrency());
        addEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(addEntity, channel);
        // A TreeMap keeps the keys sorted. post adds timestamp and sign into this same map before
        // sending it.
        Map<String, String> map = new TreeMap<>();
        map.put("orderNo", table.getSerial() + "_" + table.getLogin());
        map.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        map.put("currency", table.getTransformCurrency());
        map.put("payMethod", table.getBankCode());
        map.put("notifyUrl", property.getCallbackUrlUrl());
        JSONObject result = post(property.getBaseUrl() + property.getCheckoutOrderUrl(), property.getApiSecret(), map);
        // post has already checked that data is present, so only url can be missing here.
        String url = result.getJSONObject("data").getString("url");
        table.setFormUrl(url);
        return url;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String callbackPost(Pay3PayCallbackEntity entity) throws Exception {
        log.info(String.format("callback data:%s", JSON.toJSONString(entity)));
        Pay3PayPropertyEntity property = getPayProperty(PAY_TYPE, false, Pay3PayPropertyEntity.class);
        if (!validate(entity, property.getApiSecret())) {
            throw new ServiceException("fail");
        }
        // The notice's status string goes to the base helper together with "SUCCESS". No amount is
        // overwritten here.
        financeDepositService.updateCallback(getFinanceDepositCallbackUpdateEntity("SUCCESS", entity.getOrderNo(),
                entity.getTradeNo(), entity.getStatus(), entity));
        return "success";
    }

    @Override
    public FinanceWithdrawPay3payDto withdrawInfo(FinanceWithdrawInfoEntity entity) throws Exception {
        FinanceWithdrawDto withdrawDto = searchWithdraw(entity);
        FinanceWithdrawPay3payDto dto = new FinanceWithdrawPay3payDto();
        dto.setId(withdrawDto.getId());
        dto.setSerial(withdrawDto.getSerial());
        // The amount is truncated, not rounded, to two places, so 12.349 shows as 12.34. A null
        // amount stays null.
        dto.setAmount(withdrawDto.getTransformAmount() == null ? null : withdrawDto.getTransformAmount().setScale(2, BigDecimal.ROUND_DOWN));
        dto.setBankName(withdrawDto.getBankName());
        dto.setBankCardNum(withdrawDto.getBankCardNum());
        dto.setBankUname(withdrawDto.getBankUname());
        // The withdraw URL comes from the REMIT channel.
        dto.setWithdrawUrl(getWithdrawChannel(REMIT).getWithdrawUrl());
        dto.setPayType(REMIT);
        return dto;
    }

    /**
     * Pays out the stored withdrawal (amount and account as recorded), then approves it.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String withdraw(FinanceWithdrawPay3payEntity entity) throws Exception {
        FinanceWithdrawDto withdrawDto = searchWithdraw(entity);
        Pay3PayWithdrawPropertyEntity property = getWithdrawProperty(REMIT, Pay3PayWithdrawPropertyEntity.class);
        // Null or 1 means a client withdrawal, and anything else an agent one. searchWithdraw uses
        // the same test, so the record and the approving service match.
        boolean custom = entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1);
        Map<String, String> map = new TreeMap<>();
        map.put("clientId", property.getClientId());
        map.put("orderNo", withdrawDto.getSerial());
        // The amount is sent formatted to two places through String.format, so 100.5 goes out as
        // "100.50".
        map.put("amount", String.format("%.2f", withdrawDto.getTransformAmount().doubleValue()));
        map.put("currency", withdrawDto.getTransformCurrency());
        map.put("bankName", withdrawDto.getBankName());
        map.put("account", withdrawDto.getBankCardNum());
        map.put("accountName", withdrawDto.getBankUname());
        // Client and agent payouts report back to different notify URLs.
        map.put("notifyUrl", custom ? property.getCallbackUrl() : property.getAgentCallbackUrl());
        // Only post checks the answer. A rejected payout throws before the approval below, and the
        // transaction opened here rolls back.
        post(property.getBaseUrl() + property.getPayoutOrderUrl(), property.getApiSecret(), map);
        FinanceWithdrawApproveChannelSubmitEntity submitEntity = new FinanceWithdrawApproveChannelSubmitEntity();
        // The withdrawal is approved as passed, with REMIT recorded as the actual pay type.
        submitEntity.setSubmitStatus(Constants.PASSED_STATUS);
        submitEntity.setId(entity.getId());
        submitEntity.setActualPayType(REMIT);
        if (custom) {
            financeWithdrawService.approve(submitEntity);
        } else {
            financeAgentWithdrawService.approve(submitEntity);
        }
        // Callers always receive null.
        return null;
    }

    @Override
    public String withdrawCallbackGet(Integer userId, Pay3PayCallbackEntity entity) throws Exception {
        // The GET notice is handled exactly like the POST one.
        return withdrawCallbackPost(userId, entity);
    }

    /**
     * userId 1: client withdrawal, 2: agent withdrawal.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String withdrawCallbackPost(Integer userId, Pay3PayCallbackEntity entity) throws Exception {
        log.info(String.format("withdraw callback data:%s", JSON.toJSONString(entity)));
        Pay3PayWithdrawPropertyEntity property = getWithdrawProperty(REMIT, Pay3PayWithdrawPropertyEntity.class);
        if (!validate(entity, property.getApiSecret())) {
            throw new ServiceException("fail");
        }
        FinanceWithdrawApproveChannelEntity approveEntity = new FinanceWithdrawApproveChannelEntity();
        approveEntity.setSerial(entity.getOrderNo());
        approveEntity.setChannelSerial(entity.getTradeNo());
        // Only "SUCCESS" counts as paid; any other status fails the withdrawal.
        approveEntity.setCallbackStatus("SUCCESS".equals(entity.getStatus()) ? Constants.CALLBACE_SUCCESS_STATUS : Constants.CALLBACE_FAIL_STATUS);
        // userId null or 1 approves a client withdrawal. Any other value records the result
        // through the agent service's channel method.
        if (userId == null || userId.equals(1)) {
            financeWithdrawService.approve(approveEntity);
        } else {
            financeAgentWithdrawService.channel(approveEntity);
        }
        return "success";
    }

    private FinanceWithdrawDto searchWithdraw(FinanceWithdrawInfoEntity entity) throws Exception {
        // Null or 1 reads a client withdrawal, and anything else an agent withdrawal, both by id.
        if (entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1)) {
            return financeWithdrawService.searchSingle(entity.getId());
        }
        return financeAgentWithdrawService.searchSingle(entity.getId());
    }

    private JSONObject post(String url, String apiSecret, Map<String, String> map) throws Exception {
        // The timestamp is in seconds. sign is computed while the map has no sign key, and sign()
        // would skip that key anyway.
        map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("sign", sign(map, apiSecret));
        Map<String, String> headers = new HashMap<>(1);
        headers.put("Content-Type", "application/json");
        Connection.Response response = HttpUtil.post(url, headers, JSON.toJSONString(map));
        log.info(String.format("url:%s,json:%s,body:%s", url, JSON.toJSONString(map), response.body()));
        JSONObject result = JSON.parseObject(response.body());
        // An answer that is not JSON, has a code other than "0" or lacks data throws, so callers
        // may read data directly.
        if (result == null || !"0".equals(result.getString("code")) || result.getJSONObject("data") == null) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        return result;
    }

    private boolean validate(Pay3PayCallbackEntity entity, String apiSecret) throws Exception {
        // The whole entity is converted to JSON fields, so every non-empty property it serialises
        // takes part, not a fixed list. Adding a field to the callback entity changes the signed
        // string.
        String sign = sign((JSONObject) JSON.toJSON(entity), apiSecret);
        log.info(String.format("order no:%s callback sign:%s, sign:%s", entity.getOrderNo(), entity.getSign(), sign));
        return sign.equalsIgnoreCase(entity.getSign());
    }

    /**
     * Values are turned into strings, and nulls, empty values and the sign key are dropped before
     * the rest is sorted by key. For example, amount=10.00, orderNo=A1, sign=x and an empty
     * tradeNo sign only amount and orderNo, with HMAC-SHA256 keyed by apiSecret.
     */
    private String sign(Map<String, ?> map, String apiSecret) throws Exception {
        Map<String, String> params = new TreeMap<>();
        map.forEach((k, v) -> {
            if (v != null && !"sign".equals(k) && !v.toString().isEmpty()) {
                params.put(k, v.toString());
            }
        });
        return HAMCSHA256Util.HMACSHA256(MapUtil.getStringSortByKey(params), apiSecret);
    }
}
