/*
 * Integrates deposits and withdrawals with the UGate payment gateway. Each outgoing request wraps
 * a JSON business body with a signature and a timestamp. Deposits are saved first and then an
 * order is created at the gateway, which returns a checkout URL; the gateway later calls back, and
 * that callback is checked against its signature and against a fresh order query before the
 * deposit is updated. Withdrawals submit a payout, mark the record approved, and queue a message
 * that a JMS listener uses about an hour later to query the payout and settle its final status.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.dao.repository.FinanceWithdrawRepository;
import com.crm.pay.entity.callback.UGatePayCallbackEntity;
import com.crm.pay.entity.property.UGatePayPropertyEntity;
import com.crm.pay.entity.property.UGateWithdrawPropertyEntity;
import com.crm.pay.entity.ugatepay.UGagePayWithdrawQueryEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.UGatePayService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.finance.withdraw.FinanceWithdrawDto;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawUGatePayDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceMerchantDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelSubmitEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawUGateEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.FinanceWithdrawTable;
import com.crm.rely.backend.core.pojo.table.SysRemitChannelTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.util.AESUtil;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MD5Util;
import com.google.common.base.Strings;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Gateway service whose injected collaborators, together with the withdraw services and channel
 * helpers it inherits, hold the persistence; it keeps no per-request state of its own.
 */
@Service
public class UGatePayServiceImpl extends BasePayServiceImpl implements UGatePayService {
    private static final Logger log = LoggerFactory.getLogger(UGatePayServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Autowired
    private MqSendService mqSendService;

    /**
     * Used only by the withdraw query listener, to find the withdraw row by its serial before the
     * gateway is polled.
     */
    @Autowired
    private FinanceWithdrawRepository financeWithdrawRepository;
    public static void main(String[] args) throws IOException {


        String con = "";
        System.out.println(AESUtil.encrypt(con,"YOUR_AES_KEY"));
        System.out.println(AESUtil.decrypt("","YOUR_AES_KEY"));
    }
    /**
     * Customer deposit: resolves the channel from the pay type, copies its currency settings onto
     * the entity before saving so the stored row carries them, then builds the gateway checkout
     * URL and emails the deposit; any exception rolls back the saved row.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity balanceSaveEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(balanceSaveEntity.getPayType());

        UGatePayPropertyEntity payProperty = getPayProperty(channel, UGatePayPropertyEntity.class);
        balanceSaveEntity.setCurrency(channel.getCurrency());
        balanceSaveEntity.setTransformCurrency(channel.getTransformCurrency());

        // Saving comes before the gateway call because the order number and transform amount sent
        // to UGate are read from the saved row.
        FinanceDepositTable balanceTable = financeDepositService.save(balanceSaveEntity, channel);

        String url = getUrl(payProperty, balanceTable, balanceSaveEntity);
        balanceTable.setFormUrl(url);
        // setFormUrl runs before the email so the deposit passed to sendDepostiEmail already
        // carries the checkout URL.
        sendDepostiEmail(balanceTable);

        return url;
    }

    /**
     * Merchant deposit: builds the same order body as the customer path inline, but takes the
     * payer name and UID from the request entity rather than the saved row; it sends no deposit
     * email and has no transaction annotation.
     */
    @Override
    public String pay(FinanceMerchantDepositAddEntity balanceSaveEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(balanceSaveEntity.getPayType());

        UGatePayPropertyEntity propertyEntity = getPayProperty(channel, UGatePayPropertyEntity.class);
        balanceSaveEntity.setCurrency(channel.getCurrency());
        balanceSaveEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable balanceTable = financeDepositService.save(balanceSaveEntity, channel);

        // Gateway order number is serial and login joined by an underscore, e.g. serial 1001 and
        // login 8800 give "1001_8800"; the callback later echoes this value back.
        String orderNo = balanceTable.getSerial() + "_" + balanceTable.getLogin();

        Map<String, Object> map = new LinkedHashMap<>();
        map.put("MerchantUID", propertyEntity.getMerchantUID());
        map.put("MerchantBuyOrderNo", orderNo);
        // Amount is sent as a two-decimal string, e.g. a transform amount of 100.5 becomes
        // "100.50".
        map.put("MerchantBuyOrderMoney", String.format("%.2f", balanceTable.getTransformAmount().doubleValue()));
        // A random UUID with its dashes removed gives a fresh 32-hex-character unique code for
        // each request.
        map.put("MerchantBuyOrderUniqueCode", UUID.randomUUID().toString().replace("-", ""));
        // Bank code maps to the gateway pay type: bank 1, WeChat 2, Alipay 3; any other code
        // leaves MerchantBuyOrderPayType out of the body entirely.
        switch (balanceSaveEntity.getBankCode()) {
            case "UGATE_BANK":
                map.put("MerchantBuyOrderPayType", "1");
                break;
            case "UGATE_WECHAT":
                map.put("MerchantBuyOrderPayType", "2");
                break;
            case "UGATE_ALIPAY":
                map.put("MerchantBuyOrderPayType", "3");
                break;
            default:
        }
        // Insertion order of this LinkedHashMap fixes the field order in the serialized body, and
        // the signature is computed over that exact string.
        map.put("MerchantBuyOrderPayerName", balanceSaveEntity.getName());
        map.put("MerchantBuyOrderPayerUID", balanceSaveEntity.getMerCustomId());
        map.put("JumpUrl", propertyEntity.getReturnUrl());

        String url = getUrl(propertyEntity, map);
        balanceTable.setFormUrl(url);

        return url;
    }

    /**
     * Gateway deposit notification: returns "fail" unless the signature matches, the order status
     * and money match a fresh query of the same order, and the query call succeeds; only then is
     * the deposit updated and "success" returned.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String callback(UGatePayCallbackEntity callbackEntity, String payType) throws Exception {
        log.info(String.format("callback data:%s", JSON.toJSONString(callbackEntity)));
        // A missing signature is rejected before any config lookup or hashing is done.
        if (Strings.isNullOrEmpty(callbackEntity.getSign())) {
            return "fail";
        }
        UGatePayPropertyEntity payProperty = getPayProperty(payType, UGatePayPropertyEntity.class);

        // Signature is recomputed from the raw body string and the callback's timestamp, so the
        // body must be compared before it is parsed.
        String signature = getSign(payProperty.getSecretKey(), callbackEntity);
        if (!callbackEntity.getSign().equals(signature)) {
            return "fail";
        }

        // Business fields live inside the JSON string in body, so they are parsed into a second
        // instance of the same entity type.
        UGatePayCallbackEntity callDataEntity = JSON.parseObject(callbackEntity.getBody(), UGatePayCallbackEntity.class);

        String orderStatus = callDataEntity.getMerchantBuyOrderStatus();
        // Statuses default to processing; E_ADMIN_FINISH or E_FINISH become success, the two
        // cancels and two timeouts become fail, and every other status stays processing.
        int status = Constants.CALLBACE_PROCESSING_STATUS;//处理中
        if ("E_ADMIN_FINISH".equals(orderStatus) || "E_FINISH".equals(orderStatus)) {
            status = Constants.CALLBACE_SUCCESS_STATUS;//成功
        } else if ("E_ADMIN_CANCEL".equals(orderStatus) || "E_CANCEL".equals(orderStatus)
                || "E_PAY_TIMEOUT".equals(orderStatus) || "E_RECEIVE_TIMEOUT".equals(orderStatus)) {
            status = Constants.CALLBACE_FAIL_STATUS;//失败
        }

        //查询订单 验证订单
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Re-queries the order with our own signed request so the callback content is confirmed by
        // the gateway itself, not only by the sender's signature.
        String key = payProperty.getSecretKey();
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("MerchantUID", payProperty.getMerchantUID());
        map.put("MerchantBuyOrderNo", callDataEntity.getMerchantBuyOrderNo());
        String body = JSON.toJSONString(map);
        Map<String, String> params = new HashMap<>();
        params.put("body", body);
        // Signing rule shared by every request here: MD5 of body, secret key and timestamp
        // concatenated; a clock of 1234567890123 ms gives the timestamp "1234567890".
        params.put("sign", MD5Util.getMD5(body + key + timestamp));
        params.put("timestamp", timestamp);
        String req = JSON.toJSONString(params);
        // Content-Length is the UTF-8 byte count of the JSON form of params, so a multi-byte
        // character in a payer name counts as several bytes.
        int length = req.getBytes(StandardCharsets.UTF_8).length;
        Map<String, String> heardMap = new LinkedHashMap<>();
        heardMap.put("Content-type", "application/json");
        heardMap.put("Content-Length", String.valueOf(length));

        Connection.Response response = HttpUtil.post(payProperty.getBaseUrl() + payProperty.getQueryUrl(), heardMap, params);
        log.info(String.format("url:%s,body:%s", payProperty.getBaseUrl() + payProperty.getQueryUrl(), response.body()));
        JSONObject requestEntity = JSON.parseObject(response.body());

        // Any response that is not JSON with code 200 ends the callback as "fail" without touching
        // the deposit.
        if (requestEntity == null || requestEntity.getInteger("code") != 200) {
            log.error("Ugate platform is abnormal, please try again later or contact customer service.");
            return "fail";
        }
        JSONObject jsonData = JSONObject.parseObject(requestEntity.get("data").toString());
        // Status and money are compared as exact strings, so "100.5" from one side and "100.50"
        // from the other would not match and the callback would fail.
        if (!callDataEntity.getMerchantBuyOrderStatus().equals(jsonData.get("MerchantBuyOrderStatus").toString())
                || !callDataEntity.getMerchantBuyOrderMoney().equals(jsonData.get("MerchantBuyOrderMoney").toString())) {
            return "fail";
        }

        // The gateway order number is passed as both of the first two arguments, and the amount
        // recorded is the callback's money, not the locally saved amount.
        FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = getFinanceDepositCallbackUpdateEntity(callDataEntity.getMerchantBuyOrderNo(), callDataEntity.getMerchantBuyOrderNo(), status, callbackEntity);
        balanceCallbackUpdateEntity.setTransformAmount(new BigDecimal(callDataEntity.getMerchantBuyOrderMoney()));
        financeDepositService.updateCallback(balanceCallbackUpdateEntity);
        return "success";
    }

    /**
     * Builds the customer deposit order body from the saved deposit row plus the requested bank
     * code, then delegates the signed create-order call.
     */
    private String getUrl(UGatePayPropertyEntity propertyEntity, FinanceDepositTable balanceTable
            , FinanceDepositAddEntity balanceSaveEntity) throws ServiceException, IOException, PayValidatedException {
        String orderNo = balanceTable.getSerial() + "_" + balanceTable.getLogin();

        Map<String, Object> map = new LinkedHashMap<>();
        map.put("MerchantUID", propertyEntity.getMerchantUID());
        map.put("MerchantBuyOrderNo", orderNo);
        map.put("MerchantBuyOrderMoney", String.format("%.2f", balanceTable.getTransformAmount().doubleValue()));
        map.put("MerchantBuyOrderUniqueCode", UUID.randomUUID().toString().replace("-", ""));
        // Same bank-code mapping as the merchant path; an unknown code omits the pay type field.
        switch (balanceSaveEntity.getBankCode()) {
            case "UGATE_BANK":
                map.put("MerchantBuyOrderPayType", "1");
                break;
            case "UGATE_WECHAT":
                map.put("MerchantBuyOrderPayType", "2");
                break;
            case "UGATE_ALIPAY":
                map.put("MerchantBuyOrderPayType", "3");
                break;
            default:
        }
        // Payer name and UID come from the saved row here, unlike the merchant path which reads
        // them from the request.
        map.put("MerchantBuyOrderPayerName", balanceTable.getName());
        map.put("MerchantBuyOrderPayerUID", balanceTable.getCId());
        map.put("JumpUrl", propertyEntity.getReturnUrl());

        return getUrl(propertyEntity, map);
    }

    /**
     * Sends a signed create-order request and returns the checkout URL; a non-200 reply throws
     * PayValidatedException carrying the gateway's msg when present, or a generic message
     * otherwise.
     */
    private String getUrl(UGatePayPropertyEntity propertyEntity, Map<String, Object> map) throws ServiceException, IOException, PayValidatedException {
        // Timestamp is in whole seconds and is both signed and sent, so the value must be taken
        // once and reused for both.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String key = propertyEntity.getSecretKey();
        String body = JSON.toJSONString(map);
        Map<String, String> params = new HashMap<>();
        params.put("body", body);
        params.put("sign", MD5Util.getMD5(body + key + timestamp));
        params.put("timestamp", timestamp);
        String req = JSON.toJSONString(params);
        int length = req.getBytes(StandardCharsets.UTF_8).length;
        Map<String, String> heardMap = new LinkedHashMap<>();
        heardMap.put("Content-type", "application/json");
        heardMap.put("Content-Length", String.valueOf(length));
        Connection.Response response = HttpUtil.post(propertyEntity.getBaseUrl() + propertyEntity.getCreateOrderUrl(), heardMap, params);
        log.info(String.format("url:%s,json:%s,body:%s", propertyEntity.getBaseUrl() + propertyEntity.getCreateOrderUrl(), JSON.toJSON(params), response.body()));
        JSONObject requestEntity = JSON.parseObject(response.body());
        // Only code 200 counts as success; the data field is itself re-parsed as JSON before
        // reading the URL parts.
        if (requestEntity != null && requestEntity.getInteger("code") == 200) {
            JSONObject jsonData = JSONObject.parseObject(requestEntity.get("data").toString());
            String checkOutUrl = String.valueOf(jsonData.get("CheckOutUrl"));
            String domain = String.valueOf(jsonData.get("Domain"));
            String url = "https://" + domain + checkOutUrl;
            log.info(String.format("支付请求,请求orderNo:%s,请求url:%s", map.get("MerchantBuyOrderNo"), url));
            return url;
        } else if (requestEntity != null && !Strings.isNullOrEmpty(requestEntity.getString("msg"))) {
            throw new PayValidatedException(requestEntity.getString("msg"));
        } else {
            // Reached when the body is not JSON, or the reply has no usable msg.
            throw new PayValidatedException("Ugate platform is abnormal, please try again later or contact customer service.");
        }
    }

    /**
     * Prepares the form data for a UGate payout without calling the gateway: loads the withdraw
     * from the customer or agent service, then copies receiver details, amount, serial and the
     * channel's withdraw URL into a DTO.
     */
    @Override
    public FinanceWithdrawUGatePayDto withdrawInfo(FinanceWithdrawInfoEntity entity) throws Exception {
        FinanceWithdrawDto withdrawDto = null;
        // A null or 1 withdraw info type means a customer withdraw; any other value reads from the
        // agent withdraw service; withdraw, and the queued query, apply the same rule.
        if (entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1)) {
            withdrawDto = financeWithdrawService.searchSingle(entity.getId());
        } else {
            withdrawDto = financeAgentWithdrawService.searchSingle(entity.getId());
        }
        entity.setPayType(entity.getPayType());
        SysRemitChannelTable withdrawChannel = getWithdrawChannel(entity.getPayType());

        FinanceWithdrawUGatePayDto dto = new FinanceWithdrawUGatePayDto();
        dto.setReceiverName(withdrawDto.getName());
        // Amount is truncated, not rounded, to two decimals, e.g. 10.239 becomes "10.23", so the
        // payout never exceeds the stored amount; a null amount stays null.
        dto.setMerchantSellOrderMoney(withdrawDto.getTransformAmount() == null ? null : withdrawDto.getTransformAmount().setScale(2, RoundingMode.DOWN).toString());
        dto.setReceiverAccount(withdrawDto.getBankCardNum());
        dto.setReceiverBankName(withdrawDto.getBankName());
        dto.setReceiverBankAddress(withdrawDto.getBankBranchName());
        dto.setId(withdrawDto.getId());
        dto.setWithdrawUrl(withdrawChannel.getWithdrawUrl());
        dto.setSerial(withdrawDto.getSerial());
        dto.setPayType(entity.getPayType());
        return dto;
    }

    /**
     * Performs the payout: loads the withdraw, submits it to the gateway, marks it approved with
     * the actual pay type, then queues a status query; a gateway failure throws before approval,
     * and the transaction rolls back on any exception. Always returns null.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String withdraw(FinanceWithdrawUGateEntity entity) throws Exception {
        FinanceWithdrawDto withdrawDto = null;
        if (entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1)) {
            withdrawDto = financeWithdrawService.searchSingle(entity.getId());
        } else {
            withdrawDto = financeAgentWithdrawService.searchSingle(entity.getId());
        }
        // Serial, login and customer id are copied from the stored withdraw so the payout uses the
        // stored serial as the gateway sell order number.
        entity.setCId(withdrawDto.getCId());
        entity.setSerial(withdrawDto.getSerial());
        entity.setLogin(withdrawDto.getLogin());

        UGateWithdrawPropertyEntity withdrawProperty = getWithdrawProperty(entity.getPayType(), UGateWithdrawPropertyEntity.class);
        // Payout must succeed before approval; if it throws, nothing is approved and no query is
        // queued.
        payout(entity, withdrawProperty);

        FinanceWithdrawApproveChannelSubmitEntity financeWithdrawApproveChannelSubmitEntity = new FinanceWithdrawApproveChannelSubmitEntity();
        financeWithdrawApproveChannelSubmitEntity.setSubmitStatus(Constants.PASSED_STATUS);
        financeWithdrawApproveChannelSubmitEntity.setId(entity.getId());
        financeWithdrawApproveChannelSubmitEntity.setActualPayType(entity.getPayType());
        if (entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1)) {
            financeWithdrawService.approve(financeWithdrawApproveChannelSubmitEntity);
        } else {
            financeAgentWithdrawService.approve(financeWithdrawApproveChannelSubmitEntity);
        }

        // Query message carries the serial, the customer-or-agent type and the pay type, which the
        // listener needs to reload config and route the final status.
        UGagePayWithdrawQueryEntity queryEntity = new UGagePayWithdrawQueryEntity();
        queryEntity.setMerchantSellOrderNo(entity.getSerial());
        queryEntity.setWithdrawInfoType(entity.getWithdrawInfoType());
        queryEntity.setPayType(entity.getPayType());
        //超过1小时执行
        mqSendService.send("UGATE_PAY_WITHDRAW_QUERY_CALLBACK", JSONObject.toJSONString(queryEntity), 60 * 60 * 1000L);
        return null;
    }


    /**
     * Sends a signed payout request with merchant id, amount, serial and receiver bank details;
     * returns normally only on code 200, otherwise logs the reply and throws
     * PayValidatedException.
     */
    private void payout(FinanceWithdrawUGateEntity entity, UGateWithdrawPropertyEntity propertyEntity) throws ServiceException, IOException, PayValidatedException {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String key = propertyEntity.getSecretKey();

        Map<String, Object> map = new LinkedHashMap<>();
        map.put("MerchantUID", propertyEntity.getMerchantUID());
        map.put("MerchantSellOrderMoney", entity.getMerchantSellOrderMoney());
        // Our withdraw serial is the gateway's sell order number, which the later query and the
        // listener's repository lookup both rely on.
        map.put("MerchantSellOrderNo", entity.getSerial());
        map.put("ReceiverName", entity.getReceiverName());
        map.put("ReceiverAccount", entity.getReceiverAccount());
        map.put("ReceiverBankName", entity.getReceiverBankName());
        map.put("ReceiverBankAddress", entity.getReceiverBankAddress());

        String body = JSON.toJSONString(map);
        Map<String, String> params = new HashMap<>();
        params.put("body", body);
        params.put("sign", MD5Util.getMD5(body + key + timestamp));
        params.put("timestamp", timestamp);
        String req = JSON.toJSONString(params);
        int length = req.getBytes(StandardCharsets.UTF_8).length;

        Map<String, String> heardMap = new LinkedHashMap<>();
        heardMap.put("Content-type", "application/json");
        heardMap.put("Content-Length", String.valueOf(length));

        Connection.Response response = HttpUtil.post(propertyEntity.getBaseUrl() + propertyEntity.getWithdrawUrl(), heardMap, params);
        log.info(String.format("url:%s,json:%s,body:%s", propertyEntity.getBaseUrl() + propertyEntity.getWithdrawUrl(), JSON.toJSON(params), response.body()));
        JSONObject requestEntity = JSON.parseObject(response.body());
        if (requestEntity == null || requestEntity.getInteger("code") != 200) {
                log.error("UGate:" + requestEntity);
                throw new PayValidatedException("Ugate platform is abnormal, please try again later or contact customer service.");
        }
    }

    /**
     * Queries a payout's status: finish statuses map to success; the listed pending statuses, and
     * E_SELLER_CANCEL, re-queue the same query for another hour and map to processing; any other
     * status maps to fail. A non-200 reply throws.
     */
    private Integer payoutQuery(UGagePayWithdrawQueryEntity queryEntity, UGateWithdrawPropertyEntity propertyEntity) throws ServiceException, IOException, PayValidatedException {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String key = propertyEntity.getSecretKey();

        Map<String, Object> map = new LinkedHashMap<>();
        // This body lists the order number before the merchant id, and the signature covers that
        // exact order.
        map.put("MerchantSellOrderNo", queryEntity.getMerchantSellOrderNo());
        map.put("MerchantUID", propertyEntity.getMerchantUID());

        String body = JSON.toJSONString(map);
        Map<String, String> params = new HashMap<>();
        params.put("body", body);
        params.put("sign", MD5Util.getMD5(body + key + timestamp));
        params.put("timestamp", timestamp);
        String req = JSON.toJSONString(params);
        int length = req.getBytes(StandardCharsets.UTF_8).length;

        Map<String, String> heardMap = new LinkedHashMap<>();
        heardMap.put("Content-type", "application/json");
        heardMap.put("Content-Length", String.valueOf(length));

        Connection.Response response = HttpUtil.post(propertyEntity.getBaseUrl() + propertyEntity.getQueryUrl(), heardMap, params);
        log.info(String.format("url:%s,json:%s,body:%s", propertyEntity.getBaseUrl() + propertyEntity.getQueryUrl(), JSON.toJSON(params), response.body()));
        JSONObject requestEntity = JSON.parseObject(response.body());
        if (requestEntity != null && requestEntity.getInteger("code") == 200) {
            if ("E_ADMIN_FINISH".equals(requestEntity.getJSONObject("data").get("MerchantSellOrderStatus")) ||
                    "E_FINISH".equals(requestEntity.getJSONObject("data").get("MerchantSellOrderStatus")) ||
                    "E_ADMIN_FINISH".equals(requestEntity.getJSONObject("data").get("MerchantSellOrderStatus")) ||
                    "E_FINISH".equals(requestEntity.getJSONObject("data").get("MerchantSellOrderStatus"))) {
                return com.crm.rely.backend.core.constant.Constants.CALLBACE_SUCCESS_STATUS;
            }else if ("T_CONFIRM_PAY_TODO".equals(requestEntity.getJSONObject("data").get("MerchantSellOrderStatus")) ||
                    "T_CONFIRM_RECEIVE_TODO".equals(requestEntity.getJSONObject("data").get("MerchantSellOrderStatus")) ||
                    "T_MATCH_TODO".equals(requestEntity.getJSONObject("data").get("MerchantSellOrderStatus")) ||
                    "E_SELLER_CANCEL".equals(requestEntity.getJSONObject("data").get("MerchantSellOrderStatus")) ||
                    "T_MERCHANT_VERIFY_TODO".equals(requestEntity.getJSONObject("data").get("MerchantSellOrderStatus"))){
                // Re-queuing here is what keeps polling going hourly until a final status arrives;
                // the caller just returns on processing.
                mqSendService.send("UGATE_PAY_WITHDRAW_QUERY_CALLBACK", JSONObject.toJSONString(queryEntity), 60 * 60 * 1000L);
                return com.crm.rely.backend.core.constant.Constants.CALLBACE_PROCESSING_STATUS;
            }else {
                // Any unrecognized status, including one that is missing, is treated as fail.
                return Constants.CALLBACE_FAIL_STATUS;
            }
        } else {
            log.error("UGate:" + requestEntity);
            throw new PayValidatedException("Ugate platform is abnormal, please try again later or contact customer service.");
        }
    }

    /**
     * Listener for the delayed payout query: skips empty messages, acts only while the stored
     * withdraw is still processing, and settles it via the customer approve or agent channel call
     * once the gateway reports a final status.
     */
    @JmsListener(destination = "UGATE_PAY_WITHDRAW_QUERY_CALLBACK")
    public void withdrawCallback(String content) throws Exception {
        log.info(String.format("UGATE_PAY_WITHDRAW_QUERY_CALLBACK,content:%s", content));

        UGagePayWithdrawQueryEntity entity = JSON.parseObject(content, UGagePayWithdrawQueryEntity.class);
        // A message that cannot be parsed or lacks an order number is dropped after logging, with
        // no retry.
        if (entity == null || StringUtils.isEmpty(entity.getMerchantSellOrderNo())) {
            log.error("UGATE_PAY_WITHDRAW_QUERY_CALLBACK,entity is null");
            return;
        }
        FinanceWithdrawTable table = financeWithdrawRepository.getFirstBySerial(entity.getMerchantSellOrderNo());
        // Rows that are missing or already out of the processing state are skipped, so a duplicate
        // or late message does nothing.
        if (table != null && Constants.CALLBACE_PROCESSING_STATUS.equals(table.getCallbackStatus())) {
            UGateWithdrawPropertyEntity withdrawProperty = getWithdrawProperty(entity.getPayType(), UGateWithdrawPropertyEntity.class);
            Integer callbackStatus = payoutQuery(entity, withdrawProperty);
            // Processing means payoutQuery has already queued the next check, so nothing is
            // updated now.
            if (Constants.CALLBACE_PROCESSING_STATUS.equals(callbackStatus)) {
                return;
            }
            FinanceWithdrawApproveChannelEntity financeWithdrawApproveChannelEntity = new FinanceWithdrawApproveChannelEntity();
            financeWithdrawApproveChannelEntity.setChannelSerial(entity.getMerchantSellOrderNo());
            financeWithdrawApproveChannelEntity.setCallbackStatus(callbackStatus);
            financeWithdrawApproveChannelEntity.setSerial(entity.getMerchantSellOrderNo());
            // Customer withdraws are settled through approve with the channel entity, agent
            // withdraws through channel; the serial is used both as channel serial and as serial.
            if (entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1)) {
                financeWithdrawService.approve(financeWithdrawApproveChannelEntity);
            } else {
                financeAgentWithdrawService.channel(financeWithdrawApproveChannelEntity);
            }
        }

    }

    /**
     * Recomputes the callback signature as MD5 of the raw body, secret key and callback timestamp;
     * the body is parsed here only to log the order number.
     */
    private String getSign(String secretKey, UGatePayCallbackEntity callbackEntity) {
        UGatePayCallbackEntity callback = JSONObject.parseObject(callbackEntity.getBody(), UGatePayCallbackEntity.class);
        String signature = MD5Util.getMD5(callbackEntity.getBody() + secretKey + callbackEntity.getTimestamp());
        log.info(String.format("回调结果加密处理--请求orderNo:%s,sign:%s", callback.getMerchantBuyOrderNo(), signature));
        return signature;
    }
}
