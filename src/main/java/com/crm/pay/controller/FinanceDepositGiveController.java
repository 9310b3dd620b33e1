/*
 * Exposes HTTP POST endpoints for recording deposit give entries and for searching, exporting and
 * fetching them, each delegating to FinanceDepositGiveService. The single add route and the
 * manager add route share addGive, which fills in USD when no currency is sent. The manager route
 * first marks the source as MANAGER. The list and export routes prepare the request the same way.
 * Date bounds go through DateUtil, and the search stamp comes from the caller's IB info for
 * sale-prefixed callers and is cleared for all others. Export then drops the page and calls
 * searchList instead of searchPageList.
 */
package com.crm.pay.controller;

import com.crm.pay.service.FinanceDepositGiveService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.constant.FinanceGiveEnum;
import com.crm.rely.backend.core.constant.PrefixEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.deposit.give.FinanceDepositGiveDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveSearchListEntity;
import com.crm.rely.backend.exception.ServiceException;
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

@RestController
@RequestMapping("/finance/deposit/give")
public class FinanceDepositGiveController {

    @Autowired
    private FinanceDepositGiveService financeDepositGiveService;

    /**
     *  新增Give
     *
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping("/activity/add")
    @FeignClientAnnotation
    public BaseResultDto add(@RequestBody @Validated FinanceDepositGiveAddEntity entity) throws Exception {
        // Delegates to addGive, so the source field stays as the client sent it; only managerAdd
        // overwrites it.
        return this.addGive(entity);
    }

    @PostMapping("/activity/adds")
    @FeignClientAnnotation
    public BaseResultDto adds(@RequestBody @Validated List<FinanceDepositGiveAddEntity> entities) throws Exception {
        // The list goes to the service as received: addGive's USD default is not applied here, so
        // a blank currency in any entry reaches the service unchanged.
        financeDepositGiveService.add(entities);
        return BaseResultDto.success();
    }

    @PostMapping("/manager/add")
    @FeignClientAnnotation
    public BaseResultDto managerAdd(@RequestBody @Validated FinanceDepositGiveAddEntity entity) throws Exception {

        // Set after validation and before addGive, so any source value in the request body is
        // replaced with MANAGER.
        entity.setGiveSource(FinanceGiveEnum.MANAGER);

        return this.addGive(entity);
    }

    private BaseResultDto addGive(FinanceDepositGiveAddEntity entity) throws ServiceException {

        // Null and the empty string both count as missing, e.g. currency "" becomes "USD"; any
        // other value, even a string of spaces, is kept.
        if (Strings.isNullOrEmpty(entity.getCurrency())) {
            entity.setCurrency("USD");
        }

        financeDepositGiveService.add(entity);

        return BaseResultDto.success();
    }


    /**
     *  获取赠送列表
     *
     * @param entity
     * @param infoEntity
     * @return
     * @throws Exception
     */
    @PostMapping("/manager/searcher/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<FinanceDepositGiveDto> searcherList(@RequestBody @Validated FinanceDepositGiveSearchListEntity entity,
            InfoEntity infoEntity) throws Exception {

        // Both bounds are optional, and a null date skips DateUtil entirely. The end bound takes
        // one more step than the start bound: it goes through DateUtil.operationDay with the
        // argument 1 before parseDate.
        if (entity.getStartDate() != null) {
            entity.setStartDate(DateUtil.parseDate(entity.getStartDate()));
        }

        if (entity.getEndDate() != null) {
            Date endDate = DateUtil.operationDay(entity.getEndDate(), 1);
            entity.setEndDate(DateUtil.parseDate(endDate));
        }

        // Only a PREFIX_SALE caller gets a stamp, read from its IB info. Every other caller has
        // the stamp set to null, so a stamp supplied in the request body is never passed through.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {

            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {

            entity.setStamp(null);
        }

        ResultWithPagerDto<FinanceDepositGiveDto> resultWithPagerDto = financeDepositGiveService.searchPageList(entity);

        return resultWithPagerDto;

    }

    /**
     *  导出赠送列表
     *
     * @param entity
     * @param infoEntity
     * @return
     * @throws Exception
     */
    @PostMapping("/manager/export")
    @FeignClientAnnotation
    public BaseResultDto<List<FinanceDepositGiveDto>> export(@RequestBody @Validated FinanceDepositGiveSearchListEntity entity,
                                                                                         InfoEntity infoEntity) throws Exception {


        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {

            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {

            entity.setStamp(null);
        }

        if (entity.getStartDate() != null) {
            entity.setStartDate(DateUtil.parseDate(entity.getStartDate()));
        }

        if (entity.getEndDate() != null) {
            Date endDate = DateUtil.operationDay(entity.getEndDate(), 1);
            entity.setEndDate(DateUtil.parseDate(endDate));
        }

        // The client's page is discarded before searchList runs, and the service's result is
        // returned as built.
        entity.setPage(null);

        BaseResultDto<List<FinanceDepositGiveDto>> resultWithPagerDto = financeDepositGiveService.searchList(entity);

        return resultWithPagerDto;

    }

    /**
     *  获取赠送信息
     *
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping("/manager/searcher/single")
    @FeignClientAnnotation
    public BaseResultDto<FinanceDepositGiveDto> searcherSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {

        // The id comes from the validated body, and the service result is wrapped in success with
        // no null check here.
        FinanceDepositGiveDto financeDepositGiveDto = financeDepositGiveService.searchSingle(entity.getId());

        return BaseResultDto.success(financeDepositGiveDto);
    }

}
