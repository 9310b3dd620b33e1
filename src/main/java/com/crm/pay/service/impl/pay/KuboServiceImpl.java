/*
 * Creates Kubo deposits as an auto-posted form and settles their return notices. pay saves the
 * deposit and obtains a token from the auth call. It builds the form fields in insertion order,
 * signs them, stores the rendered form on the deposit row and returns only the serial. callback
 * rebuilds the five notice fields and checks the sign with the secret of the fixed
 * KUBO_PAY_TYPE_KEY property. It then updates the deposit, taking the notified amount when the
 * result is a success. getSign serves both paths, so the form and the notice follow one signing
 * rule.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.dto.kubo.KuboAuthDto;
import com.crm.pay.entity.callback.kubo.KuboCallbackEntity;
import com.crm.pay.entity.property.KuboPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.KuboService;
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
import com.crm.rely.backend.util.PayFormUtil;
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
 * Kubo: a session token is taken from the auth call, then the deposit page is a form posted to
 * payUrl. Form and return are signed with the MD5 of the key-sorted non-empty fields joined as
 * k=v&amp;... plus "&amp;key=" secretKey.
 */
@Service
public class KuboServiceImpl extends BasePayServiceImpl implements KuboService {
    private static final Logger log = LoggerFactory.getLogger(KuboServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity depositAddEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(depositAddEntity.getPayType());
        KuboPropertyEntity payProperty = getPayProperty(channel, KuboPropertyEntity.class);
        depositAddEntity.setCurrency(channel.getCurrency());
        depositAddEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(depositAddEntity, channel);

        // The auth request carries the partner credentials and the current time in milliseconds,
        // and is posted without extra headers.
        KuboAuthDto auth = new KuboAuthDto();
        auth.setPartnerId(payProperty.getPartnerId());
        auth.setLoginName(payProperty.getLoginName());
        auth.setAuthToken(payProperty.getAuthToken());
        auth.setTimestamp(String.valueOf(System.currentTimeMillis()));
        Connection.Response response = HttpUtil.post(payProperty.getBaseUrl() + payProperty.getAuthUrl(), JSON.toJSONString(auth));
        log.info(String.format("kubo auth url:%s,body:%s", payProperty.getBaseUrl() + payProperty.getAuthUrl(), response.body()));
        KuboAuthDto authResult = JSON.parseObject(response.body(), KuboAuthDto.class);
        // No answer, no result or an empty token aborts before any form is built; the exception
        // rolls the transaction back.
        if (authResult == null || authResult.getResult() == null || Strings.isNullOrEmpty(authResult.getResult().getToken())) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }

        // LinkedHashMap keeps the form fields in the order they are put. The signature is built
        // sorted by key, so it does not depend on this order.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("partnerId", payProperty.getPartnerId());
        map.put("token", authResult.getResult().getToken());
        map.put("orderId", table.getSerial() + "_" + table.getLogin());
        map.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        map.put("currency", table.getTransformCurrency());
        // bankCode is read from the saved row, not from the request.
        map.put("bankCode", table.getBankCode());
        map.put("callbackUrl", payProperty.getCallbackUrl());
        map.put("errorUrl", payProperty.getErrorUrl());
        // The sign is added last, so it is never part of its own input.
        map.put("sign", getSign(map, payProperty));
        // The form includes every field, including empty ones that the sign left out.
        String form = PayFormUtil.getForm(payProperty.getPayUrl(), map);
        log.info(String.format("支付请求,请求orderNo:%s,请求formString:%s", map.get("orderId"), form));
        table.setFormUrl(form);
        // The serial is returned, not the form; the form is kept on the row through setFormUrl.
        return table.getSerial();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(KuboCallbackEntity callbackEntity) throws Exception {
        log.info(String.format("callback orderNo:%s,callback data:%s", callbackEntity.getOrderId(), JSON.toJSONString(callbackEntity)));
        KuboPropertyEntity payProperty = getPayProperty("KUBO_PAY_TYPE_KEY", false, KuboPropertyEntity.class);
        // Only these five notice fields are signed, so any other field the notice carries is not
        // covered.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("orderId", callbackEntity.getOrderId());
        map.put("transactionId", callbackEntity.getTransactionId());
        map.put("amount", callbackEntity.getAmount());
        map.put("currency", callbackEntity.getCurrency());
        map.put("status", callbackEntity.getStatus());
        String sign = getSign(map, payProperty);
        log.info(String.format("order no:%s callback sign:%s, sign:%s", callbackEntity.getOrderId(), callbackEntity.getSign(), sign));
        // Case is ignored, so a notice sign in either case matches. A mismatch throws and changes
        // nothing.
        if (!sign.equalsIgnoreCase(callbackEntity.getSign())) {
            throw new ServiceException("fail");
        }
        FinanceDepositCallbackUpdateEntity updateEntity = getFinanceDepositCallbackUpdateEntity("success", callbackEntity.getOrderId(),
                callbackEntity.getTransactionId(), callbackEntity.getStatus(), callbackEntity);
        // The notified amount replaces the converted amount only when the helper marks the result
        // as success, e.g. a notice amount of 99.50 is then used in place of a requested 100.00.
        if (Constants.CALLBACE_SUCCESS_STATUS.equals(updateEntity.getCallbackStatus())) {
            updateEntity.setTransformAmount(new BigDecimal(callbackEntity.getAmount()));
        }
        financeDepositService.updateCallback(updateEntity);
    }

    private String getSign(Map<String, String> map, KuboPropertyEntity payProperty) {
        // getSign works on a copy, so removing empty values leaves the caller's map, and therefore
        // the form, with all its fields. For example, an empty errorUrl is signed out but still
        // posted.
        Map<String, String> params = new LinkedHashMap<>(map);
        params.values().removeIf(Strings::isNullOrEmpty);
        // Unlike the other MD5 channels in this package, the result is not upper-cased.
        return MD5Util.getMD5(MapUtil.getStringSortByKey(params) + "&key=" + payProperty.getSecretKey());
    }
}
