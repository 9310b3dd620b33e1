/*
 * Declares a Feign client that submits a percentage-give add entity to ACTIVITY-SERVICE via POST
 * /add.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.activity.percentage.give.CustomActivityPercentageGiveAddEntity;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;

/**
 * add has no throws clause, so Feign raises failures as unchecked exceptions. The result comes
 * back as an untyped BaseResultDto.
 */
@FeignClient(name = "ACTIVITY-SERVICE", path = "/custom/activity/percentage/give/pay")
public interface CustomActivityPercentageGiveFeignService {

    /**
     * 添加
     */
    @PostMapping("/add")
    BaseResultDto add(CustomActivityPercentageGiveAddEntity addEntity);

}
