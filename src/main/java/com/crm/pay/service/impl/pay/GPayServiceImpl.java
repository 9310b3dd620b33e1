/*
 * Takes deposits through the G pay gateway and limits how often a user may open them.
 * verificationLimitQuantity allows a new order only when no deposit by that user on that pay type
 * exists in the last ten minutes. pay saves the deposit, posts a keyed form and returns the
 * gateway's redirect URL, throwing on any other reply. callback rebuilds the key from a fixed list
 * of notice fields and, if it matches, records the deposit as paid and returns the answer object
 * for the gateway. getKey is shared by both directions.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.dao.repository.FinanceDepositRepository;
import com.crm.pay.dto.g.GPayDto;
import com.crm.pay.entity.callback.GPayCallbackEntity;
import com.crm.pay.entity.g.pay.GPayDepositEntity;
import com.crm.pay.entity.property.GPayPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.GPayService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MD5Util;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * G pay (Alipay deposit_mode 38, USDT 56): the order is created server-side by form post and its
 * break_url handed back. Keys are MD5(MD5(key) + the listed values in order, null as empty).
 */
@Service
public class GPayServiceImpl extends BasePayServiceImpl implements GPayService {
    /**
     * Logs each order request with its reply and each incoming notice.
     */
    private static final Logger log = LoggerFactory.getLogger(GPayServiceImpl.class);

    /** minutes in which one user may open a single order per channel */
    private static final int LIMIT_MINUTE = 10;

    /**
     * Saves the deposit before the order is sent and applies the notice to it afterwards.
     */
    @Autowired
    private FinanceDepositService financeDepositService;

    /**
     * Queried directly only for the ten-minute limit check.
     */
    @Autowired
    private FinanceDepositRepository financeDepositRepository;

    /**
     * Returns true when the user may open an order. For example, at 12:00 the window starts at
     * 11:50, and a deposit added exactly at 11:50 still blocks, since the lookup uses
     * greater-or-equal.
     */
    @Override
    public boolean verificationLimitQuantity(Long uid, String providerCode) {
        Date from = DateUtil.operationMinute(new Date(), -LIMIT_MINUTE);
        return !financeDepositRepository.existsByCustomIdAndPayTypeAndAddTimeGreaterThanEqual(uid, providerCode, from);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity depositAddEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(depositAddEntity.getPayType());
        GPayPropertyEntity payProperty = getPayProperty(channel, GPayPropertyEntity.class);
        depositAddEntity.setCurrency(channel.getCurrency());
        depositAddEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(depositAddEntity, channel);
        // Insertion order matters: getKey concatenates the values in the order they are put here.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("company_id", payProperty.getCompanyId());
        map.put("bank_id", payProperty.getBankId());
        // Two decimals, for example 50 becomes "50.00".
        map.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        // serial_login, which the notice returns as company_order_num to find the deposit.
        map.put("company_order_num", table.getSerial() + "_" + table.getLogin());
        map.put("company_user", String.valueOf(table.getCustomId()));
        map.put("deposit_mode", payProperty.getDepositMode());
        map.put("web_url", payProperty.getWebUrl());
        // Values are read before key and client_ip are added, so the key covers only the seven
        // fields above.
        map.put("key", getKey(payProperty, map.values().toArray(new String[0])));
        // A missing IP is sent as an empty string.
        map.put("client_ip", Strings.nullToEmpty(depositAddEntity.getIp()));
        String url = payProperty.getBaseUrl() + payProperty.getDepositUrl();
        // Sent as a form post, not JSON.
        Connection.Response response = HttpUtil.post(url, map);
        log.info(String.format("url:%s,data:%s,body:%s", url, JSON.toJSONString(map), response.body()));
        GPayDepositEntity result = JSON.parseObject(response.body(), GPayDepositEntity.class);
        // Only status "1" counts as success; anything else, or an unparsable body, throws and
        // rolls back the saved deposit.
        if (result == null || !"1".equals(result.getStatus())) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        table.setFormUrl(result.getBreakUrl());
        return table.getFormUrl();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public GPayDto callback(GPayCallbackEntity cb, String providerCode) throws Exception {
        log.info(String.format("callback data:%s", JSON.toJSONString(cb)));
        // Settings come from the provider code the caller passes, so different G pay codes can use
        // their own keys.
        GPayPropertyEntity payProperty = getPayProperty(providerCode, false, GPayPropertyEntity.class);
        // The twelve notice fields must stay in exactly this order, because the key is their plain
        // concatenation.
        String key = getKey(payProperty, cb.getPayTime(), cb.getBankId(), cb.getAmount(), cb.getCompanyOrderNum(),
                cb.getMownecumOrderNum(), cb.getPayCardNum(), cb.getPayCardName(), cb.getChannel(), cb.getArea(),
                cb.getFee(), cb.getTransactionCharge(), cb.getDepositMode());
        // A wrong or missing key throws before any deposit is changed.
        if (!key.equals(cb.getKey())) {
            throw new ServiceException("fail");
        }
        // The notice has no status field, so a verified notice is recorded with the success
        // status.
        FinanceDepositCallbackUpdateEntity updateEntity = getFinanceDepositCallbackUpdateEntity(cb.getCompanyOrderNum(), cb.getMownecumOrderNum(), Constants.CALLBACE_SUCCESS_STATUS, cb);
        // Records the amount the gateway reports.
        updateEntity.setTransformAmount(new BigDecimal(cb.getAmount()));
        financeDepositService.updateCallback(updateEntity);
        // Echoes both order numbers with 1 and an empty message as the answer for the gateway.
        return new GPayDto(cb.getCompanyOrderNum(), cb.getMownecumOrderNum(), 1, "");
    }

    /**
     * MD5 of the hashed merchant key followed by the values joined with no separator; nulls become
     * empty, so ("a", null, "b") adds "ab".
     */
    private String getKey(GPayPropertyEntity payProperty, String... values) {
        return MD5Util.getMD5(MD5Util.getMD5(payProperty.getKey()) + Stream.of(values).map(Strings::nullToEmpty).collect(Collectors.joining()));
    }
}
