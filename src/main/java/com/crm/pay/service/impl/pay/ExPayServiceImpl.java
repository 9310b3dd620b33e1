/*
 * Sends the customer to EX pay through a signed redirect URL and settles EX pay notices. Before
 * saving, pay sets the deposit's currency and converted currency from the channel. It builds the
 * order fields, appends their signature and returns the base URL with all fields as query text.
 * callback rebuilds five notice fields and checks them against sign with the key read under
 * EX_PAY. On a match it records the notice with the gateway's amount.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.dto.callback.ex.ExPayCallbackResultDto;
import com.crm.pay.entity.callback.ExPayCallbackEntity;
import com.crm.pay.entity.property.ExPayPropertyEntity;
import com.crm.pay.service.ExPayService;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.MapUtil;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * EX pay: a signed redirect URL carrying the bank code; the notice is signed the same way
 * (MD5 of the fields sorted by key as k=v&..., followed by &key=KEY, upper case).
 */
@Service
public class ExPayServiceImpl extends BasePayServiceImpl implements ExPayService {
    private static final Logger log = LoggerFactory.getLogger(ExPayServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity depositAddEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(depositAddEntity.getPayType());
        ExPayPropertyEntity payProperty = getPayProperty(channel, ExPayPropertyEntity.class);
        // Both currencies are copied from the channel before save, so the saved deposit carries
        // the channel's currencies whatever the request held.
        depositAddEntity.setCurrency(channel.getCurrency());
        depositAddEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(depositAddEntity, channel);
        // LinkedHashMap keeps insertion order for the query text, with sign last; the signature
        // string itself is built sorted by key.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("merchantId", payProperty.getMerchantId());
        map.put("orderNo", table.getSerial() + "_" + table.getLogin());
        map.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        // bankCode comes from the saved deposit and is signed with the other fields.
        map.put("bankCode", table.getBankCode());
        map.put("notifyUrl", payProperty.getNotifyUrl());
        map.put("returnUrl", payProperty.getReturnUrl());
        map.put("sign", getSign(map, payProperty.getKey()));
        // The query text is MapUtil.getString over the whole map, sign included, placed after "?".
        String url = payProperty.getBaseUrl() + "?" + MapUtil.getString(map);
        log.info(String.format("支付请求,请求orderNo:%s,请求url:%s", table.getSerial(), url));
        table.setFormUrl(url);
        return url;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public ExPayCallbackResultDto callback(ExPayCallbackEntity callbackEntity) throws Exception {
        log.info(String.format("callback orderNo:%s,callback data:%s", callbackEntity.getOrderNo(), JSON.toJSONString(callbackEntity)));
        ExPayPropertyEntity payProperty = getPayProperty("EX_PAY", false, ExPayPropertyEntity.class);
        // Only merchantId, orderNo, tradeNo, amount and status are signed; any other notice field
        // is outside the check.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("merchantId", callbackEntity.getMerchantId());
        map.put("orderNo", callbackEntity.getOrderNo());
        map.put("tradeNo", callbackEntity.getTradeNo());
        map.put("amount", callbackEntity.getAmount());
        map.put("status", callbackEntity.getStatus());
        // Exact, case-sensitive compare with the upper-cased hash.
        if (!getSign(map, payProperty.getKey()).equals(callbackEntity.getSign())) {
            throw new ServiceException("fail");
        }
        // "1" is the paid status passed in; orderNo is our serial_login and tradeNo the gateway's
        // reference.
        FinanceDepositCallbackUpdateEntity updateEntity = getFinanceDepositCallbackUpdateEntity("1", callbackEntity.getOrderNo(), callbackEntity.getTradeNo(), callbackEntity.getStatus(), callbackEntity);
        // The notice's amount text replaces the converted amount; non-numeric text throws and
        // rolls the update back.
        updateEntity.setTransformAmount(new BigDecimal(callbackEntity.getAmount()));
        financeDepositService.updateCallback(updateEntity);
        // Code "200" with "success" acknowledges the notice.
        return new ExPayCallbackResultDto("200", "success");
    }

    /**
     * Example: amount=100.00 and merchantId=m sorted by key give
     * "amount=100.00&merchantId=m&key=K", which is hashed and upper-cased.
     */
    private String getSign(Map<String, String> map, String key) {
        return MD5Util.getMD5(MapUtil.getStringSortByKey(map) + "&key=" + key).toUpperCase();
    }
}
