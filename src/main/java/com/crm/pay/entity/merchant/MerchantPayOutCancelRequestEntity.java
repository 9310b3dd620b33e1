/*
 * Holds a merchant's request to cancel a payout. Bean Validation constraints reject a null
 * merchant id, request time or signature and a blank seqId, and Lombok @Data generates the
 * accessors.
 */
package com.crm.pay.entity.merchant;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

import lombok.Data;

@Data
public class MerchantPayOutCancelRequestEntity {

    @NotNull(message = "商户号不能为空")
    private Long merId;

    @NotNull(message = "商户流水号不能为空")
    @NotBlank(message = "商户流水号不能为空")
    private String seqId;

    @NotNull(message = "请求时间不能为空")
    private String requestTime;

    private String notifyUrl;

    private String extParam;

    @NotNull(message = "商户签名不能为空")
    private String sign;
}
