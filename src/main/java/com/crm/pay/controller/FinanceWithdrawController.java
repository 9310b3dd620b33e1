/*
 * Exposes the withdrawal HTTP endpoints. Clients apply through five channel-specific routes, staff
 * move a withdrawal through several approval steps, and list, export and single routes read
 * withdrawals back. Each apply route runs the same gate before handing the entity to
 * FinanceWithdrawService.save: the custom info status must equal Constants.PASSED_STATUS, the
 * amount must be positive, and the inherited validatedCloseFunction check runs. The route then
 * stamps the caller's ids and a fixed channel type. Approval routes only check that the requested
 * outcome is one of two allowed values, fill in derived status fields, and pass the entity to
 * FinanceWithdrawService.approve.
 */
package com.crm.pay.controller;

import com.crm.pay.controller.base.BaseValidatedCloseFunctionController;
import com.crm.pay.service.FinanceWithdrawService;
import com.crm.pay.service.UserInfoService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.constant.PrefixEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.withdraw.FinanceWithdrawDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelSubmitEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveManagerEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveSalesEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawBankAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawBankTelegraphicAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawBaseAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawCancelEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawCardAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawDeleteEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawDigitalCurrencyAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawSearchListEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawWalletAddEntity;
import com.crm.rely.backend.core.pojo.table.UserInfoTable;
import com.crm.rely.backend.util.DateUtil;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 提现管理控制器
 */
@RestController
@RequestMapping("/withdraw")
public class FinanceWithdrawController extends BaseValidatedCloseFunctionController {

    /**
     * Every endpoint in this controller ends in a call to this service.
     */
    @Autowired
    private FinanceWithdrawService financeWithdrawService;

    /**
     * Used only by setSalesId, which reads a UserInfoTable row by id.
     */
    @Autowired
    private UserInfoService userInfoService;

    /**
     * 取消提现单
     * @param financeWithdrawCancelEntity
     * @return
     * @throws Exception
     */
    @PostMapping("/cancel")
    public BaseResultDto<Object> cancel(@RequestBody FinanceWithdrawCancelEntity financeWithdrawCancelEntity) throws Exception {
        // Passes the body straight through with no status, amount or close-function checks, and
        // returns the service's result unchanged.
        return financeWithdrawService.cancel(financeWithdrawCancelEntity);
    }

    /**
     * 申请银行卡提现
     *
     * @param entity
     * @param infoEntity
     * @return
     * @throws Exception
     */
    @PostMapping("/apply/bank")
    public BaseResultDto bank(@RequestBody @Validated FinanceWithdrawBankAddEntity entity, InfoEntity infoEntity) throws Exception {

        // Status is checked before anything else, so an unverified customer who sends a zero
        // amount gets validation_data, not login_not_empty.
        if (!Constants.PASSED_STATUS.equals(infoEntity.getCustomInfo().getStatus())) {
            return BaseResultDto.error("validation_data");
        }

        // validateLogin checks the amount, not a login. For example, an amount of 0.00 fails and
        // returns login_not_empty.
        if (!this.validateLogin(entity)) {
            return BaseResultDto.error("login_not_empty");
        }
        // 验证闭关功能
        validatedCloseFunction(infoEntity.getCustomInfo().getId(), entity.getLogin(), "2");

        // The ids come from the caller's InfoEntity, not the request body, and overwrite anything
        // the client sent. The channel type tells the shared save call which kind of withdrawal
        // this is.
        entity.setCId(infoEntity.getCustomInfo().getCId());
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        entity.setChannelType("BANK");
        return financeWithdrawService.save(entity);
    }

    /**
     * 申请电汇提现
     *
     * @param entity
     * @param infoEntity
     * @return
     * @throws Exception
     */
    @PostMapping("/apply/bank/telegraphic")
    public BaseResultDto bankTelegraphic(@RequestBody @Validated FinanceWithdrawBankTelegraphicAddEntity entity, InfoEntity infoEntity) throws Exception {
        // Same three-step gate as the bank route: verified status, positive amount, then the
        // close-function check with the same "2" argument. If that check throws, save is never
        // reached.
        if (!Constants.PASSED_STATUS.equals(infoEntity.getCustomInfo().getStatus())) {
            return BaseResultDto.error("validation_data");
        }

        if (!this.validateLogin(entity)) {
            return BaseResultDto.error("login_not_empty");
        }
        // 验证闭关功能
        validatedCloseFunction(infoEntity.getCustomInfo().getId(), entity.getLogin(), "2");

        entity.setCId(infoEntity.getCustomInfo().getCId());
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        // BANK_TELEGRAPHIC separates wire transfers from plain BANK, although both go through the
        // same save call.
        entity.setChannelType("BANK_TELEGRAPHIC");
        return financeWithdrawService.save(entity);
    }

    /**
     * 申请数字货币提现
     *
     * @param entity
     * @param infoEntity
     * @return
     * @throws Exception
     */
    @PostMapping("/apply/digital/currency")
    public BaseResultDto digitalCurrency(@RequestBody @Validated FinanceWithdrawDigitalCurrencyAddEntity entity, InfoEntity infoEntity) throws Exception {
        if (!Constants.PASSED_STATUS.equals(infoEntity.getCustomInfo().getStatus())) {
            return BaseResultDto.error("validation_data");
        }

        if (!this.validateLogin(entity)) {
            return BaseResultDto.error("login_not_empty");
        }

        // 验证闭关功能
        validatedCloseFunction(infoEntity.getCustomInfo().getId(), entity.getLogin(), "2");

        entity.setCId(infoEntity.getCustomInfo().getCId());
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        // Digital currency withdrawals are stored under DIGITAL_CURRENCY.
        entity.setChannelType("DIGITAL_CURRENCY");
        return financeWithdrawService.save(entity);
    }

    /**
     * 申请电子钱包提现
     *
     * @param entity
     * @param infoEntity
     * @return
     * @throws Exception
     */
    @PostMapping("/apply/wallet")
    public BaseResultDto wallet(@RequestBody @Validated FinanceWithdrawWalletAddEntity entity, InfoEntity infoEntity) throws Exception {
        if (!Constants.PASSED_STATUS.equals(infoEntity.getCustomInfo().getStatus())) {
            return BaseResultDto.error("validation_data");
        }

        if (!this.validateLogin(entity)) {
            return BaseResultDto.error("login_not_empty");
        }

        // 验证闭关功能
        validatedCloseFunction(infoEntity.getCustomInfo().getId(), entity.getLogin(), "2");

        entity.setCId(infoEntity.getCustomInfo().getCId());
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        // Wallet and card use CHANNEL_TYPE_-prefixed values, unlike the other three channels. The
        // service receives these strings exactly as written here.
        entity.setChannelType("CHANNEL_TYPE_WALLET");
        return financeWithdrawService.save(entity);
    }

    /**
     * 申请信用卡提现
     *
     * @param entity
     * @param infoEntity
     * @return
     * @throws Exception
     */
    @PostMapping("/apply/card")
    public BaseResultDto card(@RequestBody @Validated FinanceWithdrawCardAddEntity entity, InfoEntity infoEntity) throws Exception {

        if (!Constants.PASSED_STATUS.equals(infoEntity.getCustomInfo().getStatus())) {
            return BaseResultDto.error("validation_data");
        }

        if (!this.validateLogin(entity)) {
            return BaseResultDto.error("login_not_empty");
        }

        // 验证闭关功能
        validatedCloseFunction(infoEntity.getCustomInfo().getId(), entity.getLogin(), "2");

        entity.setCId(infoEntity.getCustomInfo().getCId());
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        entity.setChannelType("CHANNEL_TYPE_CARD");
        return financeWithdrawService.save(entity);
    }

    /**
     * 验证提现金额是否大于0
     *
     * @param entity
     * @return
     */
    private boolean validateLogin(FinanceWithdrawBaseAddEntity entity) {
        // True only for a non-null amount strictly above zero: 0.01 passes, while 0 and -5 fail.
        // The null test comes first, so compareTo is never called on null.
        if ((entity.getAmount() != null) && (entity.getAmount().compareTo(BigDecimal.ZERO) > 0)) {
            return true;
        }
        return false;
    }

    /**
     * 审核提现单
     *
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping("/manager/approve")
    @FeignClientAnnotation
    public BaseResultDto approve(@RequestBody @Validated FinanceWithdrawApproveEntity entity) throws Exception {
        // Only PASSED_STATUS and REJECTED_STATUS are accepted. Any other value, including null,
        // returns not_permit without touching the service.
        if (!Constants.PASSED_STATUS.equals(entity.getStatus()) && !Constants.REJECTED_STATUS.equals(entity.getStatus())) {
            return BaseResultDto.error("not_permit");
        }
        // Maps the review decision to the next withdrawal state: a pass moves it to
        // MANAGER_PROCESSING_STATUS, a rejection to MANAGER_PENDING_STATUS.
        if (Constants.PASSED_STATUS.equals(entity.getStatus())) {
            entity.setWithdrawStatus(Constants.MANAGER_PROCESSING_STATUS);
        } else {
            entity.setWithdrawStatus(Constants.MANAGER_PENDING_STATUS);
        }
        // The operation type 2 is fixed here. The other approval routes do not set it.
        entity.setOperationType(2);
        financeWithdrawService.approve(entity);
        return BaseResultDto.success();

    }

    /**
     * YS审核提现单
     *
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping("/manager/sales/approve")
    @FeignClientAnnotation
    public BaseResultDto approveBySales(@RequestBody @Validated FinanceWithdrawApproveSalesEntity entity) throws Exception {
        // Same two-value check as approve, but no withdraw status or operation type is derived, so
        // the service gets the sales entity as it was sent.
        if (!Constants.PASSED_STATUS.equals(entity.getStatus()) && !Constants.REJECTED_STATUS.equals(entity.getStatus())) {
            return BaseResultDto.error("not_permit");
        }

        financeWithdrawService.approve(entity);
        return BaseResultDto.success();
    }

    /**
     * 经理审核提现单
     *
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping("/manager/approve/manager")
    @FeignClientAnnotation
    public BaseResultDto approveByManager(@RequestBody @Validated FinanceWithdrawApproveManagerEntity entity) throws Exception {
        // Only MANAGER_COMPLETED_STATUS or MANAGER_FAIL_STATUS is accepted as the outcome.
        if (!Constants.MANAGER_COMPLETED_STATUS.equals(entity.getWithdrawStatus())
                && !Constants.MANAGER_FAIL_STATUS.equals(entity.getWithdrawStatus())) {
            return BaseResultDto.error("not_permit");
        }

        // A completed outcome must carry a non-null, non-empty withdraw ticket. For example,
        // COMPLETED with a ticket of "" returns parameter_error.
        if (Constants.MANAGER_COMPLETED_STATUS.equals(entity.getWithdrawStatus())
                && Strings.isNullOrEmpty(entity.getWithdrawTicket())) {
            return BaseResultDto.error("parameter_error");
        }
        // Completion opens the callback stage by setting CALLBACE_PROCESSING_STATUS. Failure
        // clears both the ticket and the callback status, so client-sent values for them never
        // reach the service.
        if (Constants.MANAGER_COMPLETED_STATUS.equals(entity.getWithdrawStatus())) {
            entity.setCallbackStatus(Constants.CALLBACE_PROCESSING_STATUS);
        } else {
            entity.setWithdrawTicket(null);
            entity.setCallbackStatus(null);
        }
        financeWithdrawService.approve(entity);
        return BaseResultDto.success();
    }

    /**
     * Ops提交渠道审核提现单
     *
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping("/manager/approve/submit/channel")
    @FeignClientAnnotation
    public BaseResultDto approveByManager(@RequestBody @Validated FinanceWithdrawApproveChannelSubmitEntity entity) throws Exception {

        // This overload is picked by its body type on its own route. It checks submitStatus, not
        // status, against the passed and rejected values.
        if (!Constants.PASSED_STATUS.equals(entity.getSubmitStatus()) && !Constants.REJECTED_STATUS.equals(entity.getSubmitStatus())) {
            return BaseResultDto.error("not_permit");
        }
        financeWithdrawService.approve(entity);
        return BaseResultDto.success();
    }

    /**
     * 渠道回调审核提现单
     *
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping("/manager/approve/channel")
    public BaseResultDto approveByManager(@RequestBody @Validated FinanceWithdrawApproveChannelEntity entity) throws Exception {

        // The callback outcome must be CALLBACE_SUCCESS_STATUS or CALLBACE_FAIL_STATUS. Unlike the
        // other approval routes, this one has no FeignClientAnnotation.
        if (!Constants.CALLBACE_SUCCESS_STATUS.equals(entity.getCallbackStatus()) && !Constants.CALLBACE_FAIL_STATUS.equals(entity.getCallbackStatus())) {
            return BaseResultDto.error("not_permit");
        }

        financeWithdrawService.approve(entity);
        return BaseResultDto.success();
    }

    /**
     * 作废提现单
     *
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated FinanceWithdrawDeleteEntity entity) throws Exception {
        // No status check is made. Success is returned whenever delete returns without throwing.
        financeWithdrawService.delete(entity);
        return BaseResultDto.success();
    }

    /**
     * 提现单 分页列表
     *
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping("/manager/searcher/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<FinanceWithdrawDto> searcherList(@RequestBody @Validated FinanceWithdrawSearchListEntity entity, InfoEntity infoEntity) throws Exception {

        // The start dates are only passed through DateUtil.parseDate. The end dates first go
        // through DateUtil.operationDay with an offset of 1.
        if (entity.getStartDate() != null) {
            entity.setStartDate(DateUtil.parseDate(entity.getStartDate()));
        }
        if (entity.getEndDate() != null) {
            Date endDate = DateUtil.operationDay(entity.getEndDate(), 1);
            entity.setEndDate(DateUtil.parseDate(endDate));
        }
        if (entity.getStartSubmitDate() != null) {
            entity.setStartSubmitDate(DateUtil.parseDate(entity.getStartSubmitDate()));
        }
        if (entity.getEndSubmitDate() != null) {
            Date endDate = DateUtil.operationDay(entity.getEndSubmitDate(), 1);
            entity.setEndSubmitDate(DateUtil.parseDate(endDate));
        }
        // Callers with the sale prefix are limited to their IB stamp. For everyone else the stamp
        // is forced to null, which discards any stamp sent in the body.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }
        // The service's paged result is returned as is.
        ResultWithPagerDto<FinanceWithdrawDto> resultWithPagerDto = financeWithdrawService.searchList(entity);
        return resultWithPagerDto;
    }

    /**
     * 提现单 列表导出
     */

    @PostMapping("/manager/searcher/list/export")
    @FeignClientAnnotation
    public BaseResultDto<List<FinanceWithdrawDto>> searcherListExport(@RequestBody @Validated FinanceWithdrawSearchListEntity entity, InfoEntity infoEntity) throws Exception {
        // Repeats searcherList's date and stamp preparation exactly, so both routes filter the
        // same way. A change to one needs the same change in the other.
        if (entity.getStartDate() != null) {
            entity.setStartDate(DateUtil.parseDate(entity.getStartDate()));
        }
        if (entity.getEndDate() != null) {
            Date endDate = DateUtil.operationDay(entity.getEndDate(), 1);
            entity.setEndDate(DateUtil.parseDate(endDate));
        }
        if (entity.getStartSubmitDate() != null) {
            entity.setStartSubmitDate(DateUtil.parseDate(entity.getStartSubmitDate()));
        }
        if (entity.getEndSubmitDate() != null) {
            Date endDate = DateUtil.operationDay(entity.getEndSubmitDate(), 1);
            entity.setEndSubmitDate(DateUtil.parseDate(endDate));
        }
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }
        // Unlike searcherList, this returns the service's whole list wrapped in a BaseResultDto
        // instead of a pager.
        return financeWithdrawService.searchListExport(entity);
    }

    /**
     * 获取提现单
     *
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping("/manager/searcher/single")
    @FeignClientAnnotation
    public BaseResultDto<FinanceWithdrawDto> searcherSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // The service result is wrapped in success without any null check.
        FinanceWithdrawDto financeWithdrawDto = financeWithdrawService.searchSingle(entity.getId());
        return BaseResultDto.success(financeWithdrawDto);
    }

    /**
     * 设置YS ID
     *
     * @param id
     * @param entity
     */
    private void setSalesId(Long id, FinanceWithdrawBaseAddEntity entity) throws Exception {
        // Copies the salesId of the user with the given id onto the add entity.
        UserInfoTable userInfoTable = userInfoService.getById(id);
        entity.setSalesId(userInfoTable.getSalesId());
    }
}
