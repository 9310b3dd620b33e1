/*
 * Carries a merchant payout request: amount, channel, bank account and contact details, and a
 * signature. Bean Validation rejects null required fields, and Lombok @Data supplies accessors,
 * equals and hashCode.
 */
package com.crm.pay.entity.merchant;

import java.math.BigDecimal;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

import lombok.Data;

@Data
public class MerchantPayOutRequestEntity {

    @NotNull(message = "商户号不能为空")
    private Long merId;

    /**
     * NotBlank also rejects an empty or whitespace-only seqId, which NotNull alone would let
     * through.
     */
    @NotNull(message = "流水号不能为空")
    @NotBlank(message = "流水号不能为空")
    private String seqId;

    @NotNull(message = "请求时间不能为空")
    private String requestTime;

    @NotNull(message = "交易金额不能为空")
    private BigDecimal amount;

    private String notifyUrl;

    @NotNull(message = "支付方式不能为空")
    private String channelCode;

    private String bankUname;

    private String bankCardNum;

    private String bankName;

    private String bankBranchName;

    private String bankFront;

    private String payType;

    @NotNull(message = "邮箱不能为空")
    private String email;

    @NotNull(message = "手机号码不能为空")
    private String phone;

    private String extParam;

    private String channelType;

    /**
     * Because this is a primitive int, gaCode is 0 when it is not set rather than null.
     */
    private int gaCode;

    private String ip;

    @NotNull(message = "签名不能为空")
    private String sign;

    private BigDecimal fixedRate;
    private BigDecimal fixedRateAmount;
}
