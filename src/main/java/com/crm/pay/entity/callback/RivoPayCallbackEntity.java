/*
 * Mutable holder of fifteen fields with no logic; Lombok's @Data generates accessors, equals,
 * hashCode and toString.
 */
package com.crm.pay.entity.callback;

import java.math.BigDecimal;
import lombok.Data;

@Data
public class RivoPayCallbackEntity {
    private String mchId;
    private String tradeNo;
    private String outTradeNo;
    /**
     * BigDecimal keeps decimal amounts exact, unlike double.
     */
    private BigDecimal amount;
    private BigDecimal pidAmount;
    private String currency;
    /**
     * Wrapper types let absent numbers stay null rather than zero.
     */
    private Long orderDate;
    private Long payTime;
    private Integer payStatus;
    private String payername;
    private String payeraccount;
    private String payerbankcode;
    private String extraData;
    private String sign;
    private Integer status;
}
