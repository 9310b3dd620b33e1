/*
 * Opens Uenjoy deposits and applies their signed notices. pay saves the deposit in the channel's
 * currencies and fetches the gateway's timestamp. It then builds and signs the parameter map,
 * turns it into the buy-page URL, sets that URL as the table's form URL and mails the deposit.
 * callback recomputes the signature over six notice fields with the same secret. On a match it
 * maps the status to a deposit status and updates the deposit.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.callback.UenjoyCallbackEntity;
import com.crm.pay.entity.property.UenjoyPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.UenjoyService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.HAMCSHA256Util;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MapUtil;
import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Uenjoy: the gateway's clock is read first, then the customer is sent to its buy page with a
 * link signed (HMAC-SHA256 of the key-sorted parameters, key apiSecret) at that time.
 */
@Service
public class UenjoyServiceImpl extends BasePayServiceImpl implements UenjoyService {
    private static final Logger log = LoggerFactory.getLogger(UenjoyServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity depositAddEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(depositAddEntity.getPayType());
        UenjoyPropertyEntity property = getPayProperty(channel, UenjoyPropertyEntity.class);
        depositAddEntity.setCurrency(channel.getCurrency());
        depositAddEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(depositAddEntity, channel);

        // The timestamp is the data field of the gateway's reply, not the local clock; any failure
        // from here on throws and rolls back the deposit saved above.
        Connection.Response response = HttpUtil.get(property.getBaseUrl() + property.getTimestampUrl());
        log.info(String.format("uenjoy timestamp orderNo:%s,body:%s", table.getSerial(), response.body()));
        JSONObject time = JSON.parseObject(response.body());
        // A reply that is not JSON, or that lacks data, ends the payment with a generic message.
        if (time == null || Strings.isNullOrEmpty(time.getString("data"))) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        Map<String, String> map = new HashMap<>(12);
        map.put("apiKey", property.getApiKey());
        map.put("timestamp", time.getString("data"));
        map.put("signVersion", property.getSignVersion());
        // merchantOrderNo is serial_login, e.g. D88_7002; the notice returns it, and
        // updateCallback receives it as the order number.
        map.put("merchantOrderNo", table.getSerial() + "_" + table.getLogin());
        map.put("fiatAmount", String.format("%.2f", table.getTransformAmount()));
        map.put("fiatCurrency", table.getTransformCurrency());
        map.put("bankCode", table.getBankCode());
        map.put("kycLevel", property.getKycLevel());
        map.put("notifyUrl", property.getNotifyUrl());
        map.put("returnUrl", property.getPickupUrl());
        // The signature covers the ten entries above, sorted by key, and is added only afterwards,
        // so it is not part of its own input.
        map.put("sign", HAMCSHA256Util.HMACSHA256(MapUtil.getStringSortByKey(map), property.getApiSecret()));
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(property.getBaseUrl() + property.getBuyUrl());
        // Null values become empty query parameters; encode() percent-encodes once at build time,
        // so values must be put in unencoded.
        map.forEach((k, v) -> builder.queryParam(k, Strings.nullToEmpty(v)));
        String url = builder.build().encode().toUriString();
        log.info(String.format("支付请求,请求orderNo:%s,请求url:%s", table.getSerial(), url));
        // The URL is set on the table before the mail is sent, and the same URL is returned to the
        // caller.
        table.setFormUrl(url);
        sendDepostiEmail(table);
        return url;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(UenjoyCallbackEntity callbackEntity) throws Exception {
        log.info(String.format("callback orderNo:%s,callback data:%s", callbackEntity.getMerchantOrderNo(), JSON.toJSONString(callbackEntity)));
        UenjoyPropertyEntity property = getPayProperty("UENJOY_PAY", false, UenjoyPropertyEntity.class);
        // Only these six fields enter the signature; any other field of the notice is not covered
        // by it.
        Map<String, String> map = new HashMap<>(8);
        map.put("merchantOrderNo", callbackEntity.getMerchantOrderNo());
        map.put("orderNo", callbackEntity.getOrderNo());
        map.put("status", callbackEntity.getStatus());
        map.put("fiatAmount", callbackEntity.getFiatAmount());
        map.put("fiatCurrency", callbackEntity.getFiatCurrency());
        map.put("timestamp", callbackEntity.getTimestamp());
        String sign = HAMCSHA256Util.HMACSHA256(MapUtil.getStringSortByKey(map), property.getApiSecret());
        log.info(String.format("order no:%s callback sign:%s, encryption sign result:%s", callbackEntity.getMerchantOrderNo(), callbackEntity.getSign(), sign));
        // A mismatch throws before any update, leaving the deposit unchanged.
        if (!sign.equals(callbackEntity.getSign())) {
            throw new ServiceException("fail");
        }
        // SUCCESS and FAIL map to their statuses; any other value, null included, is stored as
        // processing.
        int status = "SUCCESS".equals(callbackEntity.getStatus()) ? Constants.CALLBACE_SUCCESS_STATUS
                : "FAIL".equals(callbackEntity.getStatus()) ? Constants.CALLBACE_FAIL_STATUS : Constants.CALLBACE_PROCESSING_STATUS;
        financeDepositService.updateCallback(getFinanceDepositCallbackUpdateEntity(callbackEntity.getMerchantOrderNo(), callbackEntity.getOrderNo(), status, callbackEntity));
    }
}
