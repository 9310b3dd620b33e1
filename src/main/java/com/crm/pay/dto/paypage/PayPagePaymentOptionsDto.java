/*
 * Lombok-generated mutable holder for payment options: required and optional field lists, method
 * label and code, and total.
 */
package com.crm.pay.dto.paypage;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Data
public class PayPagePaymentOptionsDto {
	private String merchantCountry;
	private String currency;
	private List<PayPageRequiredFieldDto> requiredFields;
	private List<PayPageOptionalFieldDto> optionalFields;
	private String paymentMethodLabel;
	private String paymentMethodCode;
	/**
	 * Null until set; no scale is enforced here.
	 */
	private BigDecimal transactionTotal;
}
