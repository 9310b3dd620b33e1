/*
 * Creates HY deposits and settles their notices. pay saves the deposit row first, so the row's
 * serial and login can form the orderNo. It then posts the signed order and stores the returned
 * payUrl on that row. The merchant overload only forwards to pay. callback rebuilds the signature
 * from the notice's own fields and timestamp, using the secret of the property named by token, and
 * only a match updates the deposit. Requests and notices both go through the one private sign
 * method, so the two signing paths cannot drift apart.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.callback.HyPayCallbackEntity;
import com.crm.pay.entity.property.HyPayPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.HyPayService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceMerchantDepositAddEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.util.HAMCSHA256Util;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MapUtil;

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
 * HY (keys HY_PAY_KEY and HY_PAY_KEY_HC): the order is posted as JSON with ACCESS-KEY,
 * ACCESS-TIMESTAMP and ACCESS-SIGN headers; ACCESS-SIGN is HMAC-SHA256 with secretKey of the
 * timestamp followed by the key-sorted non-empty body fields. Notices are signed the same way.
 */
@Service
public class HyPayServiceImpl extends BasePayServiceImpl implements HyPayService {

    private static final Logger log = LoggerFactory.getLogger(HyPayServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity addEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(addEntity.getPayType());
        HyPayPropertyEntity property = getPayProperty(channel, HyPayPropertyEntity.class);
        // The channel's currencies are copied onto the request before save, so the stored row
        // carries them and the order body can read them back through table.
        addEntity.setCurrency(channel.getCurrency());
        addEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(addEntity, channel);
        // A TreeMap keeps the keys sorted, so the JSON body is written in key order. sign still
        // builds its own sorted copy, so the signature does not depend on this choice.
        Map<String, String> map = new TreeMap<>();
        // The order number joins serial and login with an underscore: serial D1001 and login 8001
        // give D1001_8001. The notice echoes this value back as orderNo.
        map.put("orderNo", table.getSerial() + "_" + table.getLogin());
        // The converted amount is sent as text with two decimal places, e.g. 100 becomes 100.00
        // and 12.5 becomes 12.50.
        map.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        map.put("currency", table.getTransformCurrency());
        // payCode is taken from the request's bank code, not from the channel.
        map.put("payCode", addEntity.getBankCode());
        map.put("notifyUrl", property.getAsyncUrl());
        // One millisecond timestamp feeds both the ACCESS-TIMESTAMP header and the front of the
        // signed string, so both must use this same value.
        String timestamp = String.valueOf(System.currentTimeMillis());
        Map<String, String> headers = new HashMap<>(4);
        headers.put("Content-Type", "application/json");
        headers.put("ACCESS-KEY", property.getAccessKey());
        headers.put("ACCESS-TIMESTAMP", timestamp);
        // The signature is taken over map before map is serialized. Any field added to map after
        // this line would appear in the body but not be covered by ACCESS-SIGN.
        headers.put("ACCESS-SIGN", sign(timestamp, map, property.getSecretKey()));
        String url = property.getBaseUrl() + property.getCreateOderUrl();
        Connection.Response response = HttpUtil.post(url, headers, JSON.toJSONString(map));
        log.info(String.format("url:%s,json:%s,body:%s", url, JSON.toJSONString(map), response.body()));
        JSONObject result = JSON.parseObject(response.body());
        // The order fails on a missing body, on any code other than the string 0, or on a missing
        // data object. The exception rolls back this transaction, including the saved deposit when
        // save takes part in it.
        if (result == null || !"0".equals(result.getString("code")) || result.getJSONObject("data") == null) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        String payUrl = result.getJSONObject("data").getString("payUrl");
        table.setFormUrl(payUrl);
        return payUrl;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceMerchantDepositAddEntity addEntity) throws Exception {
        // The cast selects the other overload. Because it is called on this and not through the
        // Spring proxy, it runs inside this method's transaction.
        return pay((FinanceDepositAddEntity) addEntity);
    }

    /**
     * @param token the pay type key whose property signs the notice
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String callback(HyPayCallbackEntity callbackEntity, String token) throws Exception {
        // The property is chosen by the token passed in rather than by a channel, so each HY key
        // checks notices with its own secret.
        HyPayPropertyEntity property = getPayProperty(token, false, HyPayPropertyEntity.class);
        // Converting the bound notice to a JSONObject puts every one of its fields into the signed
        // set.
        JSONObject fields = (JSONObject) JSON.toJSON(callbackEntity);
        // sign is removed because it is the value being checked, and timestamp because sign()
        // prepends it separately rather than sorting it in with the fields.
        fields.remove("sign");
        fields.remove("timestamp");
        String sign = sign(callbackEntity.getTimestamp(), fields, property.getSecretKey());
        log.info(String.format("order no:%s callback sign:%s, sign:%s", callbackEntity.getOrderNo(), callbackEntity.getSign(), sign));
        // A mismatch returns fail without throwing, so the deposit is left untouched and the
        // caller gets fail as its reply text.
        if (!sign.equalsIgnoreCase(callbackEntity.getSign())) {
            return "fail";
        }
        // orderNo identifies the deposit. tradeNo and the notice status go to the shared helper
        // together with the literal success, whose case differs between channels in this package.
        financeDepositService.updateCallback(getFinanceDepositCallbackUpdateEntity("success", callbackEntity.getOrderNo(),
                callbackEntity.getTradeNo(), callbackEntity.getStatus(), callbackEntity));
        return "success";
    }

    /**
     * Only entries whose value is non-null and non-empty as text are copied into a new sorted map.
     * For example, {payCode=, currency=USD, amount=100.00} signs amount then currency, and payCode
     * is dropped. The HMAC input is the timestamp immediately followed by MapUtil's sorted string.
     */
    private String sign(String timestamp, Map<String, ?> map, String secretKey) throws Exception {
        Map<String, String> params = new TreeMap<>();
        map.forEach((k, v) -> {
            if (v != null && !v.toString().isEmpty()) {
                params.put(k, v.toString());
            }
        });
        return HAMCSHA256Util.HMACSHA256(timestamp + MapUtil.getStringSortByKey(params), secretKey);
    }
}
