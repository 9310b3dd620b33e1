/*
 * Builds a Paymentasia deposit form and settles the deposit from the gateway's signed notice. pay
 * saves the deposit, collects the order fields in key order, drops the empty ones, signs them and
 * renders a form with PayFormUtil, which is stored on the row. callback rebuilds the signature
 * over the notice fields with the same sign helper and updates the deposit when it matches.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.entity.callback.PaymentasiaCallbackEntity;
import com.crm.pay.entity.property.PaymentasiaPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.PaymentasiaService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.MapUtil;
import com.crm.rely.backend.util.PayFormUtil;
import com.crm.rely.backend.util.ShaUtil;
import com.google.common.base.Strings;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Paymentasia: the deposit page is a form posted to baseUrl + paymentUrl + merchantToken; form and
 * notice are signed SHA-512 over the key-sorted non-empty k=v&amp;... fields followed by secretCode.
 */
@Service
public class PaymentasiaServiceImpl extends BasePayServiceImpl implements PaymentasiaService {

    private static final Logger log = LoggerFactory.getLogger(PaymentasiaServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity addEntity, InfoEntity infoEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(addEntity.getPayType());
        PaymentasiaPropertyEntity property = getPayProperty(channel, PaymentasiaPropertyEntity.class);
        addEntity.setCurrency(channel.getCurrency());
        addEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(addEntity, channel);
        // A TreeMap keeps the keys sorted, so the form fields follow the same order as the signed
        // string.
        Map<String, String> map = new TreeMap<>();
        map.put("merchant_reference", table.getSerial() + "_" + table.getLogin());
        map.put("currency", table.getTransformCurrency());
        map.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        map.put("customer_ip", addEntity.getIp());
        map.put("customer_first_name", infoEntity.getFirstName());
        map.put("customer_last_name", infoEntity.getLastName());
        map.put("customer_phone", infoEntity.getCustomInfo().getPhone());
        map.put("customer_email", infoEntity.getCustomInfo().getEmail());
        map.put("network", table.getBankCode());
        map.put("return_url", property.getReturnUrl());
        // Empty values are removed before signing, so a missing phone or IP leaves its field out
        // of both the form and the signed string.
        map.values().removeIf(Strings::isNullOrEmpty);
        // sign is put into the map only after the signature is computed, so it is never part of
        // its own input.
        map.put("sign", sign(map, property.getSecretCode()));
        String form = PayFormUtil.getForm(property.getBaseUrl() + property.getPaymentUrl() + property.getMerchantToken(), map);
        log.info(String.format("支付请求,请求orderNo:%s,请求formString:%s", map.get("merchant_reference"), form));
        table.setFormUrl(form);
        // The caller receives the deposit serial, not a url; the form itself is kept only in the
        // row's formUrl.
        return table.getSerial();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(PaymentasiaCallbackEntity entity) throws Exception {
        log.info(String.format("callback data:%s", JSON.toJSONString(entity)));
        // callback is not given a pay type, so the properties come from a fixed key.
        PaymentasiaPropertyEntity property = getPayProperty("PAYMENTASIA_PAY_KEY", false, PaymentasiaPropertyEntity.class);
        Map<String, String> map = new TreeMap<>();
        map.put("merchant_reference", entity.getMerchant_reference());
        map.put("request_reference", entity.getRequest_reference());
        map.put("currency", entity.getCurrency());
        map.put("amount", entity.getAmount());
        map.put("status", entity.getStatus());
        // Empty notice fields are dropped the same way as in pay, so both sides hash the same kind
        // of string.
        map.values().removeIf(Strings::isNullOrEmpty);
        // The signature is compared ignoring case. A missing sign fails before hashing.
        if (Strings.isNullOrEmpty(entity.getSign()) || !sign(map, property.getSecretCode()).equalsIgnoreCase(entity.getSign())) {
            throw new ServiceException("fail");
        }
        // merchant_reference, the serial_login sent in pay, is the order key, and
        // request_reference is passed as the gateway's number.
        financeDepositService.updateCallback(getFinanceDepositCallbackUpdateEntity("1", entity.getMerchant_reference(),
                entity.getRequest_reference(), entity.getStatus(), entity));
    }

    /**
     * For example, the fields amount=10.00 and currency=HKD give amount=10.00&currency=HKD,
     * followed directly by the secret code, and that whole string is hashed with SHA-512.
     */
    private String sign(Map<String, String> map, String secretCode) throws Exception {
        return ShaUtil.sha512(MapUtil.getStringSortByKey(map) + secretCode);
    }
}
