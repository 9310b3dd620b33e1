/*
 * Creates and confirms deposits through another payment gateway using signed JSON requests. `pay`
 * saves the deposit, builds an order from the saved row, the channel properties and the customer,
 * signs it, posts it to the base URL plus the add-order path, and returns the link from a
 * successful reply. `callback` recomputes the signature over the notification fields. Only if it
 * matches does it hand the order numbers and trade status to the deposit service, crediting the
 * notified total on success. Both signatures follow one scheme: the named fields plus secretKey
 * are ordered with `MapUtil.sortByKey`, joined with `MapUtil.getString` and MD5-hashed.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.dto.callback.otc365.cn.Otc365CnCallbackResponseDataDto;
import com.crm.pay.dto.callback.otc365.cn.Otc365CnCallbackResponseDto;
import com.crm.pay.entity.callback.Otc365CnCallbackEntity;
import com.crm.pay.entity.otc365.cn.Otc365CnOrderEntity;
import com.crm.pay.entity.otc365.cn.Otc365CnResponseEntity;
import com.crm.pay.entity.property.Otc365CnPayPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.Otc365CnService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.MapUtil;
import com.google.common.base.Strings;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class Otc365CnServiceImpl extends BasePayServiceImpl implements Otc365CnService {
    private static final Logger log = LoggerFactory.getLogger(Otc365CnServiceImpl.class);

    /**
     * Saves new deposits in `pay` and applies verified notifications in `callback`.
     */
    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity financeDepositAddEntity, InfoEntity userDetailEntity) throws Exception {
        // 获取支付渠道
        SysRemittanceChannelTable sysRemittanceChannelTable = getPayChannel(financeDepositAddEntity.getPayType());
        // 获取支付参数
        Otc365CnPayPropertyEntity otc365CnPayPropertyEntity = getPayProperty(sysRemittanceChannelTable, Otc365CnPayPropertyEntity.class);
        // 创建订单
        financeDepositAddEntity.setCurrency(sysRemittanceChannelTable.getCurrency());
        // The save has to come first, because the order number and both amounts sent to the
        // gateway are read from the saved row.
        FinanceDepositTable financeDepositTable = financeDepositService.save(financeDepositAddEntity, sysRemittanceChannelTable);
        // 请求支付
        String url = getUrl(financeDepositAddEntity, otc365CnPayPropertyEntity, userDetailEntity, financeDepositTable);
        financeDepositTable.setFormUrl(url);
        return url;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Otc365CnCallbackResponseDto callback(Otc365CnCallbackEntity otc365CnCallbackEntity) throws Exception {
        // 日志
        log.info(String.format("callback orderNo:%s,callback data:%s", otc365CnCallbackEntity.getCompanyOrderNum(), JSON.toJSONString(otc365CnCallbackEntity)));
        // 获取渠道参数
        Otc365CnPayPropertyEntity otc365CnPayPropertyEntity = getPayProperty("OTC_365_CN_PAY_KEY", false, Otc365CnPayPropertyEntity.class);
        // 返回参数
        Otc365CnCallbackResponseDto otc365CnCallbackResponseDto = new Otc365CnCallbackResponseDto();
        // 返回数据
        Otc365CnCallbackResponseDataDto otc365CnCallbackResponseDataDto = new Otc365CnCallbackResponseDataDto();
        // Both order numbers are echoed in every reply, whether the signature check passes or
        // fails.
        otc365CnCallbackResponseDataDto.setOtcOrderNum(otc365CnCallbackEntity.getOtcOrderNum());
        otc365CnCallbackResponseDataDto.setCompanyOrderNum(otc365CnCallbackEntity.getCompanyOrderNum());
        otc365CnCallbackResponseDto.setData(otc365CnCallbackResponseDataDto);
        // The signature is checked before anything is written, so an unsigned or altered
        // notification never reaches the deposit service.
        boolean flag = validate(otc365CnCallbackEntity, otc365CnPayPropertyEntity);
        if (!flag) {
            // On a mismatch the method returns code 500 without throwing, so the deposit row is
            // left as it was.
            otc365CnCallbackResponseDto.setCode(500);
            otc365CnCallbackResponseDto.setMsg("fail");
            otc365CnCallbackResponseDto.setSuccess(false);
            return otc365CnCallbackResponseDto;
        }
        // 回调更新
        FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = getFinanceDepositCallbackUpdateEntity("1", otc365CnCallbackEntity.getCompanyOrderNum(),
                otc365CnCallbackEntity.getOtcOrderNum(), otc365CnCallbackEntity.getTradeStatus(),
                otc365CnCallbackEntity
        );
        // 计算实际到账金额
        if (Constants.CALLBACE_SUCCESS_STATUS.equals(balanceCallbackUpdateEntity.getCallbackStatus())) {
            // Only when the helper maps the trade status to the success status is the credited
            // amount replaced by the notified total; e.g. total "700.00" becomes 700.00. A
            // non-numeric total throws and rolls the update back.
            balanceCallbackUpdateEntity.setTransformAmount(new BigDecimal(otc365CnCallbackEntity.getTotal()));
        }

        financeDepositService.updateCallback(balanceCallbackUpdateEntity);
        // 组装参数
        otc365CnCallbackResponseDto.setCode(200);
        otc365CnCallbackResponseDto.setMsg("success");
        otc365CnCallbackResponseDto.setSuccess(true);
        return otc365CnCallbackResponseDto;
    }

    private String getUrl(FinanceDepositAddEntity financeDepositAddEntity, Otc365CnPayPropertyEntity otc365CnPayProperty,
                          InfoEntity userDetailEntity,
                          FinanceDepositTable financeDepositTable) throws ServiceException, IOException, PayValidatedException, ParseException {
        // The order time is taken once and stored on the order, so the signed value and the posted
        // value are the same.
        String timeImpl = String.valueOf(DateUtil.getTimestampByChina());

        Otc365CnOrderEntity otc365CnOrderEntity = new Otc365CnOrderEntity();
        // Both amounts are rounded HALF_UP to two places before signing, e.g. 10.005 becomes
        // 10.01. The same rounded values are signed and serialized, so signature and body agree.
        otc365CnOrderEntity.setCoinAmount(financeDepositTable.getAmount().setScale(2, RoundingMode.HALF_UP));
        otc365CnOrderEntity.setCoinSign(otc365CnPayProperty.getCoinSign());
        otc365CnOrderEntity.setCompanyId(otc365CnPayProperty.getCompanyId());
        // The company order number is serial + "_" + login, and the notification returns it as
        // companyOrderNum, which is then used as the order number for the deposit update.
        otc365CnOrderEntity.setCompanyOrderNum(financeDepositTable.getSerial() + "_" + financeDepositTable.getLogin());// 商户订单号
        otc365CnOrderEntity.setKyc(otc365CnPayProperty.getKyc());
        otc365CnOrderEntity.setOrderTime(timeImpl);
        otc365CnOrderEntity.setOrderType(otc365CnPayProperty.getOrderType());
        // The pay coin sign is the transformed currency of the saved row, matching the transformed
        // amount sent as total.
        otc365CnOrderEntity.setPayCoinSign(financeDepositTable.getTransformCurrency());
        otc365CnOrderEntity.setTotal(financeDepositTable.getTransformAmount().setScale(2, RoundingMode.HALF_UP));
        otc365CnOrderEntity.setPhone(userDetailEntity.getCustomInfo().getPhone());
        otc365CnOrderEntity.setSyncUrl(otc365CnPayProperty.getPickupUrl());
        otc365CnOrderEntity.setAsyncUrl(otc365CnPayProperty.getCallbackUrl());
        // 姓名
        if (Strings.isNullOrEmpty(financeDepositAddEntity.getName())) {
            otc365CnOrderEntity.setUsername(CustomInfoUtil.getName(userDetailEntity.getFirstName(), userDetailEntity.getMiddle(), userDetailEntity.getLastName(), null));
        } else {
            otc365CnOrderEntity.setUsername(financeDepositAddEntity.getName());
        }

        // 签名
        String sign = getSign(otc365CnPayProperty, otc365CnOrderEntity);
        otc365CnOrderEntity.setSign(sign);

        // The whole order, sign included, is posted as one JSON body.
        Connection.Response response = HttpUtil.post(otc365CnPayProperty.getBaseUrl() + otc365CnPayProperty.getAddOrder(), JSON.toJSONString(otc365CnOrderEntity));

        Otc365CnResponseEntity otc365CnResponseEntity = JSON.parseObject(response.body(), Otc365CnResponseEntity.class);
        // Success needs both code 200 and success true. Otherwise the gateway's msg is thrown, or
        // a generic message if the body did not parse, and the deposit saved in `pay` rolls back
        // with it.
        if (otc365CnResponseEntity != null
                && otc365CnResponseEntity.getCode() != null
                && otc365CnResponseEntity.getSuccess() != null
                && otc365CnResponseEntity.getCode().equals(200)
                && otc365CnResponseEntity.getSuccess()
        ) {
            // 提交成功
            String url = otc365CnResponseEntity.getData().getLink();
            log.info(String.format("支付请求,请求orderNo:%s,请求url:%s", otc365CnOrderEntity.getCompanyOrderNum(), url));
            return url;
        } else {
            if (otc365CnResponseEntity != null) {
                throw new PayValidatedException(otc365CnResponseEntity.getMsg());
            } else {
                throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
            }

        }
    }

    /**
     * 回调结果验签
     *
     * @param otc365CnCallbackEntity
     * @param otc365CnPayPropertyEntity
     * @return
     * @throws Exception
     */
    private boolean validate(Otc365CnCallbackEntity otc365CnCallbackEntity, Otc365CnPayPropertyEntity otc365CnPayPropertyEntity) throws Exception {
        // This is the signature sent by the gateway, compared below with one recomputed from the
        // notification fields.
        String _sign = otc365CnCallbackEntity.getSign();

        // 签名
        String sign = getSign(otc365CnPayPropertyEntity, otc365CnCallbackEntity);

        log.info(String.format("order no:%scallback result sign compare--callback sign:%s, encryption sign result:%s", otc365CnCallbackEntity.getCompanyOrderNum(), _sign, sign));
        // An exact, case-sensitive string comparison; any difference in one of the ten signed
        // fields or in the secret key makes the notification fail.
        return sign.equals(_sign);
    }

    public static void main(String[] args) {
        String json = "";
        String key = "";
        Otc365CnPayPropertyEntity otc365CnPayPropertyEntity = JSON.parseObject(key, Otc365CnPayPropertyEntity.class);
        JSONObject object = JSON.parseObject(json);
        Map<String, String> param = new LinkedHashMap<>(14);
        object.forEach((k, v) -> {
            if (v != null && !"sign".equals(k)) {
                param.put(k, v.toString());
            }
        });

        param.put("secretKey", otc365CnPayPropertyEntity.getSecretKey());
        String signString = MapUtil.getString(MapUtil.sortByKey(param, false));
        String sign = MD5Util.getMD5(signString);
        System.out.println(sign);
    }

    /**
     * 支付通道请求的加密处理
     *
     * @param otc365CnPayPropertyEntity
     * @param otc365CnOrderEntity
     * @return
     */
    private static String getSign(Otc365CnPayPropertyEntity otc365CnPayPropertyEntity, Otc365CnOrderEntity otc365CnOrderEntity) {
        // The request signature covers thirteen order fields plus the secret key. Because the map
        // is sorted before joining, the order of the put calls does not affect the result.
        Map<String, String> param = new LinkedHashMap<>(14);
        param.put("companyId", String.valueOf(otc365CnOrderEntity.getCompanyId()));
        param.put("kyc", otc365CnOrderEntity.getKyc());
        param.put("username", otc365CnOrderEntity.getUsername());
        param.put("phone", otc365CnOrderEntity.getPhone());
        param.put("orderType", String.valueOf(otc365CnOrderEntity.getOrderType()));
        param.put("companyOrderNum", otc365CnOrderEntity.getCompanyOrderNum());
        param.put("coinSign", otc365CnOrderEntity.getCoinSign());
        param.put("payCoinSign", otc365CnOrderEntity.getPayCoinSign());
        param.put("coinAmount", otc365CnOrderEntity.getCoinAmount().toString());
        param.put("total", otc365CnOrderEntity.getTotal().toString());
        param.put("orderTime", otc365CnOrderEntity.getOrderTime());
        param.put("syncUrl", otc365CnOrderEntity.getSyncUrl());
        param.put("asyncUrl", otc365CnOrderEntity.getAsyncUrl());
        // The secret key is mixed into the hashed string, so only a holder of the key can produce
        // a matching sign.
        param.put("secretKey", otc365CnPayPropertyEntity.getSecretKey());
        // The sorted map is turned into one string by `MapUtil.getString` and hashed, and the same
        // steps are used in the notification overload.
        String signString = MapUtil.getString(MapUtil.sortByKey(param, false));
        String sign = MD5Util.getMD5(signString);
        log.info(String.format("支付请求加密处理--请求orderNo:%s,加密结果sign:%s", otc365CnOrderEntity.getCompanyOrderNum(), sign));
        return sign;
    }

    /**
     * 通知请求的加密处理
     *
     * @param otc365CnPayPropertyEntity
     * @param otc365CnCallbackEntity
     * @return
     */
    private String getSign(Otc365CnPayPropertyEntity otc365CnPayPropertyEntity, Otc365CnCallbackEntity otc365CnCallbackEntity) {
        // The notification signature covers these ten fields exactly as received as strings, plus
        // the secret key; any other notification field is not checked.
        Map<String, String> param = new LinkedHashMap<>(13);
        param.put("companyOrderNum", otc365CnCallbackEntity.getCompanyOrderNum());
        param.put("otcOrderNum", otc365CnCallbackEntity.getOtcOrderNum());
        param.put("coinAmount", otc365CnCallbackEntity.getCoinAmount());
        param.put("coinSign", otc365CnCallbackEntity.getCoinSign());
        param.put("orderType", otc365CnCallbackEntity.getOrderType());
        param.put("tradeStatus", otc365CnCallbackEntity.getTradeStatus());
        param.put("tradeOrderTime", otc365CnCallbackEntity.getTradeOrderTime());
        param.put("unitPrice", otc365CnCallbackEntity.getUnitPrice());
        param.put("total", otc365CnCallbackEntity.getTotal());
        param.put("successAmount", otc365CnCallbackEntity.getSuccessAmount());
        param.put("secretKey", otc365CnPayPropertyEntity.getSecretKey());
        String signString = MapUtil.getString(MapUtil.sortByKey(param, false));
        String sign = MD5Util.getMD5(signString);
        // The computed sign is logged, and `validate` logs it again next to the received one for
        // comparison.
        log.info(String.format("回调结果加密处理--请求orderNo:%s,加密结果sign:%s", otc365CnCallbackEntity.getCompanyOrderNum(), sign));
        return sign;
    }

}
