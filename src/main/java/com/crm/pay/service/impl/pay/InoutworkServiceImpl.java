/*
 * Creates Inoutwork deposits as a signed redirect URL and settles their notices. pay saves the
 * deposit and builds the sorted parameter map with its MD5 sign. It turns that map into a query
 * string on baseUrl and stores the URL on the deposit row; no request is sent to the platform
 * here. callback recomputes the sign over every field of the bound notice, using the secret of the
 * INOUTWORK_PAY_KEY property, and updates the deposit only on a match.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.callback.InoutworkCallbackEntity;
import com.crm.pay.entity.property.InoutworkPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.InoutworkService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.MapUtil;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Inoutwork: the customer is sent to a signed cashier URL; the pay and cancel notices are signed
 * the same way, MD5 of the key-sorted non-empty fields plus "&key=" and secretKey, upper case.
 */
@Service
public class InoutworkServiceImpl extends BasePayServiceImpl implements InoutworkService {

    private static final Logger log = LoggerFactory.getLogger(InoutworkServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity addEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(addEntity.getPayType());
        InoutworkPropertyEntity property = getPayProperty(channel, InoutworkPropertyEntity.class);
        addEntity.setCurrency(channel.getCurrency());
        addEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(addEntity, channel);
        Map<String, String> map = new TreeMap<>();
        map.put("merchant_no", property.getMerchantNo());
        // bill_no is serial and login joined by an underscore, and the notice returns it to locate
        // the deposit.
        map.put("bill_no", table.getSerial() + "_" + table.getLogin());
        map.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        // pay_currency is filled from the request's bank code.
        map.put("pay_currency", addEntity.getBankCode());
        map.put("notify_url", property.getNotifyUrl());
        map.put("return_url", property.getReturnUrl());
        // The sign is computed over the raw values, before any URL encoding is applied.
        map.put("sign", sign(map, property.getSecretKey()));
        StringBuilder url = new StringBuilder(property.getBaseUrl());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // The separator is ? only while the URL has none yet, so a baseUrl that already has a
            // query gets & before every parameter. In TreeMap order the query runs amount,
            // bill_no, merchant_no, notify_url, pay_currency, return_url, then sign.
            url.append(url.indexOf("?") < 0 ? "?" : "&").append(entry.getKey()).append("=")
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        log.info(String.format("pay orderNo:%s,url:%s", table.getSerial(), url));
        table.setFormUrl(url.toString());
        return url.toString();
    }

    /**
     * bill_status SUCCESS marks the deposit paid; any other status (a cancel notice) marks it failed.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(InoutworkCallbackEntity callbackEntity) throws Exception {
        log.info(String.format("callback data:%s", JSON.toJSONString(callbackEntity)));
        InoutworkPropertyEntity property = getPayProperty("INOUTWORK_PAY_KEY", false, InoutworkPropertyEntity.class);
        // The bound notice becomes a JSONObject, so all of its fields reach sign(), which drops
        // sign and empty values.
        String sign = sign((JSONObject) JSON.toJSON(callbackEntity), property.getSecretKey());
        if (!sign.equalsIgnoreCase(callbackEntity.getSign())) {
            // A mismatch throws, rolling the transaction back with the deposit unchanged.
            throw new ServiceException("fail");
        }
        // bill_no locates the deposit and sys_no is the platform's number. bill_status goes to the
        // shared helper with the literal SUCCESS.
        financeDepositService.updateCallback(getFinanceDepositCallbackUpdateEntity("SUCCESS", callbackEntity.getBill_no(),
                callbackEntity.getSys_no(), callbackEntity.getBill_status(), callbackEntity));
    }

    /**
     * Same rule on both paths: non-null, non-empty values except sign, sorted by key. An empty
     * return_url is therefore left out of the signed string.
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
