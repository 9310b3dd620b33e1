/*
 * Record holding a BigDecimal amount, an Integer status and a Date and Long pair for the last
 * modification, each nullable.
 */
package com.crm.pay.entity.merchant;

import java.math.BigDecimal;
import java.util.Date;
import lombok.Data;

@Data
public class MerchantPayInCallbackEntity {
    private Long id;
    private Long merId;
    private String seqId;
    private String merSerial;
    private BigDecimal amount;
    private Integer status;
    private Date modifyTime;
    private Long modifyUser;
}
