/*
 * Takes card deposits through an external payment gateway and records their outcome on the
 * deposit. pay saves a deposit, builds an encrypted charge request from the card and customer
 * data, and returns the gateway's next-step data. pin, otp, avs and phone send one follow-up
 * authorization step, using the gateway transaction reference that pay placed in the deposit's
 * channel serial, so pay must run first. Whenever a charge reports success,
 * validateAndUpdateCallback queries the charge by its serial_login reference and writes status,
 * amount and raw data through financeDepositService.updateCallback. Signed webhooks (callback) and
 * re-queries by serial (callbackSerial) reach the same update.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.dto.korapay.KorapayDto;
import com.crm.pay.dto.korapay.KorapayRequestAuthorizeDto;
import com.crm.pay.dto.korapay.KorapayRequestPayDataDto;
import com.crm.pay.dto.korapay.KorapayRequestPayDto;
import com.crm.pay.dto.korapay.KorapayRequestReferenceDto;
import com.crm.pay.entity.callback.korapay.KoraCallbackEntity;
import com.crm.pay.entity.korapay.KorapayAvsEntity;
import com.crm.pay.entity.korapay.KorapayOtpEntity;
import com.crm.pay.entity.korapay.KorapayPhoneEntity;
import com.crm.pay.entity.korapay.KorapayPinEntity;
import com.crm.pay.entity.korapay.KorapayRequestCardEntity;
import com.crm.pay.entity.korapay.KorapayRequestCustomerEntity;
import com.crm.pay.entity.korapay.KorapayRequestEntity;
import com.crm.pay.entity.property.PorapayPropertyEntity;
import com.crm.pay.service.CustomInfoService;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.KorapayService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.AESUtil;
import com.crm.rely.backend.util.HAMCSHAUtil;
import com.crm.rely.backend.util.HttpUtil;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean; channel and property lookup (getPayChannel, getPayProperty) come from
 * BasePayServiceImpl.
 */
@Service
public class KorapayServiceImpl extends BasePayServiceImpl implements KorapayService {
    private final static Logger log = LoggerFactory.getLogger(KorapayServiceImpl.class);
    /**
     * Creates deposit records, finds them by serial and applies every callback update made here.
     */
    @Autowired
    private FinanceDepositService financeDepositService;
    /**
     * Used only to read the customer's email for the charge request.
     */
    @Autowired
    private CustomInfoService customInfoService;

    /**
     * With rollbackFor = Exception.class, any exception after the save, including a gateway
     * rejection thrown from requestPay, rolls back the new deposit record.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public KorapayDto pay(FinanceDepositAddEntity balanceSaveEntity) throws Exception {
        // The same channel code is used for every property lookup in this class, so all methods
        // share one gateway configuration.
        SysRemittanceChannelTable channel = getPayChannel("KORAPAY_PAY");
        PorapayPropertyEntity payProperty = getPayProperty(channel, PorapayPropertyEntity.class);
        //保存document
        balanceSaveEntity.setCurrency(channel.getCurrency());
        // The currencies must be set before save, because requestPay reads the transform currency
        // and transform amount back from the saved table.
        balanceSaveEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable balanceTable = financeDepositService.save(balanceSaveEntity, channel);
        // May already finish the deposit: if the gateway answers success at once, requestPay
        // writes the callback update itself.
        KorapayRequestPayDataDto korapayRequestPayDataDto = requestPay(payProperty, balanceTable, balanceSaveEntity);
        // Sets the gateway's transaction reference on the table object; the authorization steps
        // later read it as table.getChannelSerial().
        balanceTable.setChannelSerial(korapayRequestPayDataDto.getTransactionReference());
        // Only a 3DS auth model gets a form URL; the other models finish through pin, otp, avs or
        // phone.
        if ("3DS".equals(korapayRequestPayDataDto.getAuthModel())){
            balanceTable.setFormUrl(korapayRequestPayDataDto.getRedirectUrl());
        }
        // The client needs the local serial to send the follow-up authorization calls.
        korapayRequestPayDataDto.setSerial(balanceTable.getSerial());
        KorapayDto dto = new KorapayDto();
        // copyProperties copies only properties whose names match between the gateway data and
        // KorapayDto.
        BeanUtils.copyProperties(korapayRequestPayDataDto,dto);
        return dto;
    }

    public static void main(String[] args)throws UnsupportedEncodingException {
    }


    /**
     * Webhook entry. The signature is checked against the raw body string, not the parsed object,
     * so wehbookData must be the exact bytes received.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(String wehbookData, String signature) throws Exception {
        KoraCallbackEntity callbackEntity = JSON.parseObject(wehbookData,KoraCallbackEntity.class);
        // A body missing the event or data block is rejected before any signature work or database
        // access.
        if (callbackEntity == null || Strings.isNullOrEmpty(callbackEntity.getEvent()) || callbackEntity.getData() == null){
            throw new ServiceException("fail");
        }
        log.info(String.format("callback ticket:%s,callback data:%s",callbackEntity.getData().getReference(),JSON.toJSONString(callbackEntity)));
        //validate signature
        PorapayPropertyEntity payProperty = getPayProperty("KORAPAY_PAY",false,PorapayPropertyEntity.class);
        // Any mismatch throws, so an unsigned or altered body never reaches the deposit update.
        boolean flag = validate(wehbookData,signature,payProperty);
        if (!flag){
            throw new ServiceException("fail");
        }
        int status;
        // Maps gateway status to callback status: "success" and "failed" map to the two constants,
        // and any other value, such as "processing", gives 0.
        switch (callbackEntity.getData().getStatus()){
            case "success":
                status = Constants.CALLBACE_SUCCESS_STATUS;
                break;
            case "failed":
                status = Constants.CALLBACE_FAIL_STATUS;
                break;
            default:
                status = 0;
        }
        FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = new FinanceDepositCallbackUpdateEntity();
        // Both channel serial and ticket take the reference carried in the webhook data.
        balanceCallbackUpdateEntity.setChannelSerial(callbackEntity.getData().getReference());
        balanceCallbackUpdateEntity.setTicket(callbackEntity.getData().getReference());
        balanceCallbackUpdateEntity.setCallbackStatus(status);
        balanceCallbackUpdateEntity.setCallbackTime(new Date());
        balanceCallbackUpdateEntity.setCallbackData(JSON.toJSONString(callbackEntity));
        // Building the BigDecimal from the text form keeps the printed decimals, so an amount
        // shown as 100.5 becomes exactly 100.5.
        balanceCallbackUpdateEntity.setTransformAmount(new BigDecimal(callbackEntity.getData().getAmount().toString()));
        financeDepositService.updateCallback(balanceCallbackUpdateEntity);
    }

    /**
     * Re-queries the gateway for the deposit with this serial and applies the result through the
     * same path the authorization steps use.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callbackSerial(String serial) throws Exception {
        PorapayPropertyEntity payProperty = getPayProperty("KORAPAY_PAY",false,PorapayPropertyEntity.class);
        FinanceDepositTable table = financeDepositService.getBySerial(serial);
        validateAndUpdateCallback(payProperty, table);
    }

    @Override
    @Transactional
    public KorapayDto pin(KorapayPinEntity entity) throws Exception {
        PorapayPropertyEntity payProperty = getPayProperty("KORAPAY_PAY",PorapayPropertyEntity.class);
        FinanceDepositTable table = financeDepositService.getBySerial(entity.getSerial());
        Map<String, String> header = new HashMap<>(2);
        // The header value is the configured authorization prefix followed directly by the secret
        // key, as in every gateway call here.
        header.put("Authorization", payProperty.getAuthorizationBasic() + payProperty.getSecretKey());
        Map<String, Object> params = new HashMap<>(2);
        // The gateway identifies the charge by the transaction reference that pay stored, not by
        // the local serial.
        params.put("transaction_reference", table.getChannelSerial());
        Map<String, Object> authorizationMap = new HashMap<>(1);
        authorizationMap.put("pin", entity.getPin());
        params.put("authorization", authorizationMap);
        Connection.Response response = HttpUtil.post(payProperty.getBaseUrl() + payProperty.getAuthorizeUrl(),
                header, params);
        log.info(String.format("url:%s,body:%s", payProperty.getBaseUrl() + payProperty.getAuthorizeUrl(),
                response.body()));
        KorapayRequestAuthorizeDto requestEntity = JSON.parseObject(response.body(), KorapayRequestAuthorizeDto.class);
        if (requestEntity == null) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        // A false top-level status throws with the gateway's message; a success or processing data
        // status passes the next check.
        if (!requestEntity.isStatus()) {
            throw new PayValidatedException(requestEntity.getMessage());
        }
        if (!"success".equals(requestEntity.getData().getStatus()) &&
                !"processing".equals(requestEntity.getData().getStatus())){
            throw new PayValidatedException(requestEntity.getData().getResponseMessage());
        }
        // "processing" means the gateway wants another step, so its data is returned to the client
        // with no deposit update.
        if ("processing".equals(requestEntity.getData().getStatus())){
            KorapayDto dto = new KorapayDto();
            BeanUtils.copyProperties(requestEntity.getData(),dto);
            dto.setSerial(entity.getSerial());
            return dto;
        }
        // Only a "success" status reaches here; the charge is queried again so the stored result
        // comes from the reference lookup.
        validateAndUpdateCallback(payProperty, table);
        KorapayDto dto = new KorapayDto();
        dto.setStatus("success");
        dto.setSerial(entity.getSerial());
        return dto;
    }

    /**
     * Same flow as pin, but the authorization block carries the one-time password.
     */
    @Override
    @Transactional
    public KorapayDto otp(KorapayOtpEntity entity) throws Exception {
        PorapayPropertyEntity payProperty = getPayProperty("KORAPAY_PAY",PorapayPropertyEntity.class);
        FinanceDepositTable table = financeDepositService.getBySerial(entity.getSerial());
        Map<String, String> header = new HashMap<>(2);
        header.put("Authorization", payProperty.getAuthorizationBasic() + payProperty.getSecretKey());
        Map<String, Object> params = new HashMap<>(2);
        params.put("transaction_reference", table.getChannelSerial());
        Map<String, Object> authorizationMap = new HashMap<>(1);
        authorizationMap.put("otp", entity.getOtp());
        params.put("authorization", authorizationMap);
        Connection.Response response = HttpUtil.post(payProperty.getBaseUrl() + payProperty.getAuthorizeUrl(),
                header, params);
        log.info(String.format("url:%s,body:%s", payProperty.getBaseUrl() + payProperty.getAuthorizeUrl(),
                response.body()));
        KorapayRequestAuthorizeDto requestEntity = JSON.parseObject(response.body(), KorapayRequestAuthorizeDto.class);
        if (requestEntity == null) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        if (!requestEntity.isStatus()) {
            throw new PayValidatedException(requestEntity.getMessage());
        }
        if (!"success".equals(requestEntity.getData().getStatus()) &&
                !"processing".equals(requestEntity.getData().getStatus())){
            throw new PayValidatedException(requestEntity.getData().getResponseMessage());
        }
        if ("processing".equals(requestEntity.getData().getStatus())){
            KorapayDto dto = new KorapayDto();
            BeanUtils.copyProperties(requestEntity.getData(),dto);
            dto.setSerial(entity.getSerial());
            return dto;
        }
        validateAndUpdateCallback(payProperty, table);
        KorapayDto dto = new KorapayDto();
        dto.setStatus("success");
        dto.setSerial(entity.getSerial());
        return dto;
    }

    /**
     * Same flow as pin, but the authorization block carries the address check: state, city,
     * country, address and zip_code.
     */
    @Override
    @Transactional
    public KorapayDto avs(KorapayAvsEntity entity) throws Exception {
        PorapayPropertyEntity payProperty = getPayProperty("KORAPAY_PAY",PorapayPropertyEntity.class);
        FinanceDepositTable table = financeDepositService.getBySerial(entity.getSerial());
        Map<String, String> header = new HashMap<>(2);
        header.put("Authorization", payProperty.getAuthorizationBasic() + payProperty.getSecretKey());
        Map<String, Object> params = new HashMap<>(2);
        params.put("transaction_reference", table.getChannelSerial());
        Map<String,Object> avsMap = new HashMap<>(5);
        avsMap.put("state",entity.getState());
        avsMap.put("city",entity.getCity());
        avsMap.put("country",entity.getCountry());
        avsMap.put("address",entity.getAddress());
        avsMap.put("zip_code",entity.getZipCode());
        Map<String, Object> authorizationMap = new HashMap<>(1);
        authorizationMap.put("avs",avsMap);
        params.put("authorization", authorizationMap);
        Connection.Response response = HttpUtil.post(payProperty.getBaseUrl() + payProperty.getAuthorizeUrl(),
                header, params);
        // Logs the request params as well, which the pin and otp calls leave out.
        log.info(String.format("url:%s,params:%s,body:%s", payProperty.getBaseUrl() + payProperty.getAuthorizeUrl(),
                JSON.toJSON(params), response.body()));
        KorapayRequestAuthorizeDto requestEntity = JSON.parseObject(response.body(), KorapayRequestAuthorizeDto.class);
        if (requestEntity == null) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        if (!requestEntity.isStatus()) {
            throw new PayValidatedException(requestEntity.getMessage());
        }
        if (!"success".equals(requestEntity.getData().getStatus()) &&
                !"processing".equals(requestEntity.getData().getStatus())){
            throw new PayValidatedException(requestEntity.getData().getResponseMessage());
        }
        if ("processing".equals(requestEntity.getData().getStatus())){
            KorapayDto dto = new KorapayDto();
            BeanUtils.copyProperties(requestEntity.getData(),dto);
            dto.setSerial(entity.getSerial());
            return dto;
        }
        validateAndUpdateCallback(payProperty, table);
        KorapayDto dto = new KorapayDto();
        dto.setStatus("success");
        dto.setSerial(entity.getSerial());
        return dto;
    }

    /**
     * Same flow as pin, but the authorization block carries the phone number.
     */
    @Override
    @Transactional
    public KorapayDto phone(KorapayPhoneEntity entity) throws Exception {
        PorapayPropertyEntity payProperty = getPayProperty("KORAPAY_PAY",PorapayPropertyEntity.class);
        FinanceDepositTable table = financeDepositService.getBySerial(entity.getSerial());
        Map<String, String> header = new HashMap<>(2);
        header.put("Authorization", payProperty.getAuthorizationBasic() + payProperty.getSecretKey());
        Map<String, Object> params = new HashMap<>(2);
        params.put("transaction_reference",table.getChannelSerial());
        Map<String, Object> authorizationMap = new HashMap<>(1);
        authorizationMap.put("phone",entity.getPhone());
        params.put("authorization",authorizationMap);
        Connection.Response response = HttpUtil.post(payProperty.getBaseUrl() + payProperty.getAuthorizeUrl(),
                header, params);
        log.info(String.format("url:%s,params:%s,body:%s", payProperty.getBaseUrl() + payProperty.getAuthorizeUrl(),
                JSON.toJSON(params), response.body()));
        KorapayRequestAuthorizeDto requestEntity = JSON.parseObject(response.body(), KorapayRequestAuthorizeDto.class);
        if (requestEntity == null) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        if (!requestEntity.isStatus()) {
            throw new PayValidatedException(requestEntity.getMessage());
        }
        if (!"success".equals(requestEntity.getData().getStatus()) &&
                !"processing".equals(requestEntity.getData().getStatus())){
            throw new PayValidatedException(requestEntity.getData().getResponseMessage());
        }
        if ("processing".equals(requestEntity.getData().getStatus())){
            KorapayDto dto = new KorapayDto();
            BeanUtils.copyProperties(requestEntity.getData(),dto);
            dto.setSerial(entity.getSerial());
            return dto;
        }
        validateAndUpdateCallback(payProperty, table);
        KorapayDto dto = new KorapayDto();
        dto.setStatus("success");
        dto.setSerial(entity.getSerial());
        return dto;
    }




    /**
     * Queries the charge status and updates the deposit's callback data.
     */
    private void validateAndUpdateCallback(PorapayPropertyEntity payProperty, FinanceDepositTable table) throws ServiceException, IOException, PayValidatedException {
        // Queries with the same serial_login reference that requestPay sent, for example serial
        // D100 and login 5 give "D100_5".
        KorapayRequestReferenceDto korapayRequestReferenceDto = getTicketData(payProperty,table.getSerial() + "_" + table.getLogin());
        int status;
        // Same mapping as the webhook: "success" and "failed" map to the constants, and
        // "processing" gives 0.
        switch (korapayRequestReferenceDto.getData().getStatus()){
            case "success":
                status = Constants.CALLBACE_SUCCESS_STATUS;
                break;
            case "failed":
                status = Constants.CALLBACE_FAIL_STATUS;
                break;
            default:
                status = 0;
        }
        FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = new FinanceDepositCallbackUpdateEntity();
        // Unlike the webhook, channel serial and ticket take the stored gateway transaction
        // reference, so the table must already hold it.
        balanceCallbackUpdateEntity.setChannelSerial(table.getChannelSerial());
        balanceCallbackUpdateEntity.setTicket(table.getChannelSerial());
        balanceCallbackUpdateEntity.setCallbackStatus(status);
        balanceCallbackUpdateEntity.setCallbackTime(new Date());
        balanceCallbackUpdateEntity.setCallbackData(JSON.toJSONString(korapayRequestReferenceDto));
        // The queried amount is converted through its text form, as in callback.
        balanceCallbackUpdateEntity.setTransformAmount(new BigDecimal(korapayRequestReferenceDto.getData().getAmount().toString()));
        financeDepositService.updateCallback(balanceCallbackUpdateEntity);
    }

    /**
     * Recomputes an HMAC-SHA256 of the raw webhook body with the secret key and compares it with
     * the signature the caller received.
     */
    private boolean validate(String wehbookData,String signature, PorapayPropertyEntity propertyEntity) throws Exception {
        String sign = HAMCSHAUtil.sha256HMAC(wehbookData,propertyEntity.getSecretKey());
        log.info(String.format("callback result sign sha256HMAC--callback sign:%s,sign:%s",signature,sign));
        // Plain string equality, so the hex case and encoding produced by sha256HMAC must match
        // the gateway's exactly; a null signature throws here.
        return signature.equals(sign);
    }

    /**
     * Sends the card charge request.
     */
    private KorapayRequestPayDataDto requestPay(PorapayPropertyEntity propertyEntity
            ,FinanceDepositTable balanceTable, FinanceDepositAddEntity balanceSaveEntity) throws Exception {
        // The local serial joined to the login by an underscore is the merchant reference;
        // getTicketData later queries the charge by this same form.
        String orderNo = balanceTable.getSerial() + "_" + balanceTable.getLogin();
        CustomInfoTable customInfoTable = customInfoService.getById(balanceTable.getCustomId());
        Map<String, String> header = new HashMap<>(2);
        header.put("Authorization", propertyEntity.getAuthorizationBasic() + propertyEntity.getSecretKey());

        KorapayRequestEntity entity = new KorapayRequestEntity();
        entity.setReference(orderNo);
        entity.setCurrency(balanceTable.getTransformCurrency());
        // Rounds to two places half-up before the float conversion, for example 100.005 becomes
        // 100.01.
        entity.setAmount(balanceTable.getTransformAmount().divide(BigDecimal.ONE, 2, BigDecimal.ROUND_HALF_UP).floatValue());
        // The pickup URL ends in the local serial so the 3DS return can be matched to this
        // deposit.
        entity.setRedirect_url(propertyEntity.getPickupUrl() + balanceTable.getSerial());
        KorapayRequestCustomerEntity customer = new KorapayRequestCustomerEntity();
        customer.setEmail(customInfoTable.getEmail());
        entity.setCustomer(customer);

        KorapayRequestCardEntity card = new KorapayRequestCardEntity();
        card.setName(balanceSaveEntity.getBankUname());
        card.setCvv(balanceSaveEntity.getCvv());
        card.setExpiry_month(balanceSaveEntity.getExpiryMonth());
        // Strips spaces from the typed card number, for example "4111 1111" becomes "41111111".
        card.setNumber(balanceSaveEntity.getBankCardNum().replace(" ",""));
        card.setPin(balanceSaveEntity.getPin());
        card.setExpiry_year(balanceSaveEntity.getExpiryYear());
        entity.setCard(card);

        // The whole request, card data included, goes to the gateway only as the encrypted
        // charge_data field.
        String chargeData = getChargeData(propertyEntity, entity);
        Map<String, String> params = new HashMap<>(1);
        params.put("charge_data", chargeData);
        Connection.Response response = HttpUtil.post(propertyEntity.getBaseUrl() + propertyEntity.getChargesCardUrl(),
                header, params);
        log.info(String.format("url:%s,params:%s,body:%s", propertyEntity.getBaseUrl() + propertyEntity.getChargesCardUrl(),
                JSON.toJSON(params), response.body()));
        KorapayRequestPayDto requestEntity = JSON.parseObject(response.body(), KorapayRequestPayDto.class);
        if (requestEntity == null) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        // A false status throws the gateway's message, or the generic message when that is empty.
        if (!requestEntity.isStatus()) {
            if (Strings.isNullOrEmpty(requestEntity.getMessage())){
                throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
            }
            throw new PayValidatedException(requestEntity.getMessage());
        }
        // Any data status other than success or processing throws the response message, or the
        // generic one when it is empty.
        if (!"success".equals(requestEntity.getData().getStatus()) &&
                !"processing".equals(requestEntity.getData().getStatus())){
            if (Strings.isNullOrEmpty(requestEntity.getData().getResponseMessage())){
                throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
            }
            throw new PayValidatedException(requestEntity.getData().getResponseMessage());
        }
        // An immediate success needs no further step, so the transaction reference is set first,
        // because validateAndUpdateCallback reads it as the channel serial.
        if (requestEntity.isStatus() && "success".equals(requestEntity.getData().getStatus())) {
            //callback
            balanceTable.setChannelSerial(requestEntity.getData().getTransactionReference());
            validateAndUpdateCallback(propertyEntity, balanceTable);
        }
        // Returned for both success and processing; pay reads the auth model and redirect URL from
        // it.
        return requestEntity.getData();
    }

    /**
     * Encrypts the charge request with the encryption key.
     */
    private String getChargeData(PorapayPropertyEntity propertyEntity, KorapayRequestEntity entity) throws Exception {
        // Serializes with fastjson, so field names such as redirect_url and expiry_month go out
        // exactly as the entity's property names.
        String chargeDataString = JSON.toJSONString(entity);
        // Encrypts with the separate encryption key, not the secret key used in the headers and
        // webhook signatures.
        String chargeData = AESUtil.encryptPayload(chargeDataString, propertyEntity.getEncryptionKey());
        log.info(String.format("kora sign,chargeData:%s", chargeData));

        return chargeData;
    }

    /**
     * Fetches a charge by merchant reference and throws unless the gateway answers with a true
     * status and a data status of success, processing or failed.
     */
    private KorapayRequestReferenceDto getTicketData(PorapayPropertyEntity propertyEntity, String ticket) throws ServiceException, IOException, PayValidatedException {
        Map<String, String> header = new HashMap<>(2);
        header.put("Authorization", propertyEntity.getAuthorizationBasic() + propertyEntity.getSecretKey());
        // The reference is added as a final path segment after the configured reference URL.
        String url = propertyEntity.getBaseUrl() + propertyEntity.getChargesReferenceUrl() + "/" + ticket;
        Connection.Response response = HttpUtil.get(url, header);
        log.info(String.format("get ticket data, url:%s,body:%s", url, response.body()));
        KorapayRequestReferenceDto requestEntity = JSON.parseObject(response.body(), KorapayRequestReferenceDto.class);
        if (requestEntity == null) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        // An unknown data status is treated like a false status, so callers only ever see the
        // three statuses they map.
        if (!requestEntity.isStatus() || (
                !"success".equals(requestEntity.getData().getStatus()) &&
                !"processing".equals(requestEntity.getData().getStatus()) &&
                !"failed".equals(requestEntity.getData().getStatus())
        )){
            if (Strings.isNullOrEmpty(requestEntity.getMessage())){
                throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
            }
            throw new PayValidatedException(requestEntity.getMessage());
        }
        return requestEntity;
    }

}
