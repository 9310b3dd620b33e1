/*
 * JPA entity for market_promo_code. It holds the code with its type, status, expiry and an
 * optional bound email, then the giving settings (four amount variants, giveCurrency, giveType,
 * creditLoss, closeFunctions), and finally the use fields, which record the customer, cId, login
 * and name tied to it.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

import java.math.BigDecimal;
import java.util.Date;

@Data
@Entity
@Table(name = "market_promo_code")
public class MarketPromoCodeTable extends BaseTable {
    private String promoCode;
    private Integer promoType;
    private Integer status;
    private Integer bindEmail;
    private String email;
    private Date expireTime;
    /**
     * amount, amountFixed, amountProportion and amountToplimit are each nullable on their own, so
     * a caller has to check every one it applies.
     */
    private BigDecimal amount;
    private BigDecimal amountFixed;
    private BigDecimal amountProportion;
    private BigDecimal amountToplimit;
    private String giveCurrency;
    private Integer giveType;
    private Integer creditLoss;
    private String closeFunctions;
    private Long useCustomId;
    private Long useCId;
    private Long useLogin;
    private String useCustomName;
    private String modifyIp;
    private Date modifyTime;
    private Long modifyUser;
}
