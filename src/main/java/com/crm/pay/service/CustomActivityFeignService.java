/*
 * Declares a Feign client for close-function checks on the service registered as ACTIVITY-SERVICE.
 * Each call POSTs its argument as the body under /custom/activity/pay and returns an untyped
 * BaseResultDto.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityValidatedCloseFunctionEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityValidatedLoginsCloseFunctionEntity;

import java.util.List;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;

/**
 * There are three endpoints: one login, one entity holding several logins, and a list of
 * single-login entities. The two methods named validatedLoginsCloseFunction are overloads. The
 * argument's static type decides whether /validated/logins or /validated/login/list is called, so
 * passing the wrong type silently hits the other endpoint.
 */
@FeignClient(name = "ACTIVITY-SERVICE", path = "/custom/activity/pay")
public interface CustomActivityFeignService {

    /**
     * 功能关闭 - 校验触发
     */
    @PostMapping(value = "/validated/login")
    BaseResultDto validatedLoginCloseFunction(CustomActivityValidatedCloseFunctionEntity closeFunctionEntity)
            throws Exception;

    /**
     * 功能关闭 - 校验触发
     */
    @PostMapping(value = "/validated/logins")
    BaseResultDto validatedLoginsCloseFunction(CustomActivityValidatedLoginsCloseFunctionEntity closeFunctionEntity)
            throws Exception;

    /**
     * 功能关闭 - 校验触发
     */
    @PostMapping(value = "/validated/login/list")
    BaseResultDto validatedLoginsCloseFunction(List<CustomActivityValidatedCloseFunctionEntity> closeFunctionEntities)
            throws Exception;

}
