/*
 * Holds account identifiers, a name split into firstName, middle and lastName, and a symbol with
 * Integer volume and a BigDecimal symbolAmount. It extends no entity class.
 */
package com.crm.rely.backend.core.pojo.view;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class FinanceTradeInterestStatisticsView {
    private Long customId;
    private Long cId;
    private Long agentId;
    private Long login;
    private Long loginType;
    private String platform;
    private String currency;
    private String firstName;
    private String middle;
    private String lastName;
    private String symbol;
    private Integer volume;
    private BigDecimal symbolAmount;
}
