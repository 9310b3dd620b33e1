/*
 * Handles customer fund transfers. A customer applies for transfers and lists their own, while the
 * /manager endpoints approve, delete, list and fetch single transfers through
 * FinanceCustomTransferService. The customer-facing handlers take identity from infoEntity rather
 * than the body. The approve handler maps the reviewer's status onto a trade status and a ticket
 * before saving, and the manager list filters by stamp only for sale-prefixed callers.
 */
package com.crm.pay.controller;

import com.crm.pay.controller.base.BaseValidatedCloseFunctionController;
import com.crm.pay.service.FinanceCustomTransferService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.constant.PrefixEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.custom.FinanceCustomTransferSearchDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.custom.FinanceCustomTransferAddEntity;
import com.crm.rely.backend.core.entity.finance.custom.FinanceCustomTransferApproveEntity;
import com.crm.rely.backend.core.entity.finance.custom.FinanceCustomTransferDeleteEntity;
import com.crm.rely.backend.core.entity.finance.custom.FinanceCustomTransferSearchEntity;
import com.google.common.base.Strings;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/custom/transfer")
public class FinanceCustomTransferController extends BaseValidatedCloseFunctionController {

    @Autowired
    private FinanceCustomTransferService service;

    @PostMapping("/apply")
    public BaseResultDto apply(@RequestBody @Validated FinanceCustomTransferAddEntity entity, InfoEntity infoEntity) throws Exception {
        // cId and customId must be set before validatedCloseFunction, because that check reads
        // entity.getCustomId(). The check uses code "7", and if it throws, the save never runs.
        entity.setCId(infoEntity.getCustomInfo().getCId());
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        this.validatedCloseFunction(entity.getCustomId(), entity.getLogin(), "7");
        return service.save(entity);
    }

    /**
     * 客户资金转账记录查询
     */
    @PostMapping("/list")
    public ResultWithPagerDto accountApplyData(@RequestBody FinanceCustomTransferSearchEntity entity, InfoEntity infoEntity) throws Exception {
        // Overwriting customId keys the customer search on the caller's own id.
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        return service.customSearchList(entity);
    }



    //资金转账管理
    @PostMapping("/manager/approve")
    @FeignClientAnnotation
    public BaseResultDto approve(@RequestBody @Validated FinanceCustomTransferApproveEntity entity) throws Exception {
        // Only PASSED_STATUS or REJECTED_STATUS are accepted; any other value, null included,
        // returns not_permit before anything changes.
        if(!Constants.PASSED_STATUS.equals(entity.getStatus())
                && !Constants.REJECTED_STATUS.equals(entity.getStatus())){
            return BaseResultDto.error("not_permit");
        }
        // On pass, the trade status becomes MANAGER_COMPLETED_STATUS and a ticket is mandatory:
        // PASSED with a null ticket returns parameter_error and the service is never called. On
        // reject, the trade status becomes MANAGER_PROCESSING_STATUS and any ticket that was sent
        // is cleared.
        if(Constants.PASSED_STATUS.equals(entity.getStatus())){
            entity.setTradeStatus(Constants.MANAGER_COMPLETED_STATUS);
            if(Strings.isNullOrEmpty(entity.getTicket())){
                return BaseResultDto.error("parameter_error");
            }
        } else {
            entity.setTradeStatus(Constants.MANAGER_PROCESSING_STATUS);
            entity.setTicket(null);
        }
        // Operation type 2 is set on every approval that reaches the service, whichever status was
        // chosen.
        entity.setOperationType(2);
        service.approve(entity);
        return BaseResultDto.success();
    }

    //资金转账删除
    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated FinanceCustomTransferDeleteEntity entity) throws Exception {
        // Deletion goes straight to the service, and success is returned whenever the call
        // completes without throwing.
        service.delete(entity);
        return BaseResultDto.success();
    }

    //资金转账列表
    @PostMapping("/manager/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<FinanceCustomTransferSearchDto> searcherList(@RequestBody @Validated FinanceCustomTransferSearchEntity entity, InfoEntity infoEntity) throws Exception {
        // Sale-prefixed callers are limited to their IB stamp. For every other prefix the stamp is
        // cleared, so a stamp sent in the body never reaches the search.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }
        ResultWithPagerDto<FinanceCustomTransferSearchDto> resultWithPagerDto = service.managerSearchList(entity);
        return resultWithPagerDto;
    }

    //资金转账搜索单个
    @PostMapping("/manager/single")
    @FeignClientAnnotation
    public BaseResultDto<FinanceCustomTransferSearchDto> searcherSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // The id from the body is the only input, and the returned DTO is wrapped in a success
        // result as it is.
        FinanceCustomTransferSearchDto FinanceCustomTransferSearchDto = service.searchSingle(entity.getId());
        return BaseResultDto.success(FinanceCustomTransferSearchDto);
    }

}
