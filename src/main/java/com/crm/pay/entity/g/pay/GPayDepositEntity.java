/*
 * Holds deposit data as strings, each field mapped by fastjson to the snake_case JSON key its
 * annotation names; Lombok @Data generates accessors, equals, hashCode and toString.
 */
package com.crm.pay.entity.g.pay;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

@Data
public class GPayDepositEntity {
	@JSONField(name="bank_card_num")
	private String bankCardNum;
	@JSONField(name="bank_acc_name")
	private String bankAccName;
	/**
	 * Amount and datetime are held as strings, so fastjson does no numeric or date conversion when
	 * mapping them.
	 */
	@JSONField(name="amount")
	private String amount;
	@JSONField(name="email")
	private String email;
	@JSONField(name="company_order_num")
	private String companyOrderNum;
	@JSONField(name="datetime")
	private String datetime;
	@JSONField(name="note")
	private String note;
	@JSONField(name="mownecum_order_num")
	private String mownecumOrderNum;
	@JSONField(name="status")
	private String status;
	@JSONField(name="error_msg")
	private String errorMsg;
	@JSONField(name="mode")
	private String mode;
	@JSONField(name="issuing_bank_address")
	private String issuingBankAddress;
	@JSONField(name="break_url")
	private String breakUrl;
	@JSONField(name="deposit_mode")
	private String depositMode;
	@JSONField(name="collection_bank_id")
	private String collectionBankId;
	@JSONField(name="collection_bank_name")
	private String collectionBankName;
	@JSONField(name="deposit_page")
	private String depositPage;
	/**
	 * Mapped to the JSON key named key, so its value appears in serialized output alongside the
	 * other fields.
	 */
	@JSONField(name="key")
	private String key;
}
