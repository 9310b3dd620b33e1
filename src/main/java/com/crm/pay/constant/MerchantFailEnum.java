/*
 * Lists merchant-facing failures as a numeric code plus an English message. getBaseResultDto turns
 * a constant into an error result through BaseResultDto.error. getByCode maps a number back to its
 * constant, and must be given the exact stored number, for example 130089 for the IP case.
 */
package com.crm.pay.constant;

import com.crm.rely.backend.core.dto.base.BaseResultDto;

public enum MerchantFailEnum {


    MERCHANT_IS_NOT_EXIST(13001,"Merchant does not exist"),

    MERCHANT_PAY_TYPE_IS_NOT_EXIST(13002,"Merchant channel does not exist."),

    MERCHANT_SIGN_ERROR(13003,"Merchant signature error"),

    MERCHANT_CHANNEL_ERROR(13004,"Channel error"),

    MERCHANT_CHANNEL_IS_NOT_EXIST_ERROR(13005,"The channel does not exist."),

    MERCHANT_CHANNEL_SEP_IS_EXIST_ERROR(13006,"Order already exists"),

    MERCHANT_REQUEST_TIME_OUT_ERROR(13007,"Time out"),

    MERCHANT_REQUEST_GA_CODE_ERROR(13008,"CAPTCHA error"),

    MERCHANT_IP_ERROR(130089,"IP restriction, no permission"),

    MERCHANT_PAY_SUCCESS_ERROR(130010,"Pay Repeated");


    private int code;

    private String message;

    MerchantFailEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }


    /**
     * Scans values() in order and returns null when no constant has the code. For example,
     * getByCode(13099) yields null, so callers have to check the result before using it.
     */
    public static MerchantFailEnum getByCode(int code) {
        for (MerchantFailEnum value : MerchantFailEnum.values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }

    /**
     * Reads the fields directly, so passing null throws NullPointerException.
     */
    public static BaseResultDto getBaseResultDto(MerchantFailEnum merchantFailEnum) {
        return BaseResultDto.error(merchantFailEnum.code, merchantFailEnum.message);
    }


    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
