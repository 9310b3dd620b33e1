/*
 * Runs SticPay deposits. pay saves a deposit, builds a signed HTML form aimed at baseUrl, stores
 * that form on the deposit row, and returns the serial rather than a URL. callback verifies the
 * sign of the nested parameters with the merchant key and throws "fail" if they are missing or the
 * sign differs. Otherwise it records success or failure from the outer code and message.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.entity.callback.SticPayCallbackEntity;
import com.crm.pay.entity.callback.SticPayParametersCallbackEntity;
import com.crm.pay.entity.property.SticPayPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.SticPayService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.MapUtil;
import com.crm.rely.backend.util.PayFormUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * SticPay: the deposit page is a form posted to baseUrl. Form and notice parameters are signed with
 * the MD5 of the key-sorted non-empty fields (k=v&amp;...) + "&amp;key=" + merchantKey.
 */
@Service
public class SticPayServiceImpl extends BasePayServiceImpl implements SticPayService {
    private static final Logger log = LoggerFactory.getLogger(SticPayServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity depositAddEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(depositAddEntity.getPayType());
        SticPayPropertyEntity property = getPayProperty(channel, SticPayPropertyEntity.class);
        depositAddEntity.setCurrency(channel.getCurrency());
        depositAddEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(depositAddEntity, channel);
        // Insertion order is kept, so form fields appear in put order; sign does its own sorting.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("merchant_email", property.getMerchantEmail());
        map.put("order_no", table.getSerial() + "_" + table.getLogin());
        // Current server time as fourteen digits, from year down to second.
        map.put("order_time", DateUtil.format("yyyyMMddHHmmss", new Date()));
        // Two-decimal converted amount, e.g. 99.9 becomes "99.90".
        map.put("order_amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        map.put("order_currency", table.getTransformCurrency());
        map.put("success_url", property.getSuccessUrl());
        map.put("failure_url", property.getFailureUrl());
        map.put("callback_url", property.getCallbackUrl());
        map.put("referrer_url", property.getReferrerUrl());
        map.put("interface_version", property.getInterfaceVersion());
        map.put("input_charset", property.getInputCharset());
        map.put("sign_type", property.getSignType());
        // Computed before sign is put, over the fields above.
        map.put("sign", sign(map, property.getMerchantKey()));
        String form = PayFormUtil.getForm(property.getBaseUrl(), map);
        log.info(String.format("支付请求,请求orderNo:%s,请求formString:%s", map.get("order_no"), form));
        table.setFormUrl(form);
        // The form itself is kept only on the row; the return value is the serial.
        return table.getSerial();
    }

    /**
     * Paid when code is 0 and message "Success"; any other verified notice marks the deposit failed.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(SticPayCallbackEntity callbackEntity) throws Exception {
        log.info(String.format("callback data:%s", JSON.toJSONString(callbackEntity)));
        SticPayParametersCallbackEntity parameters = callbackEntity.getPayParametersCallbackEntity();
        SticPayPropertyEntity property = getPayProperty("STIC_PAY", false, SticPayPropertyEntity.class);
        // The parameters bean is turned into a JSON map so it is signed like the form. Absent
        // parameters leave sign null.
        String sign = parameters == null ? null : sign((Map<String, Object>) JSON.toJSON(parameters), property.getMerchantKey());
        // Missing parameters or a different sign throw, rolling back and failing the notice.
        if (sign == null || !sign.equalsIgnoreCase(parameters.getSign())) {
            throw new ServiceException("fail");
        }
        // Both parts must hold, code 0 and message exactly "Success"; e.g. code 0 with "Pending"
        // counts as a failure.
        int status = Integer.valueOf(0).equals(callbackEntity.getCode()) && "Success".equals(callbackEntity.getMessage())
                ? Constants.CALLBACE_SUCCESS_STATUS : Constants.CALLBACE_FAIL_STATUS;
        // The order number and transaction code come from the signed parameters; the status comes
        // from the outer fields.
        financeDepositService.updateCallback(getFinanceDepositCallbackUpdateEntity(parameters.getOrder_no(),
                parameters.getTransaction_code(), status, callbackEntity));
    }

    /**
     * Copies the map so removing sign never touches the caller's. The digest is not upper-cased
     * here, and the callback check ignores case.
     */
    private String sign(Map<String, ?> map, String merchantKey) {
        Map<String, Object> params = new HashMap<>(map);
        params.remove("sign");
        return MD5Util.getMD5(MapUtil.getStringSortByKey(params, false, true) + "&key=" + merchantKey);
    }
}
