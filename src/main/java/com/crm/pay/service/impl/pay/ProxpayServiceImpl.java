/*
 * Runs Proxpay deposits and payouts against the CRM finance records. pay saves a deposit, builds a
 * signed query link and stores it on the deposit row. callback does not act on the notice alone:
 * it fetches the transaction from the API with a bearer token from login, and updates the deposit
 * only when the fetched order number matches. withdrawInfo shows the stored payout details, and
 * withdraw posts them signed with the same kind of token, then approves the record through
 * whichever customer or agent service searchWithdraw used. Each public write runs in a transaction
 * that rolls back on any exception.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.callback.prox.ProxpayCallbackEntity;
import com.crm.pay.entity.property.ProxpayPropertyEntity;
import com.crm.pay.entity.property.ProxpayWithdrawPropertyEntity;
import com.crm.pay.service.CustomInfoService;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.FinanceWithdrawService;
import com.crm.pay.service.ProxpayService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.finance.withdraw.FinanceWithdrawDto;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawProxpayDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelSubmitEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawProxpayEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.MapUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Proxpay: the customer is sent to proxpayUrl with a signed query, sign = MD5(merchantid + productid
 * + total + proxpayApiKey). Notices are unsigned, so the transaction is read back through the API
 * (token from usersLogin) and its answer decides. Payouts are posted to withdrawUrl the same way.
 */
@Service
public class ProxpayServiceImpl extends BasePayServiceImpl implements ProxpayService {

    private static final Logger log = LoggerFactory.getLogger(ProxpayServiceImpl.class);

    /**
     * Property key used by callback, which has no channel in hand, to load the deposit settings.
     */
    private static final String PAY_TYPE = "PROXPAY_PAY_TYPE";

    /**
     * Withdraw channel and property key; also recorded as the actual pay type when a payout is
     * approved.
     */
    private static final String REMIT = "PROXPAY_PAY_TYPE_REMIT";

    @Autowired
    private FinanceDepositService financeDepositService;

    @Autowired
    private FinanceWithdrawService financeWithdrawService;

    @Autowired
    private CustomInfoService customInfoService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity addEntity) throws Exception {
        // The channel comes from the requested pay type. Its currencies are copied onto the entity
        // before saving so the stored deposit carries them.
        SysRemittanceChannelTable channel = getPayChannel(addEntity.getPayType());
        ProxpayPropertyEntity property = getPayProperty(channel, ProxpayPropertyEntity.class);
        addEntity.setCurrency(channel.getCurrency());
        addEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(addEntity, channel);
        // The converted amount is fixed to two decimals, e.g. 150 becomes "150.00". The same
        // string is both sent and signed, so the two cannot drift apart.
        String total = String.format("%.2f", table.getTransformAmount().doubleValue());
        // Insertion order is kept, so the query lists parameters in the order they are put.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("merchantid", property.getProxpayMerchantId());
        // serial_login is the order number that callback later matches against the fetched
        // transaction.
        map.put("productid", table.getSerial() + "_" + table.getLogin());
        map.put("productdetail", table.getTransformCurrency() + "_" + total);
        map.put("total", total);
        map.put("customeremail", customInfoService.getById(table.getCustomId()).getEmail());
        map.put("returnurl", property.getReturnUrl());
        map.put("callbackurl", property.getCallbackUrl());
        // Put last, after the fields it covers. productid is read back from the map so the signed
        // text matches what is sent.
        map.put("sign", MD5Util.getMD5(map.get("merchantid") + map.get("productid") + total + property.getProxpayApiKey()));
        String url = property.getProxpayUrl() + "?" + MapUtil.getString(map);
        log.info(String.format("支付请求,请求orderNo:%s,请求url:%s", map.get("productid"), url));
        // Only the link is stored on the saved row object; nothing is sent to Proxpay here.
        table.setFormUrl(url);
        return url;
    }

    /**
     * Approved marks the deposit paid, Declined marks it failed; other states change nothing.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(ProxpayCallbackEntity entity) throws Exception {
        log.info(String.format("callback data:%s", JSON.toJSONString(entity)));
        ProxpayPropertyEntity property = getPayProperty(PAY_TYPE, false, ProxpayPropertyEntity.class);
        // The notice's refno selects the transaction to read back, and a fresh login is made for
        // every notice.
        String url = property.getTransactionsDeposits() + "/" + entity.getRefno();
        Connection.Response response = HttpUtil.get(url, login(property.getUsersLogin(), property.getUsername(), property.getPassword()));
        log.info(String.format("url:%s,body:%s", url, response.body()));
        JSONObject order = JSON.parseObject(response.body());
        // A missing body, a notice without orderno, or a different orderno in the API record
        // throws, which rolls back and fails the notice.
        if (order == null || entity.getOrderno() == null || !entity.getOrderno().equals(order.getString("orderno"))) {
            throw new ServiceException("fail");
        }
        String status = order.getString("status");
        // Only these two final states reach the deposit service, and status comes from the API
        // record, not the notice; e.g. "Pending" returns with no change. The fixed "Approved"
        // travels with the reported status and the fetched order.
        if ("Approved".equals(status) || "Declined".equals(status)) {
            financeDepositService.updateCallback(getFinanceDepositCallbackUpdateEntity("Approved", entity.getOrderno(),
                    entity.getRefno(), status, order));
        }
    }

    @Override
    public FinanceWithdrawProxpayDto withdrawInfo(FinanceWithdrawInfoEntity entity) throws Exception {
        FinanceWithdrawDto withdrawDto = searchWithdraw(entity);
        FinanceWithdrawProxpayDto dto = new FinanceWithdrawProxpayDto();
        dto.setId(withdrawDto.getId());
        dto.setSerial(withdrawDto.getSerial());
        // Truncated, not rounded, to two decimals for display: 10.239 shows as 10.23. A null
        // amount stays null.
        dto.setAmount(withdrawDto.getTransformAmount() == null ? null : withdrawDto.getTransformAmount().setScale(2, BigDecimal.ROUND_DOWN));
        dto.setBankName(withdrawDto.getBankName());
        dto.setBankCardNum(withdrawDto.getBankCardNum());
        dto.setBankUname(withdrawDto.getBankUname());
        dto.setWithdrawUrl(getWithdrawChannel(REMIT).getWithdrawUrl());
        dto.setPayType(REMIT);
        return dto;
    }

    /**
     * Pays out the stored withdrawal (amount and bank card as recorded), then approves it.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String withdraw(FinanceWithdrawProxpayEntity entity) throws Exception {
        // Only the request's id and withdrawInfoType are used; every value sent comes from the
        // looked-up record.
        FinanceWithdrawDto withdrawDto = searchWithdraw(entity);
        ProxpayWithdrawPropertyEntity property = getWithdrawProperty(REMIT, ProxpayWithdrawPropertyEntity.class);
        String total = String.format("%.2f", withdrawDto.getTransformAmount().doubleValue());
        Map<String, String> map = new LinkedHashMap<>();
        map.put("merchantid", property.getProxpayMerchantId());
        map.put("orderno", withdrawDto.getSerial());
        map.put("total", total);
        map.put("currency", withdrawDto.getTransformCurrency());
        map.put("bankname", withdrawDto.getBankName());
        map.put("accountno", withdrawDto.getBankCardNum());
        map.put("accountname", withdrawDto.getBankUname());
        // Same signing shape as deposits, with orderno (the withdrawal serial) in place of
        // productid.
        map.put("sign", MD5Util.getMD5(map.get("merchantid") + map.get("orderno") + total + property.getProxpayApiKey()));
        // The map from login holds only Authorization, so Content-Type is added again for this
        // JSON post.
        Map<String, String> headers = login(property.getUsersLogin(), property.getUsername(), property.getPassword());
        headers.put("Content-Type", "application/json");
        Connection.Response response = HttpUtil.post(property.getWithdrawUrl(), headers, JSON.toJSONString(map));
        log.info(String.format("url:%s,json:%s,body:%s", property.getWithdrawUrl(), JSON.toJSONString(map), response.body()));
        JSONObject result = JSON.parseObject(response.body());
        // A reply without refno throws before any approval, so the transaction rolls back and the
        // withdrawal stays unapproved.
        if (result == null || result.getString("refno") == null) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        FinanceWithdrawApproveChannelSubmitEntity submitEntity = new FinanceWithdrawApproveChannelSubmitEntity();
        submitEntity.setSubmitStatus(Constants.PASSED_STATUS);
        submitEntity.setId(entity.getId());
        submitEntity.setActualPayType(REMIT);
        // Null or 1 means a customer withdrawal and anything else an agent one, matching
        // searchWithdraw.
        if (entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1)) {
            financeWithdrawService.approve(submitEntity);
        } else {
            financeAgentWithdrawService.approve(submitEntity);
        }
        // Returns null; payouts give the caller no link.
        return null;
    }

    /**
     * Null or 1 reads the customer withdrawal; any other type reads the agent withdrawal, both by
     * id.
     */
    private FinanceWithdrawDto searchWithdraw(FinanceWithdrawInfoEntity entity) throws Exception {
        if (entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1)) {
            return financeWithdrawService.searchSingle(entity.getId());
        }
        return financeAgentWithdrawService.searchSingle(entity.getId());
    }

    /**
     * Signs in to the API and answers the Authorization header with its token.
     */
    private Map<String, String> login(String url, String username, String password) throws Exception {
        // The credentials go as a JSON body to the given login URL.
        Map<String, String> map = new HashMap<>(2);
        map.put("username", username);
        map.put("password", password);
        Map<String, String> headers = new HashMap<>(2);
        headers.put("Content-Type", "application/json");
        Connection.Response response = HttpUtil.post(url, headers, JSON.toJSONString(map));
        JSONObject result = JSON.parseObject(response.body());
        // A missing body or token throws the user-facing PayValidatedException, stopping the
        // calling method before it sends anything further.
        if (result == null || result.getString("token") == null) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        // The same map is reused: the login Content-Type is dropped so the caller receives only
        // the bearer header, e.g. "Bearer abc" for token abc.
        headers.clear();
        headers.put("Authorization", "Bearer " + result.getString("token"));
        return headers;
    }
}
