/*
 * Creates HyperHashing deposits and settles their JSON notices. pay saves the deposit and builds a
 * sorted order map. It adds the MD5 sign to that map, posts it, and stores the returned payUrl on
 * the deposit row. callback checks the raw notice against the secret of the fixed
 * HYPER_HASHING_PAY_TYPE property and only then updates the deposit. Both paths share sign(),
 * which skips the sign key itself, so it can be given a map that already holds a sign.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.property.HyperHashingPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.HyperHashingService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MD5Util;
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
 * HyperHashing: a signed JSON order returns the pay URL; the JSON notice carries the same kind of
 * sign, MD5 of the key-sorted non-empty fields plus "&key=" and secretKey, upper case.
 */
@Service
public class HyperHashingServiceImpl extends BasePayServiceImpl implements HyperHashingService {

    private static final Logger log = LoggerFactory.getLogger(HyperHashingServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity addEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(addEntity.getPayType());
        HyperHashingPropertyEntity property = getPayProperty(channel, HyperHashingPropertyEntity.class);
        addEntity.setCurrency(channel.getCurrency());
        addEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(addEntity, channel);
        // TreeMap orders the body keys. sign sorts its own copy again, so the signature does not
        // rely on the order here.
        Map<String, String> map = new TreeMap<>();
        map.put("merchantId", property.getMerchantId());
        // The order number is serial and login joined by an underscore, e.g. D1001_8001. The
        // notice returns it as orderNo.
        map.put("orderNo", table.getSerial() + "_" + table.getLogin());
        map.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        map.put("currency", table.getTransformCurrency());
        map.put("notifyUrl", property.getNotifyUrl());
        map.put("returnUrl", property.getReturnUrl());
        // The sign is computed before it is added. Since sign() ignores a sign key, recomputing
        // over the finished map would give the same value.
        map.put("sign", sign(map, property.getSecretKey()));
        Map<String, String> headers = new HashMap<>(1);
        headers.put("Content-Type", "application/json");
        String url = property.getBaseUrl() + property.getCreateOrderUrl();
        Connection.Response response = HttpUtil.post(url, headers, JSON.toJSONString(map));
        log.info(String.format("url:%s,json:%s,body:%s", url, JSON.toJSONString(map), response.body()));
        JSONObject result = JSON.parseObject(response.body());
        // The order fails on a missing body, a code other than the string 0, or no data object.
        // The exception rolls the transaction back.
        if (result == null || !"0".equals(result.getString("code")) || result.getJSONObject("data") == null) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        String payUrl = result.getJSONObject("data").getString("payUrl");
        table.setFormUrl(payUrl);
        return payUrl;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(String body) throws Exception {
        log.info(String.format("callback data:%s", body));
        // The raw body is parsed rather than bound to a class, so every field the platform sends,
        // known or not, enters the recomputed signature.
        JSONObject json = JSON.parseObject(body);
        HyperHashingPropertyEntity property = getPayProperty("HYPER_HASHING_PAY_TYPE", false, HyperHashingPropertyEntity.class);
        // The whole notice is passed in; sign() drops the sign entry and any empty values itself.
        String sign = sign(json, property.getSecretKey());
        if (!sign.equalsIgnoreCase(json.getString("sign"))) {
            // A mismatch throws, which rolls the transaction back and leaves the deposit
            // unchanged. The caller sees an exception, not a reply string.
            throw new ServiceException("fail");
        }
        // orderNo locates the deposit and tradeNo is the platform's reference. The notice status
        // goes to the shared helper together with the upper-case literal SUCCESS.
        financeDepositService.updateCallback(getFinanceDepositCallbackUpdateEntity("SUCCESS", json.getString("orderNo"),
                json.getString("tradeNo"), json.getString("status"), json));
    }

    /**
     * Keeps only non-null, non-empty values and never the sign entry. For example, {amount=100.00,
     * returnUrl=, sign=AB} signs only amount. The upper-cased result is then compared ignoring
     * case.
     */
    private String sign(Map<String, ?> map, String secretKey) {
        Map<String, String> params = new TreeMap<>();
        map.forEach((k, v) -> {
            if (v != null && !"sign".equals(k) && !v.toString().isEmpty()) {
                params.put(k, v.toString());
            }
        });
        return MD5Util.getMD5(MapUtil.getStringSortByKey(params) + "&key=" + secretKey).toUpperCase();
    }
}
