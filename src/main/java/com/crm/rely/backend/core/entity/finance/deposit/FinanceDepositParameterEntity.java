/*
 * Groups extra deposit parameters: the promo code, phone and name, card or bank account details
 * with cvv, expiry and pin, and the activity flags. Most fields share names and types with
 * FinanceDepositAddEntity, while activityGive and requiteVoucherUrl match
 * FinanceMerchantDepositAddEntity.
 */
package com.crm.rely.backend.core.entity.finance.deposit;

import lombok.Data;

@Data
public class FinanceDepositParameterEntity {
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
    private Integer activityPercentageGive;
    private Integer activityMidyearTenPercentGive;
    private Integer activityTwoPercentGive;
    private Integer activityGive;
    private String requiteVoucherUrl;
}
