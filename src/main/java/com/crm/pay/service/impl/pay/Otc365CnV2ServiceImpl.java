/*
 * Handles OTC365 CN v2 deposits. pay hands the whole order to the v1 service. callback verifies a
 * notice map whose every non-empty field except sign is signed, MD5 over the key-sorted pairs with
 * the secret key mixed in as a field. It answers with a response object carrying a code instead of
 * throwing: 500 for a bad sign, 200 after the deposit is updated.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.dto.callback.otc365.cn.Otc365CnCallbackResponseDataDto;
import com.crm.pay.dto.callback.otc365.cn.Otc365CnCallbackResponseDto;
import com.crm.pay.entity.property.Otc365CnPayPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.Otc365CnService;
import com.crm.pay.service.Otc365CnV2Service;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.MapUtil;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * OTC365 CN v2: the order goes out as in v1 (the v1 service reads the channel of the entity's pay
 * type); the notice comes as a map whose every non-empty field but sign is signed, MD5 of the
 * key-sorted pairs with secretKey.
 */
@Service
public class Otc365CnV2ServiceImpl extends BasePayServiceImpl implements Otc365CnV2Service {
    private static final Logger log = LoggerFactory.getLogger(Otc365CnV2ServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Autowired
    private Otc365CnService otc365CnService;

    /**
     * This method is not transactional itself. The v1 service does all the work, including the
     * channel lookup by the entity's pay type.
     */
    @Override
    public String pay(FinanceDepositAddEntity depositAddEntity, InfoEntity infoEntity) throws Exception {
        return otc365CnService.pay(depositAddEntity, infoEntity);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Otc365CnCallbackResponseDto callback(Map<String, String> params) throws Exception {
        log.info(String.format("callback orderNo:%s,callback data:%s", params.get("companyOrderNum"), JSON.toJSONString(params)));
        // The notice names no channel, so the settings are read by the fixed OTC_365_CN_V2_PAY_KEY
        // type.
        Otc365CnPayPropertyEntity payProperty = getPayProperty("OTC_365_CN_V2_PAY_KEY", false, Otc365CnPayPropertyEntity.class);
        Otc365CnCallbackResponseDto responseDto = new Otc365CnCallbackResponseDto();
        // Both order numbers are echoed in the response data, filled before the sign check, so the
        // failure answer carries them too.
        Otc365CnCallbackResponseDataDto dataDto = new Otc365CnCallbackResponseDataDto();
        dataDto.setOtcOrderNum(params.get("otcOrderNum"));
        dataDto.setCompanyOrderNum(params.get("companyOrderNum"));
        responseDto.setData(dataDto);

        // The notice is copied, so the incoming map stays intact for logging and for the update
        // below.
        Map<String, String> param = new LinkedHashMap<>(params);
        param.remove("sign");
        param.values().removeIf(Strings::isNullOrEmpty);
        // The secret joins as an ordinary secretKey field and is sorted with the rest, rather than
        // appended at the end.
        param.put("secretKey", payProperty.getSecretKey());
        String sign = MD5Util.getMD5(MapUtil.getString(MapUtil.sortByKey(param, false)));
        log.info(String.format("order no:%s callback sign:%s, sign:%s", params.get("companyOrderNum"), params.get("sign"), sign));
        // The comparison is exact and case-sensitive. A mismatch returns code 500 instead of
        // throwing, so the deposit is left unchanged.
        if (!sign.equals(params.get("sign"))) {
            responseDto.setCode(500);
            responseDto.setMsg("fail");
            responseDto.setSuccess(false);
            return responseDto;
        }

        // The tradeStatus string goes to the base helper, which sets the callback status checked
        // next.
        FinanceDepositCallbackUpdateEntity updateEntity = getFinanceDepositCallbackUpdateEntity("1", params.get("companyOrderNum"),
                params.get("otcOrderNum"), params.get("tradeStatus"), params);
        if (Constants.CALLBACE_SUCCESS_STATUS.equals(updateEntity.getCallbackStatus())) {
            // On success the stored amount becomes the notice's total, parsed as a decimal string.
            updateEntity.setTransformAmount(new BigDecimal(params.get("total")));
        }
        financeDepositService.updateCallback(updateEntity);
        responseDto.setCode(200);
        responseDto.setMsg("success");
        responseDto.setSuccess(true);
        return responseDto;
    }
}
