/*
 * Lombok-generated mutable holder for a consumer id, lock flag and detail text.
 */
package com.crm.pay.dto.neteller;

import lombok.Data;

@Data
public class NetellerOrderNetellerDto {
	private String consumerId;
	private Boolean consumerIdLocked;
	private String detail1Description;
	private String detail1Text;
}
