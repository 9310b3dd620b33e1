/*
 * Request fields with a BigDecimal amount and a sign; carries both clientIp and ip, plus fixedRate
 * and fixedRateAmount as BigDecimals.
 */
package com.crm.pay.entity.merchant;

import java.math.BigDecimal;
import lombok.Data;

@Data
public class MerchantPayInRequestEntity {
    private Long merId;
    private String seqId;
    private String requestTime;
    private BigDecimal amount;
    private String notifyUrl;
    private String channelCode;
    private String payType;
    private String name;
    private String email;
    private String phone;
    private String clientIp;
    private String identity;
    private String extParam;
    /**
     * ip and clientIp are separate fields; nothing here sets one from the other.
     */
    private String ip;
    private String sign;
    private BigDecimal fixedRate;
    private BigDecimal fixedRateAmount;
}
