/*
 * Order request with Long companyId, BigDecimal coinAmount and total, and strings for coin signs,
 * time, URLs and sign.
 */
package com.crm.pay.entity.otc365.cn;

import java.math.BigDecimal;
import lombok.Data;

@Data
public class Otc365CnOrderEntity {
    private Long companyId;
    private String kyc;
    private String username;
    private String phone;
    /**
     * Integer, so an unset orderType is null rather than 0.
     */
    private Integer orderType;
    private String companyOrderNum;
    private String coinSign;
    private String payCoinSign;
    private BigDecimal coinAmount;
    private BigDecimal total;
    private String orderTime;
    private String syncUrl;
    private String asyncUrl;
    private String sign;
}
