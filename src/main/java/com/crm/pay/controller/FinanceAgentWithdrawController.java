/*
 * Takes an agent's withdrawal requests for bank, bank telegraphic, digital currency, wallet and
 * card channels, and lets the agent cancel one. Each apply endpoint follows the same path. It
 * refuses customers whose status is not passed and checks the close-function switch for the login
 * with code "2". It then fills in the customer and agent ids and a fixed channel type from
 * InfoEntity, looks up the agent's sales id, and hands the entity to the
 * FinanceAgentWithdrawService save method for that channel.
 */
package com.crm.pay.controller;

import com.crm.pay.controller.base.BaseValidatedCloseFunctionController;
import com.crm.pay.service.FinanceAgentWithdrawService;
import com.crm.pay.service.UserInfoService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceAgentWithdrawBankAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceAgentWithdrawBankTelegraphicAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceAgentWithdrawCardAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceAgentWithdrawDigitalCurrencyAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceAgentWithdrawWalletAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawBaseAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawCancelEntity;
import com.crm.rely.backend.core.pojo.table.UserInfoTable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * agent withdraw
 */
@RestController
@RequestMapping("/agent/withdraw")
public class FinanceAgentWithdrawController extends BaseValidatedCloseFunctionController {

    @Autowired
    private FinanceAgentWithdrawService financeAgentWithdrawService;

    /**
     * Used only by setSalesId to load the agent record.
     */
    @Autowired
    private UserInfoService userInfoService;


    @PostMapping("/cancel")
    public BaseResultDto<Object> cancel(@RequestBody FinanceWithdrawCancelEntity entity) throws Exception {
        return financeAgentWithdrawService.cancel(entity);
    }

    /**
     * apply agent withdraw by bank
     *
     * @param entity
     * @param infoEntity
     * @return
     */
    @PostMapping(value = "/apply/bank")
    public BaseResultDto bank(@RequestBody @Validated FinanceAgentWithdrawBankAddEntity entity, InfoEntity infoEntity)
            throws Exception {

        // Only customers whose status is passed may withdraw; all others get validation_data.
        if (!Constants.PASSED_STATUS.equals(infoEntity.getCustomInfo().getStatus())) {
            return BaseResultDto.error("validation_data");
        }
        // Runs before any field is filled, so a closed function aborts without changing the
        // entity.
        validatedCloseFunction(infoEntity.getCustomInfo().getId(), entity.getLogin(), "2");

        // Bank withdrawals take cId from the agent (ib) info, not from the customer info.
        entity.setCId(infoEntity.getIbInfo().getCId());
        entity.setAgentId(infoEntity.getIbInfo().getId());
        // The channel type is fixed by the endpoint, so any value in the body is overwritten.
        entity.setChannelType("BANK");

        setSalesId(entity.getAgentId(), entity);

        return financeAgentWithdrawService.saveBank(entity);
    }


    /**
     * apply agent withdraw by bank telegraphic
     *
     * @param entity
     * @param infoEntity
     * @return
     */
    @PostMapping(value = "/apply/bank/telegraphic")
    public BaseResultDto bankTelegraphic(@RequestBody @Validated FinanceAgentWithdrawBankTelegraphicAddEntity entity,
                                         InfoEntity infoEntity)
            throws Exception {

        if (!Constants.PASSED_STATUS.equals(infoEntity.getCustomInfo().getStatus())) {
            return BaseResultDto.error("validation_data");
        }
        validatedCloseFunction(infoEntity.getCustomInfo().getId(), entity.getLogin(), "2");

        entity.setCId(infoEntity.getIbInfo().getCId());
        entity.setAgentId(infoEntity.getIbInfo().getId());
        entity.setChannelType("BANK_TELEGRAPHIC");

        setSalesId(entity.getAgentId(), entity);

        // Telegraphic requests share the bank save path; only the channel type tells them apart.
        return financeAgentWithdrawService.saveBank(entity);
    }


    /**
     * apply agent withdraw by digital currency
     *
     * @param entity
     * @param infoEntity
     * @return
     */
    @PostMapping(value = "/apply/digital/currency")
    public BaseResultDto digitalCurrency(@RequestBody @Validated FinanceAgentWithdrawDigitalCurrencyAddEntity entity,
                                         InfoEntity infoEntity)
            throws Exception {

        if (!Constants.PASSED_STATUS.equals(infoEntity.getCustomInfo().getStatus())) {
            return BaseResultDto.error("validation_data");
        }
        validatedCloseFunction(infoEntity.getCustomInfo().getId(), entity.getLogin(), "2");


        entity.setCId(infoEntity.getIbInfo().getCId());
        entity.setAgentId(infoEntity.getIbInfo().getId());
        entity.setChannelType("DIGITAL_CURRENCY");

        setSalesId(entity.getAgentId(), entity);

        // Digital currency has its own save method.
        return financeAgentWithdrawService.saveDigital(entity);
    }

    /**
     * apply agent withdraw by wallet
     *
     * @param entity
     * @param infoEntity
     * @return
     */
    @PostMapping(value = "/apply/wallet")
    public BaseResultDto wallet(@RequestBody @Validated FinanceAgentWithdrawWalletAddEntity entity,
                                InfoEntity infoEntity)
            throws Exception {

        if (!Constants.PASSED_STATUS.equals(infoEntity.getCustomInfo().getStatus())) {
            return BaseResultDto.error("validation_data");
        }
        validatedCloseFunction(infoEntity.getCustomInfo().getId(), entity.getLogin(), "2");

        // Unlike the bank and digital endpoints, the wallet takes cId from the customer info.
        entity.setCId(infoEntity.getCustomInfo().getCId());
        entity.setAgentId(infoEntity.getIbInfo().getId());
        entity.setChannelType("CHANNEL_TYPE_WALLET");

        setSalesId(entity.getAgentId(), entity);

        return financeAgentWithdrawService.saveWallet(entity);
    }

    /**
     * apply agent withdraw by Card
     *
     * @param entity
     * @param infoEntity
     * @return
     */
    @PostMapping(value = "/apply/card")
    public BaseResultDto card(@RequestBody @Validated FinanceAgentWithdrawCardAddEntity entity, InfoEntity infoEntity)
            throws Exception {

        if (!Constants.PASSED_STATUS.equals(infoEntity.getCustomInfo().getStatus())) {
            return BaseResultDto.error("validation_data");
        }
        validatedCloseFunction(infoEntity.getCustomInfo().getId(), entity.getLogin(), "2");
        validatedCloseFunction(infoEntity.getCustomInfo().getId(), entity.getLogin(), "2");

        entity.setCId(infoEntity.getCustomInfo().getCId());
        // Card is the only channel that also sets customId, and it is saved through saveBank.
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        entity.setAgentId(infoEntity.getIbInfo().getId());
        entity.setChannelType("CHANNEL_TYPE_CARD");

        setSalesId(entity.getAgentId(), entity);

        return financeAgentWithdrawService.saveBank(entity);
    }

    /**
     * Copies the agent's sales id onto the entity; a null id or an unknown agent leaves the sales
     * id untouched rather than failing.
     */
    private void setSalesId(Long id, FinanceWithdrawBaseAddEntity entity) throws Exception {
        if (id == null) {
            return;
        }

        UserInfoTable agent = userInfoService.findById(id);
        if (agent != null) {
            entity.setSalesId(agent.getSalesId());
        }

    }

}
