/*
 * Declares a Feign client that posts a two-percent-give add entity to ACTIVITY-SERVICE at /add.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.CustomActivityTwoPercentGiveAddEntity;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;

/**
 * No checked exception is declared, so any remote or decoding failure arrives from Feign as an
 * unchecked exception.
 */
@FeignClient(name = "ACTIVITY-SERVICE", path = "/custom/activity/two/percent/give/pay")
public interface CustomActivityTwoPercentGiveFeignService {

    /**
     * 添加
     */
    @PostMapping("/add")
    BaseResultDto add(CustomActivityTwoPercentGiveAddEntity addEntity);

}
