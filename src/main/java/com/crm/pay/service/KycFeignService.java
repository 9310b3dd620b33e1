/*
 * Feign client for KYC-SERVICE under /kyc. Each method POSTs a CustomKycVerifyRecodeEntity to a
 * /verify endpoint and declares no checked exception.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.kyc.CustomKycVerifyRecodeEntity;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;

@FeignClient(path = "/kyc", name = "KYC-SERVICE")
public interface KycFeignService {

    /**
     * Returns the raw String reply, not a BaseResultDto like the other two calls.
     */
    @PostMapping(value = "/verify/createApplicant")
    String createApplicant(CustomKycVerifyRecodeEntity entity);

    @PostMapping(value = "/verify/uploadImage")
    BaseResultDto uploadImage(CustomKycVerifyRecodeEntity entity);

    /**
     * The reply wraps the same entity type that was sent.
     */
    @PostMapping(value = "/verify/getWebsdkLink")
    BaseResultDto<CustomKycVerifyRecodeEntity> getWebsdkLink(CustomKycVerifyRecodeEntity entity);
}
