package com.crm.rely.backend.core.constant;

public class Constants {

    /** approval (status) */
    public static final Integer APPLY_STATUS = 0;
    public static final Integer PASSED_STATUS = 1;
    public static final Integer REJECTED_STATUS = 2;
    public static final Integer CANCEL_STATUS = 3;

    /** gateway callback (callbackStatus) */
    public static final Integer CALLBACE_PROCESSING_STATUS = 0;
    public static final Integer CALLBACE_SUCCESS_STATUS = 1;
    public static final Integer CALLBACE_FAIL_STATUS = 2;

    /** trade on the platform (tradeStatus, depositStatus, withdrawStatus) */
    public static final Integer MANAGER_PENDING_STATUS = 0;
    public static final Integer MANAGER_PROCESSING_STATUS = 1;
    public static final Integer MANAGER_COMPLETED_STATUS = 2;
    public static final Integer MANAGER_FAIL_STATUS = 3;

    public static final Integer MARKET_PROMO_CODE_PENDING_STATUS = 0;
    public static final Integer MARKET_PROMO_CODE_PROCESSING_STATUS = 1;
    public static final Integer MARKET_PROMO_CODE_COMPLETED_STATUS = 2;

    public static final Integer CREDIT_LOSS_NO = 0;
    public static final Integer CREDIT_LOSS_YES = 1;

    /** give type: credit */
    public static final Integer MANAGER_CREDIT = 1;

    /** minutes after submission shown as the pay time of a ucard remit */
    public static final Integer UCARD_PAY_TYPE_REMIT_PAY_TIME = 30;
}
