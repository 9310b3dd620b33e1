/*
 * Handles follow-transfer requests: a customer-facing apply and list, an internal approve/reject,
 * delete, a manager list, a single lookup and an info query, all delegating to
 * FinanceFollowTransferService. The class extends BaseValidatedCloseFunctionController, and apply
 * calls its validatedCloseFunction check before the service validates and saves. Customer routes
 * take the customer identity from InfoEntity rather than the body. The manager list derives a
 * search stamp from the caller's prefix. Approve settles status, trade status, ticket and
 * operation type on the entity before handing it to the service.
 */
package com.crm.pay.controller;

import com.crm.pay.controller.base.BaseValidatedCloseFunctionController;
import com.crm.pay.service.FinanceFollowTransferService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.constant.PrefixEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.follow.transfer.FinanceFollowTransferSearchDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.follow.transfer.FinanceFollowTransferAddEntity;
import com.crm.rely.backend.core.entity.finance.follow.transfer.FinanceFollowTransferApproveEntity;
import com.crm.rely.backend.core.entity.finance.follow.transfer.FinanceFollowTransferDeleteEntity;
import com.crm.rely.backend.core.entity.finance.follow.transfer.FinanceFollowTransferSearchEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.google.common.base.Strings;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/follow/transfer")
public class FinanceFollowTransferController extends BaseValidatedCloseFunctionController {

    @Autowired
    private FinanceFollowTransferService service;

    /**
     * 新增跟单转账
     *
     * @param entity
     * @param infoEntity
     * @return
     */
    @PostMapping("/apply")
    public BaseResultDto apply(final @RequestBody @Validated FinanceFollowTransferAddEntity entity,
                               InfoEntity infoEntity) throws Exception {

        // Both ids are overwritten from the caller's custom info, so ids sent in the body are
        // ignored and the transfer is filed under the caller.
        entity.setCId(infoEntity.getCustomInfo().getCId());
        entity.setCustomId(infoEntity.getCustomInfo().getId());

        // Transfer type 1 checks the close function with code "6", and every other type value uses
        // "7"; both calls pass the caller's customer id and the requested login.
        if (entity.getTransferType().equals(1)) {

            this.validatedCloseFunction(entity.getCustomId(), entity.getLogin(), "6");
        } else {

            this.validatedCloseFunction(entity.getCustomId(), entity.getLogin(), "7");
        }

        // Runs after the ids are set, so service.validated and save both see the caller's own
        // customer id; save's result is returned directly.
        service.validated(entity);
        return service.save(entity);
    }

    /**
     *  用户端-获取跟单列表
     *
     * @param entity
     * @return
     */
    @PostMapping("/list")
    public ResultWithPagerDto accountApplyData(@RequestBody FinanceFollowTransferSearchEntity entity,
                                               InfoEntity infoEntity) throws Exception {

        // Any customer id in the body is replaced by the caller's own before the search runs.
        entity.setCustomId(infoEntity.getCustomInfo().getId());

        return service.customSearchList(entity);
    }



    /**
     *  内部接口-跟投转账通过/拒绝
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping("/manager/approve")
    @FeignClientAnnotation
    public BaseResultDto approve(@RequestBody @Validated FinanceFollowTransferApproveEntity entity) throws Exception {

        // Any status other than PASSED_STATUS or REJECTED_STATUS returns not_permit before the
        // entity is changed or the service is called.
        if (!Constants.PASSED_STATUS.equals(entity.getStatus()) && !Constants.REJECTED_STATUS.equals(entity.getStatus())) {

            return BaseResultDto.error("not_permit");
        }

        // A passed request sets the trade status to MANAGER_COMPLETED_STATUS and needs a non-empty
        // ticket; without one, parameter_error returns and the service is not called. A rejected
        // request sets the trade status to MANAGER_PROCESSING_STATUS and clears the ticket, so a
        // ticket sent with a rejection never reaches the service.
        if (Constants.PASSED_STATUS.equals(entity.getStatus())) {

            entity.setTradeStatus(Constants.MANAGER_COMPLETED_STATUS);

            if (Strings.isNullOrEmpty(entity.getTicket())) {

                return BaseResultDto.error("parameter_error");
            }
        } else {

            entity.setTradeStatus(Constants.MANAGER_PROCESSING_STATUS);
            entity.setTicket(null);
        }

        // Operation type is fixed at 2 for every approval that gets past the checks above.
        entity.setOperationType(2);

        service.approve(entity);

        return BaseResultDto.success();
    }

    /**
     *  删除跟投记录
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated FinanceFollowTransferDeleteEntity entity) throws Exception {

        service.delete(entity);

        return BaseResultDto.success();
    }

    /**
     *  内部-获取跟投流水
     * @param entity
     * @param infoEntity
     * @return
     * @throws Exception
     */
    @PostMapping("/manager/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<FinanceFollowTransferSearchDto> searcherList(@RequestBody @Validated FinanceFollowTransferSearchEntity entity,
                                                                  InfoEntity infoEntity) throws Exception {

        // A PREFIX_SALE caller searches with its IB stamp; any other caller gets a null stamp,
        // which overrides whatever the body carried.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {

            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {

            entity.setStamp(null);
        }

        ResultWithPagerDto<FinanceFollowTransferSearchDto> resultWithPagerDto = service.managerSearchList(entity);

        return resultWithPagerDto;

    }

    /**
     *  内部-获取跟投记录
     *
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping("/manager/single")
    @FeignClientAnnotation
    public BaseResultDto<FinanceFollowTransferSearchDto> searcherSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {

        FinanceFollowTransferSearchDto FinanceFollowTransferSearchDto = service.searchSingle(entity.getId());

        return BaseResultDto.success(FinanceFollowTransferSearchDto);
    }


    /**
     * 获取跟投信息
     * @return
     * @throws ServiceException
     */
    @PostMapping("/info")
    public BaseResultDto info() throws ServiceException {

        // Takes no input, and the service's info result is returned wrapped in success.
        return BaseResultDto.success(service.info());
    }
}
