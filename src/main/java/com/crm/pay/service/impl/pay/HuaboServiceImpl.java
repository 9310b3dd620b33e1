/*
 * Takes deposits through an external payment gateway and applies its payment notifications. pay
 * saves the deposit, sends a signed form POST to get a payment URL and returns that URL. callback
 * first checks the notification's MD5 sign, then asks the gateway for the order's status, and only
 * after both pass updates the deposit. Every request and check is signed the same way: the fields
 * are joined through MapUtil.getStringSortByKey, the merchant key is appended, and the upper-case
 * MD5 is taken.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.callback.HuaboCallbackEntity;
import com.crm.pay.entity.property.HuaboPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.HuaboService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.AESUtil;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.MapUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring singleton, so stas below is built once and shared by every callback.
 */
@Service
public class HuaboServiceImpl extends BasePayServiceImpl implements HuaboService {
    private static final Logger log = LoggerFactory.getLogger(HuaboServiceImpl.class);

    @Autowired
    private FinanceDepositService balanceService;

    /**
     * Holds "2" and "3", added by the constructor and handed unchanged to
     * getFinanceDepositCallbackUpdateEntity with each callback's status.
     */
    private List<String> stas = new ArrayList(2);

    HuaboServiceImpl() {
        stas.add("2");
        stas.add("3");
    }

    public static void main(String[] args) {
        System.out.println(AESUtil.encrypt("\n", "YOUR_AES_KEY"));
        System.out.println(AESUtil.decrypt("", "YOUR_AES_KEY"));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity balanceSaveEntity) throws Exception {
        // The deposit must be saved before getUrl, because the gateway order number is built from
        // the saved row's serial and login.
        SysRemittanceChannelTable channel = getPayChannel("HUABO_PAY_TYPE");

        HuaboPropertyEntity payProperty = getPayProperty(channel, HuaboPropertyEntity.class);

        // Saved inside this transaction, so a ServiceException from getUrl or any later step rolls
        // the new deposit back.
        FinanceDepositTable balanceTable = balanceService.save(balanceSaveEntity, channel);

        String url = getUrl(balanceTable, payProperty);

        balanceTable.setFormUrl(url);

        sendDepostiEmail(balanceTable);

        return url;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(HuaboCallbackEntity callbackEntity) throws Exception {
        log.info(String.format("callback orderNo:%s,callback data:%s", callbackEntity.getMchOrderNo(), JSON.toJSONString(callbackEntity)));

        boolean flag = checkCallbackSign(callbackEntity);

        // The order query runs only when the sign matches. Either failure throws, which rolls back
        // and leaves the deposit unchanged.
        if (!flag || !queryValidateOrderInfo(callbackEntity)) {
            throw new ServiceException("fail");
        }

        // The status passed here is the one queryValidateOrderInfo read from the gateway, because
        // it overwrote the callback's own value.
        FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = getFinanceDepositCallbackUpdateEntity(stas, callbackEntity.getMchOrderNo(), callbackEntity.getPayOrderId(), callbackEntity.getStatus(), callbackEntity);

        // The gateway amount is in minor units, so "12345" becomes 123.45. The value passes
        // through a double before the decimal point is moved.
        BigDecimal amount = BigDecimal.valueOf(Double.valueOf(callbackEntity.getAmount())).movePointLeft(2);

        balanceCallbackUpdateEntity.setTransformAmount(amount);

        balanceService.updateCallback(balanceCallbackUpdateEntity);
    }

    private String getUrl(FinanceDepositTable balanceTable, HuaboPropertyEntity payProperty) throws ServiceException, IOException {
        Map<String, String> params = new HashMap(6);

        params.put("mchId", payProperty.getMchId());
        params.put("appId", payProperty.getAppId());
        params.put("productId", payProperty.getProductId());
        // For example, serial D100 and login 8001 give "D100_8001". Callbacks carry this value
        // back as mchOrderNo.
        params.put("mchOrderNo", balanceTable.getSerial() + "_" + balanceTable.getLogin());

        params.put("currency", payProperty.getCurrency());
        // Sent in minor units with no decimal point, so 50.25 becomes "5025".
        params.put("amount", String.format("%.0f", balanceTable.getTransformAmount().doubleValue() * 100));
        params.put("notifyUrl", payProperty.getNotifyUrl());
        params.put("subject", String.valueOf(balanceTable.getCId()));
        params.put("body", balanceTable.getName());

        // Signed before "sign" is put into the map, so the signature never covers itself.
        String sign = getSign(params, payProperty);

        params.put("sign", sign);

        String payUrl = payProperty.getPayUrl();

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        log.info(String.format("huabo create:%s,headers:%s,data:%s", payUrl, JSON.toJSONString(headers), JSON.toJSONString(params)));

        Connection.Response response = HttpUtil.post(headers, payUrl, params);
        String payString = response.body();

        log.info("huabo response body:" + payString);

        JSONObject ofaDataEntity = JSON.parseObject(payString);
        // Any retCode other than SUCCESS is raised with the gateway's retMsg, and pay's
        // transaction rolls back.
        if (!"SUCCESS".equals(ofaDataEntity.getString("retCode"))) {
            throw ServiceException.exception(ofaDataEntity.getString("retMsg"));
        }

        // The URL the customer is sent to comes from the nested payParams object of the response.
        return ofaDataEntity.getJSONObject("payParams").getString("payUrl");
    }

    /*
     * 校验上游回调数据
     * */
    private boolean checkCallbackSign(HuaboCallbackEntity cb) throws Exception {
        // Signs exactly these ten callback fields. The received sign is left out and compared
        // afterwards.
        Map<String, String> params = new HashMap(15);
        params.put("payOrderId", cb.getPayOrderId());
        params.put("mchId", cb.getMchId());
        params.put("appId", cb.getAppId());
        params.put("productId", cb.getProductId());
        params.put("mchOrderNo", cb.getMchOrderNo());
        params.put("amount", cb.getAmount());
        params.put("income", cb.getIncome());
        params.put("status", cb.getStatus());
        params.put("paySuccTime", cb.getPaySuccTime());
        params.put("backType", cb.getBackType());

        String sign = getSign(params);
        log.info(String.format("order no:%s callback result sign compare,md5--callback sign:%s,sign:%s", cb.getMchOrderNo(), cb.getSign(), sign));

        // Exact, case-sensitive match against the upper-case hex from getSign, so a lower-case
        // callback sign fails.
        return sign.equals(cb.getSign());
    }

    /**
     * Asks the gateway about the order directly rather than trusting the callback body. On success
     * it replaces the callback's status with the queried one.
     */
    private boolean queryValidateOrderInfo(HuaboCallbackEntity cb) throws IOException, ServiceException {
        HuaboPropertyEntity payProperty = getPayProperty("HUABO_PAY_TYPE", HuaboPropertyEntity.class);

        Map<String, String> params = new HashMap(6);

        params.put("mchId", payProperty.getMchId());
        params.put("mchOrderNo", cb.getMchOrderNo());
        params.put("appId", payProperty.getAppId());

        String sign = getSign(params, payProperty);

        params.put("sign", sign);

        String queryUrl = payProperty.getQueryUrl();

        Map<String, String> headers = new HashMap(2);
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        log.info(String.format("huabo get order info url:%s,headers:%s,data:%s", queryUrl, JSON.toJSONString(headers), JSON.toJSONString(params)));

        Connection.Response response = HttpUtil.post(headers, queryUrl, params);
        String depositOrderString = response.body();

        log.info(String.format("huabo get order info:%s", depositOrderString));

        JSONObject orderInfo = JSON.parseObject(depositOrderString);
        // A failed query returns false instead of throwing. callback then raises its own "fail".
        if (!"SUCCESS".equals(orderInfo.getString("retCode"))) {
            return false;
        }
        cb.setStatus(orderInfo.getString("status"));
        return true;
    }

    /**
     * Loads the channel properties on every call to get the merchant key. It is used only for
     * callback checks.
     */
    private String getSign(Map<String, String> params) throws Exception {
        HuaboPropertyEntity payProperty = getPayProperty("HUABO_PAY_TYPE", HuaboPropertyEntity.class);
        return getSign(params, payProperty);
    }

    private String getSign(Map<String, String> params, HuaboPropertyEntity payProperty) {
        String signString = MapUtil.getStringSortByKey(params);
        // The merchant key is appended after the joined fields, never as one of them, so it is not
        // sent in the map.
        signString += "&key=" + payProperty.getKey();

        // Upper-cased so the result matches the case compared in checkCallbackSign.
        String sign = MD5Util.getMD5(signString).toUpperCase();

        // the sign string carries the merchant key, so only the resulting sign is logged
        log.info(String.format("orderNo:%s,sign:%s", params.get("mchOrderNo"), sign));

        return sign;
    }
}
