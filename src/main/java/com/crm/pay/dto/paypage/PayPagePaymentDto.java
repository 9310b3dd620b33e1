/*
 * Lombok-generated mutable holder for a payment result and its next-step instructions.
 */
package com.crm.pay.dto.paypage;

import java.util.List;

import lombok.Data;

@Data
public class PayPagePaymentDto {
	private String transactionId;
	private String transactionPaymentMode;
	private String paymentMethodReference;
	private String message;
	private List<PayPageNextStepsDetailInstructionDto> nextStepsDetailInstructions;
	/**
	 * Boxed Integer, so it stays null when never set.
	 */
	private Integer errorCode;
}
