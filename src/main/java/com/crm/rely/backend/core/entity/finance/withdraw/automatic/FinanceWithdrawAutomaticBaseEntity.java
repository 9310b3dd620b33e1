/*
 * Adds cId, serial and login to the id, withdrawInfoType and payType of FinanceWithdrawInfoEntity;
 * the automatic withdraw classes extend it.
 */
package com.crm.rely.backend.core.entity.finance.withdraw.automatic;

import lombok.Data;

@Data
public class FinanceWithdrawAutomaticBaseEntity extends FinanceWithdrawInfoEntity {
    private Long cId;
    private String serial;
    private Long login;
}
