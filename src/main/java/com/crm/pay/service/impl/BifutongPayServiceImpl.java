/*
 * Handles deposits through an external payment gateway. pay loads the gateway channel and its
 * properties, saves a deposit record, posts a signed order to the gateway, and returns the payment
 * URL the gateway sends back. callback recomputes an MD5 signature over five callback fields using
 * a separate callback key. Only when that signature matches does it update the deposit with the
 * trade id, status and amount. Both signing paths sort the fields by name, join them, append
 * "&key=" and a secret, then hash the result.
 */
package com.crm.pay.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.callback.BifutongPayCallbackEntity;
import com.crm.pay.entity.property.BifutongPayPropertyEntity;
import com.crm.pay.service.BifutongPayService;
import com.crm.pay.service.FinanceDepositService;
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
import com.google.common.base.Strings;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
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
 * BifuPay
 * 接口请求为post方式, 请求地址需要参数 参数类型为json
 */
@Service
public class BifutongPayServiceImpl extends BasePayServiceImpl implements BifutongPayService {

    private static final Logger log = LoggerFactory.getLogger(BifutongPayServiceImpl.class);
    /**
     * Creates the deposit record in pay and applies the gateway's result in callback.
     */
    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity balanceSaveEntity) throws Exception {

        //1. 得到渠道
        SysRemittanceChannelTable channel = getPayChannel("BIFUTONG_PAY_KEY");
        //2.得到参数
        BifutongPayPropertyEntity payProperty = getPayProperty(channel, BifutongPayPropertyEntity.class);

        //3.保存订单   serial  得到balanceTable
        balanceSaveEntity.setCurrency(channel.getCurrency());
        // The currencies are copied from the channel before save, so the stored deposit carries
        // the channel's currency settings.
        balanceSaveEntity.setTransformCurrency(channel.getTransformCurrency());
        // Saving must happen before getUrl, because the order id uses the saved serial and login,
        // and the amount comes from the saved transform amount.
        FinanceDepositTable balanceTable = financeDepositService.save(balanceSaveEntity, channel);
        //4.发起交易接口请求,返回付款地址
        String url = getUrl(payProperty, balanceTable, balanceSaveEntity);

        // The URL is set on the entity returned by save, after the save call.
        balanceTable.setFormUrl(url);
        return url;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Map<String, Object> callback(BifutongPayCallbackEntity callbackEntity) throws Exception {

        // The reply always has the four keys code, message, data and success, whether or not the
        // signature is valid.
        Map<String, Object> mapResult = new HashMap<>(4);
        log.info(String.format("callback orderNo:%s,callback data:%s", callbackEntity.getApiOrderNo(), JSON.toJSONString(callbackEntity)));
        // Properties are looked up by channel key here because the callback has no channel object.
        BifutongPayPropertyEntity payProperty = getPayProperty("BIFUTONG_PAY_KEY", BifutongPayPropertyEntity.class);
        boolean flag = validate(callbackEntity, payProperty);
        // On a signature mismatch the method returns code 0 and leaves the deposit untouched.
        if (!flag) {
            mapResult.put("code", 0);
            mapResult.put("message", "validate signature fail");
            mapResult.put("data", null);
            mapResult.put("success", false);
            return mapResult;
        }

        // The gateway's trade status is passed through as received, with no mapping.
        FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = getFinanceDepositCallbackUpdateEntity("1", callbackEntity.getApiOrderNo(), callbackEntity.getTradeId(), callbackEntity.getTradeStatus());
        // A money value that is not numeric throws here, and under rollbackFor the transaction is
        // rolled back.
        BigDecimal amount = new BigDecimal(callbackEntity.getMoney());
        balanceCallbackUpdateEntity.setTransformAmount(amount);
        financeDepositService.updateCallback(balanceCallbackUpdateEntity);
        mapResult.put("code", 1);
        mapResult.put("message", "success");
        mapResult.put("data", null);
        mapResult.put("success", true);
        return mapResult;
    }

    /**
     * 获取跳转URL
     */
    private String getUrl(final BifutongPayPropertyEntity propertyEntity, FinanceDepositTable balanceTable, FinanceDepositAddEntity balanceSaveEntity) throws ServiceException, IOException, PayValidatedException {

        // The order id joins serial and login, for example serial 1001 and login 8800 give
        // "1001_8800".
        String orderNo = balanceTable.getSerial() + "_" + balanceTable.getLogin();
        // Insertion order is kept for the request body, and signing sorts a copy by key. The money
        // field rounds up to a whole unit: 20.0001 becomes "21", and 20 stays "20".
        Map<String, String> map = new LinkedHashMap<>(6);
        //商户号
        map.put("uid", propertyEntity.getUid());
        //充值用户
        map.put("uniqueCode", String.valueOf(balanceSaveEntity.getCustomId()));
        //支付金额
        map.put("money", String.format("%.0f", balanceTable.getTransformAmount().divide(BigDecimal.ONE, 0, BigDecimal.ROUND_UP)));
        //支付方式
        map.put("payType", propertyEntity.getPayType());
        //订单号
        map.put("orderId", orderNo);
        // The signature is computed before "signature" is added, so it covers only the five order
        // fields.
        String sign = getSign(propertyEntity, map);
        map.put("signature", sign);

        Map<String, String> headers = new HashMap<>(1);
        headers.put("Content-Type", "application/json");
        // The full gateway address is the base URL joined with the payment path.
        Connection.Response response = HttpUtil.post(propertyEntity.getBaseUrl() + propertyEntity.getCnyPayUrl(), headers, map);
        log.info(String.format("url:%s,json:%s,body:%s", propertyEntity.getBaseUrl() + propertyEntity.getCnyPayUrl(), JSON.toJSON(map), response.body()));

        // An unparseable or empty response yields a null object or an exception, and either way no
        // URL is returned.
        JSONObject requestEntity = JSON.parseObject(response.body());
        if (requestEntity == null) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        // The order fails only when code is present and not "1", or success is present and not
        // "true". Missing fields do not cause a failure.
        if ((requestEntity.get("code") != null && !requestEntity.get("code").toString().equals("1")) || (requestEntity.get("success") != null && !requestEntity.get("success").toString().equals("true"))) {
            throw new PayValidatedException(requestEntity.getString("message"));
        }
        // If "data" is absent, String.valueOf returns the text "null" rather than throwing.
        String url = String.valueOf((Object) requestEntity.get("data"));
        log.info(String.format("支付请求,请求orderNo:%s,请求url:%s", map.get("orderId"), url));
        return url;
    }

    /**
     * 校验回调结果签名
     */
    private boolean validate(BifutongPayCallbackEntity callbackEntity, BifutongPayPropertyEntity payProperty) throws Exception {
        // The signature the gateway sent, which is compared against the locally computed one.
        String _sign = callbackEntity.getSignature();
        String sign = getSign(payProperty, callbackEntity);
        log.info(String.format("order no:%s,callback result sign compare--callback sign:%s, encryption sign result:%s", callbackEntity.getApiOrderNo(), _sign, sign));
        // A missing signature fails. The byte comparison is case-sensitive, so the gateway's hex
        // case must match MD5Util's output.
        return _sign != null && MessageDigest.isEqual(sign.getBytes(StandardCharsets.UTF_8), _sign.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Description 将参数根据参数名的ASCII码表的顺序来排序（字典序）
     */
    private String getSign(BifutongPayPropertyEntity propertyEntity, Map<String, String> map) {

        //根据参数名的ASCII码表的顺序来排序（字典序）
        final String params = MapUtil.getString(MapUtil.sortByKey(map, false));
        // Requests are signed with the access key, while callbacks use the callback key.
        final String signString = params + "&key=" + propertyEntity.getAccessKey();
        final String sign = MD5Util.getMD5(signString);
        // The presence of an order id only decides which log message is written.
        String order = map.get("orderId");
        if (Strings.isNullOrEmpty(order)) {
            log.info(String.format("ace pay response--加密字符串为:%s,加密结果sign:%s", params, sign));
        } else {
            log.info(String.format("支付请求加密处理--请求orderNo:%s,加密字符串为:%s,加密结果sign:%s", order, params, sign));
        }
        return sign;
    }

    /**
     * Builds the callback signature from apiOrderNo, money, tradeStatus, tradeId and uniqueCode,
     * hashed with the callback key.
     */
    private String getSign(BifutongPayPropertyEntity propertyEntity, BifutongPayCallbackEntity callbackEntity) {

        //根据参数名的ASCII码表的顺序来排序（字典序）
        Map<String, String> map = new LinkedHashMap<>(6);
        map.put("apiOrderNo", callbackEntity.getApiOrderNo());
        map.put("money", callbackEntity.getMoney());
        map.put("tradeStatus", callbackEntity.getTradeStatus());
        map.put("tradeId", callbackEntity.getTradeId());
        map.put("uniqueCode", callbackEntity.getUniqueCode());

        // The same sort-and-join as request signing, so the field order depends on the key names
        // and not on the put order.
        final String params = MapUtil.getString(MapUtil.sortByKey(map, false));
        final String signString = params + "&key=" + propertyEntity.getCallbackKey();
        final String sign = MD5Util.getMD5(signString);
        log.info(String.format("回调结果加密处理--请求orderNo:%s,加密字符串为:%s,加密结果sign:%s", callbackEntity.getApiOrderNo(), params, sign));
        return sign;
    }


    /**
     * Prints the money rounding rule: ROUND_UP at scale 0 turns 20.0001 into 21.
     */
    public static void main(String[] args) {
        System.out.println(String.format("%.0f", new BigDecimal("20.0001").divide(BigDecimal.ONE, 0, BigDecimal.ROUND_UP)));
    }
}
