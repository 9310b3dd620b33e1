package com.crm.rely.backend.core.dto.base;

import lombok.Getter;
import lombok.Setter;

/**
 * A list answer with a summary (report) beside it.
 */
@Getter
@Setter
public class BaseReportResultDto<T, R> extends BaseResultDto<T> {
    private R report;
}
