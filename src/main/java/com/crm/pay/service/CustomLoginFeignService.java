/*
 * Declares a Feign client for close-function checks on the service registered as CUSTOM-SERVICE.
 * Each call POSTs its argument as the body under /custom/login/pay.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.login.CustomLoginValidatedCloseFunctionEntity;
import com.crm.rely.backend.core.entity.custom.login.CustomLoginValidatedLoginsCloseFunctionEntity;

import java.util.List;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;

/**
 * The two overloads named validatedLoginsCloseFunction are told apart only by parameter type. A
 * CustomLoginValidatedLoginsCloseFunctionEntity goes to /validated/logins, and a list of
 * single-login entities goes to /validated/login/list. Every method returns an untyped
 * BaseResultDto.
 */
@FeignClient(name = "CUSTOM-SERVICE", path = "/custom/login/pay")
public interface CustomLoginFeignService {

    /**
     * 关闭功能 - 验证
     */
    @PostMapping(value = "/validated/login")
    BaseResultDto validatedLoginCloseFunction(CustomLoginValidatedCloseFunctionEntity closeFunctionEntity)
            throws Exception;

    /**
     * 关闭功能 - 验证
     */
    @PostMapping(value = "/validated/logins")
    BaseResultDto validatedLoginsCloseFunction(CustomLoginValidatedLoginsCloseFunctionEntity closeFunctionEntity)
            throws Exception;

    /**
     * 关闭功能 - 验证
     */
    @PostMapping(value = "/validated/login/list")
    BaseResultDto validatedLoginsCloseFunction(List<CustomLoginValidatedCloseFunctionEntity> closeFunctionEntities)
            throws Exception;

}
