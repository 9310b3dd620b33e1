/*
 * Creates deposits through the 77 VA gateway and settles them from the gateway's notices. pay
 * reads the channel for the deposit's pay type, saves the deposit, posts a signed JSON order and
 * returns the payment_url from the answer. callback rebuilds the signature from the notice fields
 * with the secret from the LONG77_VA_PAY_KEY settings, then marks the deposit paid. Both paths
 * sign through getSign, so the fields passed to it must match the fields the gateway signs.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.callback.Long77CallbackEntity;
import com.crm.pay.entity.property.Long77PayPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.Long77PayService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.MapUtil;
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
 * 77 VA pay: a signed order is posted to baseUrl and the payment_url of its answer is handed back.
 * Signs are the MD5 of the key-sorted non-empty fields joined as k=v&amp;... plus "&amp;key=" secret.
 */
@Service
public class Long77PayServiceImpl extends BasePayServiceImpl implements Long77PayService {
    private static final Logger log = LoggerFactory.getLogger(Long77PayServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity depositAddEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(depositAddEntity.getPayType());
        Long77PayPropertyEntity payProperty = getPayProperty(channel, Long77PayPropertyEntity.class);
        // Currency and transform currency come from the channel and are set before save, so the
        // stored deposit carries them.
        depositAddEntity.setCurrency(channel.getCurrency());
        depositAddEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(depositAddEntity, channel);

        Map<String, String> map = new LinkedHashMap<>();
        map.put("partner_id", payProperty.getPartnerId());
        // The order code joins serial and login with an underscore, so serial D100 and login 5001
        // give "D100_5001". The notice returns this as partner_order_code.
        map.put("partner_order_code", table.getSerial() + "_" + table.getLogin());
        // The amount is formatted to two decimals through a double, so 100.5 is sent as "100.50".
        map.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        map.put("notify_url", payProperty.getCallbackUrl());
        map.put("return_url", payProperty.getPickupUrl());
        // The request time is in whole seconds since the epoch.
        map.put("request_time", String.valueOf(System.currentTimeMillis() / 1000));
        // getSign is evaluated before the put, so the sign field is not part of its own signature.
        map.put("sign", getSign(map, payProperty));
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", "application/json");
        Connection.Response response = HttpUtil.post(payProperty.getBaseUrl(), headers, JSON.toJSONString(map));
        log.info(String.format("url:%s,json:%s,body:%s", payProperty.getBaseUrl(), JSON.toJSONString(map), response.body()));
        JSONObject result = JSON.parseObject(response.body());
        // An answer that is not JSON, has a code other than "0" or lacks data is rejected. The
        // exception leaves this transactional method, so Spring rolls back the transaction it
        // opened here.
        if (result == null || !"0".equals(result.getString("code")) || result.getJSONObject("data") == null) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        String url = result.getJSONObject("data").getString("payment_url");
        // The link is kept on the saved deposit object as its form URL and is also returned to the
        // caller.
        table.setFormUrl(url);
        return url;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(Long77CallbackEntity callbackEntity) throws Exception {
        log.info(String.format("callback orderNo:%s,callback data:%s", callbackEntity.getPartnerOrderCode(), JSON.toJSONString(callbackEntity)));
        // The notice names no channel, so the settings are read by the fixed LONG77_VA_PAY_KEY
        // type.
        Long77PayPropertyEntity payProperty = getPayProperty("LONG77_VA_PAY_KEY", false, Long77PayPropertyEntity.class);
        Map<String, String> map = new LinkedHashMap<>();
        map.put("partner_id", callbackEntity.getPartnerId());
        map.put("system_order_code", callbackEntity.getSystemOrderCode());
        map.put("partner_order_code", callbackEntity.getPartnerOrderCode());
        map.put("channel_code", callbackEntity.getChannelCode());
        map.put("amount", callbackEntity.getAmount());
        map.put("request_time", callbackEntity.getRequestTime());
        map.put("extra_data", callbackEntity.getExtraData());
        // Only these seven fields are signed. Empty ones drop out inside getSign, so a notice
        // without extra_data is signed over six.
        String sign = getSign(map, payProperty);
        log.info(String.format("order no:%s callback sign:%s, sign:%s", callbackEntity.getPartnerOrderCode(), callbackEntity.getSign(), sign));
        // The comparison ignores case, so an upper-case hex sign from the gateway still matches.
        if (!sign.equalsIgnoreCase(callbackEntity.getSign())) {
            throw new ServiceException("fail");
        }
        // the gateway notifies paid orders only; amount is what was paid
        FinanceDepositCallbackUpdateEntity updateEntity = getFinanceDepositCallbackUpdateEntity(callbackEntity.getPartnerOrderCode(),
                callbackEntity.getSystemOrderCode(), Constants.CALLBACE_SUCCESS_STATUS, callbackEntity);
        // The deposit's transform amount is replaced by the notice amount, which is parsed as a
        // decimal string.
        updateEntity.setTransformAmount(new BigDecimal(callbackEntity.getAmount()));
        financeDepositService.updateCallback(updateEntity);
    }

    private String getSign(Map<String, String> map, Long77PayPropertyEntity payProperty) {
        // getSign works on a copy, so removing empty values does not change the map that pay
        // posts. For example, partner_id=P, amount=10.00 and an empty return_url hash
        // "amount=10.00&partner_id=P&key=" followed by the secret.
        Map<String, String> params = new LinkedHashMap<>(map);
        params.values().removeIf(Strings::isNullOrEmpty);
        return MD5Util.getMD5(MapUtil.getStringSortByKey(params) + "&key=" + payProperty.getPartnerSecret());
    }
}
