/*
 * Declares a Feign client with one call to the service registered as IB-SERVICE, under a different
 * base path from the account client.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.ib.info.IbValidatedCloseFunctionEntity;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;

/**
 * validatedCloseFunction posts its entity as the body to /pay/service/ib/validated/closeFunction
 * and returns an untyped BaseResultDto.
 */
@FeignClient(name = "IB-SERVICE", path = "/pay/service/ib")
public interface AgentInfoFeignService {

    /**
     * 关闭功能 - 验证
     */
    @PostMapping(value = "/validated/closeFunction")
    BaseResultDto validatedCloseFunction(IbValidatedCloseFunctionEntity closeFunctionEntity) throws Exception;

}
