/*
 * Feign client for ACTIVITY-SERVICE under /custom/activity/exceptional/manager/pay. It has a
 * single POST that sends a search entity and gets back exceptional-manager DTOs.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.custom.activity.exceptional.manager.CustomActivityExceptionalManagerDto;
import com.crm.rely.backend.core.entity.custom.exceptional.manager.CustomActivityExceptionalManagerSearchEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(path = "/custom/activity/exceptional/manager/pay", name = "ACTIVITY-SERVICE")
public interface CustomActivityExceptionalManageFeignService {

    @PostMapping(value = "/search/list")
    BaseResultDto<List<CustomActivityExceptionalManagerDto>> searchPageListByLogin(@RequestBody CustomActivityExceptionalManagerSearchEntity entity) throws ServiceException;
}
