/*
 * Accepts a new follow-withdraw record on an internal route, normalizes its status and end-valid
 * flag, and hands it to FinanceFollowWithdrawService.
 */
package com.crm.pay.controller;

import com.crm.pay.controller.base.BaseValidatedCloseFunctionController;
import com.crm.pay.service.FinanceFollowWithdrawService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.finance.follow.transfer.FinanceFollowWithdrawAddEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/follow/withdraw")
public class FinanceFollowWithdrawController extends BaseValidatedCloseFunctionController {

    @Autowired
    private FinanceFollowWithdrawService service;

    /**
     * 新增跟投出金
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping("/add")
    @FeignClientAnnotation
    public BaseResultDto add(final @RequestBody @Validated FinanceFollowWithdrawAddEntity entity) throws Exception {


        // Status 2 is kept, and any other status becomes 1, e.g. 0 or 3 both become 1.
        if (entity.getStatus() != 2){

            entity.setStatus(1);
        }

        // Only 1 is kept; null or any other value, such as 2, becomes 0.
        if (entity.getEndValid() == null || entity.getEndValid() != 1){

            entity.setEndValid(0);
        }

        service.add(entity);

        return BaseResultDto.success();
    }
}
