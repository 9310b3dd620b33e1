/*
 * Handles both deposits and payouts through the Huanyu gateway. pay saves a deposit and posts a
 * signed order, returning the pay URL. withdrawInfo and withdraw read a stored withdrawal, from
 * the customer or the agent service, and withdraw posts the payout, then approves it. callback and
 * withdrawCallback check the HMAC signature with the matching secret and update the deposit or the
 * withdrawal. Every outgoing request goes through post, which adds the auth fields and signs, and
 * every notice goes through validate; both rely on sign.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.callback.HuanyuPayCallbackEntity;
import com.crm.pay.entity.property.HuanyuPayPropertyEntity;
import com.crm.pay.entity.property.HuanyuWithdrawPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.FinanceWithdrawService;
import com.crm.pay.service.HuanyuPayService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.finance.withdraw.FinanceWithdrawDto;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawHuanyuDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelSubmitEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawHuanyuEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.util.GetRandom;
import com.crm.rely.backend.util.HAMCSHA256Util;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MapUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Huanyu: orders and payouts are posted as signed JSON; one notice route serves both
 * (order_type 1 = deposit). Signature: HMAC-SHA256 of the key-sorted non-empty fields with apiSecret.
 */
@Service
public class HuanyuPayServiceImpl extends BasePayServiceImpl implements HuanyuPayService {

    /**
     * Logs each request with its reply, each notice and the two signatures compared.
     */
    private static final Logger log = LoggerFactory.getLogger(HuanyuPayServiceImpl.class);

    /**
     * Channel code for the payout settings, also recorded as the withdrawal's actual pay type.
     */
    private static final String REMIT = "HUANYU_PAY_KEY_REMIT";

    /**
     * Saves deposits and applies deposit notices.
     */
    @Autowired
    private FinanceDepositService financeDepositService;

    /**
     * Customer withdrawals; agent withdrawals use financeAgentWithdrawService from the base class.
     */
    @Autowired
    private FinanceWithdrawService financeWithdrawService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity addEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(addEntity.getPayType());
        HuanyuPayPropertyEntity property = getPayProperty(channel, HuanyuPayPropertyEntity.class);
        addEntity.setCurrency(channel.getCurrency());
        addEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(addEntity, channel);
        // post adds the auth fields to this map before it is signed and sent.
        Map<String, String> map = new TreeMap<>();
        // serial_login, returned as order_no in the notice to find the deposit.
        map.put("order_no", table.getSerial() + "_" + table.getLogin());
        map.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        // post throws unless the reply code is "0", rolling back the saved deposit.
        JSONObject result = post(property.getBaseUrl() + property.getDepositUrl(), property.getApiKey(), property.getApiSecret(), map);
        String url = result.getJSONObject("data").getString("pay_url");
        table.setFormUrl(url);
        return url;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String callback(HuanyuPayCallbackEntity entity) throws Exception {
        log.info(String.format("callback data:%s", JSON.toJSONString(entity)));
        // Looked up by the fixed code "HUANYU_PAY_KEY".
        HuanyuPayPropertyEntity property = getPayProperty("HUANYU_PAY_KEY", false, HuanyuPayPropertyEntity.class);
        if (!validate(entity, property.getApiSecret())) {
            // A bad signature is answered with "fail" instead of an exception, so nothing is
            // updated.
            return "fail";
        }
        // Passes "success" next to the notice status; Objects.toString keeps a null order_id as
        // null rather than "null".
        financeDepositService.updateCallback(getFinanceDepositCallbackUpdateEntity("success", entity.getOrder_no(),
                Objects.toString(entity.getOrder_id(), null), entity.getStatus(), entity));
        return "success";
    }

    @Override
    public FinanceWithdrawHuanyuDto withdrawInfo(FinanceWithdrawInfoEntity entity) throws Exception {
        FinanceWithdrawDto withdrawDto = searchWithdraw(entity);
        FinanceWithdrawHuanyuDto dto = new FinanceWithdrawHuanyuDto();
        dto.setId(withdrawDto.getId());
        dto.setSerial(withdrawDto.getSerial());
        // Truncated to two decimals, for example 10.129 becomes 10.12; a null amount stays null.
        dto.setAmount(withdrawDto.getTransformAmount() == null ? null : withdrawDto.getTransformAmount().setScale(2, BigDecimal.ROUND_DOWN));
        dto.setBankName(withdrawDto.getBankName());
        dto.setBankCardNum(withdrawDto.getBankCardNum());
        dto.setBankUname(withdrawDto.getBankUname());
        // The payout URL comes from the REMIT withdrawal channel.
        dto.setWithdrawUrl(getWithdrawChannel(REMIT).getWithdrawUrl());
        dto.setPayType(REMIT);
        return dto;
    }

    /**
     * Pays out the stored withdrawal (amount and bank card as recorded), then approves it.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String withdraw(FinanceWithdrawHuanyuEntity entity) throws Exception {
        // Amount and bank card come from the stored record, not from the request entity.
        FinanceWithdrawDto withdrawDto = searchWithdraw(entity);
        HuanyuWithdrawPropertyEntity property = getWithdrawProperty(REMIT, HuanyuWithdrawPropertyEntity.class);
        Map<String, String> map = new TreeMap<>();
        map.put("order_no", withdrawDto.getSerial());
        map.put("amount", String.format("%.2f", withdrawDto.getTransformAmount().doubleValue()));
        map.put("bank_name", withdrawDto.getBankName());
        map.put("bank_card_no", withdrawDto.getBankCardNum());
        map.put("bank_card_name", withdrawDto.getBankUname());
        // The reply is not read further; post throws on any code other than "0", so the approval
        // below is reached only after an accepted payout.
        post(property.getBaseUrl() + property.getWithdrawUrl(), property.getApiKey(), property.getApiSecret(), map);
        FinanceWithdrawApproveChannelSubmitEntity submitEntity = new FinanceWithdrawApproveChannelSubmitEntity();
        submitEntity.setSubmitStatus(Constants.PASSED_STATUS);
        submitEntity.setId(entity.getId());
        submitEntity.setActualPayType(REMIT);
        // A null or 1 type means a customer withdrawal; any other value goes to the agent service.
        if (entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1)) {
            financeWithdrawService.approve(submitEntity);
        } else {
            financeAgentWithdrawService.approve(submitEntity);
        }
        // Always returns null.
        return null;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String withdrawCallback(Integer financeType, HuanyuPayCallbackEntity entity) throws Exception {
        log.info(String.format("withdraw callback data:%s", JSON.toJSONString(entity)));
        // Checked with the payout secret, not the deposit one.
        HuanyuWithdrawPropertyEntity property = getWithdrawProperty(REMIT, HuanyuWithdrawPropertyEntity.class);
        if (!validate(entity, property.getApiSecret())) {
            return "fail";
        }
        FinanceWithdrawApproveChannelEntity approveEntity = new FinanceWithdrawApproveChannelEntity();
        approveEntity.setSerial(entity.getOrder_no());
        approveEntity.setChannelSerial(Objects.toString(entity.getOrder_id(), null));
        // Only "success" counts as paid; any other status is recorded as failed.
        approveEntity.setCallbackStatus("success".equals(entity.getStatus()) ? Constants.CALLBACE_SUCCESS_STATUS : Constants.CALLBACE_FAIL_STATUS);
        if (financeType == null || financeType.equals(1)) {
            financeWithdrawService.approve(approveEntity);
        } else {
            // Agent withdrawals are updated through channel rather than approve.
            financeAgentWithdrawService.channel(approveEntity);
        }
        return "success";
    }

    /**
     * Looks up the withdrawal in the customer or the agent service by id, chosen by
     * withdrawInfoType.
     */
    private FinanceWithdrawDto searchWithdraw(FinanceWithdrawInfoEntity entity) throws Exception {
        FinanceWithdrawDto withdrawDto;
        if (entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1)) {
            withdrawDto = financeWithdrawService.searchSingle(entity.getId());
        } else {
            withdrawDto = financeAgentWithdrawService.searchSingle(entity.getId());
        }
        return withdrawDto;
    }

    /**
     * Changes the caller's map: api_key, timestamp in seconds and a 16-character nonce are added
     * before signing, and the signature last of all.
     */
    private JSONObject post(String url, String apiKey, String apiSecret, Map<String, String> map) throws Exception {
        map.put("api_key", apiKey);
        map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("nonce", GetRandom.getRandom(16));
        map.put("signature", sign(map, apiSecret));
        Map<String, String> headers = new HashMap<>(1);
        headers.put("Content-Type", "application/json");
        // Sent as JSON; the map is a TreeMap, so fields appear in key order.
        Connection.Response response = HttpUtil.post(url, headers, JSON.toJSONString(map));
        log.info(String.format("url:%s,json:%s,body:%s", url, JSON.toJSONString(map), response.body()));
        JSONObject result = JSON.parseObject(response.body());
        // A null body or a code other than "0" throws, so callers only ever see an accepted reply.
        if (result == null || !"0".equals(result.getString("code"))) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        return result;
    }

    /**
     * The notice is turned into a JSON map of its property names, such as order_no, and signed
     * like an outgoing request; the comparison ignores case.
     */
    private boolean validate(HuanyuPayCallbackEntity entity, String apiSecret) throws Exception {
        String sign = sign((JSONObject) JSON.toJSON(entity), apiSecret);
        log.info(String.format("order no:%s callback sign:%s, sign:%s", entity.getOrder_no(), entity.getSignature(), sign));
        return sign.equalsIgnoreCase(entity.getSignature());
    }

    /**
     * Keeps only non-null, non-empty values other than signature, in key order, and returns the
     * HMAC-SHA256 of their sorted string under the secret. For example, amount "10.00", memo ""
     * and order_no "A_1" sign over amount and order_no only.
     */
    private String sign(Map<String, ?> map, String apiSecret) throws Exception {
        Map<String, String> params = new TreeMap<>();
        map.forEach((k, v) -> {
            if (v != null && !"signature".equals(k) && !v.toString().isEmpty()) {
                params.put(k, v.toString());
            }
        });
        return HAMCSHA256Util.HMACSHA256(MapUtil.getStringSortByKey(params), apiSecret);
    }
}
