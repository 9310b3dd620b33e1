/*
 * Holds one address string with Lombok accessors.
 */
package com.crm.pay.dto.xpay;

import lombok.Data;

@Data
public class XPayCryptocurrenciePaymentDataDto {
    private String address;
}
