/*
 * Exposes HTTP POST endpoints for transfers between two logins: customer-side apply, list and
 * info, plus manager-side approve, delete, list, export and single lookup marked with
 * FeignClientAnnotation. Each handler adjusts the request entity from the caller's InfoEntity or
 * from its own checks, then hands it to FinanceTransferService, which does the storage and search
 * work. Apply runs its checks in a fixed order: distinct logins, the inherited close-function
 * check, copying the customer's identity, then the service's own validation before saving.
 */
package com.crm.pay.controller;

import com.crm.pay.controller.base.BaseValidatedCloseFunctionController;
import com.crm.pay.service.FinanceTransferService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.constant.PrefixEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.transfer.FinanceTransferSearchDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.transfer.FinanceTransferAddEntity;
import com.crm.rely.backend.core.entity.finance.transfer.FinanceTransferApproveEntity;
import com.crm.rely.backend.core.entity.finance.transfer.FinanceTransferDeleteEntity;
import com.crm.rely.backend.core.entity.finance.transfer.FinanceTransferSearchEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.google.common.base.Strings;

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
@RequestMapping("/transfer")
public class FinanceTransferController extends BaseValidatedCloseFunctionController {
    @Autowired
    private FinanceTransferService financeTransferService;

    @PostMapping("/apply")
    public BaseResultDto apply(@RequestBody @Validated FinanceTransferAddEntity entity, InfoEntity infoEntity) throws Exception {
        // Rejects a transfer whose deposit and withdraw logins match. This has to come first
        // because the map below is keyed by login, so equal logins would collapse into one entry
        // and lose one of the two codes.
        if (entity.getDepositLogin().equals(entity.getWithdrawLogin())) {
            return BaseResultDto.error("finance_transfer_login_equal");
        }
        // Pairs each login with the code string it is checked under: the deposit login with "7"
        // and the withdraw login with "6". A capacity of 2 fits exactly the two distinct logins.
        Map<Long, String> closeFunctionLogins = new HashMap<>(2);
        closeFunctionLogins.put(entity.getDepositLogin(), "7");
        closeFunctionLogins.put(entity.getWithdrawLogin(), "6");
        validatedCloseFunction(closeFunctionLogins);
        // Customer identity comes from the caller's InfoEntity rather than the request body,
        // overwriting any cId or customId the client sent. Service validation runs afterwards, so
        // it sees these values.
        entity.setCId(infoEntity.getCustomInfo().getCId());
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        financeTransferService.validated(entity);
        return financeTransferService.save(entity);
    }

    @PostMapping("/list")
    public ResultWithPagerDto accountApplyData(@RequestBody FinanceTransferSearchEntity entity, InfoEntity infoEntity) throws Exception {
        // Forcing customId from InfoEntity limits the list to the calling customer, whatever the
        // body contains.
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        return financeTransferService.customSearchList(entity);
    }

    @PostMapping("/manager/approve")
    @FeignClientAnnotation
    public BaseResultDto approve(@RequestBody @Validated FinanceTransferApproveEntity entity) throws Exception {
        // Only PASSED_STATUS or REJECTED_STATUS is accepted. Any other status, including null,
        // returns not_permit before the entity is touched.
        if (!Constants.PASSED_STATUS.equals(entity.getStatus()) && !Constants.REJECTED_STATUS.equals(entity.getStatus())) {
            return BaseResultDto.error("not_permit");
        }
        // On pass, both legs are marked MANAGER_COMPLETED_STATUS and both tickets must be
        // non-empty. The statuses are set before the ticket check, but the early return means
        // approve is never reached, so a missing ticket stores nothing.
        if (Constants.PASSED_STATUS.equals(entity.getStatus())) {
            entity.setDepositStatus(Constants.MANAGER_COMPLETED_STATUS);
            entity.setWithdrawStatus(Constants.MANAGER_COMPLETED_STATUS);
            if (Strings.isNullOrEmpty(entity.getDepositTicket()) || Strings.isNullOrEmpty(entity.getWithdrawTicket())) {
                return BaseResultDto.error("parameter_error");
            }
        } else {
            // On reject, both legs go to MANAGER_PROCESSING_STATUS, and any tickets sent in the
            // body are cleared so none are passed on.
            entity.setDepositStatus(Constants.MANAGER_PROCESSING_STATUS);
            entity.setWithdrawStatus(Constants.MANAGER_PROCESSING_STATUS);
            entity.setDepositTicket(null);
            entity.setWithdrawTicket(null);
        }
        // Every manager approval is sent to the service with operation type 2.
        entity.setOperationType(2);
        financeTransferService.approve(entity);
        return BaseResultDto.success();
    }

    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated FinanceTransferDeleteEntity entity) throws Exception {
        financeTransferService.delete(entity);
        return BaseResultDto.success();
    }

    @PostMapping("/manager/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<FinanceTransferSearchDto> searcherList(@RequestBody @Validated FinanceTransferSearchEntity entity, InfoEntity infoEntity) throws Exception {
        // Sale-prefix callers are narrowed to the stamp from their IbInfo. Every other caller gets
        // a null stamp, which also discards any stamp supplied in the request body.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }
        ResultWithPagerDto<FinanceTransferSearchDto> resultWithPagerDto = financeTransferService.managerSearchList(entity);
        return resultWithPagerDto;
    }

    @PostMapping("/manager/export")
    @FeignClientAnnotation
    public BaseResultDto<List<FinanceTransferSearchDto>> export(@RequestBody @Validated FinanceTransferSearchEntity entity, InfoEntity infoEntity) throws Exception {
        // Uses the same stamp rule as the manager list, so an export covers the same rows that
        // caller could list.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }
        BaseResultDto<List<FinanceTransferSearchDto>> resultWithPagerDto = financeTransferService.managerExport(entity);
        return resultWithPagerDto;
    }

    @PostMapping("/manager/single")
    @FeignClientAnnotation
    public BaseResultDto<FinanceTransferSearchDto> searcherSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // The result of searchSingle is wrapped as it is, with no null check here.
        FinanceTransferSearchDto financeTransferSearchDto = financeTransferService.searchSingle(entity.getId());
        return BaseResultDto.success(financeTransferSearchDto);
    }

    @PostMapping("/info")
    public BaseResultDto info() throws ServiceException {
        // Takes no input and returns the service's info wrapped in a success result.
        return BaseResultDto.success(financeTransferService.info());
    }
}
