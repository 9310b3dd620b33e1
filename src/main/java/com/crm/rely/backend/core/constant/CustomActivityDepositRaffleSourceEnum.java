/*
 * Single-constant enum; CustomActivityDepositRaffleAddNumberEntity stores it in its sourceEnum
 * field.
 */
package com.crm.rely.backend.core.constant;

public enum CustomActivityDepositRaffleSourceEnum {
    PAY_DEPOSIT
}
