/*
 * Receives UGate deposit, withdrawal and notification requests under /ugate and hands each one to
 * UGatePayService. Every plain deposit goes through payCall, which runs the inherited validated check,
 * builds the deposit with the bank code and the key name UGATE_PAY_KEY, and returns the service's
 * URL inside a PayDto. Withdrawal routes pass their bodies straight to the service. Callbacks
 * return the service's text, or the literal fail if it throws. The /hc routes repeat this: their
 * deposits go through payHcCall with UGATE_PAY_KEY_HC, the key their callback also passes.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.UGatePayCallbackEntity;
import com.crm.pay.service.UGatePayService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawUGateEntity;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * ugate 支付对接接口
 */
@RestController
@RequestMapping("/ugate")
public class UGatePayController extends BasePayCloseFunctionController {

  /**
   * One bean serves both the plain and the /hc routes, so every deposit, withdrawal and callback
   * here ends in a call on it.
   */
  @Autowired
  private UGatePayService service;

  @RequestMapping("/pay/{login}/{amount}/{bankCode}")
  public BaseResultDto pay(@PathVariable("login") Long login,
      @PathVariable("amount") BigDecimal amount,
      @PathVariable("bankCode") String bankCode,
      @RequestBody FinanceDepositParameterEntity entity, HttpServletRequest request,
      InfoEntity infoEntity) throws Exception {
    return payCall(login, amount, bankCode, 0, entity, infoEntity, request);
  }

  /**
   * Takes activity from the path. A segment that is not an integer fails Spring's type conversion
   * before this method runs.
   */
  @RequestMapping("/pay/{login}/{amount}/{bankCode}/{activity}")
  public BaseResultDto pay(@PathVariable("login") Long login,
      @PathVariable("amount") BigDecimal amount,
      @PathVariable("bankCode") String bankCode,
      @PathVariable("activity") int activity,
      @RequestBody FinanceDepositParameterEntity entity, HttpServletRequest request,
      InfoEntity infoEntity) throws Exception {
    return payCall(login, amount, bankCode, activity, entity, infoEntity, request);
  }

  /**
   * Shared by both pay overloads, so both validate, build and submit a deposit the same way.
   */
  private BaseResultDto payCall(Long login,
      BigDecimal amount,
      String bankCode,
      int activity,
      FinanceDepositParameterEntity entity, InfoEntity infoEntity,
      HttpServletRequest request) throws Exception {
    // Its result is not used, so it can only stop the deposit by throwing. It runs before any
    // deposit entity is built or the service is contacted.
    this.validated(login, amount, infoEntity);
    //拼接支付金额信息
    FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(login, amount,
        bankCode, "UGATE_PAY_KEY", activity, entity, request);

    // The string the service returns goes into PayDto unchanged, paired with code 1. Any exception
    // from the service propagates out of the endpoint.
    String url = service.pay(financeDepositSaveEntity);
    PayDto payDto = new PayDto(1, url);
    return BaseResultDto.success(payDto);
  }

  /**
   * The service's result is returned unchanged inside a success wrapper, and any exception
   * propagates.
   */
  @PostMapping(value = "/withdraw/info")
  @FeignClientAnnotation
  public BaseResultDto withdrawInfo(@RequestBody FinanceWithdrawInfoEntity entity)
      throws Exception {
    return BaseResultDto.success(service.withdrawInfo(entity));
  }

  /**
   * Success carries no data, so a caller learns of a failure only through an exception from
   * service.withdraw.
   */
  @PostMapping(value = "/withdraw")
  @FeignClientAnnotation
  public BaseResultDto withdraw(@RequestBody FinanceWithdrawUGateEntity entity) throws Exception {
    service.withdraw(entity);
    return BaseResultDto.success();
  }


  /**
   * Answers as text/html with whatever string the service returns. The key name tells the service
   * which configuration to apply to this notification.
   */
  @RequestMapping(value = "/callback", produces = "text/html")
  public String callback(@RequestBody UGatePayCallbackEntity callbackEntity,
      HttpServletResponse response) throws Exception {
    try {
      return service.callback(callbackEntity, "UGATE_PAY_KEY");
    } catch (Exception e) {
      log.error("request failed", e);
      // Any exception inside the service becomes the plain body fail. A body that cannot be bound
      // to UGatePayCallbackEntity fails before the method runs, so this catch does not cover it.
      return "fail";
    }
  }

  /**
   * GET landing route. The redirect target is decided by the inherited sendRedirect, not here.
   */
  @GetMapping("/pickup")
  public void pickup(HttpServletResponse response) throws Exception {
    sendRedirect(response);
  }

  //=======================hc start================================

  @RequestMapping("/hc/pay/{login}/{amount}/{bankCode}")
  public BaseResultDto payHc(@PathVariable("login") Long login,
      @PathVariable("amount") BigDecimal amount,
      @PathVariable("bankCode") String bankCode,
      @RequestBody FinanceDepositParameterEntity entity, HttpServletRequest request,
      InfoEntity infoEntity) throws Exception {
    // Uses payHcCall, so /hc deposits are built with UGATE_PAY_KEY_HC and activity 0.
    return payHcCall(login, amount, bankCode, 0, entity, infoEntity, request);
  }

  @RequestMapping("/hc/pay/{login}/{amount}/{bankCode}/{activity}")
  public BaseResultDto payHc(@PathVariable("login") Long login,
      @PathVariable("amount") BigDecimal amount,
      @PathVariable("bankCode") String bankCode,
      @PathVariable("activity") int activity,
      @RequestBody FinanceDepositParameterEntity entity, HttpServletRequest request,
      InfoEntity infoEntity) throws Exception {
    return payHcCall(login, amount, bankCode, activity, entity, infoEntity, request);
  }

  private BaseResultDto payHcCall(Long login,
      BigDecimal amount,
      String bankCode,
      int activity,
      FinanceDepositParameterEntity entity, InfoEntity infoEntity,
      HttpServletRequest request) throws Exception {
    this.validated(login, amount, infoEntity);
    //拼接支付金额信息
    FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(login, amount,
        bankCode, "UGATE_PAY_KEY_HC", activity, entity, request);

    String url = service.pay(financeDepositSaveEntity);
    PayDto payDto = new PayDto(1, url);
    return BaseResultDto.success(payDto);
  }

  /**
   * Calls the same service methods with the same body types as the plain withdrawal routes. No /hc
   * key is passed.
   */
  @PostMapping(value = "/hc/withdraw/info")
  @FeignClientAnnotation
  public BaseResultDto withdrawHcInfo(@RequestBody FinanceWithdrawInfoEntity entity)
      throws Exception {
    return BaseResultDto.success(service.withdrawInfo(entity));
  }

  @PostMapping(value = "/hc/withdraw")
  @FeignClientAnnotation
  public BaseResultDto withdrawHc(@RequestBody FinanceWithdrawUGateEntity entity) throws Exception {
    service.withdraw(entity);
    return BaseResultDto.success();
  }


  @RequestMapping(value = "/hc/callback", produces = "text/html")
  public String callbackHc(@RequestBody UGatePayCallbackEntity callbackEntity,
      HttpServletResponse response) throws Exception {
    try {
      // Passing UGATE_PAY_KEY_HC instead of UGATE_PAY_KEY is the only thing that separates /hc
      // notifications from plain ones inside service.callback.
      return service.callback(callbackEntity, "UGATE_PAY_KEY_HC");
    } catch (Exception e) {
      log.error("request failed", e);
      return "fail";
    }
  }

  @GetMapping("/hc/pickup")
  public void pickupHc(HttpServletResponse response) throws Exception {
    sendRedirect(response);
  }

  //=======================hc end================================

  //error
  @GetMapping("/error")
  public void error(HttpServletResponse response) throws Exception {
    // Shares sendRedirect with the pickup routes, so all of them land on the same target.
    sendRedirect(response);
  }

}
