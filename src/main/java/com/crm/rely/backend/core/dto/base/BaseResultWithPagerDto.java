/*
 * Extends BaseResultDto with a PageDto pager beside data of any type.
 */
package com.crm.rely.backend.core.dto.base;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BaseResultWithPagerDto<T> extends BaseResultDto<T> {
    private PageDto pager;
}
