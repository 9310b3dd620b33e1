/*
 * Connects deposits and payouts to the FlashPay gateway configured on a remittance channel.
 * Deposits are saved first; then a signed order is posted and the payment URL the gateway returns
 * is handed back. Withdrawals are loaded, posted as a signed remit order and then approved.
 * Callbacks for both flows check the RSA signature and then re-query the gateway with a newly
 * signed request. Only if the gateway's answer matches the callback field by field is the record
 * updated. Outgoing requests are signed with the channel private key, incoming callbacks are
 * checked with the gateway public key, and every public write method rolls back its local changes
 * on any exception.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.callback.FlashPayCallbackEntity;
import com.crm.pay.entity.property.FlashPayPropertyEntity;
import com.crm.pay.entity.property.FlashWithdrawPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.FinanceWithdrawService;
import com.crm.pay.service.FlashPayService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.finance.withdraw.FinanceWithdrawDto;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawFlashDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceMerchantDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelSubmitEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawFlashEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemitChannelTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.util.AESUtil;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MapUtil;
import com.crm.rely.backend.util.RSAUtil;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Relies on BasePayServiceImpl for channel and property lookups, the deposit e-mail, callback
 * update building and financeAgentWithdrawService, which is why those are used here without being
 * declared.
 */
@Service
public class FlashPayServiceImpl extends BasePayServiceImpl implements FlashPayService {

    private static final Logger log = LoggerFactory.getLogger(FlashPayServiceImpl.class);

    /**
     * Saves deposit records, reads them back by serial and applies verified callback results.
     */
    @Autowired
    private FinanceDepositService financeDepositService;

    /**
     * Handles client withdrawals, the ones whose info type is null or 1; all other types go
     * through the inherited agent withdraw service.
     */
    @Autowired
    private FinanceWithdrawService financeWithdrawService;

    /**
     * Run by hand, apart from the service. It prints the AES-encrypted form of a channel property
     * JSON, then signs a sample callback map with a private key and checks it with a public key
     * the same way validate does.
     */
    public static void main(String[] args) throws Exception {
        // The keys match the getters on the withdraw property entity; for example baseUrl joined
        // with withdrawUrl gives the address that payout posts to.
        String con="{\n" +
                "\"privateKey\":\"123\",\n" +
                "\"publicKey\":\"456\",\n" +
                "\"baseUrl\":\"https://gateway.flashpay.tv\",\n" +
                "\"withdrawUrl\":\"/api/remitOrder/create\",\n" +
                "\"withdrawQueryUrl\":\"/api/remitOrder/query\",\n" +
                "\"notifyUrl\":\"https://callback.example/flash/withdraw/callback\",\n" +
                "\"agentNotifyUrl\":\"https://callback.example/flash/agent/withdraw/callback\",\n" +
                "\"merchantId\":\"YOUR_MERCHANT_ID\",\n" +
                "\"version\":\"1.0.1\",\n" +
                "\"model\":\"821\"\n" +
                "}";
        System.out.println(AESUtil.encrypt(con,"YOUR_AES_KEY"));
        String orderNo ="20250324234323424";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("amount","100");
        map.put("merchantId","YOUR_MERCHANT_ID");
        map.put("merchantOrderNo","2023062120200808");
        map.put("orderNo","CZ2023062198923721");
        map.put("remark","交易成功");
        map.put("status","1");
        // Signing uses MapUtil's key-sorted string, while verification below builds its own
        // string, so the printed boolean shows whether both forms agree for this map.
        String signString = MapUtil.getStringSortByKey(map);
        System.out.println(signString);
        String sign = RSAUtil.signSHA1(signString, "YOUR_RSA_PRIVATE_KEY");
        System.out.println(sign);
        // Uses the same canonical form as validate: entries sorted by key, empty values dropped,
        // pairs joined with &, giving amount=100&merchantId=...&merchantOrderNo=... for this map.
        String signData = new TreeMap<>(map)
                .entrySet()
                .stream()
                .filter(e -> StringUtils.isNotEmpty(e.getValue()))
                .map(e -> e.getKey().concat("=").concat(e.getValue()))
                .collect(Collectors.joining("&"));
        boolean v = RSAUtil.verify(signData, sign, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCIsnp775RQSgoFahLdNQ9wPvGhGBObQpuDvqVT9hZXIuRJ6f61ol6U3hH+58ClW1A8HNA1/X51fNYVmrOqeJgBr5uUFEwaGbBdcKl6f83OGXdLIowlBMCRFgSfW06At9Cga2lBgTmrIHzl5hFpNwWf4xiu6tCR4WD4LmR/Zmb9pQIDAQAB");
        System.out.println(v);
    }

    /**
     * Rolls back on any exception, so a gateway rejection thrown from getUrl also undoes the
     * deposit row saved a few lines earlier.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public String pay(FinanceDepositAddEntity balanceSaveEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(balanceSaveEntity.getPayType());
        FlashPayPropertyEntity propertyEntity = getPayProperty(channel, FlashPayPropertyEntity.class);
        // Currency and transform currency come from the channel and are set before save so that
        // the stored record carries them.
        balanceSaveEntity.setCurrency(channel.getCurrency());
        balanceSaveEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable balanceTable = financeDepositService.save(balanceSaveEntity, channel);
        // The merchant order number is serial plus login; serial D100 with login 5 gives D100_5.
        // The callback splits on underscores and keeps the first piece, so a serial that itself
        // contains an underscore would be looked up cut short.
        String orderNo = balanceTable.getSerial() + "_" + balanceTable.getLogin();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("merchantId",propertyEntity.getMerchantId());
        map.put("version",propertyEntity.getVersion());
        map.put("merchantOrderNo",orderNo);
        // Sends the converted transform amount rather than the entered amount, always with two
        // decimals; 100 becomes 100.00 and 12.5 becomes 12.50.
        map.put("amount",String.format("%.2f",balanceTable.getTransformAmount().doubleValue()));
        map.put("model",propertyEntity.getModel());
        map.put("memberNo",balanceTable.getName());
        map.put("notifyUrl",propertyEntity.getNotifyUrl());
        // getUrl adds the sign to this same map, posts it and throws if the gateway code is not 0,
        // so the lines below run only after a successful request.
        String url =  getUrl(propertyEntity,map,balanceSaveEntity);
        balanceTable.setFormUrl(url);
        sendDepostiEmail(balanceTable);
        return url;
    }

    /**
     * Follows the same steps as the client overload for merchant deposits. The entity can be
     * passed to getUrl because it is assignable to FinanceDepositAddEntity, and the order number
     * uses the same serial_login form.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public String pay(FinanceMerchantDepositAddEntity balanceSaveEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(balanceSaveEntity.getPayType());
        FlashPayPropertyEntity propertyEntity = getPayProperty(channel, FlashPayPropertyEntity.class);
        balanceSaveEntity.setCurrency(channel.getCurrency());
        balanceSaveEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable balanceTable = financeDepositService.save(balanceSaveEntity, channel);
        String orderNo = balanceTable.getSerial() + "_" + balanceTable.getLogin();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("merchantId",propertyEntity.getMerchantId());
        map.put("version",propertyEntity.getVersion());
        map.put("merchantOrderNo",orderNo);
        map.put("amount",String.format("%.2f",balanceTable.getTransformAmount().doubleValue()));
        map.put("model",propertyEntity.getModel());
        map.put("memberNo",balanceTable.getName());
        map.put("notifyUrl",propertyEntity.getNotifyUrl());
        String url =  getUrl(propertyEntity,map,balanceSaveEntity);
        balanceTable.setFormUrl(url);
        sendDepostiEmail(balanceTable);
        return url;
    }

    /**
     * Checks a deposit notification in three stages: the signature, a server-side re-query, and a
     * field-by-field comparison. Only after all three does it write the result. The returned text,
     * success or fail, is the reply to the gateway.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public String callback(FlashPayCallbackEntity callbackEntity, String payType) throws Exception {
        log.info(String.format("callback data:%s", JSON.toJSONString(callbackEntity)));
        // A missing sign fails at once, before any property lookup or database read.
        if (Strings.isNullOrEmpty(callbackEntity.getSign())) {
            return "fail";
        }
        // Resolves the property by the payType given with the request, so the public key and
        // merchant id match the channel the deposit was made on.
        FlashPayPropertyEntity payProperty = getPayProperty(payType, FlashPayPropertyEntity.class);
        //验证签名
        boolean validate = this.validate(callbackEntity,payProperty);
        if (!validate) {
            return "fail";
        }
        // Gateway status 1 maps to success and 2 to fail; any other value, including null, keeps
        // the processing status.
        int status = Constants.CALLBACE_PROCESSING_STATUS;
        if ("1".equals(callbackEntity.getStatus())) {
            status = Constants.CALLBACE_SUCCESS_STATUS;
        }else if("2".equals(callbackEntity.getStatus())){
            status = Constants.CALLBACE_FAIL_STATUS;
        }
        // Strips the _login suffix added in pay to recover the serial; D100_5 looks up D100. If no
        // record is found, the add-time read below throws and the transaction rolls back.
        FinanceDepositTable table = financeDepositService.getBySerial(callbackEntity.getMerchantOrderNo().split("_")[0]);
        //二次验证
        Map<String,String> map = new LinkedHashMap<>();
        // The re-query is signed the same way as deposit creation. submitTime is the record's add
        // time as a 14-digit yyyyMMddHHmmss value, and the sign is added after signing so that it
        // stays out of the signed string.
        map.put("merchantId", payProperty.getMerchantId());
        map.put("version", payProperty.getVersion());
        map.put("merchantOrderNo",callbackEntity.getMerchantOrderNo());
        map.put("submitTime", DateUtil.format("yyyyMMddHHmmss",table.getAddTime()));
        String signString = MapUtil.getStringSortByKey(map);
        String sign = RSAUtil.signSHA1(signString,payProperty.getPrivateKey());
        map.put("sign",sign);
        Map<String, String> heardMap = new LinkedHashMap<>();
        heardMap.put("Content-type", "application/json");
        Connection.Response response = HttpUtil.post(payProperty.getBaseUrl()+payProperty.getDeposiQueryUrl(), heardMap, map);
        log.info(String.format("url:%s,request:%s,body:%s", payProperty.getDeposiQueryUrl(),JSON.toJSONString(map),response.body()));
        JSONObject requestEntity =JSON.parseObject(response.body());
        // A missing or non-zero code is logged and answered with fail without throwing, so nothing
        // is updated and the gateway may notify again.
        if(requestEntity == null || Strings.isNullOrEmpty(requestEntity.getString("code")) || !requestEntity.getString("code").equals("0")){
            log.error("Payment platform is abnormal, please try again later or contact customer service.");
            return "fail";
        }
        // The callback must agree with the query on order numbers, status and paid amount. Amounts
        // are compared with compareTo, so 100 and 100.00 match. A null orderNo, status or
        // payAmount in the callback throws instead of failing quietly.
        if(!callbackEntity.getMerchantOrderNo().equals(requestEntity.getString("merchantOrderNo"))
                || !callbackEntity.getStatus().equals(requestEntity.getString("status"))
                || !callbackEntity.getOrderNo().equals(requestEntity.getString("orderNo"))
                || new BigDecimal(callbackEntity.getPayAmount()).compareTo(new BigDecimal(requestEntity.getString("payAmount"))) != 0){
            return "fail";
        }
        // Builds the update from the merchant order number, the gateway order number and the
        // status mapped above.
        FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = getFinanceDepositCallbackUpdateEntity(callbackEntity.getMerchantOrderNo(), callbackEntity.getOrderNo(), status,callbackEntity);
        //实际支付金额
        balanceCallbackUpdateEntity.setTransformAmount(new BigDecimal(callbackEntity.getPayAmount()));
        // The stored transform amount is replaced by payAmount, so the record holds the amount
        // actually paid, which can differ from the amount ordered.
        financeDepositService.updateCallback(balanceCallbackUpdateEntity);
        return "success";
    }

    /**
     * Signs the caller's map in place, posts it as a JSON string to baseUrl plus depositUrl, and
     * returns the url field of the reply. That field is null if the gateway leaves it out. A
     * missing or non-zero code throws PayValidatedException.
     */
    private String getUrl( FlashPayPropertyEntity propertyEntity,Map<String, String> map,FinanceDepositAddEntity balanceSaveEntity )
            throws Exception {
        String signString = MapUtil.getStringSortByKey(map);
        String sign = RSAUtil.signSHA1(signString,propertyEntity.getPrivateKey());
        // The sign is computed before it is added, so it never becomes part of its own input.
        map.put("sign",sign);
        Map<String, String> heardMap = new LinkedHashMap<>();
        heardMap.put("Content-type", "application/json");
        Connection.Response response = HttpUtil.post(propertyEntity.getBaseUrl() + propertyEntity.getDepositUrl(), heardMap, JSON.toJSONString(map));
        log.info(String.format("url:%s,json:%s,body:%s", propertyEntity.getBaseUrl() + propertyEntity.getDepositUrl(),JSON.toJSONString(map),response.body()));
        JSONObject requestEntity = JSON.parseObject(response.body());
        if(requestEntity == null || Strings.isNullOrEmpty(requestEntity.getString("code")) || !requestEntity.getString("code").equals("0")){
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        String url=requestEntity.getString("url");
        log.info(String.format("支付请求,请求orderNo:%s,请求url:%s",map.get("merchantOrderNo"),url));
        return url;
    }

    /**
     * Builds the view a payout form needs from a stored withdrawal. Info type null or 1 reads the
     * client table and anything else reads the agent table. The pay type is always set to
     * FLASH_PAY_TYPE_REMIT, whatever the caller passed.
     */
    @Override
    public FinanceWithdrawFlashDto withdrawInfo(FinanceWithdrawInfoEntity entity) throws Exception {

        FinanceWithdrawDto withdrawDto = null;
        if (entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1)) {
            withdrawDto = financeWithdrawService.searchSingle(entity.getId());
        } else {
            withdrawDto = financeAgentWithdrawService.searchSingle(entity.getId());
        }
        entity.setPayType("FLASH_PAY_TYPE_REMIT");
        SysRemitChannelTable withdrawChannel = getWithdrawChannel(entity.getPayType());
        FinanceWithdrawFlashDto dto = new FinanceWithdrawFlashDto();
        // Rounds down to two decimals, so 12.349 becomes 12.34 and the shown amount never exceeds
        // the recorded one; a null amount stays null.
        dto.setAmount(withdrawDto.getTransformAmount() == null ? null : withdrawDto.getTransformAmount().setScale(2, BigDecimal.ROUND_DOWN));
        dto.setBankcardAccountName(withdrawDto.getBankUname());
        dto.setBankcardAccountNo(withdrawDto.getBankCardNum());
        dto.setBankCode(withdrawDto.getCustomBankCode());
        dto.setId(withdrawDto.getId());
        // The form's target URL comes from the remit channel row, not from the property JSON.
        dto.setWithdrawUrl(withdrawChannel.getWithdrawUrl());
        dto.setSerial(withdrawDto.getSerial());
        dto.setPayType(entity.getPayType());
        return dto;
    }



    /**
     * Submits a payout and then marks the withdrawal as passed. payout throws on any gateway
     * rejection, so approval is never reached and the transaction rolls back. Always returns null.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public String withdraw(FinanceWithdrawFlashEntity entity) throws Exception {

        FinanceWithdrawDto withdrawData = null;
        if (entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1)) {
            withdrawData = financeWithdrawService.searchSingle(entity.getId());
        } else {
            withdrawData = financeAgentWithdrawService.searchSingle(entity.getId());
        }
        // The customer id, serial, login, amount and bank fields are copied from the stored
        // record; the amount is rounded down to two decimals as in withdrawInfo.
        entity.setCId(withdrawData.getCId());
        entity.setSerial(withdrawData.getSerial());
        entity.setLogin(withdrawData.getLogin());
        entity.setAmount(withdrawData.getTransformAmount() == null ? null : withdrawData.getTransformAmount().setScale(2, BigDecimal.ROUND_DOWN));
        entity.setBankcardAccountName(withdrawData.getBankUname());
        entity.setBankcardAccountNo(withdrawData.getBankCardNum());
        entity.setBankCode(withdrawData.getCustomBankCode());
        // Withdraw settings always come from the FLASH_PAY_TYPE_REMIT channel, not from the
        // entity's pay type.
        FlashWithdrawPropertyEntity withdrawProperty = getWithdrawProperty("FLASH_PAY_TYPE_REMIT", FlashWithdrawPropertyEntity.class);
        this.payout(entity, withdrawProperty);
        FinanceWithdrawApproveChannelSubmitEntity financeWithdrawApproveChannelSubmitEntity = new FinanceWithdrawApproveChannelSubmitEntity();
        financeWithdrawApproveChannelSubmitEntity.setSubmitStatus(Constants.PASSED_STATUS);
        financeWithdrawApproveChannelSubmitEntity.setId(entity.getId());
        financeWithdrawApproveChannelSubmitEntity.setActualPayType(entity.getPayType());
        // Uses the same type rule as the lookup above, so approval goes to the service that holds
        // the record.
        if (entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1)) {
            financeWithdrawService.approve(financeWithdrawApproveChannelSubmitEntity);
        } else {
            financeAgentWithdrawService.approve(financeWithdrawApproveChannelSubmitEntity);
        }
        return null;
    }

    /**
     * Posts a signed remit order to baseUrl plus withdrawUrl and returns normally only when the
     * reply code is 0; any other reply throws PayValidatedException.
     */
    private void payout(FinanceWithdrawFlashEntity entity, FlashWithdrawPropertyEntity propertyEntity)
            throws Exception {

        Map<String, String> map = new LinkedHashMap<>();
        map.put("merchantId",propertyEntity.getMerchantId());
        map.put("version",propertyEntity.getVersion());
        // Unlike deposits, the withdraw order number is the bare serial with no login suffix, and
        // the withdraw callback uses it directly as the serial.
        map.put("merchantOrderNo",entity.getSerial());
        // A null amount throws here, before anything is sent.
        map.put("amount",String.format("%.2f",entity.getAmount().doubleValue()));
        map.put("bankCode",entity.getBankCode());
        map.put("bankcardAccountNo",entity.getBankcardAccountNo());
        map.put("bankcardAccountName",entity.getBankcardAccountName());
        // Agent withdrawals get a separate notify address so that their callbacks arrive with a
        // different withdrawType.
        if (entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1)) {
            map.put("notifyUrl",propertyEntity.getNotifyUrl());
        } else {
            map.put("notifyUrl",propertyEntity.getAgentNotifyUrl());
        }
        String signString = MapUtil.getStringSortByKey(map);
        String sign = RSAUtil.signSHA1(signString,propertyEntity.getPrivateKey());
        map.put("sign",sign);
        Map<String, String> heardMap = new LinkedHashMap<>();
        heardMap.put("Content-type", "application/json");
        Connection.Response response = HttpUtil.post(propertyEntity.getBaseUrl() + propertyEntity.getWithdrawUrl(), heardMap, map);
        log.info(String.format("url:%s,json:%s,body:%s", propertyEntity.getBaseUrl()+propertyEntity.getWithdrawUrl(),JSON.toJSONString(map),response.body()));
        JSONObject requestEntity = JSON.parseObject(response.body());
        if(requestEntity == null || Strings.isNullOrEmpty(requestEntity.getString("code")) || !requestEntity.getString("code").equals("0")){
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
    }


    /**
     * Checks a payout notification the same way as deposits: signature, re-query, then comparison.
     * It then passes the result to the client or agent withdraw service. withdrawType null or 1
     * selects the client service.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public String withdrawCallback(Integer withdrawType, FlashPayCallbackEntity callbackEntity) throws Exception {
        log.info(String.format("callback data:%s", JSON.toJSONString(callbackEntity)));
        if (Strings.isNullOrEmpty(callbackEntity.getSign())) {
            return "fail";
        }
        // Settings come from the fixed remit channel, since a withdrawal callback carries no pay
        // type.
        FlashWithdrawPropertyEntity payProperty = getWithdrawProperty("FLASH_PAY_TYPE_REMIT", FlashWithdrawPropertyEntity.class);
        //验证签名
        boolean validateWith = this.validateWith(callbackEntity,payProperty);
        if (!validateWith) {
            return "fail";
        }
        Date modifyTime = withdrawType == null || withdrawType.equals(1) ? financeWithdrawService.getBySerial(callbackEntity.getMerchantOrderNo()).getModifyTime()
                : financeAgentWithdrawService.getBySerial(callbackEntity.getMerchantOrderNo()).getModifyTime();
        //二次验证
        Map<String,String> map = new LinkedHashMap<>();
        map.put("merchantId", payProperty.getMerchantId());
        map.put("version", payProperty.getVersion());
        map.put("merchantOrderNo",callbackEntity.getMerchantOrderNo());
        // submitTime for the re-query uses the looked-up record's modify time, also formatted as
        // yyyyMMddHHmmss.
        map.put("submitTime", DateUtil.format("yyyyMMddHHmmss",modifyTime));
        String signString = MapUtil.getStringSortByKey(map);
        String sign = RSAUtil.signSHA1(signString,payProperty.getPrivateKey());
        map.put("sign",sign);
        Map<String, String> heardMap = new LinkedHashMap<>();
        heardMap.put("Content-type", "application/json");
        Connection.Response response = HttpUtil.post(payProperty.getBaseUrl()+payProperty.getWithdrawQueryUrl(), heardMap, map);
        log.info(String.format("url:%s,request:%s,body:%s", payProperty.getWithdrawQueryUrl(),JSON.toJSONString(map),response.body()));
        JSONObject requestEntity =JSON.parseObject(response.body());
        // As in the deposit callback, a failed query returns fail without throwing and without
        // updating anything.
        if(requestEntity == null || Strings.isNullOrEmpty(requestEntity.getString("code")) || !requestEntity.getString("code").equals("0")){
            log.error("Payment platform is abnormal, please try again later or contact customer service.");
            return "fail";
        }
        // Compares the amount field, not payAmount, using compareTo so that scale differences such
        // as 50 and 50.00 still match.
        if(!callbackEntity.getMerchantOrderNo().equals(requestEntity.getString("merchantOrderNo"))
                || !callbackEntity.getStatus().equals(requestEntity.getString("status"))
                || !callbackEntity.getOrderNo().equals(requestEntity.getString("orderNo"))
                || new BigDecimal(callbackEntity.getAmount()).compareTo(new BigDecimal(requestEntity.getString("amount"))) != 0){
            return "fail";
        }
        FinanceWithdrawApproveChannelEntity financeWithdrawApproveChannelEntity = new FinanceWithdrawApproveChannelEntity();
        financeWithdrawApproveChannelEntity.setChannelSerial(callbackEntity.getOrderNo());
        // Status 1 marks success and 2 marks failure; any other status leaves the callback status
        // unset on the entity passed on.
        if ("1".equals(callbackEntity.getStatus())) {
            financeWithdrawApproveChannelEntity.setCallbackStatus(Constants.CALLBACE_SUCCESS_STATUS);
        }else if("2".equals(callbackEntity.getStatus())){
            financeWithdrawApproveChannelEntity.setCallbackStatus(Constants.CALLBACE_FAIL_STATUS);
        }
        financeWithdrawApproveChannelEntity.setSerial(callbackEntity.getMerchantOrderNo());
        // Client withdrawals are approved directly, while agent withdrawals are routed through the
        // agent service's channel method.
        if (withdrawType == null || withdrawType.equals(1)) {
            financeWithdrawService.approve(financeWithdrawApproveChannelEntity);
        } else {
            financeAgentWithdrawService.channel(financeWithdrawApproveChannelEntity);
        }
        return "success";
    }



    /**
     * Rebuilds the signed text of a deposit callback: merchantOrderNo, the configured merchantId,
     * amount, status, orderNo and payAmount. Null or empty values are dropped, the rest are sorted
     * by key and joined as key=value pairs with &. With amount 100, status 1 and payAmount empty,
     * the text starts amount=100&merchantId=... and has no payAmount pair. It then checks the sign
     * against this text with the gateway public key.
     */
    private boolean validate(FlashPayCallbackEntity callbackEntity,FlashPayPropertyEntity payProperty) throws Exception {
        Map<String,String> map= new LinkedHashMap<>();
        map.put("merchantOrderNo",callbackEntity.getMerchantOrderNo());
        map.put("merchantId",payProperty.getMerchantId());
        map.put("amount",callbackEntity.getAmount());
        map.put("status",callbackEntity.getStatus());
        map.put("orderNo",callbackEntity.getOrderNo());
        map.put("payAmount",callbackEntity.getPayAmount());


        // TreeMap gives the key order the signature depends on; the insertion order above has no
        // effect.
        String data = new TreeMap<>(map)
                .entrySet()
                .stream()
                .filter(e -> StringUtils.isNotEmpty(e.getValue()))
                .map(e -> e.getKey().concat("=").concat(e.getValue()))
                .collect(Collectors.joining("&"));
        Boolean validate = RSAUtil.verify(data, callbackEntity.getSign(), payProperty.getPublicKey());
        log.info(String.format("order no:%scallback result sign compare--callback sign:%s, encryption data:%s , result:%s", callbackEntity.getMerchantOrderNo(), callbackEntity.getSign(), JSON.toJSONString(map), validate));
        return validate;
    }
    /**
     * Uses the same scheme as validate for withdraw callbacks, except that remark replaces
     * payAmount and the public key comes from the withdraw property.
     */
    private boolean validateWith(FlashPayCallbackEntity callbackEntity,FlashWithdrawPropertyEntity payProperty) throws Exception {
        Map<String,String> map= new LinkedHashMap<>();
        map.put("merchantOrderNo",callbackEntity.getMerchantOrderNo());
        map.put("merchantId",payProperty.getMerchantId());
        map.put("amount",callbackEntity.getAmount());
        map.put("status",callbackEntity.getStatus());
        map.put("orderNo",callbackEntity.getOrderNo());
        map.put("remark",callbackEntity.getRemark());


        String data = new TreeMap<>(map)
                .entrySet()
                .stream()
                .filter(e -> StringUtils.isNotEmpty(e.getValue()))
                .map(e -> e.getKey().concat("=").concat(e.getValue()))
                .collect(Collectors.joining("&"));
        Boolean validate = RSAUtil.verify(data, callbackEntity.getSign(), payProperty.getPublicKey());
        log.info(String.format("order no:%s withdraw callback result sign compare--callback sign:%s, encryption data:%s , result:%s", callbackEntity.getMerchantOrderNo(), callbackEntity.getSign(), JSON.toJSONString(map), validate));
        return validate;
    }
}
