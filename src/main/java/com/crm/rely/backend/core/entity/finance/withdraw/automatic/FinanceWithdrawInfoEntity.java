/*
 * Root of the automatic withdraw hierarchy, holding an id, an integer withdrawInfoType and a
 * payType.
 */
package com.crm.rely.backend.core.entity.finance.withdraw.automatic;

import lombok.Data;

@Data
public class FinanceWithdrawInfoEntity {
    private Long id;
    private Integer withdrawInfoType;
    private String payType;
}
