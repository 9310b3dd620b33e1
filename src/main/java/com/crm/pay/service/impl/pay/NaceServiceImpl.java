/*
 * Creates Nace deposits and settles them from signed notices. pay saves the deposit and posts a
 * JSON order whose "signature" header is computed over that exact body, then returns the answer's
 * payUrl. callback checks the raw notice text against the same HMAC with the NACE_PAY secret
 * before parsing it. It then maps the notice status to a callback status and stores it, with the
 * paid amount only on success.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.property.NacePropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.NaceService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.HAMCSHAUtil;
import com.crm.rely.backend.util.HttpUtil;
import com.google.common.base.Strings;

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
 * Nace: the order is posted as JSON with a "signature" header, the hex HMAC-SHA256 of the body keyed
 * by the secret; the answer's payUrl is handed back. Notices are signed the same way.
 */
@Service
public class NaceServiceImpl extends BasePayServiceImpl implements NaceService {
    private static final Logger log = LoggerFactory.getLogger(NaceServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity depositAddEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(depositAddEntity.getPayType());
        NacePropertyEntity payProperty = getPayProperty(channel, NacePropertyEntity.class);
        depositAddEntity.setCurrency(channel.getCurrency());
        depositAddEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(depositAddEntity, channel);

        Map<String, String> map = new LinkedHashMap<>();
        map.put("merchantId", payProperty.getMerchantId());
        // orderId is serial and login joined by an underscore, for example "D100_5001". The notice
        // returns it as orderId.
        map.put("orderId", table.getSerial() + "_" + table.getLogin());
        map.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        // Currency and method are taken from the saved deposit's transform currency and bank code,
        // not from the request.
        map.put("currency", table.getTransformCurrency());
        map.put("method", table.getBankCode());
        map.put("notifyUrl", payProperty.getNotifyUrl());
        map.put("successUrl", payProperty.getPickupUrl());
        map.put("errorUrl", payProperty.getErrorUrl());
        // The body is serialised once and reused for both the header and the post. The signature
        // covers these exact characters, so a second serialisation with a different key order or
        // spacing would not match.
        String body = JSON.toJSONString(map);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("signature", HAMCSHAUtil.sha256HMAC(body, payProperty.getSecret()));
        Connection.Response response = HttpUtil.post(payProperty.getBaseUrl() + payProperty.getOrderUrl(), headers, body);
        log.info(String.format("url:%s,json:%s,body:%s", payProperty.getBaseUrl() + payProperty.getOrderUrl(), body, response.body()));
        JSONObject result = JSON.parseObject(response.body());
        // Only payUrl is checked; no code field is consulted. A missing or empty payUrl throws,
        // and the transaction opened here rolls back.
        if (result == null || Strings.isNullOrEmpty(result.getString("payUrl"))) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        String url = result.getString("payUrl");
        table.setFormUrl(url);
        return url;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(String data, String sign) throws Exception {
        log.info(String.format("callback data:%s", data));
        // The notice carries no channel, so the settings are read by the fixed NACE_PAY type.
        NacePropertyEntity payProperty = getPayProperty("NACE_PAY", false, NacePropertyEntity.class);
        // The raw text is verified before it is parsed, so the signature covers the body exactly
        // as received. The comparison ignores case.
        if (!HAMCSHAUtil.sha256HMAC(data, payProperty.getSecret()).equalsIgnoreCase(sign)) {
            throw new ServiceException("fail");
        }
        JSONObject callback = JSON.parseObject(data);
        String status = callback.getString("status");
        // "completed" maps to success and "pending" maps to processing. Any other status,
        // including a missing one, maps to fail.
        int callbackStatus = Constants.CALLBACE_FAIL_STATUS;
        if ("completed".equals(status)) {
            callbackStatus = Constants.CALLBACE_SUCCESS_STATUS;
        } else if ("pending".equals(status)) {
            callbackStatus = Constants.CALLBACE_PROCESSING_STATUS;
        }
        // orderId is the serial_login code sent by pay, and id is the gateway's own transaction
        // id.
        FinanceDepositCallbackUpdateEntity updateEntity = getFinanceDepositCallbackUpdateEntity(callback.getString("orderId"),
                callback.getString("id"), callbackStatus, callback);
        // Only a completed notice stores the notice amount. Pending and failed notices keep the
        // saved amount.
        if (callbackStatus == Constants.CALLBACE_SUCCESS_STATUS) {
            updateEntity.setTransformAmount(new BigDecimal(callback.getString("amount")));
        }
        financeDepositService.updateCallback(updateEntity);
    }
}
