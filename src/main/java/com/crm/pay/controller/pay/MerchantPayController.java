/*
 * Serves requests from the merchant system for pay-in, pay-out and channel lookups, passing each
 * to MerchantPayService. Every route first rejects requests whose requestTime is more than one
 * minute away from DateUtil.getTimestampByZero(). It then overwrites the entity's ip with the
 * address GetIpAndMac.getIp derives from the servlet request before delegating, so the service
 * sees that address rather than a value from the body. Unlike the provider controllers, this class
 * does not extend the base pay controller and runs no inherited validation.
 */
package com.crm.pay.controller.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.constant.MerchantFailEnum;
import com.crm.pay.entity.merchant.MerchantPayInRequestEntity;
import com.crm.pay.entity.merchant.MerchantPayOutRequestEntity;
import com.crm.pay.entity.merchant.MerchantPayRemitChannelEntity;
import com.crm.pay.entity.merchant.MerchantPayRemittanceChannelEntity;
import com.crm.pay.service.MerchantPayService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.GetIpAndMac;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 提供merchant系统
 */
@RestController
@RequestMapping("/merchant")
public class MerchantPayController {

    /**
     * Used only to record requests rejected by the time window.
     */
    private final static Logger log = LoggerFactory.getLogger(MerchantPayController.class);

    @Autowired
    private MerchantPayService merchantPayService;

    /**
     * 入款
     *
     * @param entity  MerchantPayInRequestEntity
     * @param request request
     * @return BaseResultDto
     * @throws Exception Exception
     */
    @PostMapping("/payin")
    public BaseResultDto payIn(@RequestBody MerchantPayInRequestEntity entity, HttpServletRequest request) throws Exception {
        // time is the millisecond gap between the two timestamps, positive when the parsed request
        // time is earlier. For example, a request time 30000 ms after getTimestampByZero() gives
        // -30000, whose absolute value passes, while one 61000 ms before it gives 61000 and is
        // rejected.
        long time = DateUtil.getTimestampByZero() - DateUtil.parseTime(entity.getRequestTime()).getTime();
        if (Math.abs(time) > 60 * 1000) {
            // The whole entity is logged as JSON together with the gap, and the service is never
            // called for such a request.
            log.error("time out :" + JSON.toJSONString(entity) + ",time:" + time);
            return MerchantFailEnum.getBaseResultDto(MerchantFailEnum.MERCHANT_REQUEST_TIME_OUT_ERROR);
        }
        // Set after the time check, so rejected requests never reach this line; any ip supplied in
        // the body is replaced.
        entity.setIp(GetIpAndMac.getIp(request));
        return merchantPayService.payIn(entity);
    }

    /**
     * 出款
     *
     * @param entity MerchantPayOutRequestEntity
     * @return BaseResultDto
     * @throws Exception Exception
     */
    @PostMapping("/payout")
    public BaseResultDto payOut(@RequestBody MerchantPayOutRequestEntity entity, HttpServletRequest request) throws Exception {
        // Same one-minute window and ip replacement as payIn, after which the request goes to
        // payOut.
        long time = DateUtil.getTimestampByZero() - DateUtil.parseTime(entity.getRequestTime()).getTime();
        if (Math.abs(time) > 60 * 1000) {
            log.error("time out :" + JSON.toJSONString(entity) + ",time:" + time);
            return MerchantFailEnum.getBaseResultDto(MerchantFailEnum.MERCHANT_REQUEST_TIME_OUT_ERROR);
        }
        entity.setIp(GetIpAndMac.getIp(request));
        return merchantPayService.payOut(entity);
    }

    /**
     * 获取额度可用汇款渠道
     *
     * @param entity MerchantPayRemittanceChannelEntity
     * @return BaseResultDto
     * @throws Exception Exception
     */
    @RequestMapping("/remittance/channel")
    public BaseResultDto getRemittanceChannelByMerchant(@RequestBody MerchantPayRemittanceChannelEntity entity, HttpServletRequest request) throws Exception {
        // This route uses @RequestMapping without a method, so unlike payin and payout it accepts
        // any HTTP method, yet it applies the same time check.
        long time = DateUtil.getTimestampByZero() - DateUtil.parseTime(entity.getRequestTime()).getTime();
        if (Math.abs(time) > 60 * 1000) {
            log.error("time out :" + JSON.toJSONString(entity) + ",time:" + time);
            return MerchantFailEnum.getBaseResultDto(MerchantFailEnum.MERCHANT_REQUEST_TIME_OUT_ERROR);
        }
        entity.setIp(GetIpAndMac.getIp(request));
        return merchantPayService.getRemittanceChannelByMerchant(entity);
    }

    /**
     * 获取出款渠道
     *
     * @param entity MerchantPayRemitChannelEntity
     * @return BaseResultDto
     * @throws Exception Exception
     */
    @RequestMapping("/remit/channel")
    public BaseResultDto getRemitChannelByMerchant(@RequestBody MerchantPayRemitChannelEntity entity, HttpServletRequest request) throws Exception {
        // Same guard as the other routes; only the service method called afterwards differs.
        long time = DateUtil.getTimestampByZero() - DateUtil.parseTime(entity.getRequestTime()).getTime();
        if (Math.abs(time) > 60 * 1000) {
            log.error("time out :" + JSON.toJSONString(entity) + ",time:" + time);
            return MerchantFailEnum.getBaseResultDto(MerchantFailEnum.MERCHANT_REQUEST_TIME_OUT_ERROR);
        }
        entity.setIp(GetIpAndMac.getIp(request));
        return merchantPayService.getRemitChannelByMerchant(entity);
    }

}
