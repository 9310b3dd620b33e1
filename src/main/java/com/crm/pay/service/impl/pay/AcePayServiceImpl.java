/*
 * Creates deposits for the ACE_PAY channel, gets a payment URL from the provider, and applies the
 * provider's callbacks to those deposits. pay saves the deposit through FinanceDepositService.
 * getUrl then posts a signed field map to the unified-order endpoint, checks the signature of the
 * response, and returns its mweb_url. callback checks an MD5 signature rebuilt from fixed callback
 * fields, maps trade_state to a numeric status, and passes the status and total_fee to
 * updateCallback. Both getSign overloads sort the fields by key, append "&key=" and the configured
 * key, then MD5 and upper-case the result.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.callback.AcePayCallbackEntity;
import com.crm.pay.entity.property.AcePayPropertyEntity;
import com.crm.pay.service.AcePayService;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.GetRandom;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.MapUtil;
import com.google.common.base.Strings;

import java.io.IOException;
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
 * AcePay支付接口实现类
 */
@Service
public class AcePayServiceImpl extends BasePayServiceImpl implements AcePayService {

    private static final Logger log = LoggerFactory.getLogger(AcePayServiceImpl.class);

    /**
     * Saves new deposit rows and applies callback results to them.
     */
    @Autowired
    private FinanceDepositService financeDepositService;

    /**
     * 生成支付链接
     *
     * @param balanceSaveEntity 入账信息
     * @return 返回支付链接
     */
    @Override
    @Transactional(rollbackFor = {Exception.class})
    public String pay(FinanceDepositAddEntity balanceSaveEntity) throws Exception {
        SysRemittanceChannelTable channel = this.getPayChannel("ACE_PAY");
        AcePayPropertyEntity payProperty = this.getPayProperty(channel, AcePayPropertyEntity.class);
        // The channel's currency and transform currency are copied onto the entity before save, so
        // the saved row carries the channel's currencies.
        balanceSaveEntity.setCurrency(channel.getCurrency());
        balanceSaveEntity.setTransformCurrency(channel.getTransformCurrency());
        // The deposit is saved before the provider is called; an exception from getUrl rolls this
        // save back under the method's transaction.
        FinanceDepositTable balanceTable = financeDepositService.save(balanceSaveEntity, channel);

        String url = this.getUrl(payProperty, balanceTable, balanceSaveEntity);
        balanceTable.setFormUrl(url);
        return url;
    }

    /**
     * 回调
     *
     * @param callbackEntity 入参使用AcePayCallbackEntity
     */
    @Override
    @Transactional(rollbackFor = {Exception.class})
    public void callback(AcePayCallbackEntity callbackEntity) throws Exception {
        log.info(String.format("callback orderNo:%s,callback data:%s", callbackEntity.getOut_trade_no(), JSON.toJSONString(callbackEntity)));
        // Loads the same channel configuration that pay used, so the signing key matches the one
        // used when the order was created.
        AcePayPropertyEntity payProperty = this.getPayProperty("ACE_PAY", false, AcePayPropertyEntity.class);
        boolean flag = this.validate(callbackEntity, payProperty); //验签

        // A signature mismatch throws before any status mapping, so the deposit is left unchanged.
        if (!flag) {
            throw new ServiceException("fail");
        }

        int status;

        // SUCCESS maps to the success constant, EXPIRE to the fail constant, WAIT to 0 and any
        // other value to -1; a null trade_state throws NullPointerException from the String
        // switch.
        switch (callbackEntity.getTrade_state()) {
            case "SUCCESS":
                status = Constants.CALLBACE_SUCCESS_STATUS;//成功
                break;
            case "EXPIRE":
                status = Constants.CALLBACE_FAIL_STATUS;//超时
                break;
            case "WAIT":
                status = 0;//等待
                break;
            default:
                status = -1;
        }
        // out_trade_no is the serial_login order number built in getUrl; mech_trade_no is passed
        // as the provider-side number.
        FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = this.getFinanceDepositCallbackUpdateEntity(callbackEntity.getOut_trade_no(),
                callbackEntity.getMech_trade_no(), status, callbackEntity);

        //获取返回的金额
        BigDecimal amount = new BigDecimal(callbackEntity.getTotal_fee());
        // total_fee is parsed with BigDecimal on the line above, so a null or non-numeric value
        // throws and the transaction rolls back.
        balanceCallbackUpdateEntity.setAmount(amount);
        financeDepositService.updateCallback(balanceCallbackUpdateEntity);

    }

    /**
     * 构建URL - 调用AcePay接口生成支付url
     *
     * @param propertyEntity    支付渠道属性配置信息
     * @param balanceTable      入账信息
     * @param balanceSaveEntity 接口入参
     * @return 支付url
     */
    private String getUrl(AcePayPropertyEntity propertyEntity, FinanceDepositTable balanceTable, FinanceDepositAddEntity balanceSaveEntity) throws ServiceException, IOException, PayValidatedException {
        // The order number joins serial and login, e.g. serial "D100" and login 5001 give
        // "D100_5001"; callbacks echo it back as out_trade_no.
        String orderNo =  balanceTable.getSerial() + "_" + balanceTable.getLogin();
        // bankCode must hold at least two dash-separated parts, e.g. "X-Y" gives main_coin "X" and
        // sub_coin "Y"; with fewer parts this throws, and parts after the second are ignored.
        String[] currencys = balanceTable.getBankCode().split("-");
        if (currencys.length < 2) {
            throw ServiceException.exception("fail");
        }

        String nonceStr = GetRandom.getRandom(8);

        Map<String, String> map = new LinkedHashMap<>();
        map.put("appid", propertyEntity.getAppId());
        map.put("mch_id", propertyEntity.getMchId());
        map.put("nonce_str", nonceStr);
        map.put("goods", "");
        map.put("out_trade_no", orderNo);
        map.put("main_coin", currencys[0]);
        map.put("sub_coin", currencys[1]);
        // The amount goes through doubleValue and is formatted with two decimals, e.g. 100.5
        // becomes "100.50".
        map.put("total_fee", String.format("%.2f", balanceTable.getAmount().doubleValue()));
        map.put("spbill_create_ip", balanceSaveEntity.getIp());
        map.put("notify_url", propertyEntity.getNotifyUrl());
        map.put("jump_url", propertyEntity.getJumpUrl());

        //加密处理
        String sign = this.getSign(propertyEntity, map);
        // sign is added after signing, so it is not part of the signed string.
        map.put("sign", sign);

        //请求支付接口
        Connection.Response response = HttpUtil.post(propertyEntity.getBaseUrl() + propertyEntity.getUnifiedorder(), map);
        log.info(String.format("url:%s,json:%s,body:%s", (propertyEntity.getBaseUrl() + propertyEntity.getUnifiedorder()), JSON.toJSON(map), response.body()));

        JSONObject requestEntity = JSON.parseObject(response.body());

        // Fails when the body is not parsed into an object, or when return_code is present and not
        // equal to the String "0"; a missing return_code passes. Because the comparison uses a
        // String, a numeric 0 in the JSON does not match.
        if (requestEntity == null || (requestEntity.get("return_code") != null && !requestEntity.get("return_code").equals("0"))) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }

        // The request map is reused to rebuild the response's signing fields, so the request
        // entries must be discarded first.
        map.clear();

        //验签
        String resultSign = null;
        // Every response field except sign is re-signed unless its string value is "0", e.g.
        // return_code "0" is left out; null values become the text "null".
        for (Map.Entry<String, Object> mapjson : requestEntity.entrySet()) {
            if ("sign".equals(mapjson.getKey())) {
                resultSign = String.valueOf(mapjson.getValue());
            } else if (!"0".equals(String.valueOf(mapjson.getValue()))) {
                map.put(mapjson.getKey(), String.valueOf(mapjson.getValue()));
            }
        }

        sign = this.getSign(propertyEntity, map);
        // A missing response sign leaves resultSign null, so equals returns false and this throws.
        if (!sign.equals(resultSign)) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }

        // A missing mweb_url becomes the string "null" through String.valueOf rather than
        // throwing.
        String url = String.valueOf(requestEntity.get("mweb_url"));

        // map now holds response fields, so the order number logged is the one the provider
        // returned, or null.
        log.info(String.format("支付请求,请求orderNo:%s,请求url:%s", map.get("out_trade_no"), url));
        return url;
    }

    /**
     * 回调验签
     *
     * @param callbackEntity 回调结果
     * @param payProperty    支付配置信息
     * @return true通过
     */
    private boolean validate(AcePayCallbackEntity callbackEntity, AcePayPropertyEntity payProperty) throws Exception {
        String _sign = callbackEntity.getSign();
        String sign = this.getSign(payProperty, callbackEntity);
        log.info(String.format("order no:%scallback result sign compare--callback sign:%s, encryption sign result:%s", callbackEntity.getOut_trade_no(), _sign, sign));
        // A null callback sign makes equals return false, which callback treats as a failed check.
        return sign.equals(_sign);
    }

    /**
     * 加密
     *
     * @param propertyEntity 配置信息
     * @param map            请求字段
     * @return sign
     */
    private String getSign(AcePayPropertyEntity propertyEntity, Map<String, String> map) {
        String signString = MapUtil.getString(MapUtil.sortByKey(map, false));
        String sign = MD5Util.getMD5(signString + "&key=" + propertyEntity.getKey()).toUpperCase();

        // Request maps carry out_trade_no; a response map may not, so its absence selects the
        // response log message.
        String order = map.get("out_trade_no");
        if (Strings.isNullOrEmpty(order)) {
            log.info(String.format("ace pay response--加密字符串为:%s,加密结果sign:%s", signString, sign));
        } else {
            log.info(String.format("支付请求加密处理--请求orderNo:%s,加密字符串为:%s,加密结果sign:%s", order, signString, sign));
        }

        return sign;
    }


    /**
     * MD5 加密
     *
     * @param propertyEntity  支付配置信息
     * @param callbackEntity 回调返回参数
     * @return sign
     */
    private String getSign(AcePayPropertyEntity propertyEntity, AcePayCallbackEntity callbackEntity) {
        // Only these eight callback fields are signed; any other field on the callback entity is
        // not covered by the check.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("mech_trade_no", callbackEntity.getMech_trade_no());
        map.put("out_trade_no", callbackEntity.getOut_trade_no());
        map.put("main_coin", callbackEntity.getMain_coin());
        map.put("sub_coin", callbackEntity.getSub_coin());
        map.put("trade_state", callbackEntity.getTrade_state());
        map.put("total_fee", callbackEntity.getTotal_fee());
        map.put("complete_time", callbackEntity.getComplete_time());
        map.put("nonce_str", callbackEntity.getNonce_str());

        String signString = MapUtil.getString(MapUtil.sortByKey(map, false));
        String sign = MD5Util.getMD5(signString + "&key=" + propertyEntity.getKey()).toUpperCase();
        log.info(String.format("回调结果加密处理--请求orderNo:%s,加密字符串为:%s,加密结果sign:%s", callbackEntity.getOut_trade_no(), signString, sign));

        return sign;
    }

}
