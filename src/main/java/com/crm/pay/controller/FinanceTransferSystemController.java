/*
 * Serves transfers between a customer's trading accounts, plus manager queries and sync hooks.
 * Customer endpoints copy identity from InfoEntity into the request before calling
 * FinanceTransferSystemService. apply first rejects same-login transfers and runs the inherited
 * close-function check, then runs service validation and save. Manager list and export scope
 * results by a sales stamp. Sync endpoints pass their bodies to the service unchanged.
 */
package com.crm.pay.controller;

import com.crm.pay.controller.base.BaseValidatedCloseFunctionController;
import com.crm.pay.service.FinanceTransferSystemService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.constant.PrefixEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.transfer.system.FinanceTransferSystemSearchDto;
import com.crm.rely.backend.core.dto.ib.account.AccountDropdownDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.transfer.system.FinanceTransferSystemAddEntity;
import com.crm.rely.backend.core.entity.finance.transfer.system.FinanceTransferSystemSearchEntity;
import com.crm.rely.backend.core.entity.ib.account.AccountInfoListEntity;
import com.crm.rely.backend.core.entity.sync.transfer.SyncFinanceTransferSystemEntity;
import com.crm.rely.backend.core.pojo.table.FinanceBalanceTable;
import com.crm.rely.backend.service.MqSendService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/transfer/system")
public class FinanceTransferSystemController extends BaseValidatedCloseFunctionController {

    @Autowired
    private FinanceTransferSystemService financeTransferService;

    @Autowired
    private MqSendService mqSendService;

    @PostMapping(value = {"/dropdown"})
    public BaseResultDto<List<AccountDropdownDto>> accountDropdown(@RequestBody AccountInfoListEntity entity, InfoEntity infoEntity) throws Exception {
        // Identity comes from the session info, overwriting any cId or email sent in the body
        // before the dropdown lookup.
        entity.setCId(infoEntity.getCustomInfo().getCId());
        entity.setEmail(infoEntity.getCustomInfo().getEmail());
        return financeTransferService.accountDropdown(entity);
    }

    @PostMapping(value = {"/apply"})
    public BaseResultDto apply(@RequestBody @Validated FinanceTransferSystemAddEntity entity, InfoEntity infoEntity) throws Exception {

        // A transfer from and to the same login returns the finance_transfer_login_equal error
        // result instead of throwing.
        if (entity.getDepositLogin().equals(entity.getWithdrawLogin())) {
            return BaseResultDto.error("finance_transfer_login_equal");
        }

        // Only the withdraw (source) login is checked, paired with function code "6" for the
        // inherited validatedCloseFunction. A capacity of 1 fits that single entry.
        Map<Long, String> closeFunctionLogins = new HashMap<>(1);
        closeFunctionLogins.put(entity.getWithdrawLogin(), "6");

        this.validatedCloseFunction(closeFunctionLogins);

        // Identity fields are set before financeTransferService.validated, so the service check
        // and the later save both see the caller's cId and customId.
        entity.setCId(infoEntity.getCustomInfo().getCId());
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        financeTransferService.validated(entity);
        return financeTransferService.save(entity);

    }


    @PostMapping(value = {"/list"})
    public ResultWithPagerDto accountApplyData(@RequestBody FinanceTransferSystemSearchEntity entity, InfoEntity infoEntity) throws Exception {
        // The customer's own id replaces any customId in the body, so this list query is bound to
        // the caller.
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        return financeTransferService.customSearchList(entity);
    }

    @PostMapping(value = {"/manager/list"})
    @FeignClientAnnotation
    public ResultWithPagerDto<FinanceTransferSystemSearchDto> searcherList(@RequestBody @Validated FinanceTransferSystemSearchEntity entity, InfoEntity infoEntity) throws Exception {
        // Sales-prefixed callers are filtered by their IB stamp. For every other prefix the stamp
        // is cleared, so a stamp sent in the body never applies.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }
        ResultWithPagerDto<FinanceTransferSystemSearchDto> resultWithPagerDto = financeTransferService.managerSearchList(entity);
        return resultWithPagerDto;
    }

    @PostMapping(value = {"/manager/export"})
    @FeignClientAnnotation
    public BaseResultDto<List<FinanceTransferSystemSearchDto>> export(@RequestBody @Validated FinanceTransferSystemSearchEntity entity, InfoEntity infoEntity) throws Exception {
        // Uses the same stamp rule as the manager list, so list and export cover the same scope
        // for the same filter body.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }
        BaseResultDto<List<FinanceTransferSystemSearchDto>> resultWithPagerDto = financeTransferService.managerExport(entity);
        return resultWithPagerDto;
    }


    @PostMapping(value = {"/manager/single"})
    @FeignClientAnnotation
    public BaseResultDto<FinanceTransferSystemSearchDto> searcherSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // Looks up a single transfer by id alone; no stamp scoping is applied, unlike list and
        // export.
        FinanceTransferSystemSearchDto financeTransferSearchDto = financeTransferService.searchSingle(entity.getId());
        return BaseResultDto.success(financeTransferSearchDto);
    }


    @PostMapping(value = {"/sync/deposit/callback"})
    public BaseResultDto transferSystemDepositCallBack(@RequestBody SyncFinanceTransferSystemEntity entity) throws Exception {
        // Sync endpoints take no InfoEntity; the body goes to the service as received. Success is
        // returned once the callback handling returns without throwing.
        financeTransferService.transferSystemDepositCallBack(entity);
        return BaseResultDto.success();
    }

    @PostMapping(value = {"/sync/account"})
    public BaseResultDto transferSystemDeposit(@RequestBody SyncFinanceTransferSystemEntity entity) throws Exception {
        // Returns the service's own result directly instead of wrapping it in a new success
        // result.
        return financeTransferService.transferSystemAccountDropdown(entity);
    }


    @PostMapping(value = {"/sync/deposit"})
    public BaseResultDto transferSystemAccountDropdown(@RequestBody SyncFinanceTransferSystemEntity entity) throws Exception {
        // Runs the service's deposit handling, then returns a plain success.
        financeTransferService.transferSystemDeposit(entity);
        return BaseResultDto.success();
    }

    @PostMapping(value = {"/sync/test"})
    @FeignClientAnnotation
    public BaseResultDto test(@RequestBody FinanceBalanceTable entity) throws Exception {
        // Publishes the body to the queue named by its own callbackMq field, so the request
        // chooses the destination. Success means send returned, not that anything consumed the
        // message.
        mqSendService.send(entity.getCallbackMq(), entity);
        return BaseResultDto.success();
    }


}
