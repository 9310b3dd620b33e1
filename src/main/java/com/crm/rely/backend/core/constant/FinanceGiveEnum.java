/*
 * Four give sources, each with an integer code from 1 to 4, read through getCode.
 */
package com.crm.rely.backend.core.constant;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum FinanceGiveEnum {
    MANAGER(1),
    ACTIVITY(2),
    PROMO_CODE(3),
    RISK_CREDIT_RULE(4);

    private final Integer code;
}
