/*
 * Feign client that POSTs a CustomActivityTwoPercentGiveAddEntity to ACTIVITY-SERVICE at
 * /custom/activity/give/pay/add. It returns a raw BaseResultDto and declares no checked exception.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.CustomActivityTwoPercentGiveAddEntity;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;

@FeignClient(path = "/custom/activity/give/pay", name = "ACTIVITY-SERVICE")
public interface CustomActivityGiveFeignService {

    @PostMapping(value = "/add")
    BaseResultDto add(CustomActivityTwoPercentGiveAddEntity entity);

}
