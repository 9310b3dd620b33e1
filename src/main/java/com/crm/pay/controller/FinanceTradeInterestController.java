/*
 * Creates trade interest records both automatically and by a manager, and serves search, export
 * and single lookup, all through FinanceTradeInterestService. The automatic path fetches
 * statistics views with getInterestAddInfo and passes them to automaticAdd only when the list is
 * non-empty. That path runs daily from a Spring schedule and can also be triggered by a GET
 * request. Manager adds are tagged with the MANAGER source and default to USD. Search and export
 * take the search stamp from the caller's IB info for sale-prefixed callers and clear it for
 * everyone else.
 */
package com.crm.pay.controller;

import com.crm.pay.service.FinanceTradeInterestService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.constant.FinanceInterestEnum;
import com.crm.rely.backend.core.constant.PrefixEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.trade.interest.FinanceTradeInterestDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.trade.interest.FinanceTradeInterestAddEntity;
import com.crm.rely.backend.core.entity.finance.trade.interest.FinanceTradeInterestSearchListEntity;
import com.crm.rely.backend.core.pojo.view.FinanceTradeInterestStatisticsView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.DateUtil;
import com.google.common.base.Strings;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/finance/trade/interest")
public class FinanceTradeInterestController {

    @Autowired
    private FinanceTradeInterestService service;

    /**
     * Runs the same fetch-then-add sequence as the scheduled automaticAdd on demand, and returns
     * success even when nothing was added.
     */
    @GetMapping("/gXUlLnrtZO5zzhZse7Auw")
    public BaseResultDto add() throws Exception {

        List<FinanceTradeInterestStatisticsView> entities = service.getInterestAddInfo();

        // A null or empty list skips automaticAdd, so the service is never handed an empty batch.
        if (entities != null && entities.size() > 0) {

            service.automaticAdd(entities);
        }

        return BaseResultDto.success();
    }


    /**
     * Spring cron fields are second, minute, hour, day, month and weekday, so "0 0 1 * * ?" fires
     * at 01:00:00 every day in the server's default time zone.
     */
    @Scheduled(cron = "0 0 1 * * ?")
    public void automaticAdd() throws Exception {

        List<FinanceTradeInterestStatisticsView> entities = service.getInterestAddInfo();

        if (entities != null && entities.size() > 0) {

            service.automaticAdd(entities);
        }
    }

    @PostMapping("/manager/add")
    @FeignClientAnnotation
    public BaseResultDto managerAdd(@RequestBody @Validated FinanceTradeInterestAddEntity entity) throws Exception {

        // The source is overwritten after validation, so a body value never survives; addGive then
        // fills in a missing currency.
        entity.setInterestSource(FinanceInterestEnum.MANAGER);

        return this.addGive(entity);
    }

    private BaseResultDto addGive(FinanceTradeInterestAddEntity entity) throws ServiceException {

        // A null or empty currency becomes "USD", while a non-empty value, even a string of
        // spaces, is kept.
        if (Strings.isNullOrEmpty(entity.getCurrency())) {
            entity.setCurrency("USD");
        }

        service.add(entity);

        return BaseResultDto.success();
    }

    @PostMapping("/manager/searcher/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<FinanceTradeInterestDto> searcherList(@RequestBody @Validated FinanceTradeInterestSearchListEntity entity,
            InfoEntity infoEntity) throws Exception {

        // A PREFIX_SALE caller searches with its IB stamp; every other caller gets a null stamp,
        // which replaces any stamp sent in the body.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {

            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {

            entity.setStamp(null);
        }

        ResultWithPagerDto<FinanceTradeInterestDto> resultWithPagerDto = service.searchPageList(entity);

        return resultWithPagerDto;

    }

    @PostMapping("/manager/export")
    @FeignClientAnnotation
    public BaseResultDto<List<FinanceTradeInterestDto>> export(@RequestBody @Validated FinanceTradeInterestSearchListEntity entity,
                                                            InfoEntity infoEntity) throws Exception {


        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {

            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {

            entity.setStamp(null);
        }

        // Each bound is optional. The start date only goes through parseDate, while the end date
        // first goes through DateUtil.operationDay with the argument 1 and then through parseDate.
        if (entity.getStartDate() != null) {
            entity.setStartDate(DateUtil.parseDate(entity.getStartDate()));
        }

        if (entity.getEndDate() != null) {
            Date endDate = DateUtil.operationDay(entity.getEndDate(), 1);
            entity.setEndDate(DateUtil.parseDate(endDate));
        }

        // The page from the body is dropped before searchList is called.
        entity.setPage(null);

        BaseResultDto<List<FinanceTradeInterestDto>> resultWithPagerDto = service.searchList(entity);

        return resultWithPagerDto;

    }

    @PostMapping("/manager/searcher/single")
    @FeignClientAnnotation
    public BaseResultDto<FinanceTradeInterestDto> searcherSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {

        // Wraps the service result in success, with no null check here.
        FinanceTradeInterestDto financeDepositGiveDto = service.searchSingle(entity.getId());

        return BaseResultDto.success(financeDepositGiveDto);
    }
}
