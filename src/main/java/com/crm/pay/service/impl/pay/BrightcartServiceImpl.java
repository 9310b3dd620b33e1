/*
 * Takes deposits through a hosted-payment gateway and returns the address the customer is sent to.
 * pay loads the channel stored under "BRIGHTCART_PAY_KEY", copies its currencies onto the request,
 * saves the deposit, then builds a session from the saved record and the customer profile, signs
 * it and posts it to the gateway. callback checks the gateway's hash with the same MD5-then-SHA-1
 * scheme and passes the result to the deposit service. Both entry points roll back on any
 * exception, so a failed gateway call also undoes the saved deposit.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.brightcart.BrightcartBillingAddressEntity;
import com.crm.pay.entity.brightcart.BrightcartCustomerEntity;
import com.crm.pay.entity.brightcart.BrightcartOrderEntity;
import com.crm.pay.entity.brightcart.BrightcartSessionEntity;
import com.crm.pay.entity.callback.brightcart.BrightcartCallbackEntity;
import com.crm.pay.entity.property.BrightcartPropertyEntity;
import com.crm.pay.service.BrightcartService;
import com.crm.pay.service.CustomInfoService;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.AESUtil;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.ShaUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BrightcartServiceImpl extends BasePayServiceImpl implements BrightcartService {

    private static final Logger log = LoggerFactory.getLogger (BrightcartServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Autowired
    private CustomInfoService customInfoService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity balanceSaveEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel ("BRIGHTCART_PAY_KEY");
        BrightcartPropertyEntity payProperty = getPayProperty (channel,BrightcartPropertyEntity.class);
        // The currencies must be set before save, because getUrl reads the transform currency and
        // transform amount from the saved record, not from this request.
        balanceSaveEntity.setCurrency (channel.getCurrency ());
        balanceSaveEntity.setTransformCurrency (channel.getTransformCurrency ());
        // The returned record supplies the serial, login, customer id, name and transform amount
        // used to build the session.
        FinanceDepositTable balanceTable = financeDepositService.save (balanceSaveEntity,channel);
        /******请求数据********/
        String url = this.getUrl (payProperty,balanceTable,balanceSaveEntity);
        balanceTable.setFormUrl (url);
        return url;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(BrightcartCallbackEntity callbackEntity) throws Exception {
        log.info (String.format ("callback ticket:%s,callback data:%s",callbackEntity.getOrder_number (),JSON.toJSONString (callbackEntity)));
        // The callback carries no channel, so the gateway settings are loaded by key here instead.
        BrightcartPropertyEntity payProperty = getPayProperty ("BRIGHTCART_PAY_KEY",false,BrightcartPropertyEntity.class);
        /***********初始化callbak ticket参数***********/
        boolean flag = this.validate (callbackEntity,payProperty);
        // A hash mismatch throws, so the transaction rolls back and the deposit is left untouched.
        if(!flag){
            throw new ServiceException ("fail");
        }
        // The gateway's order number is passed back so the deposit service can match it to the
        // deposit that pay saved.
        FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = this.getFinanceDepositCallbackUpdateEntity (
                "success",callbackEntity.getOrder_number (),callbackEntity.getId (),callbackEntity.getStatus (),callbackEntity);
        /***********校验更新：渠道存款*******************/
        balanceCallbackUpdateEntity.setTransformAmount (new BigDecimal (callbackEntity.getOrder_amount ()));
        // The transform amount is always taken from order_amount, whatever the status. A null or
        // non-numeric amount makes the BigDecimal constructor throw before the update runs.
        financeDepositService.updateCallback (balanceCallbackUpdateEntity);
    }

    private void validateAndUpdateCallback(BrightcartPropertyEntity payProperty, FinanceDepositTable callbackEntity) throws ServiceException, IOException, PayValidatedException {

    }

    /**
     * 回调校验
     * @param callbackEntity
     * @param payProperty
     * @return
     * @throws Exception
     */
    private boolean validate(BrightcartCallbackEntity callbackEntity,BrightcartPropertyEntity payProperty) throws Exception{
        // String.format writes a null field as "null". Upper-casing also changes the password.
        // Example: id "7", number "5001_100", amount "10.00", currency "usd", description "100"
        // and password "pw" give "75001_10010.00USD100PW".
        String signString = String.format ("%s%s%s%s%s%s"
                ,callbackEntity.getId ()
                ,callbackEntity.getOrder_number ()
                ,callbackEntity.getOrder_amount ()
                ,callbackEntity.getOrder_currency ()
                ,callbackEntity.getOrder_description ()
                ,payProperty.getPassword ()
        ).toUpperCase ();
        // The hash is SHA-1 over the MD5 of the string. This matches getSign, except that the
        // callback string also starts with the gateway id.
        String sign = ShaUtil.sha ("SHA-1",MD5Util.getMD5 (signString));
        log.info (String.format ("validate sign ma5 sha-1--orderNo:%s,sign return:%s",callbackEntity.getOrder_number (),sign));
        // The comparison is exact and case-sensitive, and a missing hash gives false.
        return sign.equals (callbackEntity.getHash ());
    }

    /**
     * 请求支付，返回地址
     * @param propertyEntity
     * @param balanceTable
     * @param balanceSaveEntity
     * @return
     * @throws Exception
     */
    private String getUrl(BrightcartPropertyEntity propertyEntity, FinanceDepositTable balanceTable , FinanceDepositAddEntity balanceSaveEntity) throws Exception{
        // The cancel URL, merchant key, methods, operation and recurring flag come straight from
        // the channel settings.
        BrightcartSessionEntity sessionEntity = new BrightcartSessionEntity ();
        sessionEntity.setCancel_url (propertyEntity.getCancelUrl ());
        sessionEntity.setMerchant_key (propertyEntity.getMerchantKey ());
        sessionEntity.setMethods (propertyEntity.getMethods ());
        // The success URL is set to the configured callback address.
        sessionEntity.setSuccess_url (propertyEntity.getCallbackUrl ());
        sessionEntity.setOperation (propertyEntity.getOperation ());
        sessionEntity.setRecurring_init (propertyEntity.getRecurringInit ());
        BrightcartOrderEntity orderEntity = new BrightcartOrderEntity ();
        // The amount is formatted through double with two decimals, so 1234.5 becomes "1234.50".
        // getSign signs this exact text.
        orderEntity.setAmount (String.format ("%.2f", balanceTable.getTransformAmount ().doubleValue ()));
        // The description is the login. getSign hashes this value and the callback hashes it
        // again, so both sides must agree on it.
        orderEntity.setDescription (String.valueOf (balanceTable.getLogin ()));
        orderEntity.setCurrency (balanceTable.getTransformCurrency ());
        // 订单号
        orderEntity.setNumber (balanceTable.getSerial () + "_" + balanceTable.getLogin ());
        // The order number is serial plus "_" plus login, so serial 5001 and login 100 give
        // "5001_100".
        sessionEntity.setOrder (orderEntity);
        // A missing customer record makes the email lookup below throw a NullPointerException.
        CustomInfoTable customInfoTable = customInfoService.getById (balanceTable.getCustomId ());
        BrightcartCustomerEntity customerEntity = new BrightcartCustomerEntity ();
        customerEntity.setEmail (customInfoTable.getEmail ());
        customerEntity.setName (balanceTable.getName ());
        sessionEntity.setCustomer (customerEntity);
        BrightcartBillingAddressEntity brightcartBillingAddressEntity = new BrightcartBillingAddressEntity ();
        brightcartBillingAddressEntity.setAddress (customInfoTable.getAddressLine ());
        brightcartBillingAddressEntity.setCity (customInfoTable.getCity ());
        brightcartBillingAddressEntity.setCountry (customInfoTable.getCountry ());
        brightcartBillingAddressEntity.setPhone (customInfoTable.getPhone ());
        brightcartBillingAddressEntity.setState (customInfoTable.getState ());
        brightcartBillingAddressEntity.setZip (customInfoTable.getZipCode ());
        sessionEntity.setBilling_address (brightcartBillingAddressEntity);

        //加密参数
        String hash = getSign(propertyEntity,sessionEntity);
        // The hash is computed only after the order has been attached, because getSign reads the
        // order's number, amount, currency and description.
        sessionEntity.setHash (hash);
        Map<String, String> headers = new HashMap<>(1);
        headers.put ("Content-Type","application/json");
        // The session is posted to base URL plus session path as a JSON body.
        Connection.Response response = HttpUtil.post (propertyEntity.getBaseUrl ()+propertyEntity.getSessionUrl (), headers, sessionEntity);
        log.info (String.format ("url:%s,json:%s,body:%s",propertyEntity.getBaseUrl ()+propertyEntity.getSessionUrl (),JSON.toJSON (sessionEntity),response.body ()));
        // fastjson returns null for an empty body.
        JSONObject requestEntity = JSON.parseObject (response.body ());
        if(requestEntity == null){
            throw new PayValidatedException ("empty response");
        }
        if(requestEntity.get ("error_code") != null && requestEntity.get ("error_code").toString ().equals ("0")){
            throw new PayValidatedException (requestEntity.get ("error_message").toString ()+":"+requestEntity.get ("errors").toString ());
        }
        // The redirect URL comes from the response's "redirect_url" field.
        String url = String.valueOf (requestEntity.get ("redirect_url"));
        log.info (String.format ("pay to brightcart,orderNo:%s,return url:%s",orderEntity.getNumber (),url));
        return url;
    }

    /**
     * Builds the outgoing hash as SHA-1 of the MD5 of number, amount, currency, description and
     * password, upper-cased and joined with no separator.
     */
    private String getSign(BrightcartPropertyEntity payProperty,BrightcartSessionEntity entity) throws Exception{
        String signString = String.format ("%s%s%s%s%s"
                ,entity.getOrder ().getNumber ()
                ,entity.getOrder ().getAmount ()
                ,entity.getOrder ().getCurrency ()
                ,entity.getOrder ().getDescription ()
                ,payProperty.getPassword ()
        ).toUpperCase ();
        String sign = ShaUtil.sha ("SHA-1",MD5Util.getMD5 (signString));
        log.info (String.format ("sign ma5 sha-1--orderNo:%s,sign return:%s",entity.getOrder ().getNumber (),sign));
        return sign;
    }

    public static void main(String[] args) throws Exception{
        String aesKey = "";
        String encryptedStr = "YOUR_ENCRYPTED_VALUE";
        String encrypt = AESUtil.encrypt(aesKey,encryptedStr);
        System.out.println(encrypt);
        String decrypt = AESUtil.decrypt("",encryptedStr);
        System.out.println(decrypt);
    }
}
