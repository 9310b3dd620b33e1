/*
 * Maps a payment data object: amounts, fees, currency, status and references, with snake_case keys
 * renamed through fastjson.
 */
package com.crm.pay.dto.korapay;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

@Data
public class KorapayRequestPayDataDto {
    /**
     * These amounts use boxed Float and Integer, so a key missing from the JSON leaves the field
     * null instead of zero.
     */
    private Float amount;
    @JSONField(name = "amount_charged")
    private Integer amountCharged;
    @JSONField(name = "auth_model")
    private String authModel;
    private String currency;
    private Float fee;
    private Float vat;
    @JSONField(name = "response_message")
    private String responseMessage;
    @JSONField(name = "payment_reference")
    private String paymentReference;
    private String status;
    @JSONField(name = "transaction_reference")
    private String transactionReference;
    @JSONField(name = "redirect_url")
    private String redirectUrl;
    /**
     * This field has no annotation, so it binds to the JSON key serial.
     */
    private String serial;
}
