/*
 * Takes Neteller deposits through a payment hub in two steps. pay saves the deposit, creates a
 * payment handle for the customer's email and returns the handle's redirect_payment link. callback
 * accepts notices only from configured IPs. For a PAYABLE handle it reloads the deposit by serial
 * and posts a payment against the handle token, and the payment's status decides the result.
 * FAILED or EXPIRED handles are recorded as failed, and other handle statuses are ignored. Both
 * hub requests go through post, which adds the auth headers and requires an id in the answer.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.dto.neteller.NetellerOrderDto;
import com.crm.pay.dto.neteller.NetellerOrderLinkDto;
import com.crm.pay.entity.callback.neteller.NetellerCallbackEntity;
import com.crm.pay.entity.neteller.NetellerOrderEntity;
import com.crm.pay.entity.neteller.NetellerOrderLinkEntity;
import com.crm.pay.entity.neteller.NetellerOrderNetellerEntity;
import com.crm.pay.entity.neteller.NetellerpayMenthubPaymentsEntity;
import com.crm.pay.entity.property.NetellerPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.NetellerService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.HttpUtil;
import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Neteller through a payment hub: pay creates a payment handle and hands back its redirect_payment
 * link. A notice is trusted by its sender IP (callbackIps); a PAYABLE handle is then charged with
 * a payment whose answered status settles the deposit.
 */
@Service
public class NetellerServiceImpl extends BasePayServiceImpl implements NetellerService {
    private static final Logger log = LoggerFactory.getLogger(NetellerServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity depositAddEntity, InfoEntity infoEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(depositAddEntity.getPayType());
        NetellerPropertyEntity payProperty = getPayProperty(channel, NetellerPropertyEntity.class);
        depositAddEntity.setCurrency(channel.getCurrency());
        depositAddEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(depositAddEntity, channel);

        NetellerOrderNetellerEntity neteller = new NetellerOrderNetellerEntity();
        // The customer is identified to the hub by the email on their custom info.
        neteller.setConsumerId(infoEntity.getCustomInfo().getEmail());
        NetellerOrderEntity order = new NetellerOrderEntity();
        order.setMerchantRefNum(table.getSerial() + "_" + table.getLogin());
        order.setTransactionType(payProperty.getTransactionType());
        order.setPaymentType(payProperty.getPaymentType());
        order.setNeteller(neteller);
        // The amount is in minor units: 25.50 becomes 2550. intValue drops anything beyond two
        // decimals, so 25.505 also gives 2550.
        order.setAmount(String.valueOf(table.getTransformAmount().movePointRight(2).intValue()));
        order.setCurrencyCode(table.getTransformCurrency());
        order.setCustomerIp(depositAddEntity.getIp());
        // Three return links are sent: one for completion, one for failure and a default.
        order.setReturnLinks(Arrays.asList(new NetellerOrderLinkEntity("on_completed", payProperty.getCompletedUrl()),
                new NetellerOrderLinkEntity("on_failed", payProperty.getFailedUrl()),
                new NetellerOrderLinkEntity("default", payProperty.getDefaultUrl())));
        // post throws when the answer has no id, so handle is never null here.
        NetellerOrderDto handle = post(payProperty, payProperty.getPaymenthandle(), JSON.toJSONString(order));
        // Only the redirect_payment link is used. With no links, or none of that rel, the method
        // falls through to the exception below.
        if (handle.getLinks() != null) {
            for (NetellerOrderLinkDto link : handle.getLinks()) {
                if ("redirect_payment".equals(link.getRel())) {
                    table.setFormUrl(link.getHref());
                    return link.getHref();
                }
            }
        }
        // Throwing here also rolls back the transaction opened here, so the deposit saved above
        // does not remain from it.
        throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(NetellerCallbackEntity callbackEntity) throws Exception {
        log.info(String.format("callback orderNo:%s,callback data:%s", callbackEntity.getMerchantRefNum(), JSON.toJSONString(callbackEntity)));
        // The notice names no channel, so the settings are read by the fixed NETELLER_PAY type.
        NetellerPropertyEntity payProperty = getPayProperty("NETELLER_PAY", false, NetellerPropertyEntity.class);
        // The notice carries no signature and is accepted by sender IP alone. If no IP list is
        // configured, every notice is rejected.
        if (payProperty.getCallbackIps() == null || !payProperty.getCallbackIps().contains(callbackEntity.getCallbackIp())) {
            throw new ServiceException("fail");
        }
        // The channel serial defaults to the handle id and is replaced by the payment id when a
        // payment is made.
        String channelSerial = callbackEntity.getId();
        int status = Constants.CALLBACE_FAIL_STATUS;
        if ("PAYABLE".equals(callbackEntity.getStatus())) {
            // The serial is the text before the first underscore of merchantRefNum, so "D100_5001"
            // gives "D100".
            FinanceDepositTable table = financeDepositService.getBySerial(callbackEntity.getMerchantRefNum().split("_")[0]);
            NetellerpayMenthubPaymentsEntity payment = new NetellerpayMenthubPaymentsEntity();
            payment.setMerchantRefNum(callbackEntity.getMerchantRefNum());
            // The charge uses the amount stored on the deposit, converted to minor units as in
            // pay, not any amount from the notice.
            payment.setAmount(table.getTransformAmount().movePointRight(2).intValue());
            payment.setCurrencyCode(table.getTransformCurrency());
            payment.setSettleWithAuth(true);
            payment.setPaymentHandleToken(callbackEntity.getPaymentHandleToken());
            // The customer IP is the one stored when the deposit was added.
            payment.setCustomerIp(table.getAddIp());
            payment.setPaymentType(payProperty.getPaymentType());
            NetellerOrderDto result = post(payProperty, payProperty.getPaymentId(), JSON.toJSONString(payment));
            channelSerial = result.getId();
            // COMPLETED maps to success and FAILED keeps fail. Any other payment status maps to
            // processing.
            if ("COMPLETED".equals(result.getStatus())) {
                status = Constants.CALLBACE_SUCCESS_STATUS;
            } else if (!"FAILED".equals(result.getStatus())) {
                status = Constants.CALLBACE_PROCESSING_STATUS;
            }
        } else if (!"FAILED".equals(callbackEntity.getStatus()) && !"EXPIRED".equals(callbackEntity.getStatus())) {
            return;
        }
        FinanceDepositCallbackUpdateEntity updateEntity = getFinanceDepositCallbackUpdateEntity(callbackEntity.getMerchantRefNum(),
                channelSerial, status, callbackEntity);
        financeDepositService.updateCallback(updateEntity);
    }

    /**
     * The authorization header's name comes from settings, and its value is basic, a space and the
     * API key. An answer that fails to parse or lacks an id throws, so callers always get a DTO
     * with an id.
     */
    private NetellerOrderDto post(NetellerPropertyEntity payProperty, String path, String body) throws Exception {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put(payProperty.getAuthorizationName(), payProperty.getBasic() + " " + payProperty.getApiKey());
        // The simulator header is added only when a simulator header name is configured.
        if (!Strings.isNullOrEmpty(payProperty.getSimulatorName())) {
            headers.put(payProperty.getSimulatorName(), payProperty.getSimulator());
        }
        Connection.Response response = HttpUtil.post(payProperty.getBaseUrl() + path, headers, body);
        log.info(String.format("url:%s,json:%s,body:%s", payProperty.getBaseUrl() + path, body, response.body()));
        NetellerOrderDto dto = JSON.parseObject(response.body(), NetellerOrderDto.class);
        if (dto == null || Strings.isNullOrEmpty(dto.getId())) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        return dto;
    }
}
