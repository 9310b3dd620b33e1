/*
 * Records a digital deposit from one JSON body that carries the login, amount, activity and
 * voucher URL, rather than taking them from path segments. The body is checked by Spring's
 * @Validated, and then by the inherited validated method. A deposit record is then built, the
 * voucher URL is attached and the record is passed to DigitalPayService. The reply is a bare
 * success with no payment URL.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.digital.DigitalAddEntity;
import com.crm.pay.service.DigitalPayService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Digital
 *
 */
@RestController
@RequestMapping(value = "/digital")
public class DigitalPayController extends BasePayCloseFunctionController {

    @Autowired
    private DigitalPayService digitalPayService;

    @RequestMapping("/pay")
    public BaseResultDto pay(@RequestBody @Validated DigitalAddEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {
        // Login and amount are read from the body, so they pass the same validated check that the
        // path-based channels use.
        validated(entity.getLogin(), entity.getAmount(), infoEntity);
        // A missing activity becomes 0, the same default the other channels use when the URL has
        // no activity segment.
        if (entity.getActivityDeposit() == null)
            entity.setActivityDeposit(0);
        FinanceDepositAddEntity balanceSaveEntity = this.getFinanceDepositSaveEntity(entity.getLogin()
                , entity.getAmount()
                , "DIGITAL_PAY_TYPE_KEY"
                , "DIGITAL_PAY_TYPE_KEY"
                , entity.getActivityDeposit()
                , entity
                , request);

        // The voucher URL is set after the builder returns, so it is copied onto the record
        // separately from the other fields.
        balanceSaveEntity.setVoucherUrl(entity.getVoucherUrl());
        // Whatever pay returns is not used, so the reply carries no URL and the client gets plain
        // success.
        digitalPayService.pay(balanceSaveEntity);
        return BaseResultDto.success();
    }

}
