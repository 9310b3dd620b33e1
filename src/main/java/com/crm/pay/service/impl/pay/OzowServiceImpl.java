/*
 * Connects deposit and withdrawal records to an external payment gateway over JSON HTTP calls. For
 * deposits, pay saves a deposit record and asks the gateway for a payment page URL, and callback
 * checks the gateway's SHA-512 hash before updating that record. For withdrawals, withdrawInfo
 * gathers form data and the live bank list, withdraw approves the record and then posts a signed
 * payout whose account number is AES-encrypted, and withdrawCallback re-queries the gateway for
 * the payout status before settling the record. webhook recomputes a payout hash and, on a match,
 * returns the AES key used for that payout. Every signature is made by joining values in map
 * insertion order, appending a secret, lowercasing and hashing, so the order of fields in each map
 * must stay as it is.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.callback.ozow.OzowCallbackEntity;
import com.crm.pay.entity.callback.ozow.OzowPayoutCallbackEntity;
import com.crm.pay.entity.callback.ozow.OzowPayoutWebhookEntity;
import com.crm.pay.entity.property.OzowPropertyEntity;
import com.crm.pay.entity.property.OzowWithdrawPropertyEntity;
import com.crm.pay.service.CustomInfoService;
import com.crm.pay.service.FinanceAgentWithdrawService;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.FinanceWithdrawService;
import com.crm.pay.service.OzowService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.finance.withdraw.FinanceWithdrawDto;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawOzowDto;
import com.crm.rely.backend.core.dto.finance.withdraw.ozow.FinanceWithdrawOzowBankDetailDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelSubmitEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawOzowEntity;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemitChannelTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.AESUtil;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.ShaUtil;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Channel lookup, property parsing, callback-entity building and the deposit email all come from
 * BasePayServiceImpl; this class only adds the gateway-specific requests, hashing and encryption.
 */
@Service
public class OzowServiceImpl extends BasePayServiceImpl implements OzowService {
    private static final Logger log = LoggerFactory.getLogger(OzowServiceImpl.class);

    /**
     * Creates deposit records in pay and applies verified results in callback.
     */
    @Autowired
    private FinanceDepositService financeDepositService;
    @Autowired
    private CustomInfoService customInfoService;
    /**
     * Loads and settles ordinary withdrawals; agent withdrawals go to financeAgentWithdrawService
     * instead, chosen by a type value of null or 1 versus anything else.
     */
    @Autowired
    private FinanceWithdrawService financeWithdrawService;
    @Autowired
    private FinanceAgentWithdrawService financeAgentWithdrawService;

    public static void main(String[] args) throws ServiceException {
        System.out.println(AESUtil.encrypt("","AES_KEY_PLACEHOLDER"));
        System.out.println(AESUtil.decrypt("","AES_KEY_PLACEHOLDER"));
        System.out.println(getAesEncrypt("","PAYOUT_KEY_PLACEHOLDER","IV_STRING_PLACEHOLDER"));
        System.out.println(getAesDecrypt("","PAYOUT_KEY_PLACEHOLDER","IV_STRING_PLACEHOLDER"));


    }
    /**
     * Derives a fixed-length key from a secret by hashing it with MD5Util and cutting three slices
     * from the result. The hash is doubled until it has at least 64 characters, for example a
     * 32-character hash doubled once to 64, so the slices [10,15), [20,30) and [40,57) always
     * exist. The result has 5 + 10 + 17 = 32 characters. A null or empty secret is rejected with
     * system_error before any hashing.
     */
    private static String getKey(String key) throws ServiceException {
        if (Strings.isNullOrEmpty(key)) {
            throw ServiceException.exception("system_error");
        }

        // 使用 MD5 哈希函数计算原始密钥的哈希值
        key = MD5Util.getMD5(key);

        // 确保长度至少为 64 个字符
        while (key.length() < 64) {
            // 使用重复部分将字符串长度填充到至少 64 个字符
            key += key;
        }

        // 提取 key 中的特定子串，选取的子串是 key[10:15] + key[20:30] + key[40:57]
        String keyString = key.substring(10, 15) + key.substring(20, 30) + key.substring(40, 57);

        return keyString;
    }


    /**
     * Builds the IV source text as reference, then amount in minor units, then the derived key.
     * For reference "W1" and amount 12.5, Math.round(1250.0) gives 1250, so the text begins
     * "W11250" followed by the 32-character key. Only the reference is logged, which keeps the
     * derived key out of the logs.
     */
    private static String getIvString(String merchantReference, double payoutAmount,String plaintextEncryptionKey) throws ServiceException {
        // 计算 payoutAmount 乘以 100 后四舍五入的整数
        String ivString=merchantReference + Math.round(payoutAmount * 100)+getKey(plaintextEncryptionKey);
        log.info(String.format("merchantReference:%s", merchantReference));

        // 使用整数部分拼接成 IV 字符串
        return ivString;
    }
    public static String getAesEncrypt(String content, String secureKey, String ivString) {
        return encryptAes(content, secureKey, ivString);
    }
    /**
     * Encrypts with AES/CBC/PKCS5Padding and returns Base64. The IV is the first 16 hex characters
     * of the SHA-512 of the lowercased IV text, which as UTF-8 gives exactly the 16 bytes CBC
     * needs. The key is doubled until it reaches 32 characters and then cut to 32, so a
     * 20-character key becomes 40 and then 32. Any failure is rethrown as an unchecked
     * RuntimeException with the cause attached.
     */
    public static String encryptAes(String data, String key, String ivString) {
        try {
            // Convert data and IV to byte array
            byte[] dataBytes = data.getBytes(StandardCharsets.UTF_8);
            // Lowercasing here means the IV text is case-insensitive: "W1..." and "w1..." produce
            // the same IV.
            String iv = getSha512Hash(ivString.toLowerCase()).substring(0, 16);

            // Ensure the key length is 32 characters for AES-256
            while (key.length() < 32) {
                key = key + key;
            }
            // With single-byte characters, 32 characters give a 32-byte key, which selects
            // AES-256; the getKey output has exactly this length.
            key = key.substring(0, 32);

            // Convert key and IV to SecretKeySpec and IvParameterSpec
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));

            // Initialize cipher for encryption with AES/CBC/PKCS5Padding
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);

            // Encrypt the data
            byte[] encryptedBytes = cipher.doFinal(dataBytes);

            // Convert encrypted data to Base64 string
            return Base64.getEncoder().encodeToString(encryptedBytes);
        } catch (Exception e) {
            throw new RuntimeException("Error while encrypting: " + e.getMessage(), e);
        }
    }
    /**
     * Reverses encryptAes and must derive its key and IV in exactly the same way, or decryption
     * fails with a padding error that is wrapped in a RuntimeException.
     */
    public static String decryptAes(String encrypted, String key, String ivString) {
        try {
            // Replace spaces with '+' in case some characters were converted
            encrypted = encrypted.replace(' ', '+');

            // Decode the Base64 encoded encrypted data
            byte[] encryptedBytes = Base64.getDecoder().decode(encrypted);

            // Create the IV (Initialization Vector) from ivString
            String iv = getSha512Hash(ivString.toLowerCase()).substring(0, 16);

            // Ensure the key length is 32 characters for AES-256
            while (key.length() < 32) {
                key = key + key;
            }
            key = key.substring(0, 32);

            // Convert key and IV to SecretKeySpec and IvParameterSpec
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));

            // Initialize the cipher for decryption
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);

            // Decrypt the data
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);

            // Convert decrypted data to string and return
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException("Error while decrypting: " + e.getMessage(), e);
        }
    }

    /**
     * Returns the SHA-512 of the UTF-8 text as lowercase hex: 64 digest bytes become 128
     * characters, two per byte.
     */
    public static String getSha512Hash(String stringToHash) {
        try {
            // Get the SHA-512 message digest
            MessageDigest digest = MessageDigest.getInstance("SHA-512");

            // Calculate the hash bytes
            byte[] hashBytes = digest.digest(stringToHash.getBytes(StandardCharsets.UTF_8));

            // Convert byte array into hexadecimal format
            StringBuilder sb = new StringBuilder();
            for (byte b : hashBytes) {
                // %02x on a Byte prints its unsigned value, so a byte of -1 becomes "ff" and never
                // a longer sign-extended form.
                sb.append(String.format("%02x", b));
            }

            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException("Error while hashing: " + e.getMessage(), e);
        }
    }
    public static String getAesDecrypt(String content, String secureKey, String ivString) {
        return decryptAes(content, secureKey, ivString);
    }

    /**
     * 充值
     *
     * @param balanceSaveEntity
     * @throws Exception
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity balanceSaveEntity) throws Exception {
        // 获取支付渠道
        SysRemittanceChannelTable channel = getPayChannel("OZOW_PAY_TYPE");

        // 获取支付配置
        OzowPropertyEntity payProperty = getPayProperty(channel, OzowPropertyEntity.class);

        // 设置货币和转换货币
        balanceSaveEntity.setCurrency(channel.getCurrency());
        // Currency fields are copied from the channel before saving, so the stored record and the
        // URL request use the channel's currencies and not any caller-supplied ones.
        balanceSaveEntity.setTransformCurrency(channel.getTransformCurrency());

        // 保存充值记录
        FinanceDepositTable balanceTable = financeDepositService.save(balanceSaveEntity, channel);

        // 生成支付URL
        String url = getUrl(payProperty, balanceTable, balanceSaveEntity);

        // 保存URL
        balanceTable.setFormUrl(url);
        // The email is sent only after the gateway has returned a URL; because the method rolls
        // back on any exception, a gateway error also undoes the saved deposit.
        sendDepostiEmail(balanceTable);
        return url;
    }

    /**
     * 充值结果回调
     *
     * @param callbackEntity
     * @throws Exception
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(OzowCallbackEntity callbackEntity) throws Exception {
        // 记录日志
        log.info(String.format("callback orderNo:%s,callback data:%s",callbackEntity.getTransactionReference(),JSON.toJSONString(callbackEntity)));

        // 获取支付属性
        OzowPropertyEntity payProperty = this.getPayProperty("OZOW_PAY_TYPE", false, OzowPropertyEntity.class);

        // 验证
        boolean flag = validate(callbackEntity, payProperty);
        // A hash mismatch aborts the transaction before the deposit record is touched.
        if (!flag) {
            // 验证失败，抛出异常
            throw new ServiceException("fail");
        }

        // 创建更新实体
        FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = getFinanceDepositCallbackUpdateEntity(callbackEntity.getStatus(),callbackEntity.getTransactionReference(),callbackEntity.getTransactionId(),"Complete",callbackEntity);
        // The gateway sends the amount as text; a non-numeric value throws NumberFormatException
        // here and rolls back the update.
        BigDecimal amount=new BigDecimal(callbackEntity.getAmount());
        // 设置交易相关信息
        balanceCallbackUpdateEntity.setTransformAmount(amount);
        // 调用更新金融存款回调服务
        financeDepositService.updateCallback(balanceCallbackUpdateEntity);
    }
    /**
     * 获取充值地址
     *
     * @param propertyEntity
     * @param balanceTable
     * @param balanceSaveEntity
     * @return
     * @throws Exception
     */
    private String getUrl(OzowPropertyEntity propertyEntity, FinanceDepositTable balanceTable, FinanceDepositAddEntity balanceSaveEntity) throws Exception {
        // Builds the signed payment request and returns the hosted page URL from the gateway's
        // JSON reply. The parameters are signed in their insertion order, and the hash is added
        // afterwards so that it is not part of its own input.
        CustomInfoTable customInfoTable = customInfoService.getById(balanceTable.getCustomId());
        // The transaction reference joins serial and login, for example serial "D100" and login
        // 5001 give "D100_5001"; the same value comes back in the callback.
        String orderNo = balanceTable.getSerial() + "_" + balanceTable.getLogin();

        Map<String,Object>params=new LinkedHashMap<>();
        params.put("SiteCode",propertyEntity.getSiteCode());
        params.put("CountryCode",balanceTable.getCountry());
        params.put("CurrencyCode",balanceTable.getTransformCurrency());

        // Always two decimals, so 100 becomes "100.00"; the hashed text must use this exact form.
        params.put("Amount",String.format("%.2f", balanceTable.getTransformAmount().doubleValue()));
        params.put("TransactionReference",orderNo);
        params.put("BankReference",String.valueOf(balanceTable.getCId()));
        params.put("CancelUrl",propertyEntity.getCancelUrl());
        params.put("ErrorUrl",propertyEntity.getErrorUrl());

        params.put("SuccessUrl",propertyEntity.getSuccessUrl());
        params.put("NotifyUrl",propertyEntity.getNotifyUrl());
        // getSign skips null values, so a null IsTest or CustomerIdentifier is left out of the
        // hash but still sent as JSON null.
        params.put("IsTest",propertyEntity.getIsTest());
        params.put("CustomerIdentifier",customInfoTable.getIdentity());
        //签名
        String sign=getSign(propertyEntity,params);
        // HashCheck goes in after signing, so it is serialized last and not hashed.
        params.put("HashCheck",sign);
        Map<String,String>headers=new HashMap<>();
        headers.put("Accept","application/json");
        headers.put("ApiKey",propertyEntity.getApiKey());
        headers.put("Content-Type","application/json");

        // The API key travels only in a header; the hash secret from getKey is never sent.
        Connection.Response response = HttpUtil.post(propertyEntity.getBaseUrl() + propertyEntity.getPaymentUrl(), headers, JSON.toJSONString(params));

        log.info(String.format("url:%s,json:%s,body:%s",propertyEntity.getBaseUrl() + propertyEntity.getPaymentUrl(),JSON.toJSON(params),response.body()));
        // 将响应解析为 JSON 对象
        JSONObject requestEntity = JSON.parseObject(response.body());

        // 响应为空或包含错误消息时抛出异常
        if (requestEntity == null || !Strings.isNullOrEmpty(requestEntity.getString("errorMessage"))) {
            //抛出验证异常，并传递错误消息
            throw new PayValidatedException(requestEntity == null ? "system_error" : requestEntity.getString("errorMessage") );
        }

        // 获取 URL 字段
        String url = String.valueOf(requestEntity.get("url"));

        // String.valueOf turns a missing "url" field into the text "null" and not a Java null.
        log.info(String.format("orderNo:%s,url:%s",params.get("TransactionReference"),url));

        // 返回处理后的 URL
        return url;
    }
    /**
     * 获取代付账号信息
     *
     * @param entity
     */
    @Override
    public FinanceWithdrawOzowDto withdrawInfo(FinanceWithdrawInfoEntity entity) throws Exception {
        // 定义一个变量用于存储提现信息
        FinanceWithdrawDto withdrawDto = null;

        // The record is read as Object and cast to FinanceWithdrawDto below, so both services'
        // searchSingle results must be of that type.
        Object o;

        // 根据提现信息类型选择不同的服务来获取提现信息
        if (entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1)) {
            // 如果提现信息类型为1或为空，调用 financeWithdrawService 获取提现信息
            o = financeWithdrawService.searchSingle(entity.getId());
        } else {
            // 否则，调用 financeAgentWithdrawService 获取提现信息
            o = financeAgentWithdrawService.searchSingle(entity.getId());
        }

        // 获取提现渠道信息
        SysRemitChannelTable withdrawChannel = getWithdrawChannel("OZOW_PAY_TYPE_REMIT");

        // 获取提现支付属性
        OzowWithdrawPropertyEntity withdrawProperty = getWithdrawPayProperty(withdrawChannel, OzowWithdrawPropertyEntity.class);

        // 创建 FinanceWithdrawOzowDto 实例来存储提现信息
        FinanceWithdrawOzowDto dto = new FinanceWithdrawOzowDto();

        // 设置提现金额，如果转换金额为空则设置为 null，否则按两位小数向下取整
        dto.setAmount(((FinanceWithdrawDto) o).getTransformAmount() == null ? null : ((FinanceWithdrawDto) o).getTransformAmount().setScale(2, BigDecimal.ROUND_DOWN));

        // 获取可用的银行详细信息
        List<FinanceWithdrawOzowBankDetailDto> detailDtos = getavailablebanks(withdrawProperty);

        // 创建一个 Map 用于存储银行名称和银行ID
        Map<String, String> bankMap = Maps.newHashMap();

        // 遍历可用的银行详细信息并将它们添加到 bankMap 中
        for (FinanceWithdrawOzowBankDetailDto detailDto : detailDtos) {
            // The key "name-id" keeps banks that share a group name apart, for example "Bank-12"
            // mapping to "12"; a repeated key keeps the last entry.
            bankMap.put(detailDto.getBankGroupName() + "-" + detailDto.getBankGroupId(), detailDto.getBankGroupId());
        }

        // 设置银行转账代码和相关信息
        dto.setBankingCodeSelect(bankMap);
        // The customer's stored bank code preselects an entry in the bank map only if it equals
        // one of the map's group ids.
        dto.setBankingCode(((FinanceWithdrawDto) o).getCustomBankCode());
        dto.setAccountNumber(((FinanceWithdrawDto) o).getBankCardNum());

        // 设置提现记录的ID、提现URL和交易序号
        dto.setId(((FinanceWithdrawDto) o).getId());
        dto.setWithdrawUrl(withdrawChannel.getWithdrawUrl());
        dto.setSerial(((FinanceWithdrawDto) o).getSerial());

        // 返回设置好的 FinanceWithdrawOzowDto
        return dto;
    }

    /**
     * 提现
     *
     * @param entity
     * @throws Exception
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String withdraw(FinanceWithdrawOzowEntity entity) throws Exception {
        // 定义一个变量用于存储提现信息
        FinanceWithdrawDto withdrawDto = null;
        // The record is loaded before approval so that its cId, serial and login can be copied
        // onto the payout request afterwards.
        Object o;

        // A type of null or 1 means an ordinary withdrawal and any other value means an agent
        // withdrawal; the same test is repeated when approving and in payout.
        if (entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1)) {
            o=financeWithdrawService.searchSingle(entity.getId());
        } else {
            o=financeAgentWithdrawService.searchSingle(entity.getId());
        }

        // 创建提现渠道提交实体实例
        FinanceWithdrawApproveChannelSubmitEntity financeWithdrawApproveChannelSubmitEntity = new FinanceWithdrawApproveChannelSubmitEntity();
        // 设置提现状态为通过
        financeWithdrawApproveChannelSubmitEntity.setSubmitStatus(Constants.PASSED_STATUS);
        // 设置提现ID
        financeWithdrawApproveChannelSubmitEntity.setId(entity.getId());
        // 设置实际支付类型
        financeWithdrawApproveChannelSubmitEntity.setActualPayType(entity.getPayType());

        // Approval is recorded before the payout call; if payout throws, the transaction rolls
        // back this approval along with everything else.
        if (entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1)) {
            // 调用 financeWithdrawService 处理提现
            financeWithdrawService.approve(financeWithdrawApproveChannelSubmitEntity);
        } else {
            // 否则，调用 financeAgentWithdrawService 处理提现
            financeAgentWithdrawService.approve(financeWithdrawApproveChannelSubmitEntity);
        }
        // These copies are needed by payout: serial becomes MerchantReference and the encryption
        // seed, and cId becomes CustomerBankReference.
        entity.setCId(((FinanceWithdrawDto) o).getCId());
        entity.setSerial(((FinanceWithdrawDto) o).getSerial());
        entity.setLogin(((FinanceWithdrawDto) o).getLogin());
        // 获取 Ozow 提现的支付属性
        OzowWithdrawPropertyEntity withdrawProperty = getWithdrawProperty("OZOW_PAY_TYPE_REMIT", OzowWithdrawPropertyEntity.class);

        // 调用 payout 方法处理 Ozow 提现
        this.payout(entity, withdrawProperty);
        // There is no URL for a payout, so the caller always gets null on success.
        return null;
    }

    /**
     * Settles a withdrawal only from the gateway's own query result, not from the status in the
     * callback body. Status 5 sets callback status 1. Statuses 1, 2, 3 and 6 return without any
     * change, so a later callback can settle the record. Any other status, for example 4, sets
     * callback status 2. Whatever the outcome, the serial, payout id and error text then go to the
     * service chosen by withdrawType.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void withdrawCallback(Integer withdrawType, OzowPayoutCallbackEntity callbackEntity) throws Exception {
        // 记录提现回调日志
        log.info(String.format("withdrawCallback orderNo:%s,callback data:%s", callbackEntity.getMerchantReference(), JSON.toJSONString(callbackEntity)));

        // Without a payout id neither the hash nor the status query can be built, so the callback
        // is rejected first.
        if (Strings.isNullOrEmpty(callbackEntity.getPayoutId())) {
            throw ServiceException.exception("parameter_error");
        }

        // 验证回调签名
        if (!validate(callbackEntity)) {
            // The hash check comes before the query so that an unsigned request triggers no
            // outbound call.
            throw new ServiceException("fail");
        }

        // 创建提现渠道批准实体实例
        FinanceWithdrawApproveChannelEntity financeWithdrawApproveChannelEntity = new FinanceWithdrawApproveChannelEntity();
        // 查询提现订单信息
        JSONObject jsonObject  = queryWithdrawOrderInfo(callbackEntity);
        // A reply missing payoutStatus or its status would break the Integer comparisons below, so
        // it is rejected here.
        if (jsonObject == null || jsonObject.getJSONObject("payoutStatus") == null || jsonObject.getJSONObject("payoutStatus").getInteger("status") == null) {
            throw new ServiceException("fail");
        }
        // 验证提现结果
        if (jsonObject  != null && jsonObject.size()>0&&queryValidateWithdrawOrderInfo(jsonObject)) {
            // 设置提现状态为成功（1）
            if (queryValidateWithdrawOrderInfo(jsonObject)) {
                // 验证回调数据是否有效
                boolean flag = validate(callbackEntity);

                // Passing this check leads to callback status 1.
                if (!flag || !queryValidateWithdrawOrderInfo(jsonObject)) {
                    // 在验证失败时抛出异常
                    throw new ServiceException("fail");
                }
                financeWithdrawApproveChannelEntity.setCallbackStatus(1);
            }
        } else {
            // Reached when status is not 5; the status must be non-null here because of the
            // earlier guard.
            if(!jsonObject.getJSONObject("payoutStatus").getInteger("status").equals(2)&&!jsonObject.getJSONObject("payoutStatus").getInteger("status").equals(3)&&!jsonObject.getJSONObject("payoutStatus").getInteger("status").equals(6)&&!jsonObject.getJSONObject("payoutStatus").getInteger("status").equals(1)){
                // 设置提现状态为失败（2）
                financeWithdrawApproveChannelEntity.setCallbackStatus(2);
            }else {
                // Leaves the record unchanged and returns normally.
                return;
            }

        }
        // 设置提现序列号
        financeWithdrawApproveChannelEntity.setSerial(callbackEntity.getMerchantReference());
        // 设置提现渠道序列号
        financeWithdrawApproveChannelEntity.setChannelSerial(callbackEntity.getPayoutId());
        // 设置提现备注（回调中的错误信息）
        financeWithdrawApproveChannelEntity.setNote(callbackEntity.getPayoutStatus().getErrorMessage());


        // 根据提现类型调用不同的提现服务
        if (withdrawType == null || withdrawType.equals(1)) {
            // 如果提现类型为1或为空，调用 financeWithdrawService 进行提现
            financeWithdrawService.approve(financeWithdrawApproveChannelEntity);
        } else {
            // 否则，调用 financeAgentWithdrawService 进行提现
            financeAgentWithdrawService.channel(financeWithdrawApproveChannelEntity);
        }
    }
    /**
     * Checks a payout webhook and returns the AES key for that payout, or null if the hash does
     * not match. The hash input is eleven values in fixed order with the amount in minor units and
     * the API key last, lowercased and hashed with SHA-512. The key returned is getKey(reference +
     * API key), the same one payout used to encrypt AccountNumber.
     */
    @Override
    public String webhook(OzowPayoutWebhookEntity callbackEntity) throws Exception {
        log.info("webhook:"+JSON.toJSONString(callbackEntity));

        OzowWithdrawPropertyEntity withdrawProperty = getWithdrawProperty("OZOW_PAY_TYPE_REMIT", OzowWithdrawPropertyEntity.class);
        // The amount is formatted without decimals after scaling by 100, so 12.34 becomes "1234";
        // a null amount or null banking details throws.
        String signString = String.format("%s%s%s%s%s%s%s%s%s%s%s",
                callbackEntity.getPayoutId(),
                callbackEntity.getSiteCode(),
                String.format("%.0f",callbackEntity.getAmount().doubleValue()*100),
                callbackEntity.getMerchantReference(),
                callbackEntity.getCustomerBankReference(),
                callbackEntity.getIsRtc(),
                callbackEntity.getNotifyUrl(),
                callbackEntity.getBankingDetails().getBankGroupId(),
                callbackEntity.getBankingDetails().getAccountNumber(),
                callbackEntity.getBankingDetails().getBranchCode(),
                withdrawProperty.getApiKey()

        );
        // Both sides are lowercased, so the comparison below works against a lowercase hex hash
        // sent by the gateway.
        String sign = ShaUtil.sha512(signString.toLowerCase()).toLowerCase();
        log.info(String.format("orderNo:%s,sign:%s",callbackEntity.getMerchantReference(),sign));
        if (sign.equals(callbackEntity.getHashCheck())) {
            return this.getKey(callbackEntity.getMerchantReference() + withdrawProperty.getApiKey());
        }
        return null;
    }
    /**
     * Posts the payout request and returns only if the gateway accepts it. Insertion order here is
     * the hash order used by getWithdrawSign, so the fields must not be reordered. The account
     * number is encrypted with key getKey(serial + API key) and an IV derived from serial, amount
     * and that same seed. An empty banking-details map is sent if no bank group matches the chosen
     * code.
     */
    private void payout(FinanceWithdrawOzowEntity entity, OzowWithdrawPropertyEntity propertyEntity) throws Exception {
        // 准备支付请求的参数
        Map<String,Object>params=new LinkedHashMap<>();
        params.put("SiteCode",propertyEntity.getSiteCode());
        // Sent as a double, but getWithdrawSign hashes it in minor units, so 150.5 is sent as
        // 150.5 and hashed as "15050".
        params.put("Amount",entity.getAmount().doubleValue());
        params.put("MerchantReference",entity.getSerial());
        params.put("CustomerBankReference",String.valueOf(entity.getCId()));
        // false is hashed as the text "false".
        params.put("IsRtc",false);
        if (entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1)) {
            // 设置通知 URL
            params.put("NotifyUrl", propertyEntity.getNotifyUrl());
        }else{
            // 设置通知 URL
            params.put("NotifyUrl", propertyEntity.getAgentNotifyUrl());
        }

        Map<String,Object>bankParams=new LinkedHashMap<>();
        List<FinanceWithdrawOzowBankDetailDto> detailDtos = getavailablebanks(propertyEntity);
        for (FinanceWithdrawOzowBankDetailDto detailDto:detailDtos){
            // The match is by exact string equality with the group id picked in the withdrawInfo
            // form; the first match wins.
            if (detailDto.getBankGroupId().equals(entity.getBankingCode())){
                bankParams.put("BankGroupId",detailDto.getBankGroupId());
                // The amount in the IV must equal the Amount field in the request, or whoever
                // decrypts with the same recipe gets a different IV.
                bankParams.put("AccountNumber", getAesEncrypt(entity.getAccountNumber(),this.getKey(entity.getSerial() + propertyEntity.getApiKey()),  getIvString(entity.getSerial(), entity.getAmount().doubleValue(),entity.getSerial() + propertyEntity.getApiKey())));
                bankParams.put("BranchCode",detailDto.getUniversalBranchCode());
                break;
            }
        }
        params.put("BankingDetails",bankParams);

        //签名
        String sign=getWithdrawSign(propertyEntity,params);
        // Added after signing, so the hash covers only the fields above.
        params.put("HashCheck",sign);

        // 构建支付请求的 URL
        String payUrl = propertyEntity.getBaseUrl() + propertyEntity.getPayoutUrl();

        Map<String,String>headers=new HashMap<>();
        headers.put("Accept","application/json");
        headers.put("ApiKey",propertyEntity.getApiKey());
        headers.put("SiteCode",propertyEntity.getSiteCode());
        headers.put("Content-Type","application/json");

        // 记录日志
        log.info(String.format("ozow payout:%s,params:%s",payUrl,JSON.toJSONString(params)));

        // 发送 POST 请求
        Connection.Response response = HttpUtil.post(payUrl, headers, JSON.toJSONString(params));

        // 解析响应体
        String payString = response.body();
        log.info("ozow payout response body:" + payString);

        // 将响应体解析为 JSON 对象
        JSONObject ozowDataEntity = JSON.parseObject(payString);
        // A reply without payoutStatus fails with the reply's errorMessage, or with system_error
        // if there is none.
        if (ozowDataEntity == null || ozowDataEntity.getJSONObject("payoutStatus") == null) {
            throw ServiceException.exception(ozowDataEntity == null || Strings.isNullOrEmpty(ozowDataEntity.getString("errorMessage")) ? "system_error" : ozowDataEntity.getString("errorMessage"));
        }
        // Only status "1" with subStatus "201" counts as accepted; any other pair throws the
        // gateway's error message and rolls back the approval made in withdraw.
        if(ozowDataEntity.getJSONObject("payoutStatus").getString("status").equals("1")&&ozowDataEntity.getJSONObject("payoutStatus").getString("subStatus").equals("201")){
            return;
        }else{
            throw ServiceException.exception(ozowDataEntity.getJSONObject("payoutStatus").getString("errorMessage"));
        }

    }
    /**
     * Fetches the gateway's list of bank groups with a GET request and parses the body as a JSON
     * array; withdrawInfo and payout each make this call afresh.
     */
    private List<FinanceWithdrawOzowBankDetailDto> getavailablebanks(OzowWithdrawPropertyEntity propertyEntity) throws   Exception {

        Map<String,String>headers=new HashMap<>();
        headers.put("Accept","application/json");
        headers.put("ApiKey",propertyEntity.getApiKey());
        headers.put("SiteCode",propertyEntity.getSiteCode());
        headers.put("Content-Type","application/x-www-form-urlencoded");

        String availablebankUrl = propertyEntity.getBaseUrl() +propertyEntity.getAvailablebankUrl();
        log.info(String.format("ozow get availablebanks info url:%s", availablebankUrl));
        // The list is not cached, so every form load and every payout costs one extra HTTP
        // request.
        Connection.Response response = HttpUtil.get(availablebankUrl,headers);

        String payString = response.body();

        log.info(String.format("ozow get availablebanks info:%s",payString));

        List<FinanceWithdrawOzowBankDetailDto> detailDtos = JSON.parseArray(payString,FinanceWithdrawOzowBankDetailDto.class);

        return detailDtos;
    }
    /**
     * Runs a fresh status query and reports success when status is 5 or subStatus is 203; a reply
     * without payoutStatus throws a NullPointerException.
     */
    private boolean queryValidateWithdrawOrderInfo(OzowPayoutCallbackEntity callbackEntity) throws Exception {
        // 查询提现订单信息
        JSONObject ozowOrderInfoDataEntity = queryWithdrawOrderInfo(callbackEntity);

        // 检查订单是否成功
        if (ozowOrderInfoDataEntity.getJSONObject("payoutStatus").getInteger("status").equals(5)
                || ozowOrderInfoDataEntity.getJSONObject("payoutStatus").getInteger("subStatus").equals(203)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Reports success only for status 5. The caller must make sure payoutStatus and status exist,
     * as withdrawCallback does before calling.
     */
    private boolean queryValidateWithdrawOrderInfo(JSONObject jsonObject) throws Exception {


        // 检查订单是否成功
        if (!jsonObject.getJSONObject("payoutStatus").getInteger("status").equals(5)
                 ) {
            return false;
        }
        return true;
    }
    /**
     * Looks up a payout by id with a GET request and returns the parsed JSON reply as is, leaving
     * all checks to the caller.
     */
    private JSONObject queryWithdrawOrderInfo(OzowPayoutCallbackEntity callbackEntity) throws Exception {
        // 获取 Ozow 支付属性
        OzowWithdrawPropertyEntity payProperty = getWithdrawProperty("OZOW_PAY_TYPE_REMIT", OzowWithdrawPropertyEntity.class);

        Map<String,String>headers=new HashMap<>();
        headers.put("Accept","application/json");
        headers.put("ApiKey",payProperty.getApiKey());
        headers.put("SiteCode",payProperty.getSiteCode());
        // The payout id is appended to the URL without encoding, so it is expected to contain only
        // URL-safe characters.
        String queryUrl = payProperty.getBaseUrl() + payProperty.getQueryUrl()+"?payoutId="+callbackEntity.getPayoutId();
        // Fetch order information from Ozow
        log.info(String.format("ozow get order info url:%s", queryUrl));
        Connection.Response response = HttpUtil.get(queryUrl,headers);

        String payString = response.body();
        log.info(String.format("ozow get order info:%s",payString));




        // 解析订单查询结果
        JSONObject ozowOrderInfoDataEntity = JSON.parseObject(payString);
        return ozowOrderInfoDataEntity;
    }
    /**
     * Recomputes the payout-callback hash and compares it with HashCheck; since the computed hash
     * is never null, a missing HashCheck simply gives false.
     */
    private boolean validate(OzowPayoutCallbackEntity callbackEntity) throws Exception {
        // 获取 Ozow 提现属性
        OzowWithdrawPropertyEntity payProperty = getWithdrawProperty("OZOW_PAY_TYPE_REMIT", OzowWithdrawPropertyEntity.class);

        // 获取回调实体中的签名
        String _sign = callbackEntity.getHashCheck();

        // 计算签名
        String sign = getSign(payProperty, callbackEntity);

        // 记录验证过程日志
        log.info(String.format("order no:%scallback result sign compare--callback sign:%s, encryption sign result:%s", callbackEntity.getMerchantReference(), _sign, sign));

        // 比较计算的签名与回调中的签名
        return sign.equals(_sign);
    }
    /**
     * Same check for deposit callbacks, using the merchant key from the deposit property and the
     * Hash field.
     */
    private boolean validate(OzowCallbackEntity callbackEntity, OzowPropertyEntity payProperty) throws Exception {
        // 获取回调实体中的签名
        String _sign = callbackEntity.getHash();

        // 计算签名
        String sign = getSign(payProperty, callbackEntity);

        // 记录日志
        log.info(String.format("order no:%scallback result sign compare--callback sign:%s, encryption sign result:%s", callbackEntity.getTransactionReference(), _sign, sign));

        // 比较计算出的签名和回调中的签名
        return sign.equals(_sign);
    }
    /**
     * Joins the non-null map values in insertion order, appends the merchant key, lowercases and
     * hashes with SHA-512. For values "S", "ZA", "ZAR" and key "k" the input is "szazark". The map
     * must hold a TransactionReference entry, which is read for the log.
     */
    private String getSign(OzowPropertyEntity propertyEntity, Map<String,Object>map) throws Exception {

        String signString = null;
        for (Map.Entry<String,Object> entry:map.entrySet()){
            if(entry.getValue()!=null) {
                if (Strings.isNullOrEmpty(signString)) {
                    // The first non-null value starts the string; an empty value leaves it empty,
                    // so an empty string counts the same as no value.
                    signString = entry.getValue().toString();
                } else {
                    signString = signString + entry.getValue();
                }
            }
        }
        signString=signString+propertyEntity.getKey();
        String sign = ShaUtil.sha512(signString.toLowerCase()).toLowerCase();

        String order = map.get("TransactionReference").toString();

        log.info(String.format("orderNo:%s,sign:%s", order, sign));
        return sign;
    }
    /**
     * Joins every value in map order with Amount turned into minor units, then appends the
     * withdrawal API key and hashes like the other signers. The map must contain
     * MerchantReference, which is read for the log.
     */
    private String getBankSign( Map<String,String> map) throws Exception {
        OzowWithdrawPropertyEntity propertyEntity = getWithdrawProperty("OZOW_PAY_TYPE_REMIT", OzowWithdrawPropertyEntity.class);


        String signString = "";
        for (Map.Entry<String,String> entry:map.entrySet()) {
            if(entry.getKey().equals("Amount")){
                signString=signString+ String.format("%.0f",Double.parseDouble(entry.getValue().toString())*100);
            }else {
                signString=signString+entry.getValue();
            }
        }

        signString=signString+propertyEntity.getApiKey();
        String sign = ShaUtil.sha512(signString.toLowerCase()).toLowerCase();

        String order = map.get("MerchantReference").toString();

        log.info(String.format("orderNo:%s,sign:%s", order, sign));
        return sign;
    }

    /**
     * Flattens the payout parameters into one string. A nested map such as BankingDetails adds its
     * values in their order in place of the map itself, and the top-level Amount becomes minor
     * units. The API key goes last. Lowercasing covers everything, including the Base64 account
     * number, so the gateway must lowercase the same way to match.
     */
    private String getWithdrawSign(OzowWithdrawPropertyEntity propertyEntity, Map<String,Object>map) throws Exception {

        String signString = "";
        for (Map.Entry<String,Object> entry:map.entrySet()){
            if(entry.getValue()!=null) {
               if(entry.getValue() instanceof Map){
                   // The cast is unchecked; only values built with string keys, as in payout, are
                   // expected here.
                   Map<String,Object>map1=(Map<String,Object>)entry.getValue();
                   for (Map.Entry<String,Object> entry1:map1.entrySet()) {
                       signString=signString+entry1.getValue();

                   }

               }else {
                   if(entry.getKey().equals("Amount")){
                       // Scaling before formatting without decimals turns 150.5 into "15050" and
                       // 99.999 into "10000".
                       signString=signString+ String.format("%.0f",Double.parseDouble(entry.getValue().toString())*100);
                   }else {
                       signString=signString+entry.getValue();
                   }
               }
            }
        }

        signString=signString+propertyEntity.getApiKey();
        String sign = ShaUtil.sha512(signString.toLowerCase()).toLowerCase();

        String order = map.get("MerchantReference").toString();

        log.info(String.format("orderNo:%s,sign:%s", order, sign));
        return sign;
    }
    /**
     * Rebuilds the deposit-callback hash from thirteen fields in a fixed order, skipping null or
     * empty ones, then appends the merchant key. For example, empty Optional1 to Optional5 add
     * nothing, so SiteCode through Status are followed directly by CurrencyCode.
     */
    private String getSign(OzowPropertyEntity propertyEntity, OzowCallbackEntity callbackEntity) throws Exception {
        // Create LinkedHashMap and put values
        Map<String, String> map = new LinkedHashMap<>();

        map.put("SiteCode",callbackEntity.getSiteCode());
        map.put("TransactionId",callbackEntity.getTransactionId());
        map.put("TransactionReference",callbackEntity.getTransactionReference());
        map.put("Amount",callbackEntity.getAmount());
        map.put("Status",callbackEntity.getStatus());
        map.put("Optional1",callbackEntity.getOptional1());
        map.put("Optional2",callbackEntity.getOptional2());
        map.put("Optional3",callbackEntity.getOptional3());
        map.put("Optional4",callbackEntity.getOptional4());
        map.put("Optional5",callbackEntity.getOptional5());
        map.put("CurrencyCode",callbackEntity.getCurrencyCode());
        map.put("IsTest",callbackEntity.getIsTest());
        map.put("StatusMessage",callbackEntity.getStatusMessage());

        String signString = null;
        for (Map.Entry<String,String> entry:map.entrySet()){
            if(!Strings.isNullOrEmpty(entry.getValue())) {
                if (Strings.isNullOrEmpty(signString)) {
                    signString = entry.getValue();
                } else {
                    signString = signString + entry.getValue();
                }
            }
        }
        signString=signString+propertyEntity.getKey();
        String sign = ShaUtil.sha512(signString.toLowerCase()).toLowerCase();

        log.info(String.format("orderNo:%s,sign:%s", callbackEntity.getTransactionReference(), sign));
        return sign;
    }

    /**
     * Rebuilds the payout-callback hash from six fields in a fixed order, then appends the API
     * key. The status values go through String.valueOf, so a null status is hashed as the text
     * "null"; a null payoutStatus object throws.
     */
    private String getSign(OzowWithdrawPropertyEntity propertyEntity, OzowPayoutCallbackEntity callbackEntity) throws Exception {
        // Create LinkedHashMap and put values
        Map<String, String> map = new LinkedHashMap<>();

        map.put("PayoutId",callbackEntity.getPayoutId());
        map.put("SiteCode",callbackEntity.getSiteCode());
        map.put("MerchantReference",callbackEntity.getMerchantReference());
        map.put("CustomerMerchantReference",callbackEntity.getCustomerMerchantReference());
        map.put("PayoutStatus",String.valueOf(callbackEntity.getPayoutStatus().getStatus()));
        map.put("payoutSubStatus",String.valueOf(callbackEntity.getPayoutStatus().getSubStatus()));


        String signString = null;
        for (Map.Entry<String,String> entry:map.entrySet()){
            if(!Strings.isNullOrEmpty(entry.getValue())) {
                if (Strings.isNullOrEmpty(signString)) {
                    signString = entry.getValue();
                } else {
                    signString = signString + entry.getValue();
                }
            }
        }
        // Unlike deposits, payout hashes use the API key as the secret, matching webhook and
        // getWithdrawSign.
        signString=signString+propertyEntity.getApiKey();
        String sign = ShaUtil.sha512(signString.toLowerCase()).toLowerCase();

        log.info(String.format("orderNo:%s,sign:%s", callbackEntity.getMerchantReference(), sign));
        return sign;
    }
}
