/*
 * Feign client for the service registered as IB-SERVICE. Each method POSTs to
 * /pay/service/agent/belong/change plus its own path. The reply is decoded into BaseResultDto,
 * with a single add and a batch add that sends the whole list in one request.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.ib.belong.AgentBelongChangeAddEntity;

import java.util.List;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;

@FeignClient(path = "/pay/service/agent/belong/change", name = "IB-SERVICE")
public interface AgentBelongChangeFeignService {


    @PostMapping(value = "/add")
    BaseResultDto<Object> add(AgentBelongChangeAddEntity belongChangeAddEntity) throws Exception;


    @PostMapping(value = "/batch/add")
    BaseResultDto<List<BaseResultDto>> batchAdd(List<AgentBelongChangeAddEntity> addEntityList) throws Exception;
}
