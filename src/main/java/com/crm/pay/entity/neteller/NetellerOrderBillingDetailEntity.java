/*
 * Fieldless holder; @Data equality treats every instance alike.
 */
package com.crm.pay.entity.neteller;

import lombok.Data;

@Data
public class NetellerOrderBillingDetailEntity {
}
