/*
 * Exposes two lookups of channel banks: one lists the banks for a channel code, the other fetches
 * a single bank by its code. Both take a JSON body that Spring validates through @Validated before
 * the method runs. Both return SysChannelBankService's result unchanged.
 */
package com.crm.pay.controller;

import com.crm.pay.service.SysChannelBankService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.system.remittance.channel.bank.SysChannelBankByChannelCodeDto;
import com.crm.rely.backend.core.entity.system.channel.bank.SysChannelBankByChannelCodeListEntity;
import com.crm.rely.backend.core.entity.system.channel.bank.SysChannelBankByCodeEntity;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 出入金渠道银行 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/channel/bank")
public class SysChannelBankController {

    @Autowired
    private SysChannelBankService sysChannelBankService;

    /**
     * 查询渠道银行列表
     *
     * @return
     * @throws Exception
     */
    @PostMapping("/list")
    public BaseResultDto<List<SysChannelBankByChannelCodeDto>> selectList(@RequestBody @Validated SysChannelBankByChannelCodeListEntity sysChannelBankByChannelCodeListEntity) throws Exception {
        // The service builds the whole BaseResultDto, including any error result. This method adds
        // nothing.
        return sysChannelBankService.getAllByChannelCode(sysChannelBankByChannelCodeListEntity);
    }

    /**
     * 根据编码查询渠道银行
     *
     * @return
     * @throws Exception
     */
    @PostMapping("/code")
    public BaseResultDto<SysChannelBankByChannelCodeDto> getByCode(@RequestBody @Validated SysChannelBankByCodeEntity sysChannelBankByCodeEntity) throws Exception {
        // Same pass-through as selectList, keyed by a single code instead of a channel code list.
        return sysChannelBankService.getByCode(sysChannelBankByCodeEntity);
    }


}
