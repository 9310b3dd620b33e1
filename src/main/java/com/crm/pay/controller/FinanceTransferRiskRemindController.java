/*
 * Exposes manager-side POST endpoints for transfer risk reminders: approve, delete, a searched
 * list, a list with its page cleared and a single lookup, all marked with FeignClientAnnotation.
 * The handlers only gate the status or set the stamp and page on the request entity, then delegate
 * to FinanceTransferRiskRemindService. Unlike transfer approval, approval here passes the entity
 * on without setting any derived statuses, tickets or operation type.
 */
package com.crm.pay.controller;

import com.crm.pay.controller.base.BaseValidatedCloseFunctionController;
import com.crm.pay.service.FinanceTransferRiskRemindService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.constant.PrefixEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.transfer.risk.remind.FinanceTransferRiskRemindSearchDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.transfer.risk.remind.FinanceTransferRiskRemindApproveEntity;
import com.crm.rely.backend.core.entity.finance.transfer.risk.remind.FinanceTransferRiskRemindDeleteEntity;
import com.crm.rely.backend.core.entity.finance.transfer.risk.remind.FinanceTransferRiskRemindSearchEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/transfer/risk/remind")
public class FinanceTransferRiskRemindController extends BaseValidatedCloseFunctionController {
    @Autowired
    private FinanceTransferRiskRemindService FinanceTransferRiskRemindService;

    @PostMapping("/manager/approve")
    @FeignClientAnnotation
    public BaseResultDto approve(@RequestBody @Validated FinanceTransferRiskRemindApproveEntity entity) throws Exception {
        // Only PASSED_STATUS or REJECTED_STATUS gets through. Anything else, null included,
        // returns not_permit without calling the service.
        if (!Constants.PASSED_STATUS.equals(entity.getStatus()) && !Constants.REJECTED_STATUS.equals(entity.getStatus())) {
            return BaseResultDto.error("not_permit");
        }
        FinanceTransferRiskRemindService.approve(entity);
        return BaseResultDto.success();
    }

    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated FinanceTransferRiskRemindDeleteEntity entity) throws Exception {
        FinanceTransferRiskRemindService.delete(entity);
        return BaseResultDto.success();
    }

    @PostMapping("/manager/search/list")
    @FeignClientAnnotation
    public BaseResultDto searchPageList(@RequestBody @Validated FinanceTransferRiskRemindSearchEntity entity, InfoEntity infoEntity) throws Exception {
        // Sale-prefix callers are scoped to their IbInfo stamp. Others get null, which overrides
        // any stamp sent in the body.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }
        BaseResultDto resultDto = FinanceTransferRiskRemindService.searchList(entity);
        return resultDto;
    }

    @PostMapping("/manager/list")
    @FeignClientAnnotation
    public BaseResultDto searchList(@RequestBody @Validated FinanceTransferRiskRemindSearchEntity entity, InfoEntity infoEntity) throws Exception {
        // Applies the same stamp scoping as the searched list, so both endpoints filter
        // identically.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }
        // Clearing page is the only difference from /manager/search/list. Both endpoints call the
        // same searchList with the same stamp handling.
        entity.setPage(null);
        BaseResultDto resultDto = FinanceTransferRiskRemindService.searchList(entity);
        return resultDto;
    }

    @PostMapping("/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto<FinanceTransferRiskRemindSearchDto> searchSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // The local variable also shares its type's name. It is wrapped in a success result
        // without any null check.
        FinanceTransferRiskRemindSearchDto FinanceTransferRiskRemindSearchDto = FinanceTransferRiskRemindService.searchSingle(entity.getId());
        return BaseResultDto.success(FinanceTransferRiskRemindSearchDto);
    }
}
