/*
 * Declares a Feign client that records one give entry by POSTing the add entity to /add under its
 * path on ACTIVITY-SERVICE.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.CustomActivityMidyearTenPercentGiveAddEntity;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;

/**
 * add declares no checked exception, so Feign reports remote failures as unchecked exceptions.
 * Callers must read the returned BaseResultDto to learn the outcome.
 */
@FeignClient(name = "ACTIVITY-SERVICE", path = "/custom/activity/midyear/ten/percent/give/pay")
public interface CustomActivityMidyearTenPercentGiveFeignService {

    /**
     * 添加
     */
    @PostMapping("/add")
    BaseResultDto add(CustomActivityMidyearTenPercentGiveAddEntity addEntity);

}
