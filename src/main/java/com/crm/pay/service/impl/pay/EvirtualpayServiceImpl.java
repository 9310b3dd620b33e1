/*
 * Builds an Evirtualpay payment form for a new deposit and verifies its notices. pay saves the
 * deposit and signs the order fields with key. It renders those fields through PayFormUtil into a
 * form, stores the form as the deposit's form URL and returns the serial, not the form. callback
 * reads the settings under the fixed EVIRTUALPAY_PAY_TYPE, re-signs all received parameters and
 * records the notice only on a match.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.entity.property.EvirtualpayPropertyEntity;
import com.crm.pay.service.EvirtualpayService;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.MapUtil;
import com.crm.rely.backend.util.PayFormUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Evirtualpay: a form posted to baseUrl is stored on the deposit and its serial returned. The notice
 * goes to notifyUrl/{merchantOrder}; sign = upper-case MD5 of the key-sorted non-empty fields (sign
 * left out, merchantOrder included) joined k=v&..., then "&key=" + key.
 */
@Service
public class EvirtualpayServiceImpl extends BasePayServiceImpl implements EvirtualpayService {

    private static final Logger log = LoggerFactory.getLogger(EvirtualpayServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity depositAddEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(depositAddEntity.getPayType());
        EvirtualpayPropertyEntity property = getPayProperty(channel, EvirtualpayPropertyEntity.class);
        FinanceDepositTable table = financeDepositService.save(depositAddEntity, channel);
        // serial_login serves both as merchantOrder and as the last path segment of notifyUrl.
        String orderNo = table.getSerial() + "_" + table.getLogin();
        Map<String, String> map = new HashMap<>();
        map.put("merchantId", property.getMerchantId());
        map.put("merchantOrder", orderNo);
        // Two decimals of the converted amount; this text is signed as sent.
        map.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        map.put("currency", table.getTransformCurrency());
        // A notifyUrl of /cb becomes /cb/D100_5001 for that order, and this full value is among
        // the signed fields.
        map.put("notifyUrl", property.getNotifyUrl() + "/" + orderNo);
        map.put("returnUrl", property.getReturnUrl());
        // Signing comes after every other field is in the map, so the suffixed notifyUrl and
        // returnUrl are covered.
        map.put("sign", sign(map, property.getKey()));
        // The rendered form is stored in formUrl; only the serial is returned to the caller.
        table.setFormUrl(PayFormUtil.getForm(property.getBaseUrl(), map));
        log.info(String.format("支付请求,请求orderNo:%s,请求form:%s", orderNo, table.getFormUrl()));
        return table.getSerial();
    }

    /**
     * Fields: merchantOrder (from the path), orderId, amount, status ("SUCCESS" is paid), sign.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(Map<String, String> callbackParams) throws Exception {
        log.info(String.format("callback data:%s", JSON.toJSONString(callbackParams)));
        EvirtualpayPropertyEntity property = getPayProperty("EVIRTUALPAY_PAY_TYPE", false, EvirtualpayPropertyEntity.class);
        // All received parameters except sign are hashed, merchantOrder included, and compared
        // exactly with the upper-cased result.
        if (!sign(callbackParams, property.getKey()).equals(callbackParams.get("sign"))) {
            throw new ServiceException("fail");
        }
        // SUCCESS is compared with status; merchantOrder names our deposit and orderId the
        // gateway's order.
        financeDepositService.updateCallback(getFinanceDepositCallbackUpdateEntity("SUCCESS", callbackParams.get("merchantOrder"),
                callbackParams.get("orderId"), callbackParams.get("status"), callbackParams));
    }

    private String sign(Map<String, String> params, String key) {
        // A copy is taken so removing sign leaves the caller's map as it was.
        Map<String, String> map = new HashMap<>(params);
        map.remove("sign");
        // The hash is upper-cased, so a gateway sign in lower case would fail the exact compare.
        return MD5Util.getMD5(MapUtil.getStringSortByKey(map, false, true) + "&key=" + key).toUpperCase();
    }
}
