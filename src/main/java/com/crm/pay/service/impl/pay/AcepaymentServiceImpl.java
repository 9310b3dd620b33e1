/*
 * Handles deposits through the ACCEPAYMENT_PAY_TYPE_KEY channel: pay saves a deposit, and getUrl
 * creates the provider order with an HMAC-SHA256 signature. It then looks up the order's address
 * through getOrderInfo and fills a configured URL template. callback checks the signature over
 * seven callback fields, then queries the provider's order info and takes the status from that
 * query rather than from the callback body. It stores realPrice as the transform amount. Both
 * getSign overloads sort the params by key and use the configured secret for the HMAC; the
 * one-argument form loads that configuration itself.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.entity.acepayment.AcepaymentDataEntity;
import com.crm.pay.entity.acepayment.AcepaymentDepositEntity;
import com.crm.pay.entity.acepayment.AcepaymentOrderInfoDataEntity;
import com.crm.pay.entity.acepayment.AcepaymentOrderInfoEntity;
import com.crm.pay.entity.callback.AcepaymentCallbackEntity;
import com.crm.pay.entity.property.AcepaymentPropertyEntity;
import com.crm.pay.service.AcepaymentService;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.SysChannelBankService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysChannelBankTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.AESUtil;
import com.crm.rely.backend.util.HAMCSHAUtil;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MapUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * acepayment 充币接口实现类
 *
 */
@Service
public class AcepaymentServiceImpl extends BasePayServiceImpl implements AcepaymentService {

    private static final Logger log = LoggerFactory.getLogger(AcepaymentServiceImpl.class);

    /**
     * Saves deposits and applies callback updates.
     */
    @Autowired
    private FinanceDepositService balanceService;

    /**
     * Resolves a currency chain code to its channel bank row, whose English name fills the pay URL
     * template.
     */
    @Autowired
    private SysChannelBankService sysChannelBankService;

    /**
     * 生成支付链接
     * @param balanceSaveEntity 入账信息
     * @return 返回支付链接
     */
    @Override
    @Transactional(rollbackFor = {Exception.class})
    public String pay(FinanceDepositAddEntity balanceSaveEntity) throws Exception {

        SysRemittanceChannelTable channel = this.getPayChannel("ACCEPAYMENT_PAY_TYPE_KEY");
        AcepaymentPropertyEntity payProperty = this.getPayProperty(channel, AcepaymentPropertyEntity.class);
        // The deposit is saved before any provider call; an exception from getUrl or getOrderInfo
        // rolls it back under the transaction.
        FinanceDepositTable balanceTable = balanceService.save(balanceSaveEntity, channel);

        String url = this.getUrl(balanceTable, payProperty);
        balanceTable.setFormUrl(url);
        return url;
    }

    /**
     * 回调
     * @param callbackEntity 入参使用AcepaymentCallbackEntity
     */
    @Override
    @Transactional(rollbackFor = {Exception.class})
    public void callback(AcepaymentCallbackEntity callbackEntity) throws Exception {
        log.info(String.format("callback orderNo:%s,callback data:%s", callbackEntity.getStoreOrderSn(), JSON.toJSONString(callbackEntity)));

        // Validation loads its own configuration inside getSign, so it runs before payProperty is
        // read below.
        boolean flag = this.validate(callbackEntity); //验签

        if (!flag) {
            throw new ServiceException("fail");
        }

        // Configuration is needed here to sign the order-info query.
        AcepaymentPropertyEntity payProperty = this.getPayProperty("ACCEPAYMENT_PAY_TYPE_KEY", AcepaymentPropertyEntity.class);
        //通过订单号获取订单信息
        AcepaymentOrderInfoEntity acepaymentOrderInfoEntity = this.getOrderInfo(callbackEntity.getOrderSn(), callbackEntity.getStoreOrderSn(), payProperty);

        int status;

        // Status comes from the queried order: "paid" gives 1 and any other value gives 0; a null
        // status throws NullPointerException. getOrderInfo throws first when the query returns a
        // non-zero code.
        switch (acepaymentOrderInfoEntity.getStatus()) {
            case "paid":
                status = 1;//成功
                break;
            default:
                status = 0; //等待
                break;
        }

        // orderSn + "" turns the order number into a String, so a null value becomes "null".
        FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = this.getFinanceDepositCallbackUpdateEntity(callbackEntity.getStoreOrderSn(), callbackEntity.getOrderSn() + "", status, callbackEntity);
        //获取返回的金额
        BigDecimal amount = new BigDecimal(callbackEntity.getRealPrice());
        // realPrice sets the transform amount, not the amount; a null or non-numeric value throws
        // from BigDecimal and rolls back.
        balanceCallbackUpdateEntity.setTransformAmount(amount);
        balanceService.updateCallback(balanceCallbackUpdateEntity);
    }

    /**
     * 调用acepayment 接口生成支付链接地址
     * @param balanceTable 入账信息
     * @param payProperty   支付渠道配置信息
     * @return 返回url
     */
    private String getUrl(FinanceDepositTable balanceTable, AcepaymentPropertyEntity payProperty) throws ServiceException, IOException {
        //加密
        Map<String, String> params = new HashMap<>(6);
        // These string forms are what get signed. total_price is rounded half-up to a whole
        // number, e.g. 12.5 becomes "13", and is_test becomes "true" or "false".
        params.put("app_id",  payProperty.getAppId() );
        params.put("store_order_sn", balanceTable.getSerial() + "_" + balanceTable.getLogin());
        params.put("good_name", balanceTable.getSerial());
        params.put("currency_chain_id", balanceTable.getBankCode());
        params.put("total_price", String.format("%.0f", balanceTable.getTransformAmount().doubleValue()));
        params.put("is_test", String.valueOf(payProperty.isTest()));

        String sign = this.getSign(params, payProperty);

        //封装请求参数
        Map<String, Object> dataParams = new HashMap<>(7);
        // The posted body uses typed values matching the signed strings. currency_chain_id must be
        // a numeric bankCode or parseInt throws, and total_price is the rounded string read back
        // as a float, e.g. "13" gives 13.0.
        dataParams.put("app_id",  payProperty.getAppId());
        dataParams.put("store_order_sn", balanceTable.getSerial() + "_" + balanceTable.getLogin());
        dataParams.put("good_name", balanceTable.getSerial());
        dataParams.put("currency_chain_id", Integer.parseInt(balanceTable.getBankCode()));
        dataParams.put("total_price", Float.parseFloat(params.get("total_price")));
        dataParams.put("is_test", payProperty.isTest());
        // sign is added only to the posted body, not to the map that was signed.
        dataParams.put("sign", sign);
        String data = JSON.toJSONString(dataParams);

        String payUrl = payProperty.getBaseUrl() + payProperty.getPayUrl();
        log.info(String.format("acepayment get create:%s,data:%s", payUrl, data));
        //调用acepayment 支付接口
        Connection.Response response = HttpUtil.post(payUrl, data);
        String payString = response.body();
        log.info("acepayment pay response body:" + payString);
        AcepaymentDataEntity acepaymentDataEntity = JSON.parseObject(payString, AcepaymentDataEntity.class);

        // A non-zero code throws. A null code, or a body that parses to null, fails here with
        // NullPointerException.
        if (!acepaymentDataEntity.getCode().equals(0)) {
            throw ServiceException.exception("Payment platform is abnormal, please try again later or contact customer service.");
        }

        AcepaymentDepositEntity entityData = acepaymentDataEntity.getData();
        //调用acepayment 请求订单信息，获取address钱包地址
        AcepaymentOrderInfoEntity acepaymentOrderInfoEntity = this.getOrderInfo(entityData.getOrderSn(), entityData.getStoreOrderSn(), payProperty);
        //获取对应币种英文名称
        SysChannelBankTable channelBankTable = sysChannelBankService.getByCode(balanceTable.getBankCode(), "ACCEPAYMENT_PAY_TYPE_KEY");

        // The configured template receives four arguments in order: wallet address, return URL,
        // transform amount with trailing zeros stripped (e.g. 100.500 gives "100.5" and 1E+2 gives
        // "100"), and the bank's English name.
        return String.format(payProperty.getUrl(), acepaymentOrderInfoEntity.getAddress(), payProperty.getReturnUrl(), balanceTable.getTransformAmount().stripTrailingZeros().toPlainString(), channelBankTable.getEnName());
    }


    /**
     * 回调结果验签
     * @param callbackEntity 返回信息
     * @return true通过
     */
    private boolean validate(AcepaymentCallbackEntity callbackEntity) throws Exception {
        // The seven callback fields are signed without sign itself; a null getSign() on the
        // callback makes the comparison at the end throw NullPointerException.
        Map<String, String> params = new HashMap<>(7);
        params.put("app_id",  callbackEntity.getAppId());
        params.put("currency",  callbackEntity.getCurrency());
        params.put("currency_chain_id", callbackEntity.getCurrencyChainId());
        params.put("order_sn", callbackEntity.getOrderSn());
        params.put("total_price", callbackEntity.getTotalPrice());
        params.put("real_price", callbackEntity.getRealPrice());
        params.put("store_order_sn", callbackEntity.getStoreOrderSn());

        //加密
        String sign = this.getSign(params);
        log.info(String.format("order no:%s callback result sign compare,sha256_HMAC--callback sign:%s,sign:%s", callbackEntity.getStoreOrderSn(),callbackEntity.getSign(), sign));
        return callbackEntity.getSign().equals(sign);
    }

    public static void main(String[] args){
        System.out.println(AESUtil.encrypt("","YOUR_AES_KEY"));
    }

    /**
     * 查询订单信息
     * @param orderSn acepayment平台订单号
     * @param storeOrderSn 商户订单号
     * @param payProperty 配置信息
     * @return AcepaymentOrderInfoEntity 订单信息
     */
    private AcepaymentOrderInfoEntity getOrderInfo(String orderSn, String storeOrderSn, AcepaymentPropertyEntity payProperty) throws IOException, ServiceException {
        // order_sn and store_order_sn identify the order to the provider; both are signed along
        // with app_id.
        Map<String, String> params = new HashMap<>(6);
        params.put("app_id",  payProperty.getAppId() );
        params.put("store_order_sn", storeOrderSn);
        params.put("order_sn", orderSn);

        String sign = this.getSign(params, payProperty);
        // sign is added after signing and then travels in the query string built from the same
        // map.
        params.put("sign", sign);

        String payUrl = payProperty.getBaseUrl() + payProperty.getOrderInfoUrl() + "?" + MapUtil.getString(params);
        log.info(String.format("acepayment get order info:%s", payUrl));
        //调用acepayment 请求订单信息接口
        Connection.Response response = HttpUtil.get(payUrl);
        String payString = response.body();
        AcepaymentOrderInfoDataEntity acepaymentOrderInfoDataEntity = JSON.parseObject(payString, AcepaymentOrderInfoDataEntity.class);

        // A non-zero code throws, which aborts pay or callback and rolls back its transaction.
        if (!acepaymentOrderInfoDataEntity.getCode().equals(0)) {
            throw ServiceException.exception("Payment platform is abnormal, please try again later or contact customer service.");
        }

        return acepaymentOrderInfoDataEntity.getData();
    }

    /**
     * 加密-回调验签方式
     * @param params 参数
     * @return sign
     */
    private String getSign(Map<String, String> params) throws Exception {

        // Reloads the channel configuration on every call so the callback check can run before
        // callback has read it.
        AcepaymentPropertyEntity payProperty = this.getPayProperty("ACCEPAYMENT_PAY_TYPE_KEY", AcepaymentPropertyEntity.class);
        String signString = MapUtil.getStringSortByKey(params);
        String sign = HAMCSHAUtil.sha256HMAC(signString, payProperty.getSecret());
        log.info(String.format("callback--orderNo:%s,signString:%s,sign:%s", params.get("store_order_sn"), signString, sign));
        return sign;
    }

    /**
     * 请求加密方式
     * @param params 参数
     * @param payProperty 配置信息
     * @return sign
     */
    private String getSign(Map<String, String> params, AcepaymentPropertyEntity payProperty) {
        // Same signing rule as the callback overload, with the caller supplying the configuration.
        String signString = MapUtil.getStringSortByKey(params);
        String sign = HAMCSHAUtil.sha256HMAC(signString, payProperty.getSecret());
        log.info(String.format("request--orderNo:%s,signString:%s,sign:%s", params.get("store_order_sn"), signString, sign));
        return sign;
    }

}
