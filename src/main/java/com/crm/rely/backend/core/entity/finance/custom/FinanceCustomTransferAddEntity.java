/*
 * Carries an amount for one login under customId and cId, with audit fields for the adder, the
 * address and the time.
 */
package com.crm.rely.backend.core.entity.finance.custom;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class FinanceCustomTransferAddEntity {
    private BigDecimal amount;
    private Long login;
    private Long customId;
    private Long cId;
    private String addIp;
    private Date addTime;
    private Long addUser;
}
