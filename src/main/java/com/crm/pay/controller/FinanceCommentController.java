/*
 * Exposes two manager endpoints for finance comments, both marked with FeignClientAnnotation. add
 * checks its body with @Validated before handing it to the service and returns an empty success
 * result. list wraps whatever the service's search returns in a success result.
 */
package com.crm.pay.controller;

import com.crm.pay.service.FinanceCommentService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.finance.comment.FinanceCommentAddEntity;
import com.crm.rely.backend.core.entity.finance.comment.FinanceCommentSearchEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/finance/comment")
public class FinanceCommentController {

    @Autowired
    private FinanceCommentService financeCommentService;

    @PostMapping(value = {"/manager/add"})
    @FeignClientAnnotation
    public BaseResultDto add(@RequestBody @Validated FinanceCommentAddEntity entity) throws Exception {
        financeCommentService.add(entity);
        return BaseResultDto.success();
    }

    @PostMapping(value = {"/manager/list"})
    @FeignClientAnnotation
    public BaseResultDto getList(@RequestBody FinanceCommentSearchEntity entity) throws Exception {
        return BaseResultDto.success(financeCommentService.searchList(entity));
    }

}
