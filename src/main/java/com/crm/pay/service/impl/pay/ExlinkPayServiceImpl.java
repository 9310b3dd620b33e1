/*
 * Creates Exlink fiat deposits through a server-side order call and settles their notices. pay
 * takes the deposit's currencies from the channel and saves the deposit. It signs the order fields
 * with MD5 into a sign field inside the JSON body, posts the body and stores the payUrl from the
 * response's data object on the deposit. callback reads the key under EXLINK_PAY_KEY, rebuilds
 * five notice fields and compares their signature exactly with sign. On a match it records the
 * payment with the notice's amount. Both flows share getSign.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.callback.ExlinkPayCallbackEntity;
import com.crm.pay.entity.property.ExlinkPayPropertyEntity;
import com.crm.pay.service.ExlinkPayService;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.MapUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Exlink: the order is created server-side (JSON, field sign = MD5 of the fields sorted by key as
 * k=v&..., followed by &key=KEY, upper case) and its pay URL handed back; the notice is signed alike.
 */
@Service
public class ExlinkPayServiceImpl extends BasePayServiceImpl implements ExlinkPayService {
    private static final Logger log = LoggerFactory.getLogger(ExlinkPayServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity depositAddEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(depositAddEntity.getPayType());
        ExlinkPayPropertyEntity payProperty = getPayProperty(channel, ExlinkPayPropertyEntity.class);
        // Currencies come from the channel before save, overriding those in the request.
        depositAddEntity.setCurrency(channel.getCurrency());
        depositAddEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(depositAddEntity, channel);
        Map<String, String> map = new LinkedHashMap<>();
        map.put("merchantId", payProperty.getMerchantId());
        // merchantOrderNo is serial_login, returned by the notice as merchantOrderNo.
        map.put("merchantOrderNo", table.getSerial() + "_" + table.getLogin());
        map.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        // currency is the converted currency, matching the converted amount sent with it.
        map.put("currency", table.getTransformCurrency());
        map.put("notifyUrl", payProperty.getNotifyUrl());
        map.put("returnUrl", payProperty.getReturnUrl());
        // The millisecond timestamp is signed, so every request's sign differs even for the same
        // order.
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // sign is computed from the seven fields already in the map and then travels in the body
        // with them.
        map.put("sign", getSign(map, payProperty.getKey()));
        String url = payProperty.getBaseUrl() + payProperty.getOrderUrl();
        Map<String, String> headers = new HashMap<>();
        // Content-Type is set explicitly because the body is passed as a JSON string.
        headers.put("Content-Type", "application/json");
        Connection.Response response = HttpUtil.post(url, headers, JSON.toJSONString(map));
        log.info(String.format("url:%s,json:%s,body:%s", url, JSON.toJSONString(map), response.body()));
        JSONObject result = JSON.parseObject(response.body());
        // A missing code reads as 0 and fails; so do any non-200 code and a missing data object,
        // each rolling the saved deposit back.
        if (result == null || result.getIntValue("code") != 200 || result.getJSONObject("data") == null) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        // payUrl is read from the nested data object and kept as the form URL.
        table.setFormUrl(result.getJSONObject("data").getString("payUrl"));
        return table.getFormUrl();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Map<String, Object> callback(ExlinkPayCallbackEntity callbackEntity) throws Exception {
        log.info(String.format("callback data:%s", JSON.toJSONString(callbackEntity)));
        ExlinkPayPropertyEntity payProperty = getPayProperty("EXLINK_PAY_KEY", false, ExlinkPayPropertyEntity.class);
        // Five fields are signed, with no coin, unlike the digital variant; insertion order does
        // not matter because getSign sorts by key.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("merchantId", callbackEntity.getMerchantId());
        map.put("merchantOrderNo", callbackEntity.getMerchantOrderNo());
        map.put("orderNo", callbackEntity.getOrderNo());
        map.put("amount", callbackEntity.getAmount());
        map.put("status", callbackEntity.getStatus());
        // Exact, case-sensitive compare with the upper-cased hash.
        if (!getSign(map, payProperty.getKey()).equals(callbackEntity.getSign())) {
            throw new ServiceException("fail");
        }
        // SUCCESS is the paid status; merchantOrderNo is our serial_login and orderNo the
        // gateway's reference.
        FinanceDepositCallbackUpdateEntity updateEntity = getFinanceDepositCallbackUpdateEntity("SUCCESS", callbackEntity.getMerchantOrderNo(), callbackEntity.getOrderNo(), callbackEntity.getStatus(), callbackEntity);
        // The notice's amount replaces the converted amount; non-numeric text throws and rolls
        // back.
        updateEntity.setTransformAmount(new BigDecimal(callbackEntity.getAmount()));
        financeDepositService.updateCallback(updateEntity);
        // The acknowledgement holds four entries: code 200, message success, null data and success
        // true.
        Map<String, Object> result = new HashMap<>(4);
        result.put("code", 200);
        result.put("message", "success");
        result.put("data", null);
        result.put("success", true);
        return result;
    }

    /**
     * Example: amount=50.00 and merchantId=m sorted by key give "amount=50.00&merchantId=m&key=K",
     * which is hashed with MD5 and upper-cased.
     */
    private String getSign(Map<String, String> map, String key) {
        return MD5Util.getMD5(MapUtil.getStringSortByKey(map) + "&key=" + key).toUpperCase();
    }
}
