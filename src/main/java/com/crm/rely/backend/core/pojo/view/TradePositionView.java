/*
 * Holds login, platform, symbol and Integer volume. It is not a JPA entity.
 */
package com.crm.rely.backend.core.pojo.view;

import lombok.Data;

@Data
public class TradePositionView {
    private Long login;
    private String platform;
    private String symbol;
    private Integer volume;
}
