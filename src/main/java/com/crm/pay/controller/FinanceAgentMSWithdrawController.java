/*
 * Handles back-office steps of agent withdrawals that arrive through Feign: approval by a manager
 * or by sales, completion by a manager, the channel callback result, and searching and exporting.
 * Each state-changing endpoint first rejects any status outside its allowed pair with
 * "not_permit". It then turns the requested outcome into the next withdraw or callback status
 * before calling FinanceAgentWithdrawService. The search endpoints normalise the date range and
 * limit sales callers to their own stamp.
 */
package com.crm.pay.controller;

import com.crm.pay.controller.base.BaseValidatedCloseFunctionController;
import com.crm.pay.service.FinanceAgentWithdrawService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.constant.PrefixEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.BaseResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.withdraw.FinanceAgentWithdrawDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceAgentWithdrawSearchListEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveManagerEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveSalesEntity;
import com.crm.rely.backend.util.DateUtil;
import com.google.common.base.Strings;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * agent withdraw status
 */
@RestController
@RequestMapping("/manage/service/agent/withdraw")
public class FinanceAgentMSWithdrawController extends BaseValidatedCloseFunctionController {

    /**
     * Shared service that performs all persistence and state changes for these endpoints.
     */
    @Autowired
    private FinanceAgentWithdrawService financeAgentWithdrawService;

    /**
     * approve agent withdraw
     *
     * @param entity
     * @param infoEntity
     * @return
     */
    @PostMapping(value = "/approve")
    @FeignClientAnnotation
    public BaseResultDto<Object> approve(@RequestBody FinanceWithdrawApproveEntity entity,
                                         InfoEntity infoEntity
    ) throws Exception {

        // Only the passed or rejected decision is accepted; any other status, null included, is
        // refused before anything is changed.
        if (!Constants.PASSED_STATUS.equals(entity.getStatus())
                && !Constants.REJECTED_STATUS.equals(entity.getStatus())) {
            return BaseResultDto.error("not_permit");
        }

        // A passed request moves the withdrawal to manager processing, and a rejected one moves it
        // to manager pending.
        if (Constants.PASSED_STATUS.equals(entity.getStatus())) {
            entity.setWithdrawStatus(Constants.MANAGER_PROCESSING_STATUS);
        } else {
            entity.setWithdrawStatus(Constants.MANAGER_PENDING_STATUS);
        }
        // Every approval made through this endpoint records operation type 2.
        entity.setOperationType(2);

        return financeAgentWithdrawService.approve(entity);
    }


    /**
     * add sales approve
     *
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping(value = "/manager/sales/approve")
    @FeignClientAnnotation
    public BaseResultDto approveBySales(@RequestBody @Validated FinanceWithdrawApproveSalesEntity entity) throws Exception {

        // Sales approval has the same passed/rejected guard but sets no withdraw status here, and
        // it discards the service result, always answering success.
        if (!Constants.PASSED_STATUS.equals(entity.getStatus())
                && !Constants.REJECTED_STATUS.equals(entity.getStatus())) {
            return BaseResultDto.error("not_permit");
        }

        financeAgentWithdrawService.approve(entity);

        return BaseResultDto.success();
    }


    /**
     * approve manager
     *
     * @param entity
     * @param infoEntity
     * @return
     */
    @PostMapping(value = "/complete")
    @FeignClientAnnotation
    public BaseResultDto<Object> complete(@RequestBody FinanceWithdrawApproveManagerEntity entity,
                                          InfoEntity infoEntity) throws Exception {

        // At completion the manager may only report completed or failed; a null withdraw status is
        // refused.
        if (!Constants.MANAGER_COMPLETED_STATUS.equals(entity.getWithdrawStatus())
                && !Constants.MANAGER_FAIL_STATUS.equals(entity.getWithdrawStatus())) {
            return BaseResultDto.error("not_permit");
        }

        // A completed withdrawal must carry a non-empty withdraw ticket, so completed with an
        // empty ticket returns parameter_error.
        if (Constants.MANAGER_COMPLETED_STATUS.equals(entity.getWithdrawStatus())
                && Strings.isNullOrEmpty(entity.getWithdrawTicket())
        ) {
            return BaseResultDto.error("parameter_error");
        }
        // Completion starts the callback at its processing status.
        if (Constants.MANAGER_COMPLETED_STATUS.equals(entity.getWithdrawStatus())) {
            entity.setCallbackStatus(Constants.CALLBACE_PROCESSING_STATUS);
        } else {
            // On failure any ticket sent by the caller is cleared along with the callback status,
            // so neither is stored.
            entity.setWithdrawTicket(null);
            entity.setCallbackStatus(null);
        }

        return financeAgentWithdrawService.complete(entity);
    }


    /**
     * approve payment channel
     *
     * @param entity
     * @param infoEntity
     * @return
     */
    @PostMapping(value = "/channel")
    @FeignClientAnnotation
    public BaseResultDto<Object> channel(@RequestBody @Validated FinanceWithdrawApproveChannelEntity entity,
                                         InfoEntity infoEntity) throws Exception {

        // Only the success or fail callback outcome is accepted from the channel.
        if (!Constants.CALLBACE_SUCCESS_STATUS.equals(entity.getCallbackStatus())
                && !Constants.CALLBACE_FAIL_STATUS.equals(entity.getCallbackStatus())) {
            return BaseResultDto.error("not_permit");
        }

        return financeAgentWithdrawService.channel(entity);
    }


    /**
     * list
     *
     * @param entity
     * @param infoEntity
     * @return
     * @throws Exception
     */
    @PostMapping("/search/list")
    @FeignClientAnnotation
    public BaseResultWithPagerDto<List<FinanceAgentWithdrawDto>> searchList(@RequestBody @Validated FinanceAgentWithdrawSearchListEntity entity,
                                                                            InfoEntity infoEntity
    ) throws Exception {

        // The start date is normalised through DateUtil.parseDate before searching.
        if (entity.getStartDate() != null) {
            entity.setStartDate(DateUtil.parseDate(entity.getStartDate()));
        }

        if (entity.getEndDate() != null) {
            // The end bound is moved one day forward before it is normalised; an end date of the
            // 10th becomes a bound on the 11th.
            Date endDate = DateUtil.operationDay(entity.getEndDate(), 1);
            entity.setEndDate(DateUtil.parseDate(endDate));
        }

        // Sales callers are limited to their own stamp, and every other prefix has the stamp
        // cleared, so a stamp in the request body never applies.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }

        return financeAgentWithdrawService.searchList(entity);
    }


    /**
     * list
     *
     * @param entity
     * @param infoEntity
     * @return
     * @throws Exception
     */
    @PostMapping("/search/list/export")
    @FeignClientAnnotation
    public BaseResultDto<List<FinanceAgentWithdrawDto>> searchListExport(@RequestBody @Validated FinanceAgentWithdrawSearchListEntity entity,
                                                                         InfoEntity infoEntity
    ) throws Exception {

        if (entity.getStartDate() != null) {
            entity.setStartDate(DateUtil.parseDate(entity.getStartDate()));
        }
        if (entity.getEndDate() != null) {
            Date endDate = DateUtil.operationDay(entity.getEndDate(), 1);
            entity.setEndDate(DateUtil.parseDate(endDate));
        }
        // A non-positive cId, such as 0 or -1, is treated as absent, so no customer filter is
        // applied.
        if (entity.getCId() != null && entity.getCId() <= 0L) {
            entity.setCId(null);
        }

        // Unlike searchList, callers who are not sales keep any stamp the request body carried.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        }

        return financeAgentWithdrawService.export(entity);
    }


    /**
     * get single by id
     *
     * @param entity
     * @param infoEntity
     * @return
     * @throws Exception
     */
    @PostMapping("/search/single")
    @FeignClientAnnotation
    public BaseResultDto<FinanceAgentWithdrawDto> searchSingle(@RequestBody SingleLongEntity entity, InfoEntity infoEntity) throws Exception {
        // The id is passed unchecked; whatever the service returns, null included, is wrapped in a
        // success result.
        return BaseResultDto.success(financeAgentWithdrawService.searchSingle(entity.getId()));
    }

}
