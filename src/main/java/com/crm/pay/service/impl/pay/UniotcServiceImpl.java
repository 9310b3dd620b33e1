/*
 * Handles deposits through the uniotc channel. pay saves a deposit order, then getUrl sends a
 * signed parameter map to the platform's payment endpoint and returns the payment URL from the
 * reply. callback first confirms a notification by sending a signed query to the platform's check
 * endpoint, then recomputes the notification's own signature, and only when both checks pass marks
 * the order successful. The two getSign overloads share one scheme: the map is sorted by
 * MapUtil.sortByKey, turned into a string, given "&key=" plus a secret, MD5-hashed and uppercased;
 * outgoing requests use the shop key and notifications use the callback key. Both public methods
 * roll back on any exception, so a failed gateway call after save also undoes the saved order.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.dto.uniotc.UniotcRequestDto;
import com.crm.pay.entity.callback.UniotcCallbackEntity;
import com.crm.pay.entity.property.UniotcPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.UniotcService;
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

import java.io.IOException;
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
 * description uniotc 订单业务处理类
 */
@Service
public class UniotcServiceImpl extends BasePayServiceImpl implements UniotcService {

    private static final Logger log = LoggerFactory.getLogger(UniotcServiceImpl.class);

    /**
     * Saves new deposit orders and applies the callback result to them.
     */
    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity balanceSaveEntity) throws Exception {
        // The channel is always looked up by the fixed key "UNIOTC_TYPE_KEY", and its
        // configuration supplies the app id, URLs and signing keys.
        SysRemittanceChannelTable channel = getPayChannel("UNIOTC_TYPE_KEY");
        UniotcPropertyEntity payProperty = getPayProperty(channel, UniotcPropertyEntity.class);

        //设置订单的初始数据
        balanceSaveEntity.setCurrency(channel.getCurrency());
        // The currencies are copied from the channel before saving, so the stored order carries
        // them.
        balanceSaveEntity.setTransformCurrency(channel.getTransformCurrency());

        // 保存入金订单
        FinanceDepositTable balanceTable = financeDepositService.save(balanceSaveEntity, channel);

        // getUrl must run after save because it reads the saved row's serial, login, customer id
        // and transform amount; it also writes the platform's order number into the channel
        // serial.
        String url = getUrl(payProperty, balanceTable);

        // The URL is recorded on the saved order object as well as returned to the caller.
        balanceTable.setFormUrl(url);

        return url;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(UniotcCallbackEntity callbackEntity) throws Exception {

        // Logged before validation, so rejected notifications also leave a trace.
        log.info(String.format("callback orderNo:%s,callback data:%s", callbackEntity.getOut_trade_no(), JSON.toJSONString(callbackEntity)));
        // A false result throws, which rolls back the transaction and leaves the order unchanged.
        boolean flag = validate(callbackEntity);

        if (!flag) {
            throw new ServiceException("fail");
        }

        // The order is identified by out_trade_no, which getUrl built as serial + "_" + login.
        FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = getFinanceDepositCallbackUpdateEntity("CODE_SUCCESS", callbackEntity.getOut_trade_no(), null, callbackEntity.getCallbacks(), callbackEntity);
        // The credited amount comes from amount_true, not from amount, and new BigDecimal throws
        // if the value is null or not numeric.
        balanceCallbackUpdateEntity.setTransformAmount(new BigDecimal(callbackEntity.getAmount_true()));
        financeDepositService.updateCallback(balanceCallbackUpdateEntity);
    }

    private String getUrl(UniotcPropertyEntity propertyEntity, FinanceDepositTable balanceTable) throws ServiceException, IOException, PayValidatedException {

        // Insertion order does not affect the signature, because getSign sorts the entries first.
        Map<String, String> map = new LinkedHashMap<>(13);
        map.put("appid", propertyEntity.getAppId());
        map.put("pay_id", propertyEntity.getPayId());
        // The amount is sent with two decimals, e.g. 100.5 becomes "100.50".
        map.put("amount", String.format("%.2f", balanceTable.getTransformAmount().doubleValue()));
        map.put("success_url", propertyEntity.getSuccessUrl());
        map.put("error_url", propertyEntity.getErrorUrl());
        map.put("out_uid", String.valueOf(balanceTable.getCId()));
        // For example serial "D1" and login 8001 give "D1_8001"; callback later uses this string
        // to find the order.
        map.put("out_trade_no", balanceTable.getSerial() + "_" + balanceTable.getLogin());
        map.put("version", propertyEntity.getVersion());
        map.put("sign_type", propertyEntity.getSignType());

        // The signature covers the nine entries above, and "sign" is only added afterwards, so it
        // is never part of its own input.
        String sign = this.getSign(propertyEntity, map);
        map.put("sign", sign);

        Map<String, String> headers = new HashMap<>(2);
        headers.put("Content-Type", "application/json");

        Connection.Response response = HttpUtil.post(propertyEntity.getBaseUrl() + propertyEntity.getPaymentUrl(), headers, map);

        UniotcRequestDto uniotcRequestDataDto = JSON.parseObject(response.body(), UniotcRequestDto.class);

        // The payment endpoint reports success with code "0" and a non-null data object; anything
        // else stops the deposit with a message the user can read.
        if (uniotcRequestDataDto == null || !uniotcRequestDataDto.getCode().equals("0") || uniotcRequestDataDto.getData() == null) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }

        String url = uniotcRequestDataDto.getData().getUrl();

        balanceTable.setChannelSerial(uniotcRequestDataDto.getData().getOut_trade_no());

        log.info(String.format("支付请求,请求orderNo:%s,请求url:%s", map.get("out_trade_no"), url));

        return url;
    }

    private boolean validate(UniotcCallbackEntity callbackEntity) throws Exception {

        // The configuration is loaded by key here, because a notification carries no channel
        // object.
        UniotcPropertyEntity propertyEntity = getPayProperty("UNIOTC_TYPE_KEY", false, UniotcPropertyEntity.class);

        // The check request signs only appid, amount and out_trade_no, using the shop key.
        Map<String, String> map = new LinkedHashMap<>(4);
        map.put("appid", propertyEntity.getAppId());
        map.put("amount", callbackEntity.getAmount());
        map.put("out_trade_no", callbackEntity.getOut_trade_no());

        String sign = this.getSign(propertyEntity, map);
        map.put("sign", sign);

        Map<String, String> headers = new HashMap<>(2);
        headers.put("Content-Type", "application/json");

        Connection.Response response = HttpUtil.post(propertyEntity.getBaseUrl() + propertyEntity.getCheckUrl(), headers, map);
        UniotcRequestDto uniotcRequestDto = JSON.parseObject(response.body(), UniotcRequestDto.class);

        // The check endpoint reports success differently from the payment endpoint: code "200"
        // together with msg "Success".
        if (uniotcRequestDto == null || !uniotcRequestDto.getCode().equals("200") || !uniotcRequestDto.getMsg().equals("Success")) {
            log.info(String.format("order no:%s回调验证错误:%s", callbackEntity.getOut_trade_no(), uniotcRequestDto));
            return false;
        }
        // Both the remote check and the local signature comparison must pass.
        String _sign = this.getSign(propertyEntity, callbackEntity);
        log.info(String.format("order no:%scallback result sign compare--callback sign:%s, encryption sign result:%s", callbackEntity.getOut_trade_no(), callbackEntity.getSign(), _sign));
        return _sign.equals(callbackEntity.getSign());
    }

    private String getSign(UniotcPropertyEntity propertyEntity, Map<String, String> map) {
        // Sorting makes the result independent of the order in which entries were put.
        String signContent = MapUtil.getString(MapUtil.sortByKey(map, false));
        String signString = signContent + "&key=" + propertyEntity.getShopKey();
        String sign = MD5Util.getMD5(signString).toUpperCase();
        log.info(String.format("请求加密处理--请求orderNo:%s,加密字符串为:%s,加密结果sign:%s", map.get("out_trade_no"), signContent, sign));
        return sign;
    }

    private String getSign(UniotcPropertyEntity propertyEntity, UniotcCallbackEntity callbackEntity) {
        // Only these nine notification fields are signed; sign and any other fields are left out.
        Map<String, String> map = new LinkedHashMap<>(13);
        map.put("callbacks", callbackEntity.getCallbacks());
        map.put("appid", callbackEntity.getAppid());
        map.put("pay_id", callbackEntity.getPay_id());
        map.put("success_url", callbackEntity.getSuccess_url());
        map.put("error_url", callbackEntity.getError_url());
        map.put("out_trade_no", callbackEntity.getOut_trade_no());
        map.put("amount", callbackEntity.getAmount());
        map.put("amount_true", callbackEntity.getAmount_true());
        map.put("out_uid", callbackEntity.getOut_uid());
        String signContent = MapUtil.getString(MapUtil.sortByKey(map, false));
        // Notification signatures use the callback key rather than the shop key that outgoing
        // requests use.
        String signString = signContent + "&key=" + propertyEntity.getCallbackKey();
        String sign = MD5Util.getMD5(signString).toUpperCase();
        log.info(String.format("回调结果加密处理--请求orderNo:%s,加密字符串为:%s,加密结果sign:%s", callbackEntity.getOut_trade_no(), signContent, sign));
        return sign;
    }
}
