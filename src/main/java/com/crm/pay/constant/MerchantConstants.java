/*
 * Holds the shared status codes, queue keys and request-type strings for merchant deposits,
 * payouts and callbacks. Deposit and payout statuses both use the numbers 0 to 4, for submitted or
 * waiting, success, fail, expired and cancelled. A status number alone therefore doesn't say which
 * kind of order it belongs to. Callback status has only 0 and 1. Each queue key is paired with a
 * processing interval of 3, and each request-type string equals its own constant name.
 */
package com.crm.pay.constant;

public class MerchantConstants {

    /**
     * 提交
     */
    public static final Integer DEPOSIT_STATUS_WAIT = 0;

    /**
     * 成功
     */
    public static final Integer DEPOSIT_STATUS_SUCCESS = 1;

    /**
     * 失败
     */
    public static final Integer DEPOSIT_STATUS_FAIL = 2;

    /**
     * 过期
     */
    public static final Integer DEPOSIT_STATUS_EXPIRE = 3;

    /**
     * 撤销
     */
    public static final Integer DEPOSIT_STATUS_CANCEL = 4;

    /**
     * 等待支付
     */
    public static final Integer WITHING_STATUS_WAIT = 0;

    /**
     * 支付成功
     */
    public static final Integer WITHING_STATUS_SUCCESS = 1;

    /**
     * 支付失败
     */
    public static final Integer WITHING_STATUS_FAIL = 2;

    /**
     * 支付过期
     */
    public static final Integer WITHING_STATUS_EXPIRE = 3;

    /**
     * 支付撤销
     */
    public static final Integer WITHING_STATUS_CANCEL = 4;

    /**
     * 回调等待
     */
    public static final Integer CALLBACK_STATUS_WAIT = 0;

    /**
     * 回调成功
     */
    public static final Integer CALLBACK_STATUS_SUCCESS = 1;

    /**
     * 商户订单同步队列KEY
     */
    public static final String MERCHANT_DEPOSIT_PROCESS = "MERCHANT_DEPOSIT_PROCESS";

    /**
     * 商户订单处理间隔
     */
    public static final int MERCHANT_DEPOSIT_PROCESS_TIME = 3;

    /**
     * 商户出款同步队列KEY
     */
    public static final String MERCHANT_WITHING_PROCESS = "MERCHANT_WITHING_PROCESS";

    /**
     * 商户出款处理间隔
     */
    public static final int MERCHANT_WITHING_PROCESS_TIME = 3;

    /**
     * 支付向量（存款）
     */
    public static final String MERCHANT_PAY_REQUEST_TYPE_IN = "MERCHANT_PAY_REQUEST_TYPE_IN";

    /**
     * 支付向量（出款）
     */
    public static final String MERCHANT_PAY_REQUEST_TYPE_OUT = "MERCHANT_PAY_REQUEST_TYPE_OUT";

    /**
     * 支付向量(出款取消)
     */
    public static final String MERCHANT_PAY_REQUEST_TYPE_OUT_CANCEL = "MERCHANT_PAY_REQUEST_TYPE_OUT_CANCEL";

    /**
     * A string marker, separate from the Integer status codes above, so compare it with equals
     * rather than against those numbers.
     */
    public static final String SUCCESS = "SUCCESS";


}
