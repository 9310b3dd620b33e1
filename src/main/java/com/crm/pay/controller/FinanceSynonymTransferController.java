/*
 * Records transfers between two logins on internal routes, and handles approval, deletion, a
 * manager list and a single lookup, all through FinanceSynonymTransferService. Both save routes
 * reject a transfer whose deposit and withdraw logins are equal before the service is called.
 * Approve treats the deposit and withdraw sides as a pair: one requested status sets both side
 * statuses and decides both tickets together.
 */
package com.crm.pay.controller;

import com.crm.pay.service.FinanceSynonymTransferService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.synonym.transfer.FinanceSynonymTransferSearchDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.synonym.transfer.FinanceSynonymTransferAddEntity;
import com.crm.rely.backend.core.entity.finance.synonym.transfer.FinanceSynonymTransferApproveEntity;
import com.crm.rely.backend.core.entity.finance.synonym.transfer.FinanceSynonymTransferDeleteEntity;
import com.crm.rely.backend.core.entity.finance.synonym.transfer.FinanceSynonymTransferSearchEntity;
import com.google.common.base.Strings;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/synonym/transfer")
public class FinanceSynonymTransferController {

    @Autowired
    private FinanceSynonymTransferService financeSynonymTransferService;

    /**
     *  内部接口-账户间转账
     *
     * @param entitys
     * @return
     * @throws Exception
     */
    @PostMapping("/manager/saves")
    @FeignClientAnnotation
    public BaseResultDto saves(@RequestBody @Validated List<FinanceSynonymTransferAddEntity> entitys) throws Exception {

        // The whole list is checked before any saving. If any entry, say the third of five, has
        // equal logins, the batch returns finance_transfer_login_equal and the service receives
        // none of the entries.
        for (FinanceSynonymTransferAddEntity entity : entitys) {

            if (entity.getDepositLogin().equals(entity.getWithdrawLogin())) {

                return BaseResultDto.error("finance_transfer_login_equal");
            }
        }

        // The service's result for the list is returned as it is, so its success or error reaches
        // the caller unchanged.
        return financeSynonymTransferService.save(entitys);
    }


    /**
     *  内部接口-账户间转账
     *
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping("/manager/save")
    @FeignClientAnnotation
    public BaseResultDto save(@RequestBody @Validated FinanceSynonymTransferAddEntity entity) throws Exception {

        // Applies the same login check as saves, to a single entry; when it passes, the service's
        // own result is returned.
        if (entity.getDepositLogin().equals(entity.getWithdrawLogin())) {

            return BaseResultDto.error("finance_transfer_login_equal");
        }

        return financeSynonymTransferService.save(entity);
    }

    /**
     *  内部接口-账户间转账通过/拒绝
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping("/manager/approve")
    @FeignClientAnnotation
    public BaseResultDto approve(@RequestBody @Validated FinanceSynonymTransferApproveEntity entity) throws Exception {

        // Only PASSED_STATUS and REJECTED_STATUS are accepted; anything else returns not_permit
        // without touching the entity.
        if (!Constants.PASSED_STATUS.equals(entity.getStatus()) && !Constants.REJECTED_STATUS.equals(entity.getStatus())) {

            return BaseResultDto.error("not_permit");
        }

        // A passed request sets both the deposit and withdraw statuses to MANAGER_COMPLETED_STATUS
        // and needs both tickets. If either ticket is null or empty, parameter_error returns and
        // approve is not called.
        if (Constants.PASSED_STATUS.equals(entity.getStatus()) ) {

            entity.setDepositStatus(Constants.MANAGER_COMPLETED_STATUS);
            entity.setWithdrawStatus(Constants.MANAGER_COMPLETED_STATUS);

            if (Strings.isNullOrEmpty(entity.getDepositTicket()) || Strings.isNullOrEmpty(entity.getWithdrawTicket())) {

                return BaseResultDto.error("parameter_error");
            }


        } else {

            // A rejection puts both sides in MANAGER_PROCESSING_STATUS and clears both tickets, so
            // no ticket from a rejected request reaches the service.
            entity.setDepositStatus(Constants.MANAGER_PROCESSING_STATUS);
            entity.setWithdrawStatus(Constants.MANAGER_PROCESSING_STATUS);
            entity.setDepositTicket(null);
            entity.setWithdrawTicket(null);
        }
        // Operation type 2 is set on every approval that reaches the service.
        entity.setOperationType(2);

        financeSynonymTransferService.approve(entity);

        return BaseResultDto.success();
    }

    /**
     *  删除转账记录
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated FinanceSynonymTransferDeleteEntity entity) throws Exception {

        financeSynonymTransferService.delete(entity);

        return BaseResultDto.success();
    }

    /**
     *  内部-获取转账流水
     * @param entity
     * @param infoEntity
     * @return
     * @throws Exception
     */
    @PostMapping("/manager/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<FinanceSynonymTransferSearchDto> searcherList(@RequestBody @Validated FinanceSynonymTransferSearchEntity entity,
                                                                  InfoEntity infoEntity) throws Exception {

        // The body is passed on without changes, and infoEntity is not consulted.
        ResultWithPagerDto<FinanceSynonymTransferSearchDto> resultWithPagerDto = financeSynonymTransferService.managerSearchList(entity);

        return resultWithPagerDto;

    }

    /**
     *  内部-获取转账记录
     *
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping("/manager/single")
    @FeignClientAnnotation
    public BaseResultDto<FinanceSynonymTransferSearchDto> searcherSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {

        FinanceSynonymTransferSearchDto financeTransferSearchDto = financeSynonymTransferService.searchSingle(entity.getId());

        return BaseResultDto.success(financeTransferSearchDto);
    }

}
