/*
 * Carries the input for adding a telegraphic (wire) deposit, adding fields on top of the inherited
 * deposit parameters. The voucher URL, login and amount are constrained, and a failed constraint
 * reports the message key parameter_error; the constraints are checked only when a caller
 * validates the object.
 */
package com.crm.pay.entity.telegraphic;

import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;

import java.math.BigDecimal;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

@Data
public class TelegraphicAddEntity extends FinanceDepositParameterEntity {

    /**
     * 凭证地址
     */
    @NotNull(message = "parameter_error")
    @NotBlank(message = "parameter_error")
    private String voucherUrl;

    /**
     * 存款账户
     */
    @NotNull(message = "parameter_error")
    private Long login;

    /**
     * 存款金额
     */
    @NotNull(message = "parameter_error")
    private BigDecimal amount;

    /**
     * 参加活动存款
     */
    private Integer activityDeposit;

    /**
     * 优惠码
     */
    private String code;

    /**
     * 银行信息
     */
    private String bankMsg;

}
