/*
 * Handles bank-transfer deposits, where the customer first uploads a voucher file and then submits
 * a validated TelegraphicAddEntity carrying the transfer details. upload checks the file through
 * the service, stores it under the current customer's id and returns the stored path. pay
 * validates login and amount, builds the deposit record, and copies the voucher URL and bank
 * message onto it before handing it to TelegraphicPayService.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.telegraphic.TelegraphicAddEntity;
import com.crm.pay.service.TelegraphicPayService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/telegraphic")
public class TelegraphicPayController extends BasePayCloseFunctionController {

    @Autowired
    private TelegraphicPayService service;

    @RequestMapping("/pay")
    public BaseResultDto pay(@RequestBody @Validated TelegraphicAddEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request)throws Exception {

        validated(entity.getLogin(), entity.getAmount(), infoEntity);

        // A missing activity becomes 0; without this, intValue on the null Integer below would
        // throw a NullPointerException.
        if (entity.getActivityDeposit() == null) entity.setActivityDeposit(0);

        //Bank transfer code and pay key are the same
        FinanceDepositAddEntity balanceSaveEntity = getFinanceDepositSaveEntity(entity.getLogin(), entity.getAmount(),
                entity.getCode(), entity.getCode(), entity.getActivityDeposit().intValue(), entity, request);
        // These two fields are set after the shared builder runs, because the builder call itself
        // is not given them.
        balanceSaveEntity.setVoucherUrl(entity.getVoucherUrl());
        balanceSaveEntity.setBankMsg(entity.getBankMsg());

        service.pay(balanceSaveEntity);

        return BaseResultDto.success();
    }

    @PostMapping("/upload")
    public BaseResultDto upload(@RequestParam(value = "file", required = false) MultipartFile file,
                                InfoEntity infoEntity)throws Exception {

        // The service check runs before storing. file may be null because the parameter is not
        // required, and this controller does no null check of its own.
        service.validated(file);

        String path = service.uploadFile(infoEntity.getCustomInfo().getId(), file);

        return BaseResultDto.success("upload_success", path);
    }
}
