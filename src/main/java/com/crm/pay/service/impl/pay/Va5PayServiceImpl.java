/*
 * Handles deposits through va5pay for three pay types, "VA5_PAY_KEY_VA", "VA5_PAY_KEY_F2F" and
 * "VA5_PAY_KEY_C2C", chosen by the payType string. pay saves the order, getPaymentRequestPostData
 * builds a TreeMap of DESede-encrypted, lowercased fields signed by getSign, and PayFormUtil turns
 * it into a form that is stored on the order. callback relies on validate, which checks the
 * signature over the still-encrypted values and then decrypts the fields in place, so every later
 * read of the map sees plaintext. getSign joins the values in ascending key order, then applies
 * SHA-1 and MD5 to the result. The same secret key encrypts the outgoing fields and decrypts the
 * incoming ones.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.dao.repository.CustomInfoRepository;
import com.crm.pay.entity.property.Va5PayPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.Va5PayService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.CountryUtil;
import com.crm.rely.backend.util.DESedeUtil;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.PayFormUtil;
import com.crm.rely.backend.util.ShaUtil;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * description va5pay 订单业务处理类
 */
@Service
public class Va5PayServiceImpl extends BasePayServiceImpl implements Va5PayService {

    private static final Logger log = LoggerFactory.getLogger(Va5PayServiceImpl.class);

    /**
     * Saves new deposit orders and applies the callback result to them.
     */
    @Autowired
    private FinanceDepositService financeDepositService;

    /**
     * Supplies the customer's country and email for the payment form.
     */
    @Autowired
    private CustomInfoRepository customInfoRepository;


    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity balanceSaveEntity) throws Exception {
        // The channel, and so the configuration and keys, are chosen by the pay type given in the
        // request.
        SysRemittanceChannelTable channel = getPayChannel(balanceSaveEntity.getPayType());
        Va5PayPropertyEntity payProperty = getPayProperty(channel, Va5PayPropertyEntity.class);
        FinanceDepositTable balanceTable = financeDepositService.save(balanceSaveEntity, channel);

        String formString = getFormString(payProperty, balanceTable, balanceSaveEntity.getPayType());
        balanceTable.setFormUrl(formString);

        // The caller gets the order serial, not the form; the form stays on the saved order
        // object.
        return balanceTable.getSerial();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(TreeMap<String, String> callbackEntity, String payType) throws Exception {

        log.info(String.format("5pay callback data:%s", JSON.toJSONString(callbackEntity)));
        // validate also rewrites callbackEntity with decrypted values, so the log and switch below
        // read plaintext fields.
        boolean flag = validate(callbackEntity, payType);
        if (!flag) {
            throw new ServiceException("fail");
        }
        log.info(String.format("callback orderNo:%s,callback data:%s", callbackEntity.get("merchantOrderNo"), JSON.toJSONString(callbackEntity)));

        FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = null;
        BigDecimal amount = null;
        // VA falls through to F2F: both use status code "4", orderNo as the channel serial and
        // orderAmount. C2C uses "3", paymentAddress and totalReceivedAmount. Any other pay type
        // leaves the entity null and ends in system_error.
        switch (payType) {
            case "VA5_PAY_KEY_VA":
                // va pay
            case "VA5_PAY_KEY_F2F":
                // f2f pay
                balanceCallbackUpdateEntity = getFinanceDepositCallbackUpdateEntity("4", callbackEntity.get("merchantOrderNo"), callbackEntity.get("orderNo"), callbackEntity.get("status"), callbackEntity);
                amount = new BigDecimal(callbackEntity.get("orderAmount"));
                break;
            case "VA5_PAY_KEY_C2C":
                // c2c pay
                balanceCallbackUpdateEntity = getFinanceDepositCallbackUpdateEntity("3", callbackEntity.get("merchantOrderNo"), callbackEntity.get("paymentAddress"), callbackEntity.get("status"), callbackEntity);
                amount = new BigDecimal(callbackEntity.get("totalReceivedAmount"));
                break;
            default:
                break;
        }

        if (balanceCallbackUpdateEntity == null) {
            throw ServiceException.exception("system_error");
        }
        // The amount read from the decrypted callback is stored as the order's transform amount.
        balanceCallbackUpdateEntity.setTransformAmount(amount);
        financeDepositService.updateCallback(balanceCallbackUpdateEntity);
    }

    private String getFormString(Va5PayPropertyEntity propertyEntity, FinanceDepositTable balanceTable, String payType) throws Exception {

        // The customer is found by the order's customId; its country picks the URL, and VA and F2F
        // also send its email.
        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(balanceTable.getCustomId());

        TreeMap<String, String> postData = getPaymentRequestPostData(propertyEntity, balanceTable, customInfoTable, payType);
        // Customers whose country CountryUtil.isCN accepts are sent to baseUrl, and all others to
        // baseUrlEn.
        String payUrl;
        // 如果是国内将地址转成国内的地址
        if (CountryUtil.isCN(customInfoTable.getCountry())) {
            // 传入国内地址
            payUrl = propertyEntity.getBaseUrl();
        } else {
            payUrl = propertyEntity.getBaseUrlEn();
        }

        String formString = PayFormUtil.getForm(payUrl, postData);
        String orderNo = balanceTable.getSerial() + "_" + balanceTable.getLogin();
        log.info(String.format("支付请求,请求orderNo:%s,请求formString:%s", orderNo, formString));
        return formString;
    }

    private boolean validate(TreeMap<String, String> callbackEntity, String payType) throws Exception {
        Va5PayPropertyEntity payProperty = getPayProperty(payType, false, Va5PayPropertyEntity.class);

        // The received sign is kept aside, because getSign removes "sign" from the map; it is put
        // back afterwards.
        String _sign = callbackEntity.get("sign");
        String transaction = callbackEntity.get("transaction");
        // transaction is left out of the signature and restored once decryption is done.
        if (!Strings.isNullOrEmpty(transaction)) {
            callbackEntity.remove("transaction");
        }
        // The plaintext order number is passed to getSign only for its log line, and is later
        // written back into the map.
        String decryptMerchantOrderNo = DESedeUtil.decrypt(callbackEntity.get("merchantOrderNo"), payProperty.getSecretKey()).toLowerCase();
        // The signature is computed now, over the encrypted values, before the decrypted values
        // replace them.
        String sign = getSign(callbackEntity, decryptMerchantOrderNo);

        // 解密
        String decryptOrderAmount = DESedeUtil.decrypt(callbackEntity.get("orderAmount"), payProperty.getSecretKey()).toLowerCase();
        String decryptStatus = DESedeUtil.decrypt(callbackEntity.get("status"), payProperty.getSecretKey()).toLowerCase();
        String decryptChannelName = DESedeUtil.decrypt(callbackEntity.get("channelName"), payProperty.getSecretKey()).toLowerCase();

        callbackEntity.put("sign", _sign);
        callbackEntity.put("orderAmount", decryptOrderAmount);
        callbackEntity.put("merchantOrderNo", decryptMerchantOrderNo);
        callbackEntity.put("status", decryptStatus);
        callbackEntity.put("channelName", decryptChannelName);

        if (!Strings.isNullOrEmpty(transaction)) {
            callbackEntity.put("transaction", transaction);
        }

        // F2F falls through to VA, so both decrypt memberId, currencyCode and orderNo; C2C
        // decrypts paymentAddress and totalReceivedAmount; other types keep only the common fields
        // decrypted.
        switch (payType) {
            case "VA5_PAY_KEY_F2F":
                // f2f pay
                // va pay
            case "VA5_PAY_KEY_VA":
                String decryptMemberId = DESedeUtil.decrypt(callbackEntity.get("memberId"), payProperty.getSecretKey()).toLowerCase();
                String decryptCurrencyCode = DESedeUtil.decrypt(callbackEntity.get("currencyCode"), payProperty.getSecretKey()).toLowerCase();
                String decryptOrderNo = DESedeUtil.decrypt(callbackEntity.get("orderNo"), payProperty.getSecretKey()).toLowerCase();

                callbackEntity.put("memberId", decryptMemberId);
                callbackEntity.put("currencyCode", decryptCurrencyCode);
                callbackEntity.put("orderNo", decryptOrderNo);

                break;
            case "VA5_PAY_KEY_C2C":
                // c2c pay
                String decryptPaymentAddress = DESedeUtil.decrypt(callbackEntity.get("paymentAddress"), payProperty.getSecretKey()).toLowerCase();
                String decryptTotalReceivedAmount = DESedeUtil.decrypt(callbackEntity.get("totalReceivedAmount"), payProperty.getSecretKey()).toLowerCase();
                callbackEntity.put("paymentAddress", decryptPaymentAddress);
                callbackEntity.put("totalReceivedAmount", decryptTotalReceivedAmount);
                break;
            default:
                break;
        }


        log.info(String.format("order no:%s callback result sign compare--callback sign:%s, encryption sign result:%s", decryptMerchantOrderNo, _sign, sign));
        return sign.equals(_sign);
    }

    public TreeMap<String, String> getPaymentRequestPostData(Va5PayPropertyEntity payProperty, FinanceDepositTable balanceTable, CustomInfoTable customInfoTable, String payType) throws Exception {
        // The order number is serial + "_" + login, lowercased before encryption so it matches the
        // lowercasing that validate applies after decryption.
        String orderNo = balanceTable.getSerial() + "_" + balanceTable.getLogin();

        TreeMap<String, String> postData = new TreeMap<>();
        String encryptedMerchantOrderNo = DESedeUtil.encrypt(orderNo.toLowerCase(), payProperty.getSecretKey()).toLowerCase();
        // merchantId, notifyUrl and returnUrl are sent in plain text; all the other fields are
        // encrypted.
        postData.put("merchantId", payProperty.getMerchantId());
        postData.put("merchantOrderNo", encryptedMerchantOrderNo);
        postData.put("notifyUrl", payProperty.getNotifyUrl());
        postData.put("returnUrl", payProperty.getReturnUrl());

        switch (payType) {
            // VA sends the customer id as memberId, the order's bank code as currencyCode, the
            // amount with two decimals, and the email.
            case "VA5_PAY_KEY_VA":
                String encryptedMemberId = DESedeUtil.encrypt(balanceTable.getCId().toString(), payProperty.getSecretKey()).toLowerCase();
                String encryptedCurrencyCode = DESedeUtil.encrypt(balanceTable.getBankCode(), payProperty.getSecretKey()).toLowerCase();
                String encryptedOrderAmount = DESedeUtil.encrypt(String.format("%.2f", balanceTable.getTransformAmount().doubleValue()), payProperty.getSecretKey()).toLowerCase();
                String encryptedEmail = DESedeUtil.encrypt(customInfoTable.getEmail(), payProperty.getSecretKey()).toLowerCase();
                postData.put("memberId", encryptedMemberId);
                postData.put("currencyCode", encryptedCurrencyCode);
                postData.put("orderAmount", encryptedOrderAmount);
                postData.put("email", encryptedEmail);

                break;
            case "VA5_PAY_KEY_C2C":
                // c2c pay
                String encryptedChainTypeId = DESedeUtil.encrypt(balanceTable.getBankCode().split("-")[0], payProperty.getSecretKey()).toLowerCase();
                String encryptedChannelName = DESedeUtil.encrypt("C2C", payProperty.getSecretKey()).toLowerCase();
                encryptedOrderAmount = DESedeUtil.encrypt(String.format("%.6f", balanceTable.getTransformAmount().doubleValue()), payProperty.getSecretKey()).toLowerCase();
                postData.put("chainTypeId", encryptedChainTypeId);
                postData.put("channelName", encryptedChannelName);
                postData.put("orderAmount", encryptedOrderAmount);
                // A tokenId is added only for ETH ("2") and BNB ("4"); USDT and any other currency
                // send none.
                if (!"USDT".equals(balanceTable.getTransformCurrency())) {
                    String tokenId = null;
                    if ("ETH".equals(balanceTable.getTransformCurrency())) {
                        tokenId = "2";
                    } else if ("BNB".equals(balanceTable.getTransformCurrency())) {
                        tokenId = "4";
                    }
                    if (!Strings.isNullOrEmpty(tokenId)) {
                        postData.put("tokenId", DESedeUtil.encrypt(tokenId, payProperty.getSecretKey()).toLowerCase());
                    }
                }
                break;
            // F2F sends the same four fields, in the same format, as VA.
            case "VA5_PAY_KEY_F2F":
                encryptedMemberId = DESedeUtil.encrypt(balanceTable.getCId().toString(), payProperty.getSecretKey()).toLowerCase();
                encryptedCurrencyCode = DESedeUtil.encrypt(balanceTable.getBankCode(), payProperty.getSecretKey()).toLowerCase();
                encryptedOrderAmount = DESedeUtil.encrypt(String.format("%.2f", balanceTable.getTransformAmount().doubleValue()), payProperty.getSecretKey()).toLowerCase();
                encryptedEmail = DESedeUtil.encrypt(customInfoTable.getEmail(), payProperty.getSecretKey()).toLowerCase();
                postData.put("memberId", encryptedMemberId);
                postData.put("currencyCode", encryptedCurrencyCode);
                postData.put("orderAmount", encryptedOrderAmount);
                postData.put("email", encryptedEmail);
                break;
            default:
                break;
        }

        // The signature is computed last, so it covers every field added above.
        String sign = getSign(postData, orderNo);

        postData.put("sign", sign);

        return postData;
    }

    /**
     * Removes "sign" from the given map, which changes the caller's map, then appends the values
     * in ascending key order with no separators, e.g. {a:"x", b:"y"} gives "xy". It takes the
     * SHA-1 of that string and the MD5 of the SHA-1 result; orderId is used only for logging.
     */
    private static String getSign(TreeMap<String, String> map, String orderId) throws Exception {
        map.remove("sign");
        StringBuilder signValue = new StringBuilder("");
        Set<String> keys = map.keySet();
        keys.forEach(key -> {
            signValue.append(map.get(key));
        });
        String sha1Result = ShaUtil.sha1(signValue.toString());
        String sign = MD5Util.getMD5(sha1Result);
        log.info(String.format("5pay--orderNo:%s,string:%s,sha1 string:%s,md5 sign string:%s", orderId, signValue.toString(), sha1Result, sign));
        return sign;
    }


    public static void main(String[] args) {


    }
}
