/*
 * Exposes agent fund transfers between two logins: agents apply and list their own transfers, and
 * managers approve, delete, list, export and view single transfers through Feign. Data that
 * identifies the caller, such as the customer ids and the sales stamp, is taken from the resolved
 * InfoEntity rather than trusted from the body. Approval maps a passed or rejected decision onto
 * matching deposit and withdraw statuses and tickets before FinanceAgentTransferService applies
 * it.
 */
package com.crm.pay.controller;

import com.crm.pay.controller.base.BaseValidatedCloseFunctionController;
import com.crm.pay.service.FinanceAgentTransferService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.constant.PrefixEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.agent.transfer.FinanceAgentTransferSearchDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.agent.transfer.FinanceAgentTransferAddEntity;
import com.crm.rely.backend.core.entity.finance.agent.transfer.FinanceAgentTransferApproveEntity;
import com.crm.rely.backend.core.entity.finance.agent.transfer.FinanceAgentTransferDeleteEntity;
import com.crm.rely.backend.core.entity.finance.agent.transfer.FinanceAgentTransferSearchEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.google.common.base.Strings;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/agent/transfer")
public class FinanceAgentTransferController extends BaseValidatedCloseFunctionController {

    @Autowired
    private FinanceAgentTransferService financeTransferService;

    /**
     * An application is checked in this order: distinct logins, the agent's close-function switch,
     * filling in the withdraw side from the caller, the service validation, and then the save.
     */
    @PostMapping("/apply")
    public BaseResultDto apply(@RequestBody @Validated FinanceAgentTransferAddEntity entity, InfoEntity infoEntity) throws Exception {

        // Moving funds from a login to itself is refused.
        if (entity.getDepositLogin().equals(entity.getWithdrawLogin())) {
            return BaseResultDto.error("finance_transfer_login_equal");
        }

        // Checks the agent's close-function setting for code "5" before any data is filled in.
        validatedAgentCloseFunction(infoEntity.getIbInfo().getId(), "5");

        // The withdrawing side is always the caller, whatever the body contained.
        entity.setWithdrawCId(infoEntity.getCustomInfo().getCId());
        entity.setWithdrawCustomId(infoEntity.getCustomInfo().getId());
        // The flag is reduced to 0 or 1: null or 0 becomes 0, and any other value, such as 5,
        // becomes 1.
        if (entity.getActivityTwoPercentGive() == null || entity.getActivityTwoPercentGive().equals(0)) {
            entity.setActivityTwoPercentGive(0);
        } else {
            entity.setActivityTwoPercentGive(1);
        }
        financeTransferService.validated(entity);

        return financeTransferService.save(entity);
    }


    @PostMapping("/list")
    public ResultWithPagerDto accountApplyData(@RequestBody FinanceAgentTransferSearchEntity entity,
                                               InfoEntity infoEntity) throws Exception {
        // The list is scoped to the caller's own customer id, overriding any value in the body.
        entity.setWithdrawCustomId(infoEntity.getCustomInfo().getId());

        return financeTransferService.customSearchList(entity);
    }


    @PostMapping("/manager/approve")
    @FeignClientAnnotation
    public BaseResultDto approve(@RequestBody @Validated FinanceAgentTransferApproveEntity entity) throws Exception {
        // Only a passed or rejected decision is accepted.
        if (!Constants.PASSED_STATUS.equals(entity.getStatus())
                && !Constants.REJECTED_STATUS.equals(entity.getStatus())) {
            return BaseResultDto.error("not_permit");
        }

        // Passing completes both sides at once and needs both tickets; the statuses are set before
        // the ticket check, but an error return leaves the entity unused.
        if (Constants.PASSED_STATUS.equals(entity.getStatus())) {
            entity.setDepositStatus(Constants.MANAGER_COMPLETED_STATUS);
            entity.setWithdrawStatus(Constants.MANAGER_COMPLETED_STATUS);

            if (Strings.isNullOrEmpty(entity.getDepositTicket())
                    || Strings.isNullOrEmpty(entity.getWithdrawTicket())) {
                return BaseResultDto.error("parameter_error");
            }
        } else {
            // Rejection returns both sides to manager processing and drops any tickets the caller
            // sent.
            entity.setDepositStatus(Constants.MANAGER_PROCESSING_STATUS);
            entity.setWithdrawStatus(Constants.MANAGER_PROCESSING_STATUS);
            entity.setDepositTicket(null);
            entity.setWithdrawTicket(null);
        }

        // Manager approval always records operation type 2.
        entity.setOperationType(2);
        financeTransferService.approve(entity);

        return BaseResultDto.success();
    }

    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated FinanceAgentTransferDeleteEntity entity) throws Exception {
        // No status check here; apart from bean validation, the service alone decides whether the
        // delete is allowed.
        financeTransferService.delete(entity);

        return BaseResultDto.success();
    }

    @PostMapping("/manager/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<FinanceAgentTransferSearchDto> searcherList(@RequestBody @Validated FinanceAgentTransferSearchEntity entity,
                                                                          InfoEntity infoEntity) throws Exception {

        // Sales callers see only their own stamp, and for other prefixes any stamp in the body is
        // cleared.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }

        ResultWithPagerDto<FinanceAgentTransferSearchDto> resultWithPagerDto = financeTransferService.managerSearchList(entity);

        return resultWithPagerDto;
    }

    @PostMapping("/manager/export")
    @FeignClientAnnotation
    public BaseResultDto<List<FinanceAgentTransferSearchDto>> export(@RequestBody @Validated FinanceAgentTransferSearchEntity entity,
                                                                     InfoEntity infoEntity) throws Exception {

        // Uses the same stamp rule as the manager list, so exported rows match what the caller can
        // list.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }

        BaseResultDto<List<FinanceAgentTransferSearchDto>> resultWithPagerDto = financeTransferService.managerExportList(entity);

        return resultWithPagerDto;
    }

    @PostMapping("/manager/single")
    @FeignClientAnnotation
    public BaseResultDto<FinanceAgentTransferSearchDto> searcherSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        FinanceAgentTransferSearchDto financeTransferSearchDto = financeTransferService.searchSingle(entity.getId());

        return BaseResultDto.success(financeTransferSearchDto);
    }


    /**
     * Takes no request body and returns the service's info payload as is.
     */
    @PostMapping("/info")
    public BaseResultDto info() throws ServiceException {

        return BaseResultDto.success(financeTransferService.info());
    }


}
