/*
 * Same fields as MerchantPayInCallbackEntity plus a note string placed before modifyTime.
 */
package com.crm.pay.entity.merchant;

import java.math.BigDecimal;
import java.util.Date;
import lombok.Data;

@Data
public class MerchantPayOutCallbackEntity {
    private Long id;
    private Long merId;
    private String seqId;
    private String merSerial;
    private BigDecimal amount;
    private Integer status;
    private String note;
    private Date modifyTime;
    private Long modifyUser;
}
