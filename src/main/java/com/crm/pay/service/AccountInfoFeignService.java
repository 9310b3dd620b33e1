/*
 * Declares a Feign client for account queries on the service registered as IB-SERVICE. Each method
 * becomes an HTTP POST to /custom/service/account plus its own mapping. Balance lookup takes a
 * list of login entities and returns a map of balances keyed by string. The list query returns
 * rows together with a summary object, and the dropdown query returns rows only.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseReportResultDto;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.ib.account.AccountBalanceDto;
import com.crm.rely.backend.core.dto.ib.account.AccountInfoDto;
import com.crm.rely.backend.core.dto.ib.account.AccountInfoSumDto;
import com.crm.rely.backend.core.entity.ib.account.AccountInfoListEntity;
import com.crm.rely.backend.core.entity.ib.account.CustomAccountLoginsEntity;

import java.util.List;
import java.util.Map;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "IB-SERVICE", path = "/custom/service/account")
public interface AccountInfoFeignService {

    /**
     * 查询 - 账户余额
     */
    @PostMapping(value = "/get/logins")
    Map<String, AccountBalanceDto> accountGetLogins(@RequestBody List<CustomAccountLoginsEntity> accountLogins);

    /**
     * 查询 - 账户信息列表
     */
    @PostMapping(value = "/list")
    BaseReportResultDto<List<AccountInfoDto>, AccountInfoSumDto> accountList(AccountInfoListEntity listEntity)
            throws Exception;

    /**
     * 账户下拉框
     */
    @PostMapping(value = "/dropdown")
    BaseResultDto<List<AccountInfoDto>> accountDropdown(AccountInfoListEntity listByIbIdEntityEntity)
            throws Exception;

}
