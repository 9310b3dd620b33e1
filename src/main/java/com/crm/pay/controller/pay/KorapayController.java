/*
 * Handles Korapay card deposits over HTTP: a pay request is validated, turned into a deposit
 * record and passed to KorapayService, and getPay maps the service's reply to a PayDto telling the
 * client which step comes next. The PIN, OTP, AVS and phone endpoints each take the serial from an
 * earlier reply, pass the client's extra data back to the service and map the new reply the same
 * way, so a payment can move through several steps. The signed webhook callback and the
 * browser-facing pickup, error and serial callback endpoints close the flow.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.dto.korapay.KorapayDto;
import com.crm.pay.entity.korapay.KorapayAvsEntity;
import com.crm.pay.entity.korapay.KorapayOtpEntity;
import com.crm.pay.entity.korapay.KorapayPhoneEntity;
import com.crm.pay.entity.korapay.KorapayPinEntity;
import com.crm.pay.service.KorapayService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.google.common.base.Strings;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/korapay")
public class KorapayController extends BasePayCloseFunctionController {

    private static final Logger log = Logger.getLogger(KorapayController.class);

    @Autowired
    private KorapayService service;

    /**
     * Entry without an activity path segment; it passes activity 0 to the shared payCall.
     */
    @RequestMapping("/pay/{login}/{amount}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, 0, entity, infoEntity, request);
    }

    @RequestMapping("/pay/{login}/{amount}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("activity") int activity, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, activity, entity, infoEntity, request);
    }

    /**
     * validated runs before the deposit record is built, so if it throws, nothing reaches the
     * service; "KORAPAY_PAY" fills both type arguments of the record builder.
     */
    private BaseResultDto payCall(Long login, BigDecimal amount, int activity, FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {

        validated(login, amount, infoEntity);

        FinanceDepositAddEntity financeDepositSaveEntity = this.getFinanceDepositSaveEntity(login, amount, "KORAPAY_PAY", "KORAPAY_PAY", activity, entity, request);

        KorapayDto requestPayDataDto = service.pay(financeDepositSaveEntity);

        // The service reply, not this method, decides the step code and URL; see getPay.
        PayDto payDto = getPay(requestPayDataDto);
        return BaseResultDto.success(payDto);
    }

    /**
     * Webhook endpoint: both the raw body and the x-korapay-signature header must be non-empty, or
     * the response gets 400 and a ServiceException is thrown before the service is called.
     */
    @RequestMapping("/callback")
    public void callback(@RequestBody String wehbookData, HttpServletRequest request, HttpServletResponse response) throws Exception {

        String signature = request.getHeader("x-korapay-signature");
        if (Strings.isNullOrEmpty(wehbookData) || Strings.isNullOrEmpty(signature)) {
            response.setStatus(HttpStatus.BAD_REQUEST.value());
            throw new ServiceException("fail");
        }

        // A ServiceException from the service is logged, turned into a 400 status and rethrown
        // with the same message; other exceptions pass through without this method setting a
        // status.
        try {
            service.callback(wehbookData, signature);
        } catch (ServiceException e) {
            log.error(e.getMessage());
            response.setStatus(HttpStatus.BAD_REQUEST.value());
            throw new ServiceException(e.getMessage());
        }

    }

    /**
     * Submits the PIN for a payment that getPay sent to this step (code 3); the path serial
     * overwrites any serial in the body, so the path alone decides which payment continues.
     */
    @RequestMapping("/pin/{serial}")
    public BaseResultDto pin(@PathVariable("serial") String serial, @RequestBody KorapayPinEntity entity) throws Exception {

        entity.setSerial(serial);
        KorapayDto requestPayDataDto = service.pin(entity);

        // The reply is mapped again, so one step can lead to another, such as PIN followed by OTP.
        PayDto payDto = getPay(requestPayDataDto);
        return BaseResultDto.success(payDto);
    }

    /**
     * OTP step (code 4), following the same pattern as pin.
     */
    @RequestMapping("/otp/{serial}")
    public BaseResultDto otp(@PathVariable("serial") String serial, @RequestBody KorapayOtpEntity entity) throws Exception {

        entity.setSerial(serial);
        KorapayDto requestPayDataDto = service.otp(entity);

        PayDto payDto = getPay(requestPayDataDto);
        return BaseResultDto.success(payDto);
    }

    /**
     * AVS step (code 6), following the same pattern as pin.
     */
    @RequestMapping("/avs/{serial}")
    public BaseResultDto avs(@PathVariable("serial") String serial, @RequestBody KorapayAvsEntity entity) throws Exception {

        entity.setSerial(serial);
        KorapayDto requestPayDataDto = service.avs(entity);

        PayDto payDto = getPay(requestPayDataDto);
        return BaseResultDto.success(payDto);
    }


    /**
     * Phone step, reached when the service reports CARD_ENROLL (code 7).
     */
    @RequestMapping("/phone/{serial}")
    public BaseResultDto phone(@PathVariable("serial") String serial, @RequestBody KorapayPhoneEntity entity) throws Exception {

        entity.setSerial(serial);
        KorapayDto requestPayDataDto = service.phone(entity);

        PayDto payDto = getPay(requestPayDataDto);
        return BaseResultDto.success(payDto);
    }

    /**
     * Landing target of the code 8 result; it only redirects the browser.
     */
    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        sendRedirect(response);
    }

    /**
     * Return URL carrying the serial: the service is told about the payment before the redirect,
     * so a service exception prevents the redirect.
     */
    @GetMapping("/callback/{serial}")
    public void callbackSerial(@PathVariable("serial") String serial, HttpServletResponse response) throws Exception, PayValidatedException {
        service.callbackSerial(serial);
        sendRedirect(response);
    }

    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        sendRedirect(response);
    }

    /**
     * Only status "processing" looks at the auth model: PIN 3, OTP 4, 3DS 5, AVS 6, CARD_ENROLL 7.
     * Codes 3, 4, 6 and 7 point at this controller's step endpoints with the serial appended, and
     * 3DS passes the provider's redirect URL as given. Any other status or unknown model gives 8
     * with /korapay/pickup.
     */
    private PayDto getPay(KorapayDto requestPayDataDto) {

        PayDto payDto;
        // Comparing from the literal sends a null status to the else branch instead of throwing.
        if ("processing".equals(requestPayDataDto.getStatus())) {
            switch (requestPayDataDto.getAuthModel()) {
                case "PIN":
                    // For example, serial "K1" gives PayDto(3, "/korapay/pin/K1"), the address the
                    // client posts the PIN to.
                    payDto = new PayDto(3, "/korapay/pin/" + requestPayDataDto.getSerial());
                    break;
                case "OTP":
                    payDto = new PayDto(4, "/korapay/otp/" + requestPayDataDto.getSerial());
                    break;
                case "3DS":
                    payDto = new PayDto(5, requestPayDataDto.getRedirectUrl());
                    break;
                case "AVS":
                    payDto = new PayDto(6, "/korapay/avs/" + requestPayDataDto.getSerial());
                    break;
                case "CARD_ENROLL":
                    payDto = new PayDto(7, "/korapay/phone/" + requestPayDataDto.getSerial());
                    break;
                default:
                    payDto = new PayDto(8, "/korapay/pickup");
                    break;
            }
        } else {
            payDto = new PayDto(8, "/korapay/pickup");
        }
        return payDto;
    }

}
