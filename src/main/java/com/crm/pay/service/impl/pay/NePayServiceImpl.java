/*
 * Starts NePay deposits and payouts over HTTP, checks the gateway's deposit and payout
 * notifications, and records the results through the finance services. Outbound requests are
 * signed one way, and so is each reply check: the fields go through MapUtil.getStringSortByKey,
 * "&secret_key=" plus a key is appended, and the MD5 of that text is the sign. Deposits take their
 * key from the configured bank whose code matches the request, or in a notification the bank whose
 * username matches. Payouts use the single key of the NE_PAY_KEY_REMIT withdraw configuration. A
 * notification changes a record only after its own sign matches and a signed query to the gateway
 * returns the same status, order numbers and username.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.callback.NePayCallbackEntity;
import com.crm.pay.entity.property.NePayBankPropertyEntity;
import com.crm.pay.entity.property.NePayPropertyEntity;
import com.crm.pay.entity.property.NePayWithdrawPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.NePayService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.finance.withdraw.FinanceWithdrawDto;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawNepayDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceMerchantDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelSubmitEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawNepayEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemitChannelTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.MapUtil;
import com.google.common.base.Strings;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Transactional methods here declare rollbackFor Exception, so a checked exception such as
 * PayValidatedException thrown after a record is saved also rolls the save back.
 */
@Service
public class NePayServiceImpl extends BasePayServiceImpl implements NePayService {

    private static final Logger log = LoggerFactory.getLogger(NePayServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    /**
     * Saves a client deposit, asks the gateway for a cashier URL through getUrl and returns that
     * URL. If the gateway call throws, the transaction removes the saved deposit and no email goes
     * out.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity balanceSaveEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(balanceSaveEntity.getPayType());

        NePayPropertyEntity payProperty = this.getPayProperty(channel, NePayPropertyEntity.class);

        // Copied onto the request before saving, so the stored deposit carries the channel's
        // currency and transform currency.
        balanceSaveEntity.setCurrency(channel.getCurrency());
        balanceSaveEntity.setTransformCurrency(channel.getTransformCurrency());
        //创建单据
        FinanceDepositTable balanceTable = financeDepositService.save(balanceSaveEntity, channel);

        // Needs the saved record, because the order number and the converted amount sent to the
        // gateway come from it, not from the request.
        String url = getUrl(payProperty, balanceTable, balanceSaveEntity);
        balanceTable.setFormUrl(url);

        // Reached only once a URL was obtained, because any gateway failure throws before this
        // line.
        sendDepostiEmail(balanceTable);
        return url;
    }

    /**
     * Merchant deposit flow. It builds the same request map that the client getUrl builds, but
     * inline, and it takes real_name from the request entity instead of from the saved record.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceMerchantDepositAddEntity balanceSaveEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(balanceSaveEntity.getPayType());

        NePayPropertyEntity propertyEntity = getPayProperty(channel, NePayPropertyEntity.class);

        balanceSaveEntity.setCurrency(channel.getCurrency());
        balanceSaveEntity.setTransformCurrency(channel.getTransformCurrency());
        //创建单据
        FinanceDepositTable balanceTable = financeDepositService.save(balanceSaveEntity, channel);
        // Serial and login joined by an underscore; serial D1001 with login 8001 gives D1001_8001.
        // Notifications echo this value back as order_number.
        String orderNo = balanceTable.getSerial() + "_" + balanceTable.getLogin();
        Map<String, String> map = new LinkedHashMap<>();

        String secretKey = "";
        // The first bank whose code equals the requested bank code supplies channel_code, the
        // gateway username and the sign key. If none matches, the map has neither field and the
        // key keeps its initial value.
        for (NePayBankPropertyEntity bank : propertyEntity.getBanks()) {
            if (balanceSaveEntity.getBankCode().equals(bank.getCode())) {
                map.put("channel_code", bank.getBankCode());
                map.put("username", bank.getUsername());
                secretKey = bank.getSecretkey();
                break;
            }
        }

        // Converted amount with two decimals, so 100.5 is sent as 100.50.
        map.put("amount", String.format("%.2f", balanceTable.getTransformAmount().doubleValue()));
        map.put("order_number", orderNo);
        map.put("notify_url", propertyEntity.getNotifyUrl());
        map.put("return_url", propertyEntity.getReturnUrl());
        map.put("client_ip", balanceSaveEntity.getIp());
        map.put("real_name", balanceSaveEntity.getName());

        // 获取form加密
        String url = this.getUrl(propertyEntity, map, secretKey);

        balanceTable.setFormUrl(url);

        sendDepostiEmail(balanceTable);
        return url;
    }

    /**
     * Handles a deposit notification and answers "fail" or "success". It checks the outer status,
     * verifies the sign of the inner data, queries the gateway for the same order, compares the
     * two, and only then updates the deposit.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String callback(NePayCallbackEntity callbackEntity, String payType) throws Exception {
        log.info(String.format("callback data:%s", JSON.toJSONString(callbackEntity)));
        // Only an outer status of 200 or 201 goes on; any other value answers fail without reading
        // configuration or records.
        if (200 != callbackEntity.getHttpStatusCode() && 201 != callbackEntity.getHttpStatusCode()) {
            return "fail";
        }

        NePayPropertyEntity propertyEntity = getPayProperty(payType, false, NePayPropertyEntity.class);

        // The signed fields sit in the data string, which is parsed into a second entity. The
        // outer entity stays for the status check and is later passed into the update entity.
        NePayCallbackEntity callDataEntity = JSON.parseObject(callbackEntity.getData(), NePayCallbackEntity.class);
        Map<String, String> map = new LinkedHashMap<>();

        String secretKey = "";
        // Here the key is chosen by the gateway username in the data, not by bank code. The
        // username also goes into the query map, so the query is sent under the same account.
        for (NePayBankPropertyEntity bank : propertyEntity.getBanks()) {
            if (callDataEntity.getUsername().equals(bank.getUsername())) {
                secretKey = bank.getSecretkey();
                map.put("username", bank.getUsername());
                break;
            }
        }

        boolean flag = validate(callDataEntity, secretKey);
        if (!flag) {
            return "fail";
        }

        // Statuses 4 or 5 map to success and 6 or 8 to fail. Any other value, for example 11,
        // stays at processing.
        int status = Constants.CALLBACE_PROCESSING_STATUS;
        if (4 == callDataEntity.getStatus() || 5 == callDataEntity.getStatus()) {
            status = Constants.CALLBACE_SUCCESS_STATUS;
        } else if (6 == callDataEntity.getStatus() || 8 == callDataEntity.getStatus()) {
            status = Constants.CALLBACE_FAIL_STATUS;
        }

        // The query carries username, order_number and sign, signed with the same bank key used to
        // check the notification.
        map.put("order_number", callDataEntity.getOrderNumber());
        String sign = getSign(secretKey, map);
        map.put("sign", sign);
        Connection.Response response = HttpUtil.post(propertyEntity.getQueryUrl(), map);

        log.info(String.format("url:%s,json:%s,body:%s", propertyEntity.getQueryUrl(), JSON.toJSON(map), response.body()));

        JSONObject requestEntity = JSON.parseObject(response.body());

        //判断返回
        if (requestEntity == null || (requestEntity.get("http_status_code") != null && ((Integer) requestEntity.get("http_status_code")).intValue() != 200 && ((Integer) requestEntity.get("http_status_code")).intValue() != 201)) {
            log.error("Payment platform is abnormal, please try again later or contact customer service.");
            return "fail";
        } else {
            // Reached when the reply parsed and had no http_status_code, or had 200 or 201. The
            // data field is parsed again as its own object.
            JSONObject jsonData = JSONObject.parseObject(requestEntity.get("data").toString());
            map.clear();
            String resultSign = null;
            // Rebuilds the signed field set from the reply. The sign value is set aside, any value
            // whose text is "0" is dropped, and confirmed_at is dropped only when null. For data
            // {status:4, fee:"0", confirmed_at:"", sign:"s"} the map gets status=4 and
            // confirmed_at= with an empty value.
            for (Map.Entry<String, Object> mapjson : jsonData.entrySet()) {
                if ("sign".equals(mapjson.getKey())) {
                    resultSign = String.valueOf(mapjson.getValue());
                } else if (!"0".equals(String.valueOf(mapjson.getValue())) &&
                        !("confirmed_at".equals(mapjson.getKey()) && null == mapjson.getValue())) {
                    map.put(mapjson.getKey(), String.valueOf(mapjson.getValue()));
                }
            }
            // A recomputed sign that differs from the reply's sign answers fail, so an unsigned or
            // altered query reply changes nothing.
            sign = getSign(secretKey, map);
            if (!sign.equals(resultSign)) {
                log.error("Payment platform is abnormal, please try again later or contact customer service.");
                return "fail";
            }
            // The queried order must agree with the notification on status, order number, system
            // order number and username. A notification with status 4 and a query reply with
            // status 3 answers fail.
            if (!(callDataEntity.getStatus() == (Integer) jsonData.get("status")
                    && callDataEntity.getOrderNumber().equals(jsonData.get("order_number").toString())
                    && callDataEntity.getSystemOrderNumber().equals(jsonData.get("system_order_number").toString())
                    && callDataEntity.getUsername().equals(jsonData.get("username").toString()))) {
                return "fail";
            }

            // Built from the order number and system order number of the verified data, the mapped
            // status and the outer notification.
            FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity =
                    this.getFinanceDepositCallbackUpdateEntity(callDataEntity.getOrderNumber(), callDataEntity.getSystemOrderNumber(), status, callbackEntity);

            // The notified amount string becomes the transform amount, so "100.50" is stored as
            // 100.50.
            BigDecimal amount = new BigDecimal(callDataEntity.getAmount());
            balanceCallbackUpdateEntity.setTransformAmount(amount);

            financeDepositService.updateCallback(balanceCallbackUpdateEntity);

            return "success";
        }
    }

    /**
     * 获取重定向Url
     *
     * @param propertyEntity   配置
     * @param balanceTable     财务支付信息
     * @param balanceSaveEntity 财务保存信息
     * @return Url
     * @throws ServiceException    If an error occurs
     * @throws IOException          If an error occurs
     * @throws PayValidatedException If an error occurs
     */
    private String getUrl(NePayPropertyEntity propertyEntity, FinanceDepositTable balanceTable, FinanceDepositAddEntity balanceSaveEntity) throws ServiceException, IOException, PayValidatedException {
        // Same serial_login order number that the merchant flow builds, so notifications for both
        // flows carry one format.
        String orderNo = balanceTable.getSerial() + "_" + balanceTable.getLogin();

        Map<String, String> map = new LinkedHashMap<>();

        String secretKey = "";
        // Picks channel_code, username and key from the bank whose code matches the requested bank
        // code, as in the merchant flow.
        for (NePayBankPropertyEntity bank : propertyEntity.getBanks()) {
            if (balanceSaveEntity.getBankCode().equals(bank.getCode())) {
                map.put("channel_code", bank.getBankCode());
                map.put("username", bank.getUsername());
                secretKey = bank.getSecretkey();
                break;
            }
        }

        map.put("amount", String.format("%.2f", balanceTable.getTransformAmount().doubleValue()));
        map.put("order_number", orderNo);
        map.put("notify_url", propertyEntity.getNotifyUrl());
        map.put("return_url", propertyEntity.getReturnUrl());
        map.put("client_ip", balanceSaveEntity.getIp());
        // Taken from the saved deposit record rather than from the request.
        map.put("real_name", balanceTable.getName());

        // 获取form加密
        return this.getUrl(propertyEntity, map, secretKey);
    }

    /**
     * Signs the map, posts it to the base URL, checks the reply and returns casher_url. The
     * caller's map is changed: sign is added, then the map is cleared and refilled with the reply
     * fields.
     */
    private String getUrl(NePayPropertyEntity propertyEntity, Map<String, String> map, String secretKey) throws ServiceException, IOException, PayValidatedException {
        String sign = getSign(secretKey, map);
        map.put("sign", sign);

        Connection.Response response = HttpUtil.post(propertyEntity.getBaseUrl(), map);

        log.info(String.format("url:%s,json:%s,body:%s", propertyEntity.getBaseUrl(), JSON.toJSON(map), response.body()));

        // A body that parses to null, or an http_status_code other than 200 or 201, throws
        // PayValidatedException. A reply with no http_status_code at all goes on to the sign
        // check.
        JSONObject requestEntity = JSON.parseObject(response.body());

        //判断返回
        if (requestEntity == null || (requestEntity.get("http_status_code") != null && ((Integer) requestEntity.get("http_status_code")).intValue() != 200 && ((Integer) requestEntity.get("http_status_code")).intValue() != 201)) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        } else {
            JSONObject jsonData = JSONObject.parseObject(requestEntity.get("data").toString());
            map.clear();
            String resultSign = null;
            // Same reply filter as in callback: sign is set aside, values whose text is "0" are
            // dropped, and a null confirmed_at is dropped.
            for (Map.Entry<String, Object> mapjson : jsonData.entrySet()) {
                if ("sign".equals(mapjson.getKey())) {
                    resultSign = String.valueOf(mapjson.getValue());
                } else if (!"0".equals(String.valueOf(mapjson.getValue())) &&
                        !("confirmed_at".equals(mapjson.getKey()) && null == mapjson.getValue())) {
                    map.put(mapjson.getKey(), String.valueOf(mapjson.getValue()));
                }
            }
            // A sign mismatch throws, which rolls back the deposit saved by the calling pay
            // method.
            sign = getSign(secretKey, map);
            if (!sign.equals(resultSign)) {
                throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
            }

            // A missing casher_url comes back as the text "null", since String.valueOf turns a
            // null object into that string.
            String url = String.valueOf(jsonData.get("casher_url"));
            // The order number logged is read from the refilled map, that is, from the gateway's
            // reply.
            log.info(String.format("支付请求,请求orderNo:%s,请求url:%s", map.get("order_number"), url));
            return url;
        }
    }

    /**
     * 验证回调
     *
     * @param callDataEntity 回调输入信息
     * @param secretKey      secretKey
     * @return 是否正确
     * @throws Exception If an error occurs
     */
    private boolean validate(NePayCallbackEntity callDataEntity, String secretKey) throws Exception {
        // Compares the sign carried in the data with one computed over username, amount,
        // order_number, system_order_number and status only. Other fields in the data do not
        // affect the result.
        String _sign = callDataEntity.getSign();

        String sign = getSign(secretKey, callDataEntity);

        log.info(String.format("order no:%scallback result sign compare--callback sign:%s, encryption sign result:%s",
                callDataEntity.getOrderNumber(), _sign, sign));

        return sign.equals(_sign);
    }

    /**
     * Signs any field map. If MapUtil returns S for the map, the text hashed is S&secret_key=
     * followed by the key.
     */
    private String getSign(String secretKey, Map<String, String> map) {
        String signContent = MapUtil.getStringSortByKey(map, false, true);
        String signString = signContent + "&secret_key=" + secretKey;
        String sign = MD5Util.getMD5(signString);

        // the secret key is kept out of the log
        String order = map.get("order_number");
        if (Strings.isNullOrEmpty(order)) {
            log.info(String.format("ace pay response--sign string:%s,sign:%s", signContent, sign));
        } else {
            log.info(String.format("orderNo:%s,sign string:%s,sign:%s", order, signContent, sign));
        }

        return sign;
    }

    /**
     * Notification variant that signs exactly five fields, turning the status into text, so 4
     * becomes "4".
     */
    private String getSign(String secretKey, NePayCallbackEntity callDataEntity) {
        Map<String, String> map = new LinkedHashMap<>();

        map.put("username", callDataEntity.getUsername());
        map.put("amount", callDataEntity.getAmount());
        map.put("order_number", callDataEntity.getOrderNumber());
        map.put("system_order_number", callDataEntity.getSystemOrderNumber());
        map.put("status", String.valueOf(callDataEntity.getStatus()));

        String signContent = MapUtil.getStringSortByKey(map, false, true);
        String signString = signContent + "&secret_key=" + secretKey;
        String sign = MD5Util.getMD5(signString);

        // the secret key is kept out of the log
        log.info(String.format("回调结果加密处理--请求orderNo:%s,sign string:%s,sign:%s", callDataEntity.getOrderNumber(), signContent, sign));

        return sign;
    }

    /**
     * Loads the withdrawal named by the entity and returns its payout details for
     * NE_PAY_KEY_REMIT, including the withdraw URL of that remit channel.
     */
    @Override
    public FinanceWithdrawNepayDto withdrawInfo(FinanceWithdrawInfoEntity entity) throws Exception {
        FinanceWithdrawDto withdrawDto = null;
        // A null type or type 1 reads from financeWithdrawService. Any other value, such as 2,
        // reads from financeAgentWithdrawService.
        if (entity.getWithdrawInfoType() != null && !entity.getWithdrawInfoType().equals(1)) {
            withdrawDto = financeAgentWithdrawService.searchSingle(entity.getId());
        } else {
            withdrawDto = financeWithdrawService.searchSingle(entity.getId());
        }

        // Overwrites whatever pay type the caller sent, so the channel lookup and the returned DTO
        // both use NE_PAY_KEY_REMIT.
        entity.setPayType("NE_PAY_KEY_REMIT");

        SysRemitChannelTable withdrawChannel = getWithdrawChannel(entity.getPayType());

        FinanceWithdrawNepayDto dto = new FinanceWithdrawNepayDto();
        // The amount is cut to two decimals without rounding up, so 10.239 becomes 10.23. A null
        // amount stays null.
        dto.setAmount(withdrawDto.getTransformAmount() == null ? null : withdrawDto.getTransformAmount().setScale(2, RoundingMode.DOWN));
        dto.setBankCardHolderName(withdrawDto.getBankUname());
        dto.setBankCardNumber(withdrawDto.getBankCardNum());
        dto.setBankName(withdrawDto.getBankName());
        dto.setId(withdrawDto.getId());
        dto.setWithdrawUrl(withdrawChannel.getWithdrawUrl());
        dto.setSerial(withdrawDto.getSerial());
        dto.setPayType(entity.getPayType());
        return dto;
    }

    /**
     * Sends a payout, then marks the withdrawal approved with PASSED_STATUS. If payout throws,
     * approval is never reached and the transaction rolls back. The method always returns null.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String withdraw(FinanceWithdrawNepayEntity entity) throws Exception {
        FinanceWithdrawDto withdrawDto = null;
        // Same type rule as withdrawInfo: null or 1 means the client withdrawal service, and
        // anything else means the agent one.
        if (entity.getWithdrawInfoType() != null && !entity.getWithdrawInfoType().equals(1)) {
            withdrawDto = financeAgentWithdrawService.searchSingle(entity.getId());
        } else {
            withdrawDto = financeWithdrawService.searchSingle(entity.getId());
        }

        entity.setCId(withdrawDto.getCId());
        // The stored serial becomes the payout order_number, so notifications can be matched to
        // this withdrawal.
        entity.setSerial(withdrawDto.getSerial());

        entity.setLogin(withdrawDto.getLogin());
        NePayWithdrawPropertyEntity propertyEntity = getWithdrawProperty("NE_PAY_KEY_REMIT", NePayWithdrawPropertyEntity.class);
        payout(entity, propertyEntity);

        FinanceWithdrawApproveChannelSubmitEntity financeWithdrawApproveChannelSubmitEntity = new FinanceWithdrawApproveChannelSubmitEntity();
        // Passed as soon as the gateway accepts and signs its reply. The final result comes later
        // through withdrawCallback.
        financeWithdrawApproveChannelSubmitEntity.setSubmitStatus(Constants.PASSED_STATUS);
        financeWithdrawApproveChannelSubmitEntity.setId(entity.getId());
        financeWithdrawApproveChannelSubmitEntity.setActualPayType(entity.getPayType());

        if (entity.getWithdrawInfoType() != null && !entity.getWithdrawInfoType().equals(1)) {
            financeAgentWithdrawService.approve(financeWithdrawApproveChannelSubmitEntity);
        } else {
            financeWithdrawService.approve(financeWithdrawApproveChannelSubmitEntity);
        }


        return null;
    }

    /**
     * Builds, signs and posts the payout request, then checks the reply's status and sign,
     * throwing PayValidatedException on any mismatch.
     */
    private void payout(FinanceWithdrawNepayEntity entity, NePayWithdrawPropertyEntity propertyEntity) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("username", propertyEntity.getUsername());
        // The amount comes from the submitted entity, not the stored record, with two decimals, so
        // 250 is sent as 250.00.
        map.put("amount", String.format("%.2f", entity.getAmount().doubleValue()));
        map.put("order_number", entity.getSerial());
        map.put("bank_card_holder_name", entity.getBankCardHolderName());
        map.put("bank_card_number", entity.getBankCardNumber());
        map.put("bank_name", entity.getBankName());
        // An empty or null province or city is sent as an empty string, so both fields are always
        // present in the signed set.
        map.put("bank_province", Strings.isNullOrEmpty(entity.getBankProvince()) ? "" : entity.getBankProvince());
        map.put("bank_city", Strings.isNullOrEmpty(entity.getBankCity()) ? "" : entity.getBankCity());
        // Agent withdrawals use the agent notify URL. Null or type 1 use the normal one.
        if (entity.getWithdrawInfoType() != null && !entity.getWithdrawInfoType().equals(1)) {
            map.put("notify_url", propertyEntity.getAgentNotifyUrl());
        } else {
            map.put("notify_url", propertyEntity.getNotifyUrl());
        }

        String sign = getSign(propertyEntity.getSecretkey(), map);
        map.put("sign", sign);

        // Posts the map as JSON text, whereas the deposit and query calls pass the map itself.
        Connection.Response response = HttpUtil.post(propertyEntity.getWithdrawUrl(), JSON.toJSONString(map));

        log.info(String.format("url:%s,json:%s,body:%s", propertyEntity.getWithdrawUrl(), JSON.toJSON(map), response.body()));

        JSONObject requestEntity = JSON.parseObject(response.body());

        //判断返回
        if (requestEntity == null || (requestEntity.get("http_status_code") != null && ((Integer) requestEntity.get("http_status_code")).intValue() != 200 && ((Integer) requestEntity.get("http_status_code")).intValue() != 201)) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        } else {
            JSONObject jsonData = JSONObject.parseObject(requestEntity.get("data").toString());
            map.clear();
            String resultSign = null;
            for (Map.Entry<String, Object> mapjson : jsonData.entrySet()) {
                if ("sign".equals(mapjson.getKey())) {
                    resultSign = String.valueOf(mapjson.getValue());
                } else if (!"0".equals(String.valueOf(mapjson.getValue())) &&
                        !("confirmed_at".equals(mapjson.getKey()) && null == mapjson.getValue())) {
                    map.put(mapjson.getKey(), String.valueOf(mapjson.getValue()));
                }
            }
            sign = getSign(propertyEntity.getSecretkey(), map);
            if (!sign.equals(resultSign)) {
                throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
            }
        }
    }

    /**
     * Handles a payout notification. It checks the outer status and sign, verifies the inner sign
     * with the remit key, and queries the gateway to confirm. It then forwards the result to the
     * agent or client withdrawal service.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String withdrawCallback(Integer withdrawType, NePayCallbackEntity callbackEntity) throws Exception {
        log.info(String.format("callback data:%s", JSON.toJSONString(callbackEntity)));
        if (200 != callbackEntity.getHttpStatusCode() && 201 != callbackEntity.getHttpStatusCode()) {
            return "fail";
        }

        // The outer sign must be non-empty. The sign actually verified is the one inside the data.
        if (Strings.isNullOrEmpty(callbackEntity.getSign())) {
            return "fail";
        }

        // One remit key serves every payout, unlike deposits, which pick a key per bank.
        NePayWithdrawPropertyEntity payProperty = getWithdrawProperty("NE_PAY_KEY_REMIT", NePayWithdrawPropertyEntity.class);
        NePayCallbackEntity callDataEntity = JSON.parseObject(callbackEntity.getData(), NePayCallbackEntity.class);

        boolean flag = validate(callDataEntity, payProperty.getSecretkey());
        if (!flag) {
            return "fail";
        }

        Map<String, String> map = new LinkedHashMap<>();

        // The payout query carries only order_number and sign, with no username field.
        map.put("order_number", callDataEntity.getOrderNumber());

        String sign = getSign(payProperty.getSecretkey(), map);
        map.put("sign", sign);
        Connection.Response response = HttpUtil.post(payProperty.getQueryUrl(), map);

        log.info(String.format("url:%s,json:%s,body:%s", payProperty.getQueryUrl(), JSON.toJSON(map), response.body()));

        JSONObject requestEntity = JSON.parseObject(response.body());

        //判断返回
        if (requestEntity == null || (requestEntity.get("http_status_code") != null && ((Integer) requestEntity.get("http_status_code")).intValue() != 200 && ((Integer) requestEntity.get("http_status_code")).intValue() != 201)) {
            log.error("Payment platform is abnormal, please try again later or contact customer service.");
            return "fail";
        } else {
            JSONObject jsonData = JSONObject.parseObject(requestEntity.get("data").toString());
            map.clear();
            String resultSign = null;
            for (Map.Entry<String, Object> mapjson : jsonData.entrySet()) {
                if ("sign".equals(mapjson.getKey())) {
                    resultSign = String.valueOf(mapjson.getValue());
                } else if (!"0".equals(String.valueOf(mapjson.getValue())) &&
                        !("confirmed_at".equals(mapjson.getKey()) && null == mapjson.getValue())) {
                    map.put(mapjson.getKey(), String.valueOf(mapjson.getValue()));
                }
            }
            sign = getSign(payProperty.getSecretkey(), map);
            if (!sign.equals(resultSign)) {
                log.error("Payment platform is abnormal, please try again later or contact customer service.");
                return "fail";
            }
            // The query reply must match the notification on status, order number, system order
            // number and username before anything is recorded.
            if (!(callDataEntity.getStatus() == (jsonData.getInteger("status"))
                    && callDataEntity.getOrderNumber().equals(jsonData.get("order_number").toString())
                    && callDataEntity.getSystemOrderNumber().equals(jsonData.get("system_order_number").toString())
                    && callDataEntity.getUsername().equals(jsonData.get("username").toString()))) {
                return "fail";
            }
        }

        // The gateway's system order number is recorded as the channel serial.
        FinanceWithdrawApproveChannelEntity financeWithdrawApproveChannelEntity = new FinanceWithdrawApproveChannelEntity();
        financeWithdrawApproveChannelEntity.setChannelSerial(callDataEntity.getSystemOrderNumber());

        // A status other than 4, 5, 6 or 8 leaves the callback status unset, yet the entity is
        // still forwarded and the answer is success.
        if (4 == callDataEntity.getStatus() || 5 == callDataEntity.getStatus()) {
            financeWithdrawApproveChannelEntity.setCallbackStatus(Constants.CALLBACE_SUCCESS_STATUS);
        } else if (6 == callDataEntity.getStatus() || 8 == callDataEntity.getStatus()) {
            financeWithdrawApproveChannelEntity.setCallbackStatus(Constants.CALLBACE_FAIL_STATUS);
        }

        // Agent withdrawals go through channel(). Null or type 1 go through approve() with the
        // channel entity.
        if (withdrawType != null && !withdrawType.equals(1)) {
            financeAgentWithdrawService.channel(financeWithdrawApproveChannelEntity);
        } else {
            financeWithdrawService.approve(financeWithdrawApproveChannelEntity);
        }

        return "success";
    }

    /**
     * Parses a sample payout reply, applies the same filter as the reply checks, and prints the
     * reply's sign next to the MD5 computed with the literal key. The request entries are cleared
     * first, so only reply fields are hashed.
     */
    public static void main(String[] args) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("username", "demo_user");
        map.put("amount", "1000.00");
        map.put("order_number", "20250101215452345");
        map.put("notify_url", "/nepay/callback");
        map.put("bank_card_holder_name", "张三");
        map.put("bank_card_number", "6222000000000000000");
        map.put("bank_name", "中国工商银行");
        map.put("bank_province", null);
        map.put("bank_city", null);
        // In this sample confirmed_at is an empty string, not null, so the filter keeps it. Status
        // 11 is kept as well, since only values whose text is "0" are dropped.
        String body = "{\"data\":{\"amount\":\"1000.00\",\"bank_card_number\":\"6222000000000000000\",\"fee\":\"5.00\",\"order_number\":\"20250101215452345\",\"sign\":\"33e5b0adb77d0d691761851311b60795\",\"created_at\":\"2026-03-19T10:50:54+08:00\",\"bank_province\":\"\",\"system_order_number\":\"GX20260319105054730800\",\"notify_url\":\"/nepay/callback\",\"bank_card_holder_name\":\"张三\",\"bank_name\":\"中国工商银行\",\"confirmed_at\":\"\",\"bank_city\":\"\",\"status\":11,\"username\":\"demo_user\"},\"http_status_code\":201,\"message\":\"提交成功\"}";
        JSONObject requestEntity = JSON.parseObject(body);
        JSONObject jsonData = JSONObject.parseObject(requestEntity.get("data").toString());
        map.clear();
        String resultSign = null;
        for (Map.Entry<String, Object> mapjson : jsonData.entrySet()) {
            if ("sign".equals(mapjson.getKey())) {
                resultSign = String.valueOf(mapjson.getValue());
            } else if (!"0".equals(String.valueOf(mapjson.getValue())) &&
                    !("confirmed_at".equals(mapjson.getKey()) && null == mapjson.getValue())) {
                map.put(mapjson.getKey(), String.valueOf(mapjson.getValue()));
            }
        }
        System.out.println(resultSign);
        String signString = MapUtil.getStringSortByKey(map, false, true) + "&secret_key=" + "YOUR_SECRET_KEY";
        String sign = MD5Util.getMD5(signString);
        System.out.println(sign);

    }
}
