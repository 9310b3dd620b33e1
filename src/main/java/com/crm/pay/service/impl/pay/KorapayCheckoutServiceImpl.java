/*
 * Creates Korapay checkout deposits and settles them by reading the charge back by reference. pay
 * saves the deposit and adds the customer's name and email. It then initializes the charge with
 * redirect and notification URLs that carry the serial, and stores the checkout_url on the deposit
 * row. validate checks a notification body against its hash. callback reduces a notification to
 * the serial, and callbackSerial fetches the charge and updates the deposit from the platform's
 * own status and amount. pay uses the channel's property; the other calls use the fixed PAY_TYPE
 * property.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.dto.korapay.KorapayRequestReferenceDto;
import com.crm.pay.dto.korapay.checkout.KorapayCheckoutRequestPayDataDto;
import com.crm.pay.entity.callback.korapay.checkout.KoraCheckoutCallbackEntity;
import com.crm.pay.entity.property.KorapayCheckoutPropertyEntity;
import com.crm.pay.service.CustomInfoService;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.KorapayCheckoutService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.HAMCSHAUtil;
import com.crm.rely.backend.util.HttpUtil;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Korapay checkout: the charge is initialized server-side and the customer is sent to its
 * checkout_url. Redirect and notification both end in callbackSerial, which reads the charge back.
 */
@Service
public class KorapayCheckoutServiceImpl extends BasePayServiceImpl implements KorapayCheckoutService {

    private static final Logger log = LoggerFactory.getLogger(KorapayCheckoutServiceImpl.class);

    /**
     * Property key for the calls that have no channel at hand: validate and callbackSerial.
     */
    private static final String PAY_TYPE = "KORAPAY_CHECKOUT_PAY";

    @Autowired
    private FinanceDepositService financeDepositService;

    @Autowired
    private CustomInfoService customInfoService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity addEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(addEntity.getPayType());
        KorapayCheckoutPropertyEntity property = getPayProperty(channel, KorapayCheckoutPropertyEntity.class);
        addEntity.setCurrency(channel.getCurrency());
        addEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(addEntity, channel);
        Map<String, Object> customer = new HashMap<>(2);
        customer.put("name", table.getName());
        // The email comes from the customer info row found by the deposit's customId.
        customer.put("email", customInfoService.getById(table.getCustomId()).getEmail());
        Map<String, Object> params = new HashMap<>(8);
        params.put("reference", table.getSerial() + "_" + table.getLogin());
        // The amount is sent as a number rounded half-up to two places, e.g. 12.345 becomes 12.35
        // and 12.344 becomes 12.34.
        params.put("amount", table.getTransformAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
        params.put("currency", table.getTransformCurrency());
        // The serial is appended to both URLs so the redirect and the notification each name the
        // deposit; callbackSerial expects exactly that serial.
        params.put("redirect_url", property.getPickupUrl() + table.getSerial());
        params.put("notification_url", property.getNotifyUrl() + table.getSerial());
        // channels is a one-element list holding the request's bank code.
        params.put("channels", Collections.singletonList(addEntity.getBankCode()));
        params.put("customer", customer);
        Map<String, String> headers = headers(property);
        headers.put("Content-Type", "application/json");
        String url = property.getBaseUrl() + property.getInitializeUrl();
        Connection.Response response = HttpUtil.post(url, headers, JSON.toJSONString(params));
        log.info(String.format("url:%s,json:%s,body:%s", url, JSON.toJSONString(params), response.body()));
        JSONObject result = JSON.parseObject(response.body());
        // status must be true and data present; otherwise the exception rolls the transaction
        // back.
        if (result == null || !result.getBooleanValue("status") || result.getJSONObject("data") == null) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        String checkoutUrl = result.getObject("data", KorapayCheckoutRequestPayDataDto.class).getCheckoutUrl();
        table.setFormUrl(checkoutUrl);
        return checkoutUrl;
    }

    @Override
    public boolean validate(String kpHash, String jsonData) throws Exception {
        KorapayCheckoutPropertyEntity property = getPayProperty(PAY_TYPE, false, KorapayCheckoutPropertyEntity.class);
        return HAMCSHAUtil.sha256HMAC(jsonData, property.getSecretKey()).equals(kpHash);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(KoraCheckoutCallbackEntity callbackEntity) throws Exception {
        // The reference is serial_login, so the part before the first underscore is the serial,
        // e.g. D1001_8001 gives D1001. This holds only while serials contain no underscore.
        callbackSerial(callbackEntity.getData().getReference().split("_")[0]);
    }

    /**
     * success marks the deposit paid, failed marks it failed; other states change nothing.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callbackSerial(String ref) throws Exception {
        KorapayCheckoutPropertyEntity property = getPayProperty(PAY_TYPE, false, KorapayCheckoutPropertyEntity.class);
        FinanceDepositTable table = financeDepositService.getBySerial(ref);
        // An unknown serial throws, rolling back with every deposit unchanged.
        if (table == null) {
            throw new ServiceException("fail");
        }
        // The reference is rebuilt from the stored row, not taken from the notice, so the charge
        // queried is the one pay created.
        String reference = table.getSerial() + "_" + table.getLogin();
        String url = property.getBaseUrl() + property.getChargesReferenceUrl() + "/" + reference;
        Connection.Response response = HttpUtil.get(url, headers(property));
        log.info(String.format("url:%s,body:%s", url, response.body()));
        KorapayRequestReferenceDto result = JSON.parseObject(response.body(), KorapayRequestReferenceDto.class);
        // A false status or missing data throws, and the deposit stays as it was.
        if (result == null || !result.isStatus() || result.getData() == null) {
            throw new ServiceException("fail");
        }
        int status;
        if ("success".equals(result.getData().getStatus())) {
            status = Constants.CALLBACE_SUCCESS_STATUS;
        } else if ("failed".equals(result.getData().getStatus())) {
            status = Constants.CALLBACE_FAIL_STATUS;
        } else {
            // States other than success and failed return without an update.
            return;
        }
        FinanceDepositCallbackUpdateEntity updateEntity = getFinanceDepositCallbackUpdateEntity(reference,
                result.getData().getTransactionReference(), status, result);
        // The amount the platform reports replaces the converted amount on the update. Going
        // through String.valueOf gives its printed form, e.g. 99.5, rather than a binary expansion
        // if the amount is a double.
        updateEntity.setTransformAmount(new BigDecimal(String.valueOf(result.getData().getAmount())));
        financeDepositService.updateCallback(updateEntity);
    }

    private Map<String, String> headers(KorapayCheckoutPropertyEntity property) {
        Map<String, String> headers = new HashMap<>(2);
        // The property value is joined directly to the secret key, so any scheme word and its
        // trailing space must be part of authorizationBasic.
        headers.put("Authorization", property.getAuthorizationBasic() + property.getSecretKey());
        return headers;
    }
}
