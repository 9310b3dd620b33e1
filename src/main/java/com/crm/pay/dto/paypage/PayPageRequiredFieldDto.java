/*
 * Empty holder; @Data gives equality that treats every instance alike.
 */
package com.crm.pay.dto.paypage;

import lombok.Data;

@Data
public class PayPageRequiredFieldDto {
}
