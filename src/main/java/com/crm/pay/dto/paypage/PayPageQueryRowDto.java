/*
 * Lombok-generated mutable holder for one row of a transaction query result.
 */
package com.crm.pay.dto.paypage;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class PayPageQueryRowDto {
	private String transactionId;
	/**
	 * Kept as a raw string; no format is checked here.
	 */
	private String transactionTimestamp;
	private String merchantId;
	private String merchantName;
	private String paymentMethodCode;
	private BigDecimal transactionTotal;
	private String currency;
	private String status;
	private BigDecimal fee;
	private String calculatedTaxes;
	private String merchantTransactionReference;
}
