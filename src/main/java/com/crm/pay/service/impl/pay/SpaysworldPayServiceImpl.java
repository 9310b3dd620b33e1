/*
 * Starts a deposit through the Spaysworld channel and settles it from the channel's notify
 * callback. pay always uses the channel key SPAYSWAORLD_PAY_KEY, saves the deposit and builds an
 * HTML form through PayFormUtil; it stores the form on the row and returns the order serial.
 * callback loads the same key's properties, checks RetStatus and the sign, and writes the notified
 * amount as the transform amount. The request and the callback share getSign, which signs the
 * key-sorted fields plus the merchant key.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.entity.property.SpaysworldPayPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.SpaysworldPayService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.MapUtil;
import com.crm.rely.backend.util.PayFormUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SpaysworldPayServiceImpl extends BasePayServiceImpl implements SpaysworldPayService {
    private static final Logger log = LoggerFactory.getLogger(SpaysworldPayServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    /**
     * Runs in one transaction rolled back on any exception, so a failed form build undoes the
     * saved deposit.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity balanceSaveEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel("SPAYSWAORLD_PAY_KEY");
        SpaysworldPayPropertyEntity payProperty = getPayProperty(channel, SpaysworldPayPropertyEntity.class);
        balanceSaveEntity.setCurrency(channel.getCurrency());
        balanceSaveEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable balanceTable = financeDepositService.save(balanceSaveEntity, channel);
        String formString = getFormString(payProperty, balanceTable);
        balanceTable.setFormUrl(formString);
        // Only the serial is returned; the form is left on the row object.
        return  balanceTable.getSerial();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(Map<String, String> callbackEntity) throws Exception {
        log.info(String.format("callback orderNo:%s,callback data:%s", callbackEntity.get("OrderID"), JSON.toJSONString(callbackEntity)));
        SpaysworldPayPropertyEntity payProperty = getPayProperty("SPAYSWAORLD_PAY_KEY", false, SpaysworldPayPropertyEntity.class);
        // validate runs before the status check and removes Sign from the callback map, so the map
        // later passed to getFinanceDepositCallbackUpdateEntity no longer holds it.
        boolean flag = validate(callbackEntity, payProperty);
        // Only RetStatus 1 together with a matching sign is accepted; anything else throws fail
        // before any update.
        if (!"1".equals(callbackEntity.get("RetStatus")) || !flag) {
            throw new ServiceException("fail");
        }
        FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = getFinanceDepositCallbackUpdateEntity("1", callbackEntity.get("OrderID"), callbackEntity.get("TradeID"), callbackEntity.get("RetStatus"), callbackEntity);
        // A missing Amt throws NullPointerException and a non-numeric one throws
        // NumberFormatException; either rolls the callback back.
        BigDecimal amount = new BigDecimal(callbackEntity.get("Amt"));
        balanceCallbackUpdateEntity.setTransformAmount(amount);
        financeDepositService.updateCallback(balanceCallbackUpdateEntity);
    }

    private String getFormString(SpaysworldPayPropertyEntity propertyEntity, FinanceDepositTable balanceTable) throws ServiceException, IOException, PayValidatedException {
        String orderNo = balanceTable.getSerial() + "_" + balanceTable.getLogin();
        // LinkedHashMap keeps insertion order for the form fields; the sign does not depend on it
        // because getSign sorts by key.
        Map<String, String> map = new LinkedHashMap<>(6);
        // The add time is converted to GMT+8 as yyyyMMddHHmmss, e.g. 20220302071850.
        String datetime = DateUtil.convertDateBetweenTimeZone("GMT+8", balanceTable.getAddTime(), "yyyyMMddHHmmss");

        map.put("TradeType", propertyEntity.getTradeType());
        map.put("OperatorID",propertyEntity.getOperatorID());
        map.put("PayType", propertyEntity.getPayType());
        map.put("BankID","1");
        map.put("OrderID", orderNo);
        map.put("Subject", balanceTable.getName().trim());
        map.put("MachineIP","127.0.0.1");
        map.put("NotifyUrl", propertyEntity.getNotifyUrl());
        map.put("ReturnUrl", propertyEntity.getReturnUrl());
        map.put("SubmitTime", datetime);
        map.put("MerchantID", propertyEntity.getMerchantID());
        // Transformed amount with two decimals, e.g. 6370 becomes 6370.00.
        map.put("Amt", String.format("%.2f",balanceTable.getTransformAmount().doubleValue()));
        map.put("Summary", String.format("%d_%d",balanceTable.getCId(), balanceTable.getLogin()));
        // Signed before Sign is added, so the remove inside getSign finds nothing here.
        String sign = getSign(propertyEntity, map);
        map.put("Sign", sign);
        String formString = PayFormUtil.getForm(propertyEntity.getBaseUrl(), map);
        log.info(String.format("支付请求,请求orderNo:%s,请求formString:%s", orderNo, formString));
        return formString;
    }

    /**
     * Prints the sign string and the uppercase MD5 for a fixed sample order, built the same way as
     * getSign.
     */
    public static void main(String[] args) {
        Map<String, String> map = new LinkedHashMap<>(6);
        map.put("TradeType", "bis.pay.submit");
        map.put("OperatorID","OPERATOR_ID_PLACEHOLDER");
        map.put("PayType", "0303");
        map.put("BankID","1");
        map.put("OrderID", "DEMO20220302071850399_1000000");
        map.put("Subject", "测试用户");
        map.put("MachineIP","127.0.0.1");
        map.put("NotifyUrl", "http://pay.example/Spaysworld/Notify");
        map.put("ReturnUrl", "http://pay.example/Spaysworld/Pickup");
        map.put("SubmitTime", "20220302071850");
        map.put("MerchantID", "MERCHANT_ID_PLACEHOLDER");
        map.put("Amt", "6370.00");
        map.put("Summary", "DEMO20220302071850399_1000000");
        String signString = MapUtil.getString(MapUtil.sortByKey(map, false)) + "&Key=" + "SIGN_KEY_PLACEHOLDER";
        System.out.println(signString);
        String sign = MD5Util.getMD5(signString).toUpperCase();
        System.out.println(sign);
    }

    private boolean validate(Map<String, String> callbackEntity, SpaysworldPayPropertyEntity payProperty) throws Exception {
        // The received sign is read before getSign, which deletes it from the map.
        String _sign = callbackEntity.get("Sign");
        String sign = getSign(payProperty, callbackEntity);
        log.info(String.format("order no:%scallback result sign compare--callback sign:%s, encryption sign result:%s", callbackEntity.get("OrderID"), _sign, sign));
        return sign.equals(_sign);
    }

    /**
     * Every field left in the map after removing Sign is ordered by MapUtil.sortByKey and turned
     * into a string by MapUtil.getString; &Key= and the merchant key are appended, and the result
     * is MD5-hashed and uppercased. The removal mutates the caller's map.
     */
    private static String getSign(SpaysworldPayPropertyEntity propertyEntity, Map<String, String> map) {
        // the Sign field itself is not part of the signed content
        map.remove("Sign");
        String signString = MapUtil.getString(MapUtil.sortByKey(map, false)) + "&Key=" + propertyEntity.getKey();
        String sign = MD5Util.getMD5(signString).toUpperCase();
        String order = map.get("OrderID");
        log.info(String.format("spaysworld--orderNo:%s,md5 sign string:%s", order, sign));
        return sign;
    }
}
