/*
 * Exposes agent withdrawal endpoints under /ib/service/finance/agent/withdraw. Cancelling and
 * listing requests pass straight to FinanceAgentWithdrawService, while five apply endpoints each
 * create a request for one channel. Every apply handler runs the same sequence: it rejects the
 * call unless the custom info status equals Constants.PASSED_STATUS, then runs the inherited
 * validatedCloseFunction check, copies identity fields from infoEntity onto the body, stamps a
 * fixed channel type, and hands off to a service save method. Bank, telegraphic and card requests
 * go to saveBank, digital currency to saveDigital, and wallet to saveWallet.
 */
package com.crm.pay.controller;

import com.crm.pay.controller.base.BaseValidatedCloseFunctionController;
import com.crm.pay.service.FinanceAgentWithdrawService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.BaseResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.withdraw.FinanceAgentWithdrawDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceAgentWithdrawBankAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceAgentWithdrawBankTelegraphicAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceAgentWithdrawCardAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceAgentWithdrawDigitalCurrencyAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceAgentWithdrawSearchListEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceAgentWithdrawWalletAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawCancelEntity;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ib/service/finance/agent/withdraw")
public class FinanceAgentWithdrawISController extends BaseValidatedCloseFunctionController {
    /**
     * The single service bean is the controller's only state, so the handlers do not depend on
     * each other or on call order.
     */
    @Autowired
    private FinanceAgentWithdrawService financeAgentWithdrawService;

    @PostMapping("/cancel")
    @FeignClientAnnotation
    public BaseResultDto<Object> cancel(@RequestBody FinanceWithdrawCancelEntity entity) throws Exception {
        // The body is passed through unchanged; no status or close-function check runs here,
        // unlike on the apply endpoints.
        return financeAgentWithdrawService.cancel(entity);
    }

    @PostMapping("/search/list")
    @FeignClientAnnotation
    public BaseResultWithPagerDto<List<FinanceAgentWithdrawDto>> searchList(@RequestBody FinanceAgentWithdrawSearchListEntity entity,
                                            InfoEntity infoEntity) throws Exception {
        // The search entity is handed over as received, so every filter comes from the caller.
        return financeAgentWithdrawService.searchList(entity);
    }



    //提币银行记录申请
    @PostMapping("/apply/bank")
    @FeignClientAnnotation
    public BaseResultDto bank(@RequestBody @Validated FinanceAgentWithdrawBankAddEntity entity, InfoEntity infoEntity) throws Exception {
        // Because the equals is called on the constant, a null status also fails the check, and
        // the request returns the validation_data error instead of throwing.
        if (!Constants.PASSED_STATUS.equals(infoEntity.getCustomInfo().getStatus())) {
            return BaseResultDto.error("validation_data");
        }
        // This runs only after the status check passes. It takes the custom id and the login from
        // the body with the code "2", which all five apply endpoints share, and any exception it
        // throws leaves the handler before anything is saved.
        this.validatedCloseFunction(infoEntity.getCustomInfo().getId(), entity.getLogin(), "2");
        // cId comes from infoEntity and overwrites whatever the body supplied.
        entity.setCId(infoEntity.getCustomInfo().getCId());
        // The channel type is fixed per endpoint rather than taken from the body; bank,
        // telegraphic and card requests all call saveBank and differ only in this value.
        entity.setChannelType("BANK");
        return financeAgentWithdrawService.saveBank(entity);
    }

    //提币银行电汇
    @PostMapping("/apply/bank/telegraphic")
    @FeignClientAnnotation
    public BaseResultDto bankTelegraphic(@RequestBody @Validated FinanceAgentWithdrawBankTelegraphicAddEntity entity, InfoEntity infoEntity) throws Exception {
        if (!Constants.PASSED_STATUS.equals(infoEntity.getCustomInfo().getStatus())) {
            return BaseResultDto.error("validation_data");
        }
        // This uses the same status gate and the same close-function code "2" as the bank
        // endpoint.
        this.validatedCloseFunction(infoEntity.getCustomInfo().getId(), entity.getLogin(), "2");
        entity.setCId(infoEntity.getCustomInfo().getCId());
        entity.setChannelType("BANK_TELEGRAPHIC");
        return financeAgentWithdrawService.saveBank(entity);
    }

    //提币数字货币记录申请
    @PostMapping("/apply/digital/currency")
    @FeignClientAnnotation
    public BaseResultDto digitalCurrency(@RequestBody @Validated FinanceAgentWithdrawDigitalCurrencyAddEntity entity, InfoEntity infoEntity) throws Exception {
        if (!Constants.PASSED_STATUS.equals(infoEntity.getCustomInfo().getStatus())) {
            return BaseResultDto.error("validation_data");
        }
        this.validatedCloseFunction(infoEntity.getCustomInfo().getId(), entity.getLogin(), "2");
        entity.setCId(infoEntity.getCustomInfo().getCId());
        entity.setChannelType("DIGITAL_CURRENCY");
        // Digital currency is the only channel sent to saveDigital.
        return financeAgentWithdrawService.saveDigital(entity);
    }

    //提币电子钱包记录申请
    @PostMapping("/apply/wallet")
    @FeignClientAnnotation
    public BaseResultDto wallet(@RequestBody @Validated FinanceAgentWithdrawWalletAddEntity entity, InfoEntity infoEntity) throws Exception {
        if (!Constants.PASSED_STATUS.equals(infoEntity.getCustomInfo().getStatus())) {
            return BaseResultDto.error("validation_data");
        }
        this.validatedCloseFunction(infoEntity.getCustomInfo().getId(), entity.getLogin(), "2");
        entity.setCId(infoEntity.getCustomInfo().getCId());
        // Wallet is the only apply path that also sets agentId, taken from the IB info held in
        // infoEntity.
        entity.setAgentId(infoEntity.getIbInfo().getId());
        entity.setChannelType("CHANNEL_TYPE_WALLET");
        return financeAgentWithdrawService.saveWallet(entity);
    }

    //提币银行卡记录申请
    @PostMapping("/apply/card")
    @FeignClientAnnotation
    public BaseResultDto card(@RequestBody @Validated FinanceAgentWithdrawCardAddEntity entity, InfoEntity infoEntity) throws Exception {
        if (!Constants.PASSED_STATUS.equals(infoEntity.getCustomInfo().getStatus())) {
            return BaseResultDto.error("validation_data");
        }
        this.validatedCloseFunction(infoEntity.getCustomInfo().getId(), entity.getLogin(), "2");
        entity.setCId(infoEntity.getCustomInfo().getCId());
        // Card requests also carry customId from the custom info before reaching saveBank with the
        // channel type CHANNEL_TYPE_CARD.
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        entity.setChannelType("CHANNEL_TYPE_CARD");
        return financeAgentWithdrawService.saveBank(entity);
    }

}
