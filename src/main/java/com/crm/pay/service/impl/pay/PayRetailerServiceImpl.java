/*
 * Starts a PayRetailers deposit and settles it from the gateway's signed notice. pay saves the
 * deposit, builds the order from the row and the customer's profile, posts it with Basic
 * credentials and keeps the returned url on the row. callback rebuilds the signature from five
 * notice fields with the secret key of the pay type it was given, and updates the deposit only
 * when the signatures match. Each method runs in its own transaction, so an exception undoes the
 * deposit write.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.callback.retailer.PayRetailerCallbackEntity;
import com.crm.pay.entity.property.PayRetailerPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.PayRetailerService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.Base64Util;
import com.crm.rely.backend.util.HAMCSHA256Util;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MapUtil;
import com.google.common.base.Strings;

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
 * PayRetailers: the order is posted as JSON with Basic auth shopId:secretKey and answers the pay url.
 * Notice sign: HMAC-SHA256 (hex) of the key-sorted non-empty fields (k=v&amp;...) with secretKey.
 */
@Service
public class PayRetailerServiceImpl extends BasePayServiceImpl implements PayRetailerService {
    private static final Logger log = LoggerFactory.getLogger(PayRetailerServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity depositAddEntity, InfoEntity infoEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(depositAddEntity.getPayType());
        PayRetailerPropertyEntity property = getPayProperty(channel, PayRetailerPropertyEntity.class);
        depositAddEntity.setCurrency(channel.getCurrency());
        depositAddEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(depositAddEntity, channel);
        // A TreeMap writes the JSON fields in key order. The body is not signed, so this only
        // fixes its layout.
        Map<String, String> map = new TreeMap<>();
        // trackingId is serial_login, and callback uses the notice's trackingId as the order key
        // for the update.
        map.put("trackingId", table.getSerial() + "_" + table.getLogin());
        map.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        map.put("currency", table.getTransformCurrency());
        // The row's bank code is sent as the payment method.
        map.put("paymentMethod", table.getBankCode());
        map.put("firstName", infoEntity.getFirstName());
        map.put("lastName", infoEntity.getLastName());
        map.put("email", infoEntity.getCustomInfo().getEmail());
        map.put("country", infoEntity.getCustomInfo().getCountry());
        map.put("notificationUrl", property.getNotificationUrl());
        map.put("returnUrl", property.getReturnUrl());
        map.put("cancelUrl", property.getCancelUrl());
        Map<String, String> headers = new HashMap<>(2);
        headers.put("Content-Type", "application/json");
        // Basic auth is the Base64 of shopId:secretKey. The same secret key also verifies notices
        // in callback.
        headers.put("Authorization", "Basic " + Base64Util.toBase64String(property.getShopId() + ":" + property.getSecretKey()));
        String url = property.getBaseUrl() + property.getPayUrl();
        Connection.Response response = HttpUtil.post(url, headers, JSON.toJSONString(map));
        log.info(String.format("url:%s,json:%s,body:%s", url, JSON.toJSONString(map), response.body()));
        JSONObject result = JSON.parseObject(response.body());
        // Both a null parse and an empty url count as failure.
        String payUrl = result == null ? null : result.getString("url");
        if (Strings.isNullOrEmpty(payUrl)) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        table.setFormUrl(payUrl);
        return payUrl;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(PayRetailerCallbackEntity callbackEntity, String token) throws Exception {
        log.info(String.format("callback payType:%s,callback data:%s", token, JSON.toJSONString(callbackEntity)));
        PayRetailerPropertyEntity property = getPayProperty(token, false, PayRetailerPropertyEntity.class);
        // Exactly these five fields are signed. Sorted by key, they read
        // amount=..&currency=..&status=..&trackingId=..&uid=.. before hashing.
        Map<String, String> map = new HashMap<>(5);
        map.put("uid", callbackEntity.getUid());
        map.put("trackingId", callbackEntity.getTrackingId());
        map.put("amount", callbackEntity.getAmount());
        map.put("currency", callbackEntity.getCurrency());
        map.put("status", callbackEntity.getStatus());
        String sign = HAMCSHA256Util.HMACSHA256(MapUtil.getStringSortByKey(map, false, true), property.getSecretKey());
        log.info(String.format("order no:%s callback sign:%s, sign:%s", callbackEntity.getTrackingId(), callbackEntity.getSign(), sign));
        // The comparison ignores case, so upper- and lower-case hex both match. A notice without a
        // sign fails, because equalsIgnoreCase(null) is false.
        if (sign == null || !sign.equalsIgnoreCase(callbackEntity.getSign())) {
            throw new ServiceException("fail");
        }
        // The gateway's uid is stored as the trade number. APPROVED and the notice status go to
        // the base helper.
        financeDepositService.updateCallback(getFinanceDepositCallbackUpdateEntity("APPROVED", callbackEntity.getTrackingId(),
                callbackEntity.getUid(), callbackEntity.getStatus(), callbackEntity));
    }
}
