/*
 * Runs crypto deposits and withdrawals against an external custody wallet API. For a deposit, pay
 * saves the order and picks a receiving address: a new one from the API while a Redis counter is
 * within a configured total, otherwise a pooled one. It then returns the AES-encrypted
 * payment-page URL. The deposit webhook (callback, and callbackValidate for delayed retries over
 * JMS) checks an HMAC, rechecks the transfer with an independent hash lookup, and updates the
 * deposit found through the address table. For a withdrawal, withdraw signs and posts a token
 * transaction and stores the returned request id; withdrawCallback matches that id on the mined
 * event and approves or fails the order. The deposit-address table links each address to
 * "<serial>_<login>", and the counter is mirrored into a config row.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.dao.mapper.FinanceDepositAddressMapper;
import com.crm.pay.dao.repository.FinanceDepositAddressRepository;
import com.crm.pay.dao.repository.FinanceWithdrawRequestRepository;
import com.crm.pay.dao.repository.SysConfigRepository;
import com.crm.pay.entity.property.VaultodyPayPropertyEntity;
import com.crm.pay.entity.property.VaultodyPayWithdrawAddressPropertyEntity;
import com.crm.pay.entity.property.VaultodyPayWithdrawPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.SysChannelBankService;
import com.crm.pay.service.SysConfigService;
import com.crm.pay.service.VaultodyPayService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.withdraw.FinanceWithdrawDto;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawVaultodyPayDto;
import com.crm.rely.backend.core.dto.system.remittance.channel.bank.SysChannelBankDto;
import com.crm.rely.backend.core.dto.ucard.TxResult;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelSubmitEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawVaultodyPayEntity;
import com.crm.rely.backend.core.entity.ucard.vaultody.callback.VaultodyCallbackEntity;
import com.crm.rely.backend.core.entity.ucard.vaultody.callback.VaultodyDataEntity;
import com.crm.rely.backend.core.entity.ucard.vaultody.callback.VaultodyItemEntity;
import com.crm.rely.backend.core.entity.ucard.vaultody.callback.VaultodyMinedInBlockEntity;
import com.crm.rely.backend.core.entity.ucard.vaultody.callback.VaultodyTokenEntity;
import com.crm.rely.backend.core.pojo.table.FinanceAgentWithdrawTable;
import com.crm.rely.backend.core.pojo.table.FinanceDepositAddressTable;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.FinanceWithdrawRequestTable;
import com.crm.rely.backend.core.pojo.table.FinanceWithdrawTable;
import com.crm.rely.backend.core.pojo.table.SysChannelBankTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.SysRemitChannelTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.service.RedisService;
import com.crm.rely.backend.util.AESJsUtil;
import com.crm.rely.backend.util.AESUtil;
import com.crm.rely.backend.util.EncryptionHashQueryUtil;
import com.crm.rely.backend.util.HAMCSHA256Util;
import com.crm.rely.backend.util.HttpUtil;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean; getPayChannel, getPayProperty, getWithdrawProperty, getWithdrawChannel and the
 * financeWithdrawService and financeAgentWithdrawService fields used below are not declared here
 * and come from BasePayServiceImpl.
 */
@Service
@SuppressWarnings("all")
public class VaultodyPayServiceImpl extends BasePayServiceImpl implements VaultodyPayService {

    private static final Logger log = LoggerFactory.getLogger(VaultodyPayServiceImpl.class);

    /**
     * One name serves as both the send destination and the listener destination, so messages
     * queued by callback and by callbackValidate itself are consumed by callbackValidate; each
     * carries content, signature and number.
     */
    private static final String REMIT_CALLBACK_MQ = "VAULTODY.RECALLBACK";

    @Autowired
    private FinanceDepositService financeDepositService;
    @Autowired
    private FinanceDepositAddressRepository depositAddressRepository;
    @Autowired
    private SysChannelBankService sysChannelBankService;
    @Autowired
    private RedisService redisService;
    @Autowired
    private SysConfigService sysConfigService;
    @Autowired
    private FinanceDepositAddressMapper depositAddressMapper;
    @Autowired
    private SysConfigRepository sysConfigRepository;
    @Autowired
    private FinanceWithdrawRequestRepository withdrawRequestRepository;
    @Autowired
    private MqSendService mqSendService;
    @Lazy
    @Autowired
    private VaultodyPayServiceImpl self;


    /**
     * Standalone entry point that only prints AESUtil output for fixed inputs; nothing in this
     * class calls it.
     */
    public static void main(String[] args) {
        // 测试AES加密和解密
        System.out.println(AESUtil.encrypt("", "YOUR_AES_KEY"));
        System.out.println(AESUtil.decrypt("", "YOUR_AES_KEY"));
    }

    /**
     * Base64-decodes apiSecret into the HMAC-SHA256 key, signs the UTF-8 bytes of message and
     * returns the MAC as Base64; any exception, for example an apiSecret that is not valid Base64,
     * makes it return null. Used for the x-api-sign header in payout and getAddress.
     */
    public static String getSignature(String message, String apiSecret) {

        try {
            // 将 Base64 编码的 API 密钥解码为字节数组
            byte[] decodedSecret = Base64.getDecoder().decode(apiSecret);

            // 创建一个 HMAC SHA-256 密钥
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKeySpec = new SecretKeySpec(decodedSecret, "HmacSHA256");
            mac.init(secretKeySpec);

            // 使用 API 密钥创建哈希消息认证码 (HMAC) 签名
            byte[] hash = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));

            // 将哈希字节编码为 Base64 字符串
            return Base64.getEncoder().encodeToString(hash);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 获取请求路径
    public String getPath(String pathTemplate, String vaultId, String blockchain, String network) {
        // 使用 String.format 替换占位符
        String actualPath = String.format(pathTemplate, vaultId, blockchain, network);
        // The template's three %s slots are filled in order vault id, blockchain, network, e.g.
        // "/v/%s/%s/%s" with "A","B","C" gives "/v/A/B/C"; the result is both appended to the base
        // URL and embedded in the signed message, so the two must match.
        return actualPath;
    }

    /**
     * Runs in one transaction: saving the order, saving the address row and any thrown exception
     * roll back together, but the counter bump in updateConfigTableInNewTransaction commits
     * separately and stays. The caller receives the encrypted form URL, not an address.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity balanceSaveEntity) throws Exception {
        SysRemittanceChannelTable sysRemittanceChannelTable = getPayChannel("VAULTODY_PAY_KEY");
        VaultodyPayPropertyEntity payProperty = getPayProperty(sysRemittanceChannelTable, VaultodyPayPropertyEntity.class);

        // Set before save so the stored order carries the channel's currency, not whatever the
        // caller sent.
        balanceSaveEntity.setCurrency(sysRemittanceChannelTable.getCurrency());

        //添加新订单记录
        FinanceDepositTable balanceTable = financeDepositService.save(balanceSaveEntity, sysRemittanceChannelTable);

        // Must follow save, because reallocationAddress reads the saved row's serial, login and
        // bank code.
        String address = reallocationAddress(payProperty, balanceTable);

        // The bank row supplies the display names; if it is not found, the getName call below
        // throws and the whole deposit rolls back.
        SysChannelBankTable sysChannelBankTable = sysChannelBankService.getByCode(balanceTable.getBankCode(), sysRemittanceChannelTable.getCode());

        // addressUrl must take six %s arguments in this order: address, successUrl,
        // transformAmount, transformCurrency, bank name, bank English name; e.g.
        // "p?a=%s&r=%s&m=%s&c=%s&n=%s&e=%s".
        String url = String.format(payProperty.getAddressUrl(), address, payProperty.getSuccessUrl(),
                String.valueOf(balanceTable.getTransformAmount()), balanceSaveEntity.getTransformCurrency(),
                sysChannelBankTable.getName(), sysChannelBankTable.getEnName());

        balanceTable.setFormUrl(url);

        //邮件通知：存款：付款申请
        sendDepostiEmail(balanceTable);

        // The URL is returned AES-encrypted with the channel's decryptKey, so only a holder of
        // that key can read it.
        String s = AESJsUtil.encrypt(url, payProperty.getDecryptKey());
        return s;
    }

    /**
     * The webhook is authenticated and parsed, then confirmed against an independent transaction
     * lookup before the deposit is touched. A bad signature or missing block hash throws, rolling
     * back and surfacing an exception; every other rejection returns BaseResultDto.error().
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto callback(String content, String signature) throws Exception {


        log.info("Vaultody回调通知开始：{},signature:{}", content, signature);

        // Guava isNullOrEmpty treats both null and "" as missing; no lookup or parsing happens for
        // such input.
        if (Strings.isNullOrEmpty(content) || Strings.isNullOrEmpty(signature)) {
            log.error("Vaultody回调通知处理失败,数据为空，content:{},signature:{}", content, signature);
            return BaseResultDto.error();
        }

        SysRemittanceChannelTable sysRemittanceChannelTable = getPayChannel("VAULTODY_PAY_KEY");
        VaultodyPayPropertyEntity payProperty = getPayProperty(sysRemittanceChannelTable, VaultodyPayPropertyEntity.class);

        // The HMAC is computed over the raw body string before parsing, keyed with
        // webhooksPassphrase, so every field read below comes from the signed bytes.
        if (!isCallbackValid(content, payProperty.getWebhooksPassphrase(), signature)) {
            log.error("callback valid error");
            throw new ServiceException("callback valid error");
        }


        // fastjson maps the body onto the callback entities; an absent data, item or token object
        // surfaces later as a NullPointerException.
        VaultodyCallbackEntity entity = JSON.parseObject(content, VaultodyCallbackEntity.class);
        VaultodyDataEntity dataEntity = entity.getData();
        String event = dataEntity.getEvent();
        VaultodyItemEntity itemEntity = dataEntity.getItem();
        VaultodyTokenEntity tokenEntity = itemEntity.getToken();
        String transactionId = itemEntity.getTransactionId();
        VaultodyMinedInBlockEntity blockEntity = itemEntity.getMinedInBlock();

        // Only transfers already mined into a block are accepted; this check throws rather than
        // returning an error result.
        if (blockEntity == null || StringUtils.isEmpty(blockEntity.getHash())) {
            log.error("hash is empty，{}", JSON.toJSONString(blockEntity));
            throw new ServiceException("hash is empty");
        }

        // The address is the join key to the deposit-address table, so nothing can be matched
        // without it.
        String address = itemEntity.getAddress();
        if (StringUtils.isEmpty(address)) {
            log.error("Vaultody通知回调：address为空，{}", content);
            return BaseResultDto.error();
        }

        String direction = itemEntity.getDirection();
        // Entered when either the event or the direction says incoming. The checks inside then
        // require the event to be exactly INCOMING_CONFIRMED_TOKEN_TX. For example, direction
        // "incoming" with event "X" enters here but is rejected two checks later.
        if (("INCOMING_CONFIRMED_TOKEN_TX".equals(event) || "incoming".equals(direction)) ) {

            // Reached when direction alone opened the branch and the event is null or empty.
            if (StringUtils.isEmpty(event)) {
                log.error("Vaultody通知回调：event为空，暂不处理，{}", JSON.toJSONString(entity));
                return BaseResultDto.error();
            }

            if (!"INCOMING_CONFIRMED_TOKEN_TX".equals(event)) {
                log.error("Vaultody通知回调：不是入账类型，{}", content);
                return BaseResultDto.error();
            }

            // The newest row for the address wins, since pooled addresses are reused and each
            // reuse inserts a new row in reallocationAddress.
            FinanceDepositAddressTable addressTable = depositAddressRepository.findFirstByAddressOrderByAddTimeDesc(address);
            if (addressTable == null || StringUtils.isEmpty(addressTable.getSerial())) {
                log.error("Vaultody通知回调：addressTable为空，{}", content);
                return BaseResultDto.error();
            }
            // Address rows store "<depositSerial>_<login>", so the part before the first
            // underscore is the deposit serial; e.g. "D1_77" gives "D1".
            FinanceDepositTable balanceTable = financeDepositService.getBySerial(addressTable.getSerial().split("_")[0]);
            if (balanceTable == null || balanceTable.getId() == null) {
                log.error("Vaultody通知回调：balanceTable为空，{}", content);
                return BaseResultDto.error();
            }

            String currency = null;
            // A bank code "CHAIN_TOKEN" yields currency "TOKEN"; a code with no underscore leaves
            // currency null for the lookup.
            String[] bankCodeA = balanceTable.getBankCode().split("_");
            if (bankCodeA.length >= 2) {
                currency = bankCodeA[1];
            }
            // 通过hash查询
            TxResult txResult;
            try {
                // Second, independent source for the transfer, keyed by transaction id,
                // blockchain, currency and receiving address; its fields are compared one by one
                // with the webhook below.
                txResult = EncryptionHashQueryUtil.query(itemEntity.getTransactionId(), itemEntity.getBlockchain(), currency, address);
            } catch (Exception e) {

                log.error("Vaultody通知回调：查询交易hash结果失败，{}", JSON.toJSONString(entity));

                // On lookup failure the signed body is queued for callbackValidate with number 1
                // and a delay of 5*60*1000 = 300000 ms; the webhook itself still gets an error
                // result.
                Map<String, Object> mapContent = new HashMap<>(2);
                mapContent.put("content", content);
                mapContent.put("signature", signature);
                mapContent.put("number", 1);
                mqSendService.send(REMIT_CALLBACK_MQ, mapContent, 5 * 60 * 1000L);
                return BaseResultDto.error();
            }
            // No destination in the lookup result means the transfer cannot be verified; the
            // webhook address was already checked non-empty above.
            if (txResult == null || StringUtils.isEmpty(txResult.getTo()) || StringUtils.isEmpty(itemEntity.getAddress())) {
                log.error("Vaultody通知回调：通过hash：{} 未查询到结果，{}", blockEntity.getHash(), JSON.toJSONString(entity));
                return BaseResultDto.error();
            }
            // Exact, case-sensitive match between the looked-up destination and the webhook
            // address.
            if (!txResult.getTo().equals(itemEntity.getAddress())) {
                log.error("Vaultody通知回调：通过hash：{} 比对地址不相同，{}", txResult.getTo(), itemEntity.getAddress());
                return BaseResultDto.error();
            }

            // Status strings must be identical; a null lookup status would throw here.
            if (!txResult.getStatus().equals(itemEntity.getStatus())) {
                log.error("Vaultody通知回调：通过hash：{} 比对状态不相同，{}", txResult.getStatus(), itemEntity.getStatus());
                return BaseResultDto.error();
            }

            // Uses equals, so the lookup timestamp must have the same type and value as the block
            // timestamp.
            if (!txResult.getTimestamp().equals(blockEntity.getTimestamp())) {
                log.error("Vaultody通知回调：通过hash：{} 比对交易时间不相同，{}", txResult.getTimestamp(), blockEntity.getTimestamp());
                return BaseResultDto.error();
            }

            // compareTo ignores scale, so 10.0 and 10.00 match; a tokensAmount that is not numeric
            // throws NumberFormatException.
            if (txResult.getAmount().compareTo(new BigDecimal(tokenEntity.getTokensAmount())) != 0) {
                log.error("Vaultody通知回调：通过hash：{} 比对金额不相同，{}", txResult.getAmount(), itemEntity.getAmount());
                return BaseResultDto.error();
            }

            // Saves the lookup's content on the address row and sets isUsed to false;
            // reallocationAddress sets it to true at allocation.
            addressTable.setContent(txResult.getContent());
            addressTable.setIsUsed(false);
            depositAddressRepository.save(addressTable);



            // "success" maps to the success status, "failed" to the failure status, and any other
            // lookup status leaves the deposit processing.
            int status = Constants.CALLBACE_PROCESSING_STATUS;
            if ("success".equals(txResult.getStatus())) {
                status = Constants.CALLBACE_SUCCESS_STATUS;
            } else if ("failed".equals(txResult.getStatus())) {
                status = Constants.CALLBACE_FAIL_STATUS;
            }

            // Passes the full "<serial>_<login>" value from the address row, not the split serial
            // used for the lookup above.
            FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = getFinanceDepositCallbackUpdateEntity(addressTable.getSerial(), transactionId, status, content);

            // The credited amount is the on-chain token amount, which overrides the order's own
            // transformAmount.
            balanceCallbackUpdateEntity.setTransformAmount(new BigDecimal(tokenEntity.getTokensAmount()));
            financeDepositService.updateCallback(balanceCallbackUpdateEntity);


            return BaseResultDto.success();
        } else {
            // Any event that is not an incoming confirmation (outgoing, for instance) ends here
            // with an error result.
            log.error("Vaultody通知回调：不是入账类型，{}", content);
            return BaseResultDto.error();
        }


    }

    /**
     * Retry consumer for deposit webhooks whose lookup failed. It repeats the checks of callback,
     * but returns void and re-queues on lookup failure with number + 1. Trace: number 1 through 5
     * are processed; a failure at 5 queues 6, which is dropped at the limit check. That gives five
     * retries after the first attempt, each five minutes apart.
     */
    @JmsListener(destination = REMIT_CALLBACK_MQ)
    @Transactional(rollbackFor = Exception.class)
    public void callbackValidate(String mqContent) throws Exception {

        log.info(String.format("REMIT_CALLBACK_MQ,content:%s", mqContent));

        // fastjson reads small JSON integers as Integer, which is why the cast of number below
        // works.
        Map<String, Object> mapContent = JSON.parseObject(mqContent, Map.class);
        String content = (String) mapContent.get("content");
        String signature = (String) mapContent.get("signature");
        // A message without number throws here when unboxing null.
        int number = (int) mapContent.get("number");

        // A missing key ends processing quietly with no retry.
        if (content == null || signature == null) {
            log.error("REMIT_CALLBACK_MQ,content or signature is null");
            return;
        }

        // Limit reached; the message is logged and dropped.
        if (number > 5) {
            log.error("REMIT_CALLBACK_MQ Vaultody回调通知处理失败,次数超过5次，content:{},signature:{}", content, signature);
            return;
        }

        log.info("REMIT_CALLBACK_MQ Vaultody回调通知开始：{},signature:{}", content, signature);

        // Catches empty strings, which the null check above lets through.
        if (Strings.isNullOrEmpty(content) || Strings.isNullOrEmpty(signature)) {
            log.error("REMIT_CALLBACK_MQ Vaultody回调通知处理失败,数据为空，content:{},signature:{}", content, signature);
            return;
        }

        SysRemittanceChannelTable sysRemittanceChannelTable = getPayChannel("VAULTODY_PAY_KEY");
        VaultodyPayPropertyEntity payProperty = getPayProperty(sysRemittanceChannelTable, VaultodyPayPropertyEntity.class);

        // The stored signature is checked again against the stored content, so a queued message is
        // only processed if it still verifies.
        if (!isCallbackValid(content, payProperty.getWebhooksPassphrase(), signature)) {
            log.error("callback valid error");
            throw new ServiceException("callback valid error");
        }


        // From here on the checks match callback; a rejection returns without re-queueing, and
        // only a failed lookup retries.
        VaultodyCallbackEntity entity = JSON.parseObject(content, VaultodyCallbackEntity.class);
        VaultodyDataEntity dataEntity = entity.getData();
        String event = dataEntity.getEvent();
        VaultodyItemEntity itemEntity = dataEntity.getItem();
        VaultodyTokenEntity tokenEntity = itemEntity.getToken();
        String transactionId = itemEntity.getTransactionId();
        VaultodyMinedInBlockEntity blockEntity = itemEntity.getMinedInBlock();

        // Throws, like callback, instead of returning quietly.
        if (blockEntity == null || StringUtils.isEmpty(blockEntity.getHash())) {
            log.error("hash is empty，{}", JSON.toJSONString(blockEntity));
            throw new ServiceException("hash is empty");
        }

        String address = itemEntity.getAddress();
        if (StringUtils.isEmpty(address)) {
            log.error("REMIT_CALLBACK_MQ Vaultody通知回调：address为空，{}", content);
            return;
        }

        String direction = itemEntity.getDirection();
        // Same gate as in callback: only INCOMING_CONFIRMED_TOKEN_TX passes the checks inside.
        if (("INCOMING_CONFIRMED_TOKEN_TX".equals(event) || "incoming".equals(direction)) ) {

            if (StringUtils.isEmpty(event)) {
                log.error("REMIT_CALLBACK_MQ Vaultody通知回调：event为空，暂不处理，{}", JSON.toJSONString(entity));
                return;
            }

            if (!"INCOMING_CONFIRMED_TOKEN_TX".equals(event)) {
                log.error("REMIT_CALLBACK_MQ Vaultody通知回调：不是入账类型，{}", content);
                return;
            }

            // Newest allocation row for the address, as in callback.
            FinanceDepositAddressTable addressTable = depositAddressRepository.findFirstByAddressOrderByAddTimeDesc(address);
            if (addressTable == null || StringUtils.isEmpty(addressTable.getSerial())) {
                log.error(" REMIT_CALLBACK_MQ Vaultody通知回调：addressTable为空，{}", content);
                return;
            }
            FinanceDepositTable balanceTable = financeDepositService.getBySerial(addressTable.getSerial().split("_")[0]);
            if (balanceTable == null || balanceTable.getId() == null) {
                log.error("REMIT_CALLBACK_MQ Vaultody通知回调：balanceTable为空，{}", content);
                return;
            }

            String currency = null;
            String[] bankCodeA = balanceTable.getBankCode().split("_");
            if (bankCodeA.length >= 2) {
                currency = bankCodeA[1];
            }
            // 通过hash查询
            TxResult txResult;
            try {
                txResult = EncryptionHashQueryUtil.query(itemEntity.getTransactionId(), itemEntity.getBlockchain(), currency, address);
            } catch (Exception e) {

                log.error("REMIT_CALLBACK_MQ Vaultody通知回调：查询交易hash结果失败，{}", JSON.toJSONString(entity));


                // 重发一次
                mapContent.put("number", number + 1);
                // Reuses the received map, so content and signature travel unchanged and only the
                // counter grows.
                mqSendService.send(REMIT_CALLBACK_MQ, mapContent, 5 * 60 * 1000L);
                return;
            }
            if (txResult == null || StringUtils.isEmpty(txResult.getTo()) || StringUtils.isEmpty(itemEntity.getAddress())) {
                log.error("REMIT_CALLBACK_MQ Vaultody通知回调：通过hash：{} 未查询到结果，{}", blockEntity.getHash(), JSON.toJSONString(entity));
                return;
            }
            if (!txResult.getTo().equals(itemEntity.getAddress())) {
                log.error("REMIT_CALLBACK_MQ Vaultody通知回调：通过hash：{} 比对地址不相同，{}", txResult.getTo(), itemEntity.getAddress());
                return;
            }

            if (!txResult.getStatus().equals(itemEntity.getStatus())) {
                log.error("REMIT_CALLBACK_MQ Vaultody通知回调：通过hash：{} 比对状态不相同，{}", txResult.getStatus(), itemEntity.getStatus());
                return;
            }
            if (!txResult.getTimestamp().equals(blockEntity.getTimestamp())) {
                log.error("REMIT_CALLBACK_MQ Vaultody通知回调：通过hash：{} 比对交易时间不相同，{}", txResult.getTimestamp(), blockEntity.getTimestamp());
                return;
            }

            if (txResult.getAmount().compareTo(new BigDecimal(tokenEntity.getTokensAmount())) != 0) {
                log.error("REMIT_CALLBACK_MQ Vaultody通知回调：通过hash：{} 比对金额不相同，{}", txResult.getAmount(), itemEntity.getAmount());
                return;
            }

            // Same release step as callback: content stored, isUsed set to false.
            addressTable.setContent(txResult.getContent());
            addressTable.setIsUsed(false);
            depositAddressRepository.save(addressTable);

            // Same status mapping as callback; other statuses stay processing.
            int status = Constants.CALLBACE_PROCESSING_STATUS;
            if ("success".equals(txResult.getStatus())) {
                status = Constants.CALLBACE_SUCCESS_STATUS;
            } else if ("failed".equals(txResult.getStatus())) {
                status = Constants.CALLBACE_FAIL_STATUS;
            }

            // Passes the whole queue map (content, signature, number) where callback passes the
            // raw content string.
            FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = getFinanceDepositCallbackUpdateEntity(addressTable.getSerial(), transactionId, status, mapContent);
            balanceCallbackUpdateEntity.setTransformAmount(new BigDecimal(tokenEntity.getTokensAmount()));
            financeDepositService.updateCallback(balanceCallbackUpdateEntity);

        } else {
            // Outgoing or other events are only logged; nothing is retried.
            log.error("REMIT_CALLBACK_MQ Vaultody通知回调：不是入账类型，{}", content);
        }

    }

    /**
     * Returns false when either value is null. MessageDigest.isEqual takes time independent of
     * where the bytes first differ, and arrays of different lengths compare unequal.
     */
    private boolean isCallbackValid(String message, String apiSecret, String signature) {
        String _signature = HAMCSHA256Util.sha256_HMAC(message, apiSecret);
        log.info("isCallbackValid,_signature：{}，signature：{}", _signature, signature);
        if (_signature == null || signature == null) {
            return false;
        }
        return MessageDigest.isEqual(_signature.getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8));
    }


    /**
     * withdrawInfoType null or 1 reads a customer withdrawal, any other value an agent withdrawal;
     * both results are cast to FinanceWithdrawDto, so each service's searchSingle must return that
     * type.
     */
    @Override
    public FinanceWithdrawVaultodyPayDto withdrawInfo(FinanceWithdrawInfoEntity entity) throws Exception {

        Object o;
        FinanceWithdrawDto withdrawDto = null;
        if (entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1)) {
            o = financeWithdrawService.searchSingle(entity.getId());
        } else {
            o = financeAgentWithdrawService.searchSingle(entity.getId());
        }

        entity.setPayType(entity.getPayType());
        SysRemitChannelTable withdrawChannel = getWithdrawChannel(entity.getPayType());
        FinanceWithdrawVaultodyPayDto dto = new FinanceWithdrawVaultodyPayDto();
        // The amount shown is cut, not rounded, to two places: 12.349 becomes 12.34; a null amount
        // stays null.
        dto.setAmount(((FinanceWithdrawDto) o).getTransformAmount()==null
                ? null : ((FinanceWithdrawDto) o).getTransformAmount().setScale(2, BigDecimal.ROUND_DOWN));
        dto.setBankCode(((FinanceWithdrawDto) o).getBankCode());
        dto.setAddress(((FinanceWithdrawDto) o).getAddress());
        // Builds a map from bank name to bank code for the selection list; when two rows share a
        // name, the later row's code replaces the earlier one.
        List<SysChannelBankDto> channelBank = sysChannelBankService.getByChannelCode(entity.getPayType(), 1);
        Map<String,String> currencyMap = new HashMap<>();
        for(SysChannelBankDto channelBankDto : channelBank){
            currencyMap.put(channelBankDto.getName(),channelBankDto.getCode());
        }
        dto.setBankCodeSelect(currencyMap);
        dto.setId(((FinanceWithdrawDto) o).getId());

        // The withdraw URL comes from the remit channel row for the requested pay type.
        dto.setWithdrawUrl(withdrawChannel.getWithdrawUrl());
        dto.setSerial(((FinanceWithdrawDto) o).getSerial());
        dto.setPayType(entity.getPayType());
        return dto;
    }

    /**
     * Runs in one transaction: the order is loaded, the token transaction is submitted, its
     * request id is recorded and the order is approved as passed. The request row is written only
     * after payout returns an id, because withdrawCallback finds the order by that id.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void withdraw(FinanceWithdrawVaultodyPayEntity entity) throws Exception {

        Object o;
        Integer withdrawInfoType;
        // Null or 1 selects the customer withdrawal service; every other value selects the agent
        // service.
        if (entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1)) {
            o = financeWithdrawService.searchSingle(entity.getId());
            // Normalised to 1 or 2 (null becomes 1) and stored, so withdrawCallback can pick the
            // same service later.
            withdrawInfoType = 1;
        } else {
            o = financeAgentWithdrawService.searchSingle(entity.getId());
            withdrawInfoType = 2;
        }

        // Copies the customer id, serial and login from the stored order onto the request entity.
        entity.setCId(((FinanceWithdrawDto) o).getCId());
        entity.setSerial(((FinanceWithdrawDto)o).getSerial());
        entity.setLogin(((FinanceWithdrawDto)o).getLogin());

        // Withdrawal settings (keys, vault, addresses) are looked up by the pay type the caller
        // chose.
        VaultodyPayWithdrawPropertyEntity withdrawProperty = getWithdrawProperty(entity.getPayType(), VaultodyPayWithdrawPropertyEntity.class);
        String requestId = this.payout(entity, withdrawProperty);

        // The address and amount stored here, taken from the order rather than from the request,
        // are what withdrawCallback compares against the lookup result.
        FinanceWithdrawRequestTable requestTable = new FinanceWithdrawRequestTable();
        requestTable.setAddress(((FinanceWithdrawDto)o).getAddress());
        requestTable.setAmount(((FinanceWithdrawDto)o).getTransformAmount());
        requestTable.setSerial(((FinanceWithdrawDto)o).getSerial());
        requestTable.setRequestId(requestId);
        requestTable.setAddTime(new Date());
        requestTable.setWithdrawInfoType(withdrawInfoType);

        // Stored row links the request id to the order serial and its type.
        withdrawRequestRepository.save(requestTable);

        FinanceWithdrawApproveChannelSubmitEntity financeWithdrawApproveChannelSubmitEntity = new FinanceWithdrawApproveChannelSubmitEntity();
        // The submitted order is marked passed here; the final result arrives later through
        // withdrawCallback.
        financeWithdrawApproveChannelSubmitEntity.setSubmitStatus(Constants.PASSED_STATUS);
        financeWithdrawApproveChannelSubmitEntity.setId(entity.getId());
        financeWithdrawApproveChannelSubmitEntity.setActualPayType(entity.getPayType());
        if (entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1)) {
            financeWithdrawService.approve(financeWithdrawApproveChannelSubmitEntity);
        } else {
            financeAgentWithdrawService.approve(financeWithdrawApproveChannelSubmitEntity);
        }
    }

    /**
     * Derives the blockchain from the bank code, picks the configured source and contract address
     * for that code, then signs the JSON body the same way as getAddress and posts it. Returns the
     * request id from the response.
     */
    private String payout(FinanceWithdrawVaultodyPayEntity entity, VaultodyPayWithdrawPropertyEntity propertyEntity) throws Exception {

        String blockchain = null;
        // "X-Y" gives "X".
        if (entity.getBankCode().contains("-")) {
            blockchain = entity.getBankCode().split("-")[0];
        }
        // Runs after the dash rule and overrides it: "X_Y" gives "X", and "P-Q_R" gives "P-Q".
        if (entity.getBankCode().contains("_")) {
            blockchain = entity.getBankCode().split("_")[0];
        }
        // A code with neither separator, or one starting with a separator such as "-X", falls back
        // to the whole bank code.
        if (StringUtils.isEmpty(blockchain)) {
            blockchain = entity.getBankCode();
        }

        String requestPath = getPath(propertyEntity.getCreateTokenTransactionPathTemplate(), propertyEntity.getVaultId(), blockchain, propertyEntity.getNetwork());

        // Lambdas can only capture effectively final locals, so AtomicReference holds the results;
        // when several entries share the bank code, the last one wins, and no match leaves both
        // null.
        AtomicReference<String> contractAddress = new AtomicReference<>();
        AtomicReference<String> fromAddress = new AtomicReference<>();
        List<VaultodyPayWithdrawAddressPropertyEntity> withdrawAddress = propertyEntity.getWithdrawAddress();
        if (CollectionUtils.isNotEmpty(withdrawAddress)) {
            withdrawAddress.forEach(item -> {
                if (item.getBankCode().equals(entity.getBankCode())) {
                    fromAddress.set(item.getFromAddress());
                    contractAddress.set(item.getContractAddress());
                }
            });
        }

        Map<String, Object> itemMap = new HashMap<>();
        // stripTrailingZeros then toPlainString gives a plain decimal without trailing zeros:
        // 10.500 becomes "10.5" and 100.00 becomes "100", not "1E+2".
        itemMap.put("amount", entity.getAmount().stripTrailingZeros().toPlainString());
        itemMap.put("contractAddress", contractAddress.get());
        itemMap.put("fromAddress", fromAddress.get());
        itemMap.put("recipientAddress", entity.getAddress());


        // The body nests as {"data":{"item":{...}}}.
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("item", itemMap);


        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("data", dataMap);

        String body = JSON.toJSONString(paramMap);
        // The literal "{}" stands for the query part and is always appended to the signed message.
        String query = "{}";

        // 获取当前时间戳
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);

        // Signed string is seconds-timestamp + method + path + body + "{}"; the same body string
        // is sent below, so the signed bytes and the sent bytes match.
        String message = timestamp + propertyEntity.getMethod() + requestPath + body + query;
        String signature = getSignature(message, propertyEntity.getApiSecret());
        System.out.println("Signature: " + signature);

        Map<String, String> headers = new HashMap<>();
        headers.put("x-api-key", propertyEntity.getApiKey());
        headers.put("x-api-sign", signature);
        headers.put("x-api-timestamp", timestamp);
        headers.put("x-api-passphrase", propertyEntity.getPassphrase());
        headers.put("Content-Type", "application/json");

        // jsoup response; its body is parsed as JSON before the status is checked, so a non-JSON
        // body throws in parseObject.
        Connection.Response response = HttpUtil.post(propertyEntity.getBaseUrl() + requestPath, headers, body);

        log.info(String.format("url:%s,json:%s,body:%s", propertyEntity.getBaseUrl() + requestPath, body, response.body()));

        JSONObject jsonObject = JSON.parseObject(response.body());
        // 200 and 201 pass directly. Any other status is accepted only if
        // data.item.transactionRequestStatus is "created"; otherwise a PayValidatedException is
        // thrown.
        if (!(response.statusCode() == 200 || response.statusCode() == 201)) {
            if (jsonObject.getJSONObject("data") == null ||
                    !"created".equals(jsonObject.getJSONObject("data").getJSONObject("item").getString("transactionRequestStatus"))) {
                log.error("vaultody withdraw address: {} error: {}", entity.getAddress(), response.body());
                throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
            }
        }

        // An empty request id also fails the payout, since withdrawCallback could not match the
        // order without it.
        String requestId = jsonObject.getJSONObject("data").getJSONObject("item").getString("transactionRequestId");
        if (Strings.isNullOrEmpty(requestId)) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        return requestId;
    }

    /**
     * Authenticates the webhook with the withdrawal channel's passphrase, which is looked up under
     * a fixed channel code. Only OUTGOING_MINED events carrying a known request id are handled;
     * the transfer is checked with the hash lookup against the stored address and amount, and the
     * outcome goes to the matching service. A failed lookup returns an error with no retry queue.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto withdrawCallback(final String content, final String signature) throws Exception {

        log.info("vaultody withdraw callback：{},signature:{}", content, signature);

        // Null or empty body or signature is rejected before any lookup.
        if (Strings.isNullOrEmpty(content) || Strings.isNullOrEmpty(signature)) {
            log.error("vaultody withdraw callback error,data is empty，content:{},signature:{}", content, signature);
            return BaseResultDto.error();
        }

        VaultodyPayWithdrawPropertyEntity withdrawProperty = getWithdrawProperty("VAULTODY_PAY_REMIT", VaultodyPayWithdrawPropertyEntity.class);

        // As with deposits, a bad signature throws instead of returning an error result.
        if (!isCallbackValid(content, withdrawProperty.getWebhooksPassphrase(), signature)) {
            log.error("vaultody withdraw callback valid error");
            throw new ServiceException("vaultody withdraw callback valid error");
        }


        VaultodyCallbackEntity entity = JSON.parseObject(content, VaultodyCallbackEntity.class);
        VaultodyDataEntity dataEntity = entity.getData();
        String event = dataEntity.getEvent();
        VaultodyItemEntity itemEntity = dataEntity.getItem();
        String transactionId = itemEntity.getTransactionId();

        // The request id is the key written by withdraw, so it identifies which order this event
        // settles.
        String requestId = itemEntity.getRequestId();

        if (StringUtils.isEmpty(requestId)) {
            log.error("vaultody withdraw callback：requestId is empty，{}", content);
            return BaseResultDto.error();
        }

        if (StringUtils.isEmpty(event)) {
            log.error("vaultody withdraw callback：event is empty，{}", JSON.toJSONString(entity));
            return BaseResultDto.error();
        }

        // Any event other than a mined outgoing transaction is rejected.
        if (!"OUTGOING_MINED".equals(event)) {
            log.error("vaultody withdraw callback：notice type error，{}", content);
            return BaseResultDto.error();
        }
        // The first row with this request id identifies the order.
        FinanceWithdrawRequestTable requestTable = withdrawRequestRepository.findFirstByRequestId(requestId);
        if (requestTable == null || StringUtils.isEmpty(requestTable.getSerial())) {
            log.error("vaultody withdraw callback：order not exist，{}", content);
            return BaseResultDto.error();
        }

        // Address, amount and order type come from the stored request row, not from the webhook.
        final BigDecimal transformAmount = requestTable.getAmount();
        final String address = requestTable.getAddress();
        final Integer withdrawInfoType = requestTable.getWithdrawInfoType();

        String bankCode = null;
        // Same type rule as withdraw: null or 1 is a customer withdrawal, anything else an agent
        // withdrawal.
        if (withdrawInfoType == null || withdrawInfoType.equals(1)) {
            FinanceWithdrawTable financeWithdrawTable = financeWithdrawService.getBySerial(requestTable.getSerial());
            if (financeWithdrawTable == null ) {
                log.error("vaultody withdraw callback：order not exist，{}", requestTable.getSerial());
                return BaseResultDto.error();
            }
            bankCode = financeWithdrawTable.getBankCode();
        } else {
            FinanceAgentWithdrawTable financeAgentWithdrawTable = financeAgentWithdrawService.getBySerial(requestTable.getSerial());

            if (financeAgentWithdrawTable == null ) {
                log.error("vaultody withdraw callback：order not exist，{}", requestTable.getSerial());
                return BaseResultDto.error();
            }
            bankCode = financeAgentWithdrawTable.getBankCode();
        }

        String currency = null;
        // Same currency rule as deposits: the part after the first underscore, or null; a null
        // bank code throws here.
        String[] bankCodeA = bankCode.split("_");
        if (bankCodeA.length >= 2) {
            currency = bankCodeA[1];
        }
        // 通过hash查询
        TxResult txResult;
        // Unlike deposits, a failed lookup is not re-queued; the result is just an error.
        try {
            txResult = EncryptionHashQueryUtil.query(transactionId, itemEntity.getBlockchain(), currency, address);
        } catch (Exception e) {
            log.error("vaultody withdraw callback：查询交易hash结果失败，{}", content);
            return BaseResultDto.error();
        }
        // A missing destination means the transfer could not be verified.
        if (txResult == null || StringUtils.isEmpty(txResult.getTo())) {
            log.error("vaultody withdraw callback：通过hash：{} 未查询到结果，{}", transactionId, content);
            return BaseResultDto.error();
        }
        // The lookup destination must equal the stored recipient exactly.
        if (!txResult.getTo().equals(address)) {
            log.error("vaultody withdraw callback：通过hash：{} 比对地址不相同，{}", txResult.getTo(), address);
            return BaseResultDto.error();
        }

        // Scale-insensitive comparison with the stored order amount; 5.0 equals 5.00.
        if (txResult.getAmount().compareTo(transformAmount) != 0) {
            log.error("vaultody withdraw callback：通过hash：{} 比对金额不相同，{}", txResult.getAmount(), transformAmount);
            return BaseResultDto.error();
        }

        // 调用出款服务
        FinanceWithdrawApproveChannelEntity financeWithdrawApproveChannelEntity = new FinanceWithdrawApproveChannelEntity();
        // The transaction id becomes the order's channel serial.
        financeWithdrawApproveChannelEntity.setChannelSerial(transactionId);
        // Statuses other than "success" and "failed" leave the callback status unset.
        if ("success".equals(txResult.getStatus())) {
            financeWithdrawApproveChannelEntity.setCallbackStatus(Constants.CALLBACE_SUCCESS_STATUS);
        } else if ("failed".equals(txResult.getStatus())) {
            financeWithdrawApproveChannelEntity.setCallbackStatus(Constants.CALLBACE_FAIL_STATUS);
        }
        financeWithdrawApproveChannelEntity.setSerial(requestTable.getSerial());
        // Customer orders go to approve and agent orders to channel.
        if (withdrawInfoType == null || withdrawInfoType.equals(1)) {
            financeWithdrawService.approve(financeWithdrawApproveChannelEntity);
        } else {
            financeAgentWithdrawService.channel(financeWithdrawApproveChannelEntity);
        }

        return BaseResultDto.success();
    }

    /**
     * Asks the wallet API for a new deposit address labelled with the order serial, signing the
     * request the same way as payout, and returns data.item.address.
     */
    @Transactional(rollbackFor = Exception.class)
    public String getAddress(VaultodyPayPropertyEntity propertyEntity, FinanceDepositTable balanceTable) throws Exception {


        // The blockchain is the bank code's part before the first underscore; "X_Y" gives "X", and
        // a code without one is used whole.
        String requestPath = getPath(propertyEntity.getAddressPathTemplate(), propertyEntity.getVaultId(), balanceTable.getBankCode().split("_")[0], propertyEntity.getNetwork());

        String apiKey = propertyEntity.getApiKey();
        String apiSecret = propertyEntity.getApiSecret();
        String passphrase = propertyEntity.getPassphrase();
        String method = propertyEntity.getMethod();
        String baseUrl = propertyEntity.getBaseUrl();


        // The body is {"data":{"item":{"label":serial}}}, so the new address carries the order
        // serial as its label.
        Map<String, Object> labelMap = new HashMap<>();
        labelMap.put("label", balanceTable.getSerial());

        Map<String, Object> itemMap = new HashMap<>();
        itemMap.put("item", labelMap);

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("data", itemMap);

        String body = JSON.toJSONString(paramMap);
        String query = "{}";

        // 获取当前时间戳
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);

        // Same signing scheme as payout: timestamp + method + path + body + "{}".
        String message = timestamp + method + requestPath + body + query;
        String signature = getSignature(message, apiSecret);
        System.out.println("Signature: " + signature);
        Map<String, String> headers = new HashMap<>();
        headers.put("x-api-key", apiKey);
        headers.put("x-api-sign", signature);
        headers.put("x-api-timestamp", timestamp);
        headers.put("x-api-passphrase", passphrase);
        headers.put("Content-Type", "application/json");

        // The request is sent to baseUrl plus the same path that was signed.
        Connection.Response response = HttpUtil.post(baseUrl + requestPath, headers, body);
        log.info(String.format("url:%s,json:%s,body:%s", baseUrl + requestPath, body, response.body()));

        // Only 200 counts as success here, whereas payout also accepts 201.
        if (response.statusCode() != 200) {
            log.error("订单: {} 钱包地址生成失败: {}", balanceTable.getSerial(), response.body());
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }

        JSONObject jsonObject = JSON.parseObject(response.body());
        // A 200 response without data.item throws a NullPointerException, which rolls back the
        // deposit.
        String address = jsonObject.getJSONObject("data").getJSONObject("item").getString("address");

        return address;
    }

    /**
     * Takes the next counter value and, with the configured total N, either asks for a fresh
     * address or reuses one from the pool, then records an address row linking the address to the
     * order. Example with N = 100: counters 1 to 100 call getAddress, 101 gives index 0, 150 gives
     * 49, 200 gives 99 and 201 wraps to 0.
     */
    @Transactional(rollbackFor = Exception.class)
    public String reallocationAddress(VaultodyPayPropertyEntity propertyEntity, FinanceDepositTable balanceTable) throws Exception {
        // N, the number of addresses to create before reuse starts, comes from system config.
        SysConfigTable configTable = sysConfigService.getByCode("VAULTODY_ADDRESS_TOTAL_NUMBER");
        // A missing or non-positive N is refused; a non-numeric value throws NumberFormatException
        // from parseLong instead.
        if (configTable == null || configTable.getValue() == null || Long.parseLong(configTable.getValue()) <= 0) {
            throw ServiceException.exception("system_error");
        }

        long addressTotalNumber = Long.parseLong(configTable.getValue());
        // The counter is bumped in its own committed transaction, so a rolled-back deposit still
        // uses up its number.
        long addressNumber = self.updateConfigTableInNewTransaction();

        String address;
        // Counters up to and including N create new addresses; only later ones reuse.
        if (addressNumber > addressTotalNumber) {
            // (counter - 1) % N is always between 0 and N - 1, so toIntExact throws only when N
            // itself is above the int range.
            int index = Math.toIntExact((addressNumber - 1) % addressTotalNumber);
            address = depositAddressMapper.getTableByIndex(index);
        } else {
            address = getAddress(propertyEntity, balanceTable);
        }

        // A row is written for both new and reused addresses; the callbacks pick the newest row
        // for an address.
        FinanceDepositAddressTable table = new FinanceDepositAddressTable();
        table.setAddress(address);
        // The "<serial>_<login>" format is what the deposit callbacks split on the first
        // underscore to find the order.
        table.setSerial(balanceTable.getSerial() + "_" + balanceTable.getLogin());
        table.setLastUsendTime(new Date());
        table.setAddTime(new Date());
        // Marked in use at allocation; a verified deposit callback sets it back to false.
        table.setIsUsed(true);
        depositAddressRepository.save(table);

        return address;
    }

    /**
     * REQUIRES_NEW commits this update apart from the caller's transaction; it takes effect only
     * when the method is called through the proxied self reference.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRES_NEW)
    public long updateConfigTableInNewTransaction() throws ServiceException {
        // Redis INCR is atomic, so concurrent deposits on any instance get distinct, increasing
        // numbers; a key that does not exist starts at 1.
        Long number = redisService.incr("ADDRESS_ID_CONTROL_AUTO_NUMBER");
        // The config row must already exist, or setValue throws; it only mirrors the Redis value,
        // which remains the source of the number.
        SysConfigTable sysConfigTable = sysConfigRepository.getByCode("ADDRESS_ID_CONTROL_AUTO_NUMBER");
        sysConfigTable.setValue(String.valueOf(number));
        sysConfigRepository.save(sysConfigTable);
        return number;
    }


}
