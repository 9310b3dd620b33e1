/*
 * Returns a paged listing of balance details for the custom in infoEntity, normalising the
 * request's date range before delegating to FinanceBalanceService.listBySearch.
 */
package com.crm.pay.controller;

import com.crm.pay.service.FinanceBalanceService;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.balance.FinanceBalanceEntity;
import com.crm.rely.backend.util.DateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/balance")
public class FinanceBalanceController {

    @Autowired
    private FinanceBalanceService financeBalanceService;

    /**
     * 账户余额明细查询
     */
    @PostMapping("/list")
    public ResultWithPagerDto accountApplyData(@RequestBody FinanceBalanceEntity entity, InfoEntity infoEntity) throws Exception {
        // The end date first goes through DateUtil.operationDay with an offset of 1 and only then
        // through parseDate, so its two steps must stay in this order; a null end date skips both.
        if (entity.getEndDate() != null)
            entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
        if (entity.getStartDate() != null)
            entity.setStartDate(DateUtil.parseDate(entity.getStartDate()));
        if (entity.getEndDate() != null)
            entity.setEndDate(DateUtil.parseDate(entity.getEndDate()));
        // customId always comes from infoEntity and replaces any value in the body before the
        // search runs.
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        return financeBalanceService.listBySearch(entity);
    }


}
