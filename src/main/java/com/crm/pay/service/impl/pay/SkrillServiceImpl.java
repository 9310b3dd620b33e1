/*
 * Starts a Skrill deposit and settles it from the Skrill status callback. pay saves the deposit
 * through FinanceDepositService, then getUrl posts the order and customer fields to the configured
 * base URL and inserts the response body into the pay URL template. callback checks the md5sig
 * field before passing the status to updateCallback. Unlike the Safe flow, the channel's
 * currencies are not copied onto the request here.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.entity.callback.SkrillCallbackEntity;
import com.crm.pay.entity.property.SkrillPayPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.SkrillService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.AESUtil;
import com.crm.rely.backend.util.CountryUtil;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MD5Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SkrillServiceImpl extends BasePayServiceImpl implements SkrillService {
    private static final Logger log = LoggerFactory.getLogger(SkrillServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    /**
     * Runs in one transaction rolled back on any exception, so a failed prepare post in getUrl
     * also undoes the saved deposit.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity balanceSaveEntity, InfoEntity infoEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(balanceSaveEntity.getPayType());
        SkrillPayPropertyEntity payProperty = getPayProperty(channel, SkrillPayPropertyEntity.class);
        FinanceDepositTable financeDepositTable = financeDepositService.save(balanceSaveEntity, channel);
        String url = getUrl(payProperty, financeDepositTable, infoEntity);
        financeDepositTable.setFormUrl(url);
        return url;
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(SkrillCallbackEntity callbackEntity) throws Exception {
        log.info(String.format("callback orderNo:%s,callback data:%s", callbackEntity.getTransaction_id(), JSON.toJSONString(callbackEntity)));
        boolean flag = validate(callbackEntity);
        if (!flag) {
            throw new ServiceException("fail");
        }
        // transaction_id goes in the order-number position and mb_transaction_id in the
        // transaction-id position, matching the argument order of the Safe call.
        FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = getFinanceDepositCallbackUpdateEntity("2", callbackEntity.getTransaction_id(), callbackEntity.getMb_transaction_id(), callbackEntity.getStatus(), callbackEntity);
        financeDepositService.updateCallback(balanceCallbackUpdateEntity);
    }

    private String getUrl(SkrillPayPropertyEntity propertyEntity, FinanceDepositTable financeDepositTable, InfoEntity infoEntity) throws ServiceException, IOException {
        // Parameters for the prepare post; a HashMap is used, so their order is not fixed.
        Map<String, String> map = new HashMap<>(10);
        // The customer's country decides the page language through getLanguage; the same country
        // is also sent as country.
        String language = getLanguage(infoEntity.getCustomInfo().getCountry());
        map.put("pay_to_email", propertyEntity.getShopNo());
        map.put("transaction_id", financeDepositTable.getSerial() + "_" + financeDepositTable.getLogin());
        map.put("return_url", propertyEntity.getReturnUrl());
        map.put("cancel_url", propertyEntity.getCancelUrl());
        map.put("status_url", propertyEntity.getStatusUrl());
        map.put("status_url2", propertyEntity.getStatusUrl2());
        map.put("language", language);
        map.put("logo_url", propertyEntity.getLogoUrl());
        map.put("prepare_only", propertyEntity.getPrepareOnly());
        map.put("merchant_id", propertyEntity.getMerchantId());
        map.put("pay_from_email", infoEntity.getCustomInfo().getEmail());
        map.put("firstname", infoEntity.getFirstName());
        map.put("lastname", infoEntity.getLastName());
        map.put("country", infoEntity.getCustomInfo().getCountry());
        // Transformed amount with two decimals, e.g. 25.5 becomes 25.50; currency and detail1_text
        // both carry the transform currency.
        map.put("amount", String.format("%.2f", financeDepositTable.getTransformAmount().doubleValue()));
        map.put("currency", financeDepositTable.getTransformCurrency());
        map.put("detail1_description", propertyEntity.getDescription());
        map.put("detail1_text", financeDepositTable.getTransformCurrency());
        // the prepare request returns a session id that is placed into the pay url
        Connection.Response response = HttpUtil.post(propertyEntity.getBaseUrl(), map);
        // payUrl must be a format string with one %s, which receives the whole response body.
        String url = String.format(propertyEntity.getPayUrl(), response.body());
        log.info(String.format("支付请求,请求orderNo:%s,请求url:%s", financeDepositTable.getSerial(), url));
        return url;
    }

    private boolean validate(SkrillCallbackEntity callbackEntity) throws Exception {
        // Properties come from the fixed key SKRILL_PAY, not from the channel saved with the
        // order.
        SkrillPayPropertyEntity payProperty = getPayProperty("SKRILL_PAY", false, SkrillPayPropertyEntity.class);
        // Joins merchant_id, transaction_id, the uppercase MD5 of the shop key, mb_amount,
        // mb_currency and status with no separators, then takes the uppercase MD5 of that.
        String signString = callbackEntity.getMerchant_id() + callbackEntity.getTransaction_id() + MD5Util.getMD5(payProperty.getShopKey()).toUpperCase()
                + callbackEntity.getMb_amount() + callbackEntity.getMb_currency() + callbackEntity.getStatus();
        String sign = MD5Util.getMD5(signString).toUpperCase();
        // Both sides are uppercased, so a lowercase md5sig still matches; a null md5sig throws
        // NullPointerException and the callback fails.
        boolean verify = sign.equals(callbackEntity.getMd5sig().toUpperCase());
        log.info(String.format("支付回调加密处理--回调orderNo:%s,加密结果sign:%s,callback sign:%s", callbackEntity.getTransaction_id(), sign, callbackEntity.getMd5sig()));
        return verify;
    }

    /**
     * Any country that CountryUtil.isCN accepts gets ZH; every other country gets EN.
     */
    private String getLanguage(String country) {
        if (CountryUtil.isCN(country)) {
            return "ZH";
        }
        return "EN";
    }


    public static void main(String[] args) {
        System.out.println(AESUtil.encrypt("", "AES_KEY_PLACEHOLDER"));
        System.out.println(AESUtil.decrypt("","AES_KEY_PLACEHOLDER"));
    }
}
