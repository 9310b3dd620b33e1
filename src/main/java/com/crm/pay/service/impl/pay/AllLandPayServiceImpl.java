/*
 * Connects deposits and payouts to the AllLand gateway. pay stores a deposit record, posts the
 * signed order and writes the returned payUrl onto the record, while callback verifies the
 * signature and hands the mapped status to the deposit service. withdrawInfo and withdraw load the
 * withdrawal from the client or the agent service according to withdrawInfoType; withdraw posts
 * the payout and then records a passed channel submission. withdrawCallback verifies the signature
 * and routes the result by financeType to the client approve or the agent channel step. Every
 * request goes through post, whose rejected reply throws and rolls back the calling method's
 * transaction.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.callback.AllLandPayCallbackEntity;
import com.crm.pay.entity.property.AllLandPayPropertyEntity;
import com.crm.pay.entity.property.AllLandPayWithdrawPropertyEntity;
import com.crm.pay.service.AllLandPayService;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.FinanceWithdrawService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.finance.withdraw.FinanceWithdrawDto;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawAllLandDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceMerchantDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelSubmitEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawAllLandEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.util.HAMCSHA256Util;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MapUtil;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * AllLand: deposits (client ALLLAND_PAY_KEY, merchant ALLLAND_PAY_KEY_HC) are created by a signed
 * order call that answers the pay URL; payouts go through the ALLLAND_PAY_KEY_REMIT remit channel.
 * Requests and notices are signed with HMAC-SHA256 over the fields sorted by key, keyed by apiSecret.
 */
@Service
public class AllLandPayServiceImpl extends BasePayServiceImpl implements AllLandPayService {
    private static final Logger log = LoggerFactory.getLogger(AllLandPayServiceImpl.class);
    /**
     * This channel code selects the payout properties and the withdraw URL, and it is recorded as
     * actualPayType on submission.
     */
    private static final String REMIT = "ALLLAND_PAY_KEY_REMIT";

    @Autowired
    private FinanceDepositService financeDepositService;
    @Autowired
    private FinanceWithdrawService financeWithdrawService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity addEntity) throws Exception {
        // The channel is looked up by the request's pay type, and its currencies replace any
        // currencies in the request.
        SysRemittanceChannelTable channel = getPayChannel(addEntity.getPayType());
        AllLandPayPropertyEntity payProperty = getPayProperty(channel, AllLandPayPropertyEntity.class);
        addEntity.setCurrency(channel.getCurrency());
        addEntity.setTransformCurrency(channel.getTransformCurrency());
        // The deposit record is saved before the order call, so a failed call inside post rolls
        // the record back with this transaction.
        FinanceDepositTable table = financeDepositService.save(addEntity, channel);
        Map<String, String> map = new LinkedHashMap<>();
        map.put("apiKey", payProperty.getApiKey());
        // The order number joins the serial and the login, for example serial D1 and login 8001
        // give D1_8001; callback passes this value back as orderNo.
        map.put("orderNo", table.getSerial() + "_" + table.getLogin());
        // The transform amount is sent as two-decimal text, so 100.5 becomes 100.50.
        map.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        map.put("currency", table.getTransformCurrency());
        map.put("bankCode", table.getBankCode());
        map.put("notifyUrl", payProperty.getNotifyUrl());
        JSONObject result = post(payProperty.getBaseUrl() + payProperty.getDepositUrl(), map, payProperty.getApiSecret());
        String url = result.getString("payUrl");
        table.setFormUrl(url);
        return url;
    }

    /**
     * Merchant pay-in (MerchantPayServiceImpl, channel code ALLLAND_PAY_KEY_HC): the same order call.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceMerchantDepositAddEntity addEntity) throws Exception {
        // The cast selects the client overload, so a merchant request gets the same channel lookup
        // by its own pay type, the same deposit save and the same order call.
        return pay((FinanceDepositAddEntity) addEntity);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String callback(AllLandPayCallbackEntity callbackEntity, String top) throws Exception {
        log.info(String.format("callback data:%s", JSON.toJSONString(callbackEntity)));
        // The secret used for verification comes from the property resolved from top.
        AllLandPayPropertyEntity payProperty = getPayProperty(top, false, AllLandPayPropertyEntity.class);
        // A signature mismatch answers fail without touching the deposit.
        if (!validate(callbackEntity, payProperty.getApiSecret())) {
            return "fail";
        }
        FinanceDepositCallbackUpdateEntity updateEntity = getFinanceDepositCallbackUpdateEntity(callbackEntity.getOrderNo(), callbackEntity.getTradeNo(), getStatus(callbackEntity), callbackEntity);
        financeDepositService.updateCallback(updateEntity);
        return "success";
    }

    @Override
    public FinanceWithdrawAllLandDto withdrawInfo(FinanceWithdrawInfoEntity infoEntity) throws Exception {
        FinanceWithdrawDto withdrawDto = getWithdraw(infoEntity);
        FinanceWithdrawAllLandDto dto = new FinanceWithdrawAllLandDto();
        dto.setId(withdrawDto.getId());
        dto.setSerial(withdrawDto.getSerial());
        // ROUND_DOWN matches the payout request in withdraw, so the amount shown is the amount
        // that is sent; for example 10.129 becomes 10.12.
        dto.setAmount(withdrawDto.getTransformAmount() == null ? null : withdrawDto.getTransformAmount().setScale(2, BigDecimal.ROUND_DOWN));
        dto.setCurrency(withdrawDto.getTransformCurrency());
        dto.setBankName(withdrawDto.getBankName());
        dto.setBankCardNum(withdrawDto.getBankCardNum());
        dto.setBankUname(withdrawDto.getBankUname());
        dto.setWithdrawUrl(getWithdrawChannel(REMIT).getWithdrawUrl());
        return dto;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String withdraw(FinanceWithdrawAllLandEntity addEntity) throws Exception {
        FinanceWithdrawDto withdrawDto = getWithdraw(addEntity);
        AllLandPayWithdrawPropertyEntity property = getWithdrawProperty(REMIT, AllLandPayWithdrawPropertyEntity.class);
        // A null or 1 withdrawInfoType means a client withdrawal; any other value means an agent
        // withdrawal.
        boolean client = isClient(addEntity.getWithdrawInfoType());
        Map<String, String> map = new LinkedHashMap<>();
        map.put("apiKey", property.getApiKey());
        map.put("orderNo", withdrawDto.getSerial());
        // The amount is truncated toward zero before formatting, so 99.999 is sent as 99.99 and a
        // positive payout never exceeds the computed transformAmount.
        map.put("amount", String.format("%.2f", withdrawDto.getTransformAmount().setScale(2, BigDecimal.ROUND_DOWN).doubleValue()));
        map.put("currency", withdrawDto.getTransformCurrency());
        map.put("bankName", withdrawDto.getBankName());
        map.put("bankCardNum", withdrawDto.getBankCardNum());
        map.put("bankUname", withdrawDto.getBankUname());
        map.put("notifyUrl", client ? property.getNotifyUrl() : property.getAgentNotifyUrl());
        // The reply body is not used beyond post's code check; a rejected reply throws before any
        // status change, so submitStatus stays at APPLY.
        post(property.getBaseUrl() + property.getWithdrawUrl(), map, property.getApiSecret());
        FinanceWithdrawApproveChannelSubmitEntity submitEntity = new FinanceWithdrawApproveChannelSubmitEntity();
        submitEntity.setSubmitStatus(Constants.PASSED_STATUS);
        submitEntity.setId(addEntity.getId());
        submitEntity.setActualPayType(REMIT);
        // The agent path reaches approve(FinanceWithdrawApproveChannelSubmitEntity), which
        // requires a completed manager step, a passed request and submitStatus at APPLY.
        if (client) {
            financeWithdrawService.approve(submitEntity);
        } else {
            financeAgentWithdrawService.approve(submitEntity);
        }
        // The caller always receives null.
        return null;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String withdrawCallback(Integer financeType, AllLandPayCallbackEntity callbackEntity) throws Exception {
        log.info(String.format("withdraw callback data:%s", JSON.toJSONString(callbackEntity)));
        AllLandPayWithdrawPropertyEntity property = getWithdrawProperty(REMIT, AllLandPayWithdrawPropertyEntity.class);
        if (!validate(callbackEntity, property.getApiSecret())) {
            return "fail";
        }
        FinanceWithdrawApproveChannelEntity approveEntity = new FinanceWithdrawApproveChannelEntity();
        // Only the serial is set, so the agent channel() step falls back to getBySerial and keeps
        // id and serial out of the copy.
        approveEntity.setSerial(callbackEntity.getOrderNo());
        approveEntity.setChannelSerial(callbackEntity.getTradeNo());
        approveEntity.setCallbackStatus(getStatus(callbackEntity));
        // Here financeType picks the service, with the same null-or-1 rule for the client side.
        if (isClient(financeType)) {
            financeWithdrawService.approve(approveEntity);
        } else {
            financeAgentWithdrawService.channel(approveEntity);
        }
        return "success";
    }

    private boolean isClient(Integer type) {
        return type == null || type.equals(1);
    }

    /**
     * Both services return a FinanceWithdrawDto from searchSingle, so the payout code reads the
     * same fields for client and agent requests.
     */
    private FinanceWithdrawDto getWithdraw(FinanceWithdrawInfoEntity entity) throws Exception {
        return isClient(entity.getWithdrawInfoType()) ? financeWithdrawService.searchSingle(entity.getId())
                : financeAgentWithdrawService.searchSingle(entity.getId());
    }

    /**
     * status 1 paid, 2 failed, anything else still processing
     */
    private int getStatus(AllLandPayCallbackEntity callbackEntity) {
        if ("1".equals(callbackEntity.getStatus())) {
            return Constants.CALLBACE_SUCCESS_STATUS;
        }
        return "2".equals(callbackEntity.getStatus()) ? Constants.CALLBACE_FAIL_STATUS : Constants.CALLBACE_PROCESSING_STATUS;
    }

    /**
     * Only orderNo, tradeNo, amount and status are signed; the comparison with the notice's sign
     * ignores letter case.
     */
    private boolean validate(AllLandPayCallbackEntity callbackEntity, String secret) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("orderNo", callbackEntity.getOrderNo());
        map.put("tradeNo", callbackEntity.getTradeNo());
        map.put("amount", callbackEntity.getAmount());
        map.put("status", callbackEntity.getStatus());
        return getSign(map, secret).equalsIgnoreCase(callbackEntity.getSign());
    }

    private String getSign(Map<String, String> map, String secret) throws Exception {
        // Fields are joined in key order by MapUtil.getStringSortByKey and then hashed with
        // HMAC-SHA256 keyed by the secret.
        return HAMCSHA256Util.HMACSHA256(MapUtil.getStringSortByKey(map), secret);
    }

    /**
     * Signs the map, posts it as JSON and answers the reply when its code is 0.
     */
    private JSONObject post(String url, Map<String, String> map, String secret) throws Exception {
        // The sign is computed before it is added, so it is not part of the signed content; the
        // caller's map also gains the sign entry.
        map.put("sign", getSign(map, secret));
        Connection.Response response = HttpUtil.post(url, JSON.toJSONString(map));
        log.info(String.format("url:%s,orderNo:%s,body:%s", url, map.get("orderNo"), response.body()));
        JSONObject result = JSON.parseObject(response.body());
        // An empty or unparsable reply, or any code other than 0, raises PayValidatedException,
        // which rolls back the calling transactional method.
        if (result == null || !"0".equals(result.getString("code"))) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        return result;
    }
}
