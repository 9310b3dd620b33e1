/*
 * Two interest sources, MANAGER coded 1 and AUTOMATIC coded 2, exposed through getCode.
 */
package com.crm.rely.backend.core.constant;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum FinanceInterestEnum {
    MANAGER(1),
    AUTOMATIC(2);

    private final Integer code;
}
