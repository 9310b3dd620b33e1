/*
 * Runs a two-step Ucard deposit under /ucard, along with email codes, deposit lookup, withdrawals
 * and their callbacks, delegating to UcardPayService and FinanceDepositService. In the first step,
 * payCall validates the request and has the service save a deposit built with UCARD_PAY_KEY; it
 * returns only a serial, with PayDto code 9. In the second step, POST /pay takes a
 * FinanceDepositUcardEntity, validates it and pays. Looking up a deposit by serial adds a
 * server-side nowTime and payTime. The two withdrawal callbacks share one service method and are
 * told apart by the integer 1 or 2.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.UcardPayService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.dto.finance.deposit.FinanceDepositSerialDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositSearchEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositUcardEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawUcardpayEntity;
import com.crm.rely.backend.core.entity.ucard.CardSendEmailCodeEntity;
import com.crm.rely.backend.core.entity.ucard.UcardPayCallbackEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.GetIpAndMac;

import java.math.BigDecimal;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ucard")
public class UcardPayController extends BasePayCloseFunctionController {
    @Autowired
    private UcardPayService service;

    /**
     * Used only by getDepositSerial to find a deposit record by its serial.
     */
    @Autowired
    private FinanceDepositService financeDepositService;

    @RequestMapping("/pay/{login}/{amount}/{activity}")
    public BaseResultDto pay(
            @PathVariable("login") Long login,
            @PathVariable("amount") BigDecimal amount,
            @PathVariable("activity") int activity,
            @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity,
            HttpServletRequest request
    ) throws Exception {
        return payCall(login, amount, activity, entity, infoEntity, request);
    }

    /**
     * Without an activity segment, the deposit is saved with activity 0. POST /pay below has no
     * further segments, so it never collides with these longer paths.
     */
    @RequestMapping("/pay/{login}/{amount}")
    public BaseResultDto pay(
            @PathVariable("login") Long login,
            @PathVariable("amount") BigDecimal amount,
            @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity,
            HttpServletRequest request
    ) throws Exception {
        return payCall(login, amount, 0, entity, infoEntity, request);
    }

    private BaseResultDto payCall(Long login, BigDecimal amount, int activity, FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // Must throw to reject the request. On success, the deposit is built with the overload
        // that takes no bank code, only the key name.
        this.validated(login, amount, infoEntity);
        //拼接支付金额信息
        FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(login, amount, "UCARD_PAY_KEY", activity, entity, request);
        // service.save returns a serial, not a URL. That serial is what /get/deposit/serial later
        // looks up.
        String serial = service.save(financeDepositSaveEntity);
        PayDto payDto = new PayDto(9, serial);
        return BaseResultDto.success(payDto);
    }

    @PostMapping("/pay")
    public BaseResultDto pay(@RequestBody FinanceDepositUcardEntity entity) throws Exception {
        // If service.validated throws, service.pay is never reached. Otherwise the pay result is
        // returned as the response data.
        service.validated(entity);
        return BaseResultDto.success(service.pay(entity));
    }

    @PostMapping("/send/email/code")
    public BaseResultDto sendEmailCode(@RequestBody CardSendEmailCodeEntity entity, HttpServletRequest req) throws Exception {
        // IP and time are both set on the server, overwriting anything the body sent. The service
        // therefore sees the address from GetIpAndMac and the server clock.
        entity.setIp(GetIpAndMac.getIp(req));
        entity.setTime(new Date());
        service.sendEmailCode(entity);
        // send_success is returned as the data string only after the service returns without
        // throwing.
        return BaseResultDto.success("send_success");
    }

    @PostMapping("/get/deposit/serial")
    public BaseResultDto getDepositSerial(@RequestBody FinanceDepositSearchEntity entity) throws Exception {
        FinanceDepositSerialDto dto = new FinanceDepositSerialDto();
        // If no deposit matches and getBySerial returns null, BeanUtils.copyProperties rejects the
        // null source with an IllegalArgumentException.
        FinanceDepositTable table = financeDepositService.getBySerial(entity.getSerial());
        // Copies only the properties whose names and types match between the table row and the
        // DTO. The rest stay at their defaults.
        BeanUtils.copyProperties(table, dto);
        dto.setNowTime(new Date());
        // payTime is derived from the stored addTime and Constants.UCARD_PAY_TYPE_REMIT_PAY_TIME
        // through DateUtil.operationMinute. nowTime comes from the same server clock, so a client
        // can compare the two without relying on its own time.
        dto.setPayTime(DateUtil.operationMinute(table.getAddTime(), Constants.UCARD_PAY_TYPE_REMIT_PAY_TIME));
        return BaseResultDto.success(dto);
    }

    @PostMapping(value = "/withdraw/info")
    @FeignClientAnnotation
    public BaseResultDto withdrawInfo(@RequestBody FinanceWithdrawInfoEntity entity) throws Exception {
        // The service's result is passed through inside a success wrapper, and exceptions
        // propagate.
        return BaseResultDto.success(service.withdrawInfo(entity));
    }

    @RequestMapping(value = "/callback")
    public BaseResultDto callback(@RequestBody UcardPayCallbackEntity callbackEntity, HttpServletResponse response) throws Exception {
        try {
            // The service builds the response itself. Only when it throws does the caller get an
            // error result with the message system error.
            return service.callback(callbackEntity);
        } catch (Exception e) {
            log.error("request failed", e);
            return BaseResultDto.error("system error");
        }
    }

    //=========================代理提现开始=============================

    @PostMapping(value = "/withdraw")
    @FeignClientAnnotation
    public BaseResultDto withdraw(@RequestBody FinanceWithdrawUcardpayEntity entity) throws Exception {
        // Returns a success result with no data. Failures surface only as exceptions from
        // service.withdraw.
        service.withdraw(entity);
        return BaseResultDto.success();
    }

    @RequestMapping(value = "/withdraw/callback")
    public BaseResultDto withdrawCallback(@RequestBody UcardPayCallbackEntity entity) throws Exception {
        try {
            // The integer 1 here, and 2 on the agent route, is the only difference between the two
            // callbacks. Both send the same body type to the same service method.
            return service.withdrawCallback(1, entity);
        } catch (Exception e) {
            log.error("request failed", e);
            return BaseResultDto.error("system error");
        }
    }

    @RequestMapping(value = "/agent/withdraw/callback")
    public BaseResultDto agentWithdrawCallback(@RequestBody UcardPayCallbackEntity entity) throws Exception {
        try {
            return service.withdrawCallback(2, entity);
        } catch (Exception e) {
            log.error("request failed", e);
            return BaseResultDto.error("system error");
        }
    }


    //=========================代理提现结束=============================
    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        // Both pickup and error redirect through the inherited sendRedirect.
        sendRedirect(response);
    }

    //error
    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        sendRedirect(response);
    }
}
