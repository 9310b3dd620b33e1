/*
 * Maps its only constant, TRANSFER, to integer code 1, read through getCode.
 */
package com.crm.rely.backend.core.constant;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum CustomWalletSourceEnum {
    TRANSFER(1);

    private final Integer code;
}
