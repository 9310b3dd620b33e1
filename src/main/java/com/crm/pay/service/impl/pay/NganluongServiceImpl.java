/*
 * Starts and confirms deposits through a payment gateway. `pay` looks up the channel, saves a
 * deposit record, posts merchant, order and buyer fields to the gateway base URL, and returns the
 * checkout URL read from the XML reply, also setting it on the saved record. `callback` takes the
 * token the gateway sends back and re-queries the same base URL with a checksum built from that
 * token. Only when the JSON reply carries error code "00" does it pass the returned order code,
 * transaction id and status to the deposit service. Both public methods run in one transaction
 * that rolls back on any exception, so a failing gateway call also rolls back work already done in
 * it.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.dao.repository.CustomInfoRepository;
import com.crm.pay.entity.callback.NganluongCallbackEntity;
import com.crm.pay.entity.nganluong.NganluongCheckOrderEntity;
import com.crm.pay.entity.nganluong.NganluongCreateEntity;
import com.crm.pay.entity.property.NganluongPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.NganluongService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.XmlUtils;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.xml.sax.SAXException;

@Service
public class NganluongServiceImpl extends BasePayServiceImpl implements NganluongService {
    private static final Logger log = LoggerFactory.getLogger(NganluongServiceImpl.class);

    /**
     * Deposit service used twice: `pay` uses it to create the deposit row, and `callback` uses it
     * to apply the verified payment result to that row.
     */
    @Autowired
    private FinanceDepositService balanceService;

    /**
     * Supplies the customer's email and phone, which `getUrl` sends as buyer details.
     */
    @Autowired
    private CustomInfoRepository customInfoRepository;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity financeDepositAddEntity) throws Exception {
        // 获取支付渠道
        SysRemittanceChannelTable sysRemittanceChannelTable = getPayChannel("NGANLUONG_PAY");
        // 获取支付参数
        NganluongPropertyEntity nganluongPropertyEntity = getPayProperty(sysRemittanceChannelTable, NganluongPropertyEntity.class);
        // 创建订单
        financeDepositAddEntity.setCurrency(sysRemittanceChannelTable.getCurrency());
        // The save has to come before `getUrl`, because the request reads the serial, login,
        // transformed amount and bank code from the saved row, not from the incoming entity.
        FinanceDepositTable financeDepositTable = balanceService.save(financeDepositAddEntity, sysRemittanceChannelTable);
        // 请求支付
        String url = getUrl(financeDepositTable, nganluongPropertyEntity);
        // The checkout URL is kept on the saved deposit object and also returned, so the caller
        // can send the customer there.
        financeDepositTable.setFormUrl(url);
        return url;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(NganluongCallbackEntity nganluongCallbackEntity) throws Exception {
        // 日志
        log.info(String.format("callback orderNo:%s,callback data:%s", nganluongCallbackEntity.getOrderCode(), JSON.toJSONString(nganluongCallbackEntity)));
        // 参数校验
        boolean flag = nganluongCallbackEntity == null
                || Strings.isNullOrEmpty(nganluongCallbackEntity.getToken())
                || Strings.isNullOrEmpty(nganluongCallbackEntity.getOrderCode());
        // A missing token or order code is rejected with a bare "fail" before any gateway call is
        // made.
        if (flag) {
            // 失败
            throw new ServiceException("fail");
        }
        // 订单校验
        NganluongCheckOrderEntity nganluongCheckOrderEntity = getNganluongCheckOrderEntity(nganluongCallbackEntity);
        // 回调更新
        FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = getFinanceDepositCallbackUpdateEntity("00", nganluongCheckOrderEntity.getOrder_code(),
                nganluongCheckOrderEntity.getTransaction_id(), nganluongCheckOrderEntity.getTransaction_status(), nganluongCallbackEntity);
        // The order code, transaction id and status come from the gateway's check reply, not from
        // the callback request, so only values the gateway itself confirmed reach the deposit
        // update.
        balanceService.updateCallback(balanceCallbackUpdateEntity);
    }

    /**
     * 订单校验
     *
     * @param nganluongCallbackEntity
     * @return
     * @throws Exception
     */
    private NganluongCheckOrderEntity getNganluongCheckOrderEntity(NganluongCallbackEntity nganluongCallbackEntity) throws Exception {
        // 获取渠道参数
        NganluongPropertyEntity nganluongPropertyEntity = getPayProperty("NGANLUONG_PAY", false, NganluongPropertyEntity.class);
        // Sized for exactly the three fields posted below.
        Map<String, String> paramMap = new HashMap<String, String>(3);

        // The merchant password is hashed on its own first, then hashed again with the token: for
        // token "abc" the checksum is MD5("abc|" + MD5(password)). `getUrl` sends the same inner
        // hash as its merchant_password.
        String merchantPassword = MD5Util.getMD5(nganluongPropertyEntity.getMerchantPass());
        String checksum = MD5Util.getMD5(nganluongCallbackEntity.getToken() + "|" + merchantPassword);

        // 公共参数
        paramMap.put("merchant_id", nganluongPropertyEntity.getMerchantId());
        paramMap.put("checksum", checksum);
        paramMap.put("token", nganluongCallbackEntity.getToken());
        // 请求
        Connection.Response response = HttpUtil.post(nganluongPropertyEntity.getBaseUrl(), paramMap);
        // 获得请求结果
        String body = response.body();
        // The raw reply is logged before parsing so a rejected check can still be traced.
        log.info("Nganluong order check :" + body);
        // 结果处理
        NganluongCheckOrderEntity nganluongCheckOrderEntity = JSON.parseObject(body, NganluongCheckOrderEntity.class);
        // A reply that does not parse to an object, or any error_code other than "00", throws
        // "fail"; the transaction rolls back and no callback update is written.
        if (nganluongCheckOrderEntity == null
                || !"00".equals(nganluongCheckOrderEntity.getError_code())) {
            throw new ServiceException("fail");
        }
        return nganluongCheckOrderEntity;
    }


    /**
     * 获得支付地址
     *
     * @param financeDepositTable
     * @param nganluongPropertyEntity
     * @return
     * @throws ServiceException
     * @throws IOException
     * @throws DocumentException
     */
    private String getUrl(FinanceDepositTable financeDepositTable, NganluongPropertyEntity nganluongPropertyEntity) throws ServiceException, IOException, DocumentException {
        // The deposit's customer must exist, because the buyer email and phone sent below come
        // from that record.
        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(financeDepositTable.getCustomId());
        if (customInfoTable == null) {
            throw new ServiceException("user_not_exist_error");
        }
        Map<String, String> paramMap = new HashMap<>(14);
        // 处理特殊参数
        String merchant_password = MD5Util.getMD5(nganluongPropertyEntity.getMerchantPass());
        String accountName = financeDepositTable.getName();
        String email = customInfoTable.getEmail();
        String phone = customInfoTable.getPhone();

        // 组装请求参数
        paramMap.put("merchant_id", nganluongPropertyEntity.getMerchantId());
        // The same MD5 hash of the merchant password used in the order check is sent here.
        paramMap.put("merchant_password", merchant_password);
        paramMap.put("version", nganluongPropertyEntity.getVersion());
        paramMap.put("function", nganluongPropertyEntity.getFunction());
        paramMap.put("receiver_email", nganluongPropertyEntity.getEmail());
        // The order code joins serial and login with an underscore, e.g. serial "D100" and login
        // "8001" give "D100_8001". This is the order code the check reply later returns to
        // `callback`.
        paramMap.put("order_code", financeDepositTable.getSerial() + "_" + financeDepositTable.getLogin());
        // The gateway is sent the transformed amount of the saved row, not the amount the customer
        // entered.
        paramMap.put("total_amount", financeDepositTable.getTransformAmount().toString());
        paramMap.put("payment_method", nganluongPropertyEntity.getPaymentMethod());
        paramMap.put("bank_code", financeDepositTable.getBankCode());

        // The configured callback URL goes out as return_url.
        paramMap.put("return_url", nganluongPropertyEntity.getCallbackUrl());
        paramMap.put("buyer_fullname", accountName);
        paramMap.put("buyer_email", email);
        paramMap.put("buyer_mobile", phone);
        paramMap.put("cur_code", nganluongPropertyEntity.getCurCode());

        // 请求
        Connection.Response response = HttpUtil.post(nganluongPropertyEntity.getBaseUrl(), paramMap);
        // 获得请求结果
        String body = response.body();
        log.info("Nganluong order create :" + body);
        NganluongCreateEntity nganluongCreateEntity = getNganluongResultEntity(body);
        // Only a present error code other than "00" aborts, and the gateway's own description
        // becomes the exception message; a null code lets the checkout URL through.
        if (nganluongCreateEntity.getErrorCode() != null
                && !"00".equals(nganluongCreateEntity.getErrorCode())) {
            throw new ServiceException(nganluongCreateEntity.getDescription());
        }
        // The URL returned here is what `pay` stores on the deposit and hands back.
        return nganluongCreateEntity.getCheckoutUrl();
    }

    /**
     * 解析下单结果 XML
     *
     * @param content
     * @return
     * @throws DocumentException
     */
    private static NganluongCreateEntity getNganluongResultEntity(String content) throws DocumentException {
        // DOCTYPE declarations are disallowed, so a reply containing one fails to parse; if the
        // parser rejects the feature itself, the SAXException is rethrown as a DocumentException.
        SAXReader reader = new SAXReader();
        try {
            // 禁止 DOCTYPE，防止外部实体注入
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (SAXException e) {
            throw new DocumentException(e);
        }
        Document document = reader.read(new StringReader(content));
        Element element = document.getRootElement();
        NganluongCreateEntity nganluongCreateEntity = new NganluongCreateEntity();
        // Only the first matching element is read for each of the five fields, and its text is
        // copied as-is without trimming or conversion.
        nganluongCreateEntity.setCheckoutUrl(XmlUtils.getElements(element, "checkout_url").get(0).getText());
        nganluongCreateEntity.setDescription(XmlUtils.getElements(element, "description").get(0).getText());
        nganluongCreateEntity.setErrorCode(XmlUtils.getElements(element, "error_code").get(0).getText());
        nganluongCreateEntity.setTimeLimit(XmlUtils.getElements(element, "time_limit").get(0).getText());
        nganluongCreateEntity.setToken(XmlUtils.getElements(element, "token").get(0).getText());
        return nganluongCreateEntity;
    }
}
