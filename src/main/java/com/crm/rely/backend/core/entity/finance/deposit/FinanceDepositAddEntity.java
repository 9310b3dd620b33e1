/*
 * Deposit request bean holding the amount, the currency conversion values (currency,
 * transformCurrency, rate, transformAmount), payment and card details, activity flags and audit
 * fields. Its no-argument constructor fills addUser from the request-scoped InfoEntity. So any
 * instance built while a web request is bound to the current thread starts out stamped with that
 * customer's id, and setAddUser can still replace it afterwards.
 */
package com.crm.rely.backend.core.entity.finance.deposit;

import com.crm.rely.backend.core.entity.custom.info.InfoEntity;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

@Data
public class FinanceDepositAddEntity {
    private BigDecimal amount;
    private Long login;
    private Long customId;
    private String payType;
    private String bankCode;
    private String currency;
    private String transformCurrency;
    private BigDecimal rate;
    private BigDecimal transformAmount;
    private String voucherUrl;
    private String bankMsg;
    private String ip;
    private Integer activityDeposit;
    private Integer activityPercentageGive;
    private Integer activityMidyearTenPercentGive;
    private Integer activityTwoPercentGive;
    private String promoCode;
    private String areaCode;
    private String phone;
    private String name;
    private String bankCardNum;
    private String bankUname;
    private String cvv;
    private String expiryMonth;
    private String expiryYear;
    private String pin;
    private String addIp;
    private Date addTime;
    private Long addUser;

    /** added by the customer signed in to the current request, if any */
    public FinanceDepositAddEntity() {
        // RequestContextHolder yields null when no request is bound to the thread, for example on
        // a background thread, so the attribute lookup is skipped and addUser stays null.
        RequestAttributes request = RequestContextHolder.getRequestAttributes();
        Object info = request == null ? null : request.getAttribute(InfoEntity.class.getName(), RequestAttributes.SCOPE_REQUEST);
        // The instanceof test skips an attribute that is missing or of another type, and the null
        // check skips an InfoEntity with no custom info; in either case addUser keeps its default
        // null.
        if (info instanceof InfoEntity && ((InfoEntity) info).getCustomInfo() != null) {
            addUser = ((InfoEntity) info).getCustomInfo().getId();
        }
    }
}
