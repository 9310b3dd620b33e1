/*
 * Serves deposit endpoints: it checks whether a customer already has a successful deposit, renders
 * the payment page for a deposit serial, and gives managers approve, supplement, delete, list,
 * export and single-lookup operations through FinanceDepositService. The serial page is a GET that
 * reads its own Access-Token query parameter, resolves the login through RedisService, and writes
 * HTML straight to the response. Manager approval turns a pass or reject into a deposit status and
 * ticket. Listing and export share the same callback-status default and sale-prefix stamp
 * filtering, and export differs only in dropping paging.
 */
package com.crm.pay.controller;

import com.crm.pay.service.FinanceDepositService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.constant.PrefixEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.deposit.FinanceDepositDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositActivityApproveEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositApproveEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositDeleteEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositSearchListEntity;
import com.crm.rely.backend.exception.LoginException;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.service.RedisService;
import com.crm.rely.backend.util.HttpServletRequestUtil;
import com.google.common.base.Strings;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/finance/deposit")
public class FinanceDepositController {

    @Autowired
    private FinanceDepositService financeDepositService;
    /**
     * Only getBySerial uses this bean, to resolve the token into login info.
     */
    @Autowired
    private RedisService redisService;



    //是否首次充值
    @PostMapping("/check/exist/success")
    public BaseResultDto getSuccessBoolean(InfoEntity infoEntity) throws Exception {
        // The lookup is keyed on the caller's custom id from infoEntity, and the boolean from
        // existSuccessByCustomId is wrapped in success.
        boolean existSuccess = financeDepositService.existSuccessByCustomId(infoEntity.getCustomInfo().getId());
        return BaseResultDto.success(existSuccess);
    }

    //是否首次充值/是否有有效充值
    @PostMapping("/activity/check/exist/success")
    @FeignClientAnnotation
    public BaseResultDto getSuccessBooleanByActivity(InfoEntity infoEntity) throws Exception {
        // This is the same lookup as the plain check, on the activity path.
        boolean existSuccess = financeDepositService.existSuccessByCustomId(infoEntity.getCustomInfo().getId());
        return BaseResultDto.success(existSuccess);
    }

    //是否首次充值/是否有有效充值
    @PostMapping("/activity/check/exist/success/single")
    @FeignClientAnnotation
    public BaseResultDto getSuccessBooleanByActivity(@RequestBody SingleLongEntity entity) throws Exception {
        // This overload takes the custom id from the request body instead of infoEntity, so the
        // caller chooses which customer is checked.
        boolean existSuccess = financeDepositService.existSuccessByCustomId(entity.getId());
        return BaseResultDto.success(existSuccess);
    }

    @GetMapping(value = "get", produces = "text/html;charset=UTF-8")
    public void getBySerial(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The token comes from a query parameter, not a header. A missing token and a token that
        // resolves to no login info both raise LoginException("invalid").
        String token = request.getParameter("Access-Token");
        if (token == null) {
            throw new LoginException("invalid");
        }
        InfoEntity userInfoEntity = HttpServletRequestUtil.getLoginInfo(InfoEntity.class, token, redisService, false);
        if (userInfoEntity == null) {
            throw new LoginException("invalid");
        }
        String serial = request.getParameter("serial");
        // A null or empty serial raises the system_error-parameter_error exception before any
        // service call.
        if (Strings.isNullOrEmpty(serial)) {
            throw PayValidatedException.exception("system_error-parameter_error");
        }
        // The content type and charset are set before getWriter is obtained, because the servlet
        // writer's encoding is fixed once it is acquired; moving this line later would lose the
        // UTF-8 charset.
        response.setContentType("text/html;charset=UTF-8");
        String formUrl = financeDepositService.getUrlOrForm(serial);
        // Whatever string the service returns for the serial is written verbatim as the HTML body.
        response.getWriter().write(formUrl);
    }


    //在线入金审核
    @PostMapping("/manager/approve")
    @FeignClientAnnotation
    public BaseResultDto approve(@RequestBody @Validated FinanceDepositApproveEntity entity) throws Exception {
        // This is the same gate as transfer approval: anything other than PASSED_STATUS or
        // REJECTED_STATUS returns not_permit.
        if(!Constants.PASSED_STATUS.equals(entity.getStatus())
                && !Constants.REJECTED_STATUS.equals(entity.getStatus())){
            return BaseResultDto.error("not_permit");
        }
        // A pass sets MANAGER_COMPLETED_STATUS and requires a deposit ticket, so PASSED with a
        // null ticket returns parameter_error without calling the service. A reject sets
        // MANAGER_PENDING_STATUS and discards any ticket.
        if(Constants.PASSED_STATUS.equals(entity.getStatus())){
            entity.setDepositStatus(Constants.MANAGER_COMPLETED_STATUS);
            if(Strings.isNullOrEmpty(entity.getDepositTicket())){
                return BaseResultDto.error("parameter_error");
            }
        } else {
            entity.setDepositStatus(Constants.MANAGER_PENDING_STATUS);
            entity.setDepositTicket(null);
        }
        entity.setOperationType(2);
        financeDepositService.approve(entity);
        return BaseResultDto.success();
    }

    @PostMapping("/manager/activity/approve")
    @FeignClientAnnotation
    public BaseResultDto activityApprove(@RequestBody @Validated FinanceDepositActivityApproveEntity entity) throws Exception {
        // Activity approvals skip the status and ticket checks and go straight to the approve
        // overload for this entity type.
        financeDepositService.approve(entity);
        return BaseResultDto.success();
    }


    //在线入金补单
    @PostMapping("/manager/supplement")
    @FeignClientAnnotation
    public BaseResultDto supplement(@RequestBody @Validated FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity) throws Exception {
        // The callback time is stamped with the server's current time, replacing any value in the
        // body, before updateCallback runs.
        balanceCallbackUpdateEntity.setCallbackTime(new Date());
        financeDepositService.updateCallback(balanceCallbackUpdateEntity);
        return BaseResultDto.success();
    }

    //在线入金删除
    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated FinanceDepositDeleteEntity entity) throws Exception {
        financeDepositService.delete(entity);
        return BaseResultDto.success();
    }

    //在线入金列表
    @PostMapping("/manager/searcher/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<FinanceDepositDto> searcherList(@RequestBody @Validated FinanceDepositSearchListEntity entity, InfoEntity infoEntity) throws Exception {
        // A missing callbackStatus defaults to 1 before the search, and a value the caller sets is
        // kept.
        if (entity.getCallbackStatus() == null) {
            entity.setCallbackStatus(1);
        }
        // Stamp filtering matches the transfer list: sale-prefixed callers get their IB stamp, and
        // every other caller has it cleared.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }
        ResultWithPagerDto<FinanceDepositDto> resultWithPagerDto = financeDepositService.searchPageList(entity);
        return resultWithPagerDto;
    }

    //在线入金导出
    @PostMapping("/manager/export")
    @FeignClientAnnotation
    public BaseResultDto<List<FinanceDepositDto>> export(@RequestBody @Validated FinanceDepositSearchListEntity entity, InfoEntity infoEntity) throws Exception {
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }
        if(entity.getCallbackStatus() == null){
            entity.setCallbackStatus(1);
        }
        // Clearing page and calling searchList returns a plain list in a BaseResultDto instead of
        // a pager, using the same filters as the list endpoint.
        entity.setPage(null);
        BaseResultDto<List<FinanceDepositDto>> resultWithPagerDto = financeDepositService.searchList(entity);
        return resultWithPagerDto;
    }

    //在线入金搜索单个
    @PostMapping("/manager/searcher/single")
    @FeignClientAnnotation
    public BaseResultDto<FinanceDepositDto> searcherSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // The deposit is looked up by the id in the body, and the DTO is wrapped in success as it
        // is returned.
        FinanceDepositDto financeDepositDto = financeDepositService.searchSingle(entity.getId());
        return BaseResultDto.success(financeDepositDto);
    }



}
