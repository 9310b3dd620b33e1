/*
 * Spring Cloud generates this Feign client at runtime, so a call to update becomes an HTTP request
 * to whichever instance is registered as FOLLOW-SERVICE. It sends the same
 * FollowWalletUpdateEntity type that FollowWalletService takes locally.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.follow.wallet.FollowWalletUpdateEntity;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;

@FeignClient(value = "FOLLOW-SERVICE",path = "/follow/wallet/pay")
public interface FollowWalletFeignService {
    /**
     * The class-level path is prefixed, so this resolves to POST /follow/wallet/pay/update. The
     * reply is a raw BaseResultDto.
     */
    @PostMapping(value = "/update")
    BaseResultDto update(FollowWalletUpdateEntity updateEntity) throws Exception;
}
