/*
 * Fieldless holder; every instance is equal and shares one hashCode.
 */
package com.crm.pay.dto.neteller;

import lombok.Data;

@Data
public class NetellerOrderGatewayResponseDto {
}
