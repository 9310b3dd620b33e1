/*
 * Builds a signed CWG checkout URL for a new deposit and verifies CWG payment notices. pay saves
 * the deposit and signs its order fields with the channel's secretKey. It then adds every field
 * plus sign as query parameters to payUrl and keeps that URL on the deposit. callback first loads
 * the deposit by the serial part of orderNo, so that it can fetch the settings of that deposit's
 * pay type. It then recomputes the sign over the received parameters and, on a match, hands the
 * notice to updateCallback.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.entity.property.CwgPayPropertyEntity;
import com.crm.pay.service.CwgPayService;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.MapUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * CWG: the pay URL is payUrl with the signed order as query; sign = lower-case MD5 of the key-sorted
 * non-empty fields (sign left out) joined k=v&..., then "&key=" + secretKey. Also serves merchant
 * deposits (CWG_PAY_KEY_HC), so a notice is checked with the property of the deposit's own pay type.
 */
@Service
public class CwgPayServiceImpl extends BasePayServiceImpl implements CwgPayService {

    private static final Logger log = LoggerFactory.getLogger(CwgPayServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity depositAddEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(depositAddEntity.getPayType());
        CwgPayPropertyEntity property = getPayProperty(channel, CwgPayPropertyEntity.class);
        FinanceDepositTable table = financeDepositService.save(depositAddEntity, channel);
        Map<String, String> map = new HashMap<>();
        map.put("shopId", property.getShopId());
        // orderNo is serial_login; callback relies on the text before the first underscore being
        // the serial.
        map.put("orderNo", table.getSerial() + "_" + table.getLogin());
        // Two decimals of the converted amount, e.g. 250 becomes 250.00, and this text is what
        // gets signed.
        map.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        map.put("currency", table.getTransformCurrency());
        map.put("bankCode", table.getBankCode());
        map.put("notifyUrl", property.getCallbackUrl());
        map.put("returnUrl", property.getPickupUrl());
        // The helper drops any sign key from its copy, so the hash never covers a previous sign
        // value.
        map.put("sign", sign(map, property.getSecretKey()));
        // fromHttpUrl needs payUrl to be an absolute http or https URL; queryParam adds each
        // field, and toUriString encodes the values.
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(property.getPayUrl());
        map.forEach(builder::queryParam);
        String url = builder.toUriString();
        log.info(String.format("支付请求,请求orderNo:%s,请求url:%s", map.get("orderNo"), url));
        // The checkout URL is kept on the deposit as its form URL as well as returned.
        table.setFormUrl(url);
        return url;
    }

    /**
     * Fields: orderNo, tradeNo, amount, status ("SUCCESS" is paid), sign.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(Map<String, String> callbackParams) throws Exception {
        log.info(String.format("callback data:%s", JSON.toJSONString(callbackParams)));
        String orderNo = callbackParams.get("orderNo");
        // split("_")[0] recovers the serial, so D100_5001 gives D100. The deposit is needed to
        // learn which pay type, and so which secretKey, applies to the notice.
        FinanceDepositTable table = financeDepositService.getBySerial(orderNo.split("_")[0]);
        CwgPayPropertyEntity property = getPayProperty(table.getPayType(), false, CwgPayPropertyEntity.class);
        // Every received parameter except sign is hashed, so extra fields sent by the gateway are
        // covered too; the compare is exact and case-sensitive.
        if (!sign(callbackParams, property.getSecretKey()).equals(callbackParams.get("sign"))) {
            throw new ServiceException("fail");
        }
        // SUCCESS is the paid value matched against status; tradeNo is the gateway's reference for
        // the payment.
        financeDepositService.updateCallback(getFinanceDepositCallbackUpdateEntity("SUCCESS", orderNo,
                callbackParams.get("tradeNo"), callbackParams.get("status"), callbackParams));
    }

    private String sign(Map<String, String> params, String key) {
        // Copying keeps the caller's map, whether the request map or callbackParams, unchanged
        // when sign is removed.
        Map<String, String> map = new HashMap<>(params);
        map.remove("sign");
        return MD5Util.getMD5(MapUtil.getStringSortByKey(map, false, true) + "&key=" + key);
    }
}
